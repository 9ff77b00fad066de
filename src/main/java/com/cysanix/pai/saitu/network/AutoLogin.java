/*
 * Restores a saved login and tracks its progress in one shared static status value. Saved uid,
 * password, login type and auto flag live in BasePreferences, written by writeAccessToken and read
 * back by readAccessToken. When the saved flag is 1, checkLogin resets the status and starts a
 * login request chosen by the saved type. The request's callbacks hand the JSON reply to
 * ParseLoginData, which builds a UserDetailData, stores it on SaituApplication, calls
 * MainContext.connectRongCloud and sets the status to success or failure. Since the result arrives
 * in a callback, callers read it later through getLoginStatus.
 */
package com.cysanix.pai.saitu.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cysanix.pai.saitu.app.MainContext;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.LoginData;
import com.cysanix.pai.saitu.data.UserDetailData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.utils.MessageDigestUtils;
import com.cysanix.pai.saitu.utils.Utils;

import org.json.JSONObject;

public class AutoLogin {

    private static final String PREFERENCES_NAME = "com.edu.mimu";
    /**
     * Preference keys for the saved login; writeAccessToken and readAccessToken must use the same
     * keys, or a saved login would not be read back.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_PASSWORD = "pwd";
    /**
     * UID类型 saitu 0 qq 1 weibo 2
     */
    private static final String KEY_LOGINTYPE = "type";
    /**
     * checkLogin treats only the value 1 as auto-login on; readAccessToken defaults it to 0, so
     * with nothing saved no login starts.
     */
    private static final String KEY_LOGINFLAG = "flag";

    /**
     * Values of mLoginStatus: IDLE is the start and reset value, DOING is set only on the SAITU
     * path before its request, and SUCC or FAIL are set by ParseLoginData or the SAITU error
     * callback.
     */
    public static final int LOGIN_STATUS_DOING = 0;
    public static final int LOGIN_STATUS_SUCC = 1;
    public static final int LOGIN_STATUS_IDLE = 2;
    public static final int LOGIN_STATUS_FAIL = 3;

    /**
     * Static, so every caller shares one status; each checkLogin call sets it back to IDLE first.
     */
    private static int mLoginStatus = LOGIN_STATUS_IDLE;

    /**
     * Type codes matched against LoginData.getType() in checkLogin; any other value reaches the
     * default branch and starts no request.
     */
    public static final int SAITU = 0;
    public static final int QQ = 1;
    public static final int WEIBO = 2;
    
    /**
     * Digest of the saved password, set only on the SAITU path of checkLogin and copied into the
     * UserDetailData by ParseLoginData; other types leave the earlier value or the empty string.
     */
    private static String mPasswordMD5 = "";

    protected static final String TAG = AutoLogin.class.getSimpleName();

    /**
     * Every member is static, so no instance is needed to use this class.
     */
    AutoLogin() {

    }

    /**
     * For example, saved type 0 with flag 1 stores the password digest, sets DOING and sends type,
     * uid and digest through ParserUserLogin. Types 1 and 2 go through ParserAuthLogin with the
     * context cast to Activity, so the caller must pass an Activity for those types or the cast
     * throws ClassCastException. Any flag other than 1 leaves the status IDLE.
     */
    public static void checkLogin(Context mcontext) {
        resetLoginStatus();
        LoginData data = AutoLogin.readAccessToken(mcontext);
        if (data.getAutoFlag() == 1) {
            switch (data.getType()) {
            case SAITU:
                // Kept for the reply handler so the user data carries the digest; the same digest
                // is computed again for the request arguments below.
                mPasswordMD5 =  MessageDigestUtils.getDigestMD5Code(data.getPwd());
                mLoginStatus = LOGIN_STATUS_DOING;
                ParserUserLogin userlogin = new ParserUserLogin();
                userlogin.start(new HttpPostAsyncCallback() {
                
                    @Override
                    public void onData(JSONObject data) {
                        ParseLoginData(data);
                    }
                
                    @Override
                    public void onError(Exception error) {
                        // A request error ends the SAITU attempt as FAIL without touching the
                        // stored user data.
                        mLoginStatus = LOGIN_STATUS_FAIL;
                    }
                }, data.getType(), data.getUid(), MessageDigestUtils.getDigestMD5Code(data.getPwd()));
                break;
            case QQ:
                ParserAuthLogin mlogin = new ParserAuthLogin();
                mlogin.start(new HttpPostAsyncCallback() {
                
                    @Override
                    public void onData(JSONObject data) {
                        ParseLoginData(data);
                    }
                
                    @Override
                    public void onError(Exception error) {
                    }
                }, data.getType(),(Activity) mcontext);
                break;
            case WEIBO:
                ParserAuthLogin ohter_login = new ParserAuthLogin();
                ohter_login.start(new HttpPostAsyncCallback() {

                    @Override
                    public void onData(JSONObject data) {
                        ParseLoginData(data);
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                }, data.getType(),(Activity) mcontext);
                break;

            default:
                break;
            }
        }

    }

    /**
     * A reply counts as a login only when it is non-null, non-empty and its result field is
     * positive; optInt turns a missing result into 0, which fails. String fields pass through
     * Utils.doReplaceNullStr, and numeric fields missing from the reply become 0 through optInt.
     */
    private static void ParseLoginData(JSONObject data) {
        if (data != null && data.length() > 0) {
            UserDetailData userdata = new UserDetailData();
            JSONObject resultObject = data;
            int ResultCode = resultObject.optInt("result");
            Log.e(TAG, "ResultCode" + ResultCode);
            if (ResultCode > 0) {
                userdata.mId = Utils.doReplaceNullStr(resultObject
                        .optString("id"));
                userdata.mUserName = Utils.doReplaceNullStr(resultObject
                        .optString("username"));
                userdata.mNickName = Utils.doReplaceNullStr(resultObject
                        .optString("nickname"));
                userdata.mRealName = Utils.doReplaceNullStr(resultObject
                        .optString("realname"));
                userdata.mMobile = Utils.doReplaceNullStr(resultObject
                        .optString("mobile"));
                userdata.mScorePoint = Utils.doReplaceNullStr(resultObject
                        .optString("score_point"));
                userdata.mAlbumPeopleLimit = resultObject
                        .optInt("album_people_limit");
                userdata.mDesc = Utils.doReplaceNullStr(resultObject
                        .optString("description"));
                userdata.mAgeFieldId = Utils.doReplaceNullStr(resultObject
                        .optString("agefield_id"));
                userdata.mUserDevelId = resultObject.optInt("userdevel_id");
                userdata.mCreateDate = Utils.doReplaceNullStr(resultObject
                        .optString("create_date"));
                userdata.mAlbumLimit = resultObject.optInt("album_limit");
                userdata.mFrequentLocation = Utils.doReplaceNullStr(resultObject
                        .optString("frequent_location"));
                userdata.mStarClass = Utils.doReplaceNullStr(resultObject
                        .optString("class"));
                userdata.mAge = resultObject.optInt("age");
                userdata.mGender = resultObject.optInt("gender");
                userdata.mFrequentCamera = Utils.doReplaceNullStr(resultObject
                        .optString("frequent_camera"));
                userdata.mTitleRgbValue = Utils.doReplaceNullStr(resultObject
                        .optString("title_rgb_value"));
                userdata.mHomeTown = Utils.doReplaceNullStr(resultObject
                        .optString("hometown"));
                userdata.mAgeFieldString = Utils.doReplaceNullStr(resultObject
                        .optString("agefield_string"));
                userdata.mHobbies = Utils.doReplaceNullStr(resultObject
                        .optString("hobbies"));
                userdata.mStnum = Utils.doReplaceNullStr(resultObject
                        .optString("stnum"));
                userdata.mAlbumPhotosLimit = resultObject
                        .optInt("album_photos_limit");
                userdata.mReportLimit = resultObject.optInt("report_limit");
                userdata.mIsIrregularity = resultObject.optInt("is_irregularity");
                userdata.mPrice = Utils.doReplaceNullStr(resultObject
                        .optString("price"));
                userdata.mPlatformFrom = Utils.doReplaceNullStr(resultObject
                        .optString("platform_from"));
                userdata.mRacePhotosLimit = resultObject
                        .optInt("race_photos_limit");
                userdata.mUpdateDate = Utils.doReplaceNullStr(resultObject
                        .optString("update_date"));
                userdata.mAvatarUrlId = resultObject.optInt("avatarurl_id");
                userdata.mAvatarUrl = Utils.doReplaceNullStr(resultObject
                        .optString("avatarurl"));
                userdata.mAvatarUrlThumbnail = Utils
                        .doReplaceNullStr(resultObject
                                .optString("avatarurl_thumbnail"));
                // The rctoken field becomes mToken; all fields are filled before the user is
                // published and before connectRongCloud is called.
                userdata.mToken = Utils.doReplaceNullStr(resultObject.optString("rctoken"));
                userdata.mPasswordMD5 = mPasswordMD5;
                SaituApplication.getInstance().setUserDetailData(userdata);
                MainContext.getInstance().connectRongCloud();
                // SUCC is set only after the user is stored, so a caller reading SUCC finds the
                // data already on SaituApplication.
                mLoginStatus = LOGIN_STATUS_SUCC;
                return;
            }
        }
            // Reached for a null or empty reply and for any result of 0 or below.
            mLoginStatus = LOGIN_STATUS_FAIL;
    }

    /**
     * Saves the four LoginData fields under the keys above; a null context or null data saves
     * nothing, and the context is only checked because BasePreferences is used as a singleton.
     */
    public static void writeAccessToken(Context context, LoginData data) {
        if (context == null || data == null)
            return;
        BasePreferences pref = BasePreferences.getInstance();
        pref.setStringData(KEY_UID, data.getUid());
        pref.setStringData(KEY_PASSWORD, data.getPwd());
        pref.setIntData(KEY_LOGINTYPE, data.getType());
        pref.setIntData(KEY_LOGINFLAG, data.getAutoFlag());
    }

    /**
     * Type and flag default to 0, so with nothing saved the data reads as SAITU with auto-login
     * off; null is returned only for a null context.
     */
    public static LoginData readAccessToken(Context context) {
        if (context == null)
            return null;
        LoginData data = new LoginData();
        BasePreferences pref = BasePreferences.getInstance();
        data.setUid(pref.getStringData(KEY_UID));
        data.setPwd(pref.getStringData(KEY_PASSWORD));
        data.setType(pref.getIntData(KEY_LOGINTYPE, 0));
        data.setFalg(pref.getIntData(KEY_LOGINFLAG, 0));
        return data;
    }

    public static void logout(Context context) {
        if (context == null)
            return;
        LoginData data = new LoginData();
        BasePreferences pref = BasePreferences.getInstance();
        data.setPwd("");
    }

    /**
     * Clears the preferences through BasePreferences.clear; a null context returns without
     * clearing.
     */
    public static void clear(Context context) {
        if (context == null)
            return;
        BasePreferences pref = BasePreferences.getInstance();
        pref.clear();
    }

    /**
     * Sets the shared status back to IDLE; checkLogin calls this before each attempt.
     */
    public static void resetLoginStatus() {
        mLoginStatus = LOGIN_STATUS_IDLE;
    }
    
    /**
     * Returns the shared status, which changes later when a request's callback runs.
     */
    public static int getLoginStatus() {
        return mLoginStatus;
    }
}
