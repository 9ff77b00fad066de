/*
 * Keeps the app-wide login state in static fields. login reads the saved credentials from
 * BasePreferences and starts a request chosen by the stored type. The request's callback passes
 * the JSON reply to parseUserInfo, which builds a BoardListData user and hands it to
 * SaituApplication and ChatDataManager. loginStatus holds 2 after a reset, 0 while a request is
 * pending, and 1 or 3 once a callback finishes. Credentials must be stored with saveLoginInfo and
 * a flag of 1 first, or login does nothing.
 */
package com.cysanix.pai.saitu.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cysanix.pai.saitu.app.ChatDataManager;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.LinkItem;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.util.Md5Utils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import org.json.JSONObject;

public class LoginManager {

	protected static final String logTag = LoginManager.class.getSimpleName();

	/**
	 * Starts at 2, meaning not logged in. Reads and writes are unsynchronized, so callers poll
	 * getLoginStatus to see callback results.
	 */
	private static int loginStatus = 2;
	/**
	 * Holds the MD5 of the stored password, set only by the type 0 path. parseUserInfo copies it
	 * into user.lang, so for types 1 and 2 that field is empty.
	 */
	private static String password = "";

	LoginManager() {
	}

	/**
	 *  1: success
	 *  2: 还没有登陆
	 *  3: 登陆失败
	 *  
	 */
	public static void resetStatus() {

		// Resets only the status; the password hash and stored preferences are left as they are.
		loginStatus = 2;
	}

	public static void login(final Context ctx) {

		// 状态置为未登陆
		resetStatus();
		// Cleared so a type 1 or 2 login cannot carry an earlier hash into parseUserInfo.
		password = "";
		// step 1：取数据
		final LinkItem linkItem = loadLoginInfo(ctx);
		// step 2：登陆
		if (linkItem.getType() == 1) {

			// Position holds the stored login type. Type 0 sends the uid and hashed password
			// through UserLogin, while 1 and 2 hand the Activity to UserLoginParser. Any other
			// value leaves the status at 2.
			switch (linkItem.getPosition()) {

			case 0:

				password = Md5Utils.md5(linkItem.getUrl());
				// 0 marks a request in flight until a callback sets 1 or 3.
				loginStatus = 0;
				final RequestCallback callback = new RequestCallback() {

					@Override
					public void onSuccess(JSONObject response) {

						parseUserInfo(response);
					}

					@Override
					public void onError(Exception e) {

						loginStatus = 3;
					}
				};
				UserLogin api = new UserLogin();
				api.start(callback, 0, linkItem.getTitle(), Md5Utils.md5(linkItem.getUrl()));
				break;
			case 1:

				loginStatus = 0;
				UserLoginParser setting = new UserLoginParser();

				RequestCallback listener = new RequestCallback() {

					@Override
					public void onSuccess(JSONObject response) {

						parseUserInfo(response);
					}

					@Override
					public void onError(Exception e) {
						loginStatus = 3;
					}

				};

				// ctx must be an Activity here, or the cast throws ClassCastException.
				setting.login(listener, 1, (Activity) ctx);

				break;
			case 2:

				loginStatus = 0;
				UserLoginParser setting2 = new UserLoginParser();

				RequestCallback listener2 = new RequestCallback() {

					@Override
					public void onSuccess(JSONObject response) {

						parseUserInfo(response);
					}

					@Override
					public void onError(Exception e) {
						loginStatus = 3;
					}

				};

				setting2.login(listener2, 2, (Activity) ctx);

				break;
			default:
				break;
			}

		}

	}

	/**
	 * 写入一个LinkItem。 Title : uid。 Url : pwd。 Position : type。 
	 * Type : flag。
	 * 
	 * @param item
	 */
	public static void saveLoginInfo(Context context, LinkItem item) {

		// A null context or item is ignored and nothing is written.
		if (context != null && item != null) {

			BasePreferences setting = BasePreferences.getInstance();
			setting.setStringData("uid", item.getTitle());
			setting.setStringData("pwd", item.getUrl());
			setting.setIntData("type", item.getPosition());
			setting.setIntData("flag", item.getType());
		}
	}

	/**
	 * @return 1: success
	 *         2: 还没有登陆
	 *         3: 登陆失败
	 */
	public static int getLoginStatus() {

		return loginStatus;
	}
	/**
	 * 读取一个LinkItem。 Title : uid。 Url : pwd。 Position : type。 
	 * Type : flag。
	 * 
	 * @return LinkItem
	 */
	public static LinkItem loadLoginInfo(Context context) {

		// Returns null when the context is null. login uses the result directly, so it needs a
		// non-null context.
		LinkItem item = null;
		if (context != null) {

			item = new LinkItem();
			BasePreferences setting = BasePreferences.getInstance();
			item.setTitle(setting.getStringData("uid"));
			item.setUrl(setting.getStringData("pwd"));
			// Missing keys read as 0. With nothing stored, the flag is 0 and login starts no
			// request.
			item.setType(setting.getIntData("flag", 0));
			item.setPosition(setting.getIntData("type", 0));
		}
		return item;
	}

	private static void parseUserInfo(JSONObject obj) {

		// A null or empty reply falls through to status 3.
		if (obj != null && obj.length() > 0) {
			BoardListData user = new BoardListData();

			int resultCode = obj.optInt("result");
			Log.e(logTag, ("ResultCode" + resultCode));

			// optInt gives 0 when "result" is missing or not numeric, which counts as a failure.
			if (resultCode > 0) {

				// optString returns an empty string for missing keys, and nullToEmpty keeps every
				// string field non-null.
				user.uid = TimeTextUtils.nullToEmpty(obj.optString("id"));
				user.avatarUrl = TimeTextUtils.nullToEmpty(obj.optString("username"));
				user.phone = TimeTextUtils.nullToEmpty(obj.optString("nickname"));
				user.address = TimeTextUtils.nullToEmpty(obj.optString("realname"));
				user.channel = TimeTextUtils.nullToEmpty(obj.optString("mobile"));
				user.keyword = TimeTextUtils.nullToEmpty(obj.optString("score_point"));
				user.sortType = obj.optInt("album_people_limit");
				user.name = TimeTextUtils.nullToEmpty(obj.optString("description"));
				user.region = TimeTextUtils.nullToEmpty(obj.optString("agefield_id"));
				user.status = obj.optInt("userdevel_id");
				user.pinId = TimeTextUtils.nullToEmpty(obj.optString("create_date"));
				user.pageSize = obj.optInt("album_limit");
				user.sourceUrl = TimeTextUtils.nullToEmpty(obj.optString("frequent_location"));
				user.sourceName = TimeTextUtils.nullToEmpty(obj.optString("class"));
				user.totalCount = obj.optInt("age");
				user.isOwner = obj.optInt("gender");
				user.title = TimeTextUtils.nullToEmpty(obj.optString("frequent_camera"));
				user.summary = TimeTextUtils.nullToEmpty(obj.optString("title_rgb_value"));
				user.createdAt = TimeTextUtils.nullToEmpty(obj.optString("hometown"));
				user.tagLine = TimeTextUtils.nullToEmpty(obj.optString("agefield_string"));
				user.extra = TimeTextUtils.nullToEmpty(obj.optString("hobbies"));
				user.extra2 = TimeTextUtils.nullToEmpty(obj.optString("stnum"));
				user.timeout = obj.optInt("album_photos_limit");
				user.maxCount = obj.optInt("report_limit");
				user.flags = obj.optInt("is_irregularity");
				user.sortKey = TimeTextUtils.nullToEmpty(obj.optString("price"));
				user.sortOrder = TimeTextUtils.nullToEmpty(obj.optString("platform_from"));
				user.limitBytes = obj.optInt("race_photos_limit");
				user.cursor = TimeTextUtils.nullToEmpty(obj.optString("update_date"));
				user.boardId = obj.optInt("avatarurl_id");
				user.signature = TimeTextUtils.nullToEmpty(obj.optString("avatarurl"));
				user.secret = TimeTextUtils.nullToEmpty(obj.optString("avatarurl_thumbnail"));
				user.device = TimeTextUtils.nullToEmpty(obj.optString("rctoken"));
				user.lang = password;
				// The user is published and chat data is initialised before the status becomes 1.
				// A caller that sees 1 therefore finds the user already set.
				SaituApplication.getInstance().setUser(user);

				ChatDataManager.getInstance().initData();

				loginStatus = 1;

				return;
			}

		}

		// Reached for a null or empty reply or a result of 0 or below.
		loginStatus = 3;
	}

	public static void clearPassword(Context context) {

		if (context != null) {

			// Reloads all four stored values and writes them back with only pwd emptied, so the
			// uid, type and flag survive.
			LinkItem item = loadLoginInfo(context);
			item.setUrl("");
			saveLoginInfo(context, item);
		}

	}

}
