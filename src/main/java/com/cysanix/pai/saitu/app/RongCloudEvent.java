package com.cysanix.pai.saitu.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.chatphoto.PhotoCollectionsProvider;
import com.cysanix.pai.saitu.data.MsgData;
import com.cysanix.pai.saitu.data.UserDetailData;
import com.cysanix.pai.saitu.database.DatabaseHelper;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.database.IMGroupDao;
import com.cysanix.pai.saitu.database.MsgDatabase;
import com.cysanix.pai.saitu.database.UserInfosDao;
import com.cysanix.pai.saitu.message.DeAgreedFriendRequestMessage;
import com.cysanix.pai.saitu.provider.ContactsProvider;
import com.cysanix.pai.saitu.provider.NewCameraInputProvider;
import com.cysanix.pai.saitu.receiver.NotificationReceiver;
import com.cysanix.pai.saitu.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import io.rong.app.ui.activity.SOSOLocationActivity;
import io.rong.imkit.PushNotificationManager;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imkit.widget.provider.VoIPInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every listener and provider role below. It is created by init and reached
 * through getInstance.
 */
final public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIM.UserInfoProvider, RongIM.GroupInfoProvider, RongIM.ConversationBehaviorListener,
        RongIMClient.ConnectionStatusListener, RongIM.LocationProvider, RongIMClient.OnReceivePushMessageListener,
        RongIM.ConversationListBehaviorListener, ApiCallback {

    /**
     * 融云SDK事件监听处理。
     * 该类包含的监听事件有：
     * 1、消息接收器：{@link RongCloudEvent#onReceived}。
     * 2、发送消息时的onSend和onSent回调：{@link RongCloudEvent#onSent}。
     * 3、用户信息提供者：{@link RongCloudEvent#getUserInfo}
     * 4、群组信息提供者：{@link RongCloudEvent#getGroupInfo}
     * 5、连接状态监听器，以获取连接相关状态：{@link RongCloudEvent#onChanged}。
     * 6、地理位置提供者：{@link RongCloudEvent#onStartLocation}。
     *
     * 7、会话界面操作的监听器：{@link RongCloudEvent#onMessageClick}。
     * 8、会话列表界面操作的监听器：{@link RongCloudEvent#onConversationClick}。
     *
     */

    public TextView mUnreadNumView = null;

    private static RongCloudEvent mRongCloudInstance;
    /**
     * The context passed to init is kept for the singleton's whole life and is used for every
     * broadcast and toast.
     */
    private Context mContext;

    private UserInfosDao mUserInfosDao;
    private IMGroupDao mGroupInfoDao;

    private static final String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The second check inside the lock keeps two threads that race through the first check
        // from building two instances. Later calls keep the first context and register nothing
        // again.
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 构造方法。
     *
     * @param context 上下文。
     */
    private RongCloudEvent(Context context) {

        mContext = context;
        initDefaultListener();
    }

    /**
     * 初始化事件监听。
     */
    private void initDefaultListener() {

        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.setGroupInfoProvider(this, true);//设置群组信息提供者。
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        RongIM.setLocationProvider(this); //设置地理位置提供者。
        RongIM.setOnReceivePushMessageListener(this);//设置接收到push后在通知栏中显示的消息内容。

        //设置未读消息提示
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP
        };
        // mCountListener is a field initializer, so it is already assigned when the constructor
        // calls this method. Moving it below the constructor body, or into setOtherListener, would
        // register null here.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
    }

    /**
     * 设置事件监听。
     */
    public void setOtherListener() {

        // These go through RongIM.getInstance() and getRongIMClient() at call time, so this must
        // run after init and after the client is available.
        RongIM.getInstance().getRongIMClient().setOnReceiveMessageListener(this);//设置消息接收监听器。
        RongIM.getInstance().setSendMessageListener(this);//设置发出消息接收监听器.
        RongIM.getInstance().getRongIMClient().setConnectionStatusListener(this);//设置连接状态监听器。

        //所有扩展功能自定义
        InputProvider.ExtendProvider[] provider = {
                new PhotoCollectionsProvider(RongContext.getInstance()),
                new NewCameraInputProvider(RongContext.getInstance()),//相机

                new LocationInputProvider(RongContext.getInstance()),//地理位置
                new VoIPInputProvider(RongContext.getInstance()),// 语音对讲

                new ContactsProvider(RongContext.getInstance()),//自定义contact
        };

        //不同的扩展功能
        InputProvider.ExtendProvider[] privateProvider = {
                new PhotoCollectionsProvider(RongContext.getInstance()),
                new NewCameraInputProvider(RongContext.getInstance()),//相机

                new LocationInputProvider(RongContext.getInstance()),
        };

        // PRIVATE conversations get the full set, including VoIP and contacts. DISCUSSION, GROUP
        // and CUSTOMER_SERVICE share one privateProvider array, and so the same provider objects.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, privateProvider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, privateProvider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, privateProvider);

    }

    /**
     * 设置接收到push后在通知栏中显示的消息内容。
     *
     * @return 总是 true
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage msg) {

        PushNotificationManager.getInstance().onReceivePush(msg);
        MessageContent messageContent = msg.getContent();
        Log.e(TAG, "push instanceof TextMessage ready...");
        if (messageContent instanceof TextMessage) {//文本消息

            TextMessage textMessage = (TextMessage) messageContent;
            // The stored result is ignored here. The push notification below is posted whether or
            // not anything was saved.
            doReceivedTextMessage(textMessage, String.valueOf(msg.getMessageId()));

        } else if (messageContent instanceof ContactNotificationMessage) {

            ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
            doReceivedContactMessage(contactContentMessage, String.valueOf(msg.getMessageId()));

        }

        Intent broadcastIntent = new Intent(mContext, NotificationReceiver.class);
        // The whole push message travels to NotificationReceiver as Gson JSON under
        // "pushnotificationmsg".
        broadcastIntent.putExtra("pushnotificationmsg", new Gson().toJson(msg));
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent. Its "pushnotificationmsg" extra is overwritten by the most recent push.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(RongContext.getInstance(), 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        // Notification.Builder exists only from API 11. Older devices get the constructor form,
        // with sound only instead of DEFAULT_ALL.
        if (Build.VERSION.SDK_INT < 11) {
            notification = new Notification(RongContext.getInstance().getApplicationInfo().icon, msg.getTargetUserName(), System.currentTimeMillis());
            notification.setLatestEventInfo(RongContext.getInstance(), msg.getTargetUserName(), msg.getPushContent(), pendingIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
        } else {
            notification = new Notification.Builder(RongContext.getInstance())
                    .setLargeIcon(getAppIcon())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg.getPushContent())
                    .setContentTitle(msg.getTargetUserName())
                    .setContentText(msg.getPushContent())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
        }
        NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE);
        // Every push is posted with id 0, so a new one replaces the previous notification. There
        // is never a stack of them.
        nm.notify(0, notification);

        // Returning true on every path means this method always supplies the notification itself.
        return true;
    }

    private Bitmap getAppIcon() {

        // The cast requires the application icon to load as a BitmapDrawable. Any other drawable
        // type throws ClassCastException here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bitmapDrawable.getBitmap();
    }

    /**
     * 获取RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {

        // This returns null until init has run.
        return mRongCloudInstance;
    }

    /**
     * 接收消息的监听器。
     *
     * @param message 接收到的消息的实体信息。
     * @param left    剩余未拉取消息数目。
     * @return 是否处理消息，true 拦截消息，false，未拦截消息。
     */
    @Override
    public boolean onReceived(Message message, int left) {

        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            // A text message is intercepted only when doReceivedBoardsMsg stored it. In that case
            // the has_message broadcast below is skipped, and only the broadcast without that
            // extra is sent.
            if (doReceivedTextMessage(textMessage, String.valueOf(message.getMessageId()))) {
                return true;
            }

            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof InformationNotificationMessage) {//小灰条消息
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-informationNotificationMessage:" + informationNotificationMessage.getMessage());
        } else if (messageContent instanceof DeAgreedFriendRequestMessage) {//对方删除好友消息
            DeAgreedFriendRequestMessage deAgreedFriendRequestMessage = (DeAgreedFriendRequestMessage) messageContent;
            Log.d(TAG, "onReceived-deAgreedFriendRequestMessage:" + deAgreedFriendRequestMessage.getMessage());

        } else if (messageContent instanceof ContactNotificationMessage) {//联系人通知消息

            ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
            contactContentMessage.getMessage().toString();
            doReceivedContactMessage(contactContentMessage, String.valueOf(message.getMessageId()));
            Log.d(TAG, "onReceived-ContactNotificationMessage:getExtra;" + contactContentMessage.getExtra());
            Log.d(TAG, "onReceived-ContactNotificationMessage:+getmessage:" + contactContentMessage.getMessage().toString() + " String.valueOf(message.getMessageId:" + String.valueOf(message.getMessageId()));

        } else {

            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }
        //发送有消息的广播
        Intent in = new Intent();
        // Receivers of "ACTION_MESSAGE_NUM" must handle both forms. This one carries
        // has_message=true, while the copies sent after a database insert carry no extra.
        in.setAction("ACTION_MESSAGE_NUM");
        in.putExtra("has_message", true);
        mContext.sendBroadcast(in);

        // False leaves the message to the SDK's own handling. Only the stored text case above
        // returns true.
        return false;
    }

    /**
     * 处理接收到的文本消息
     *
     * @param textMessage 文本消息
     * @param messageId   消息ID
     * @return true 已存入数据库 false 未存入数据库
     */
    private boolean doReceivedTextMessage(TextMessage textMessage, String messageId) {

        JSONObject msgObj = null;

        String extraInfo = textMessage.getExtra();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                msgObj = new JSONObject(extraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
        // This runs before the JSON check. With no logged-in user id, nothing is stored whatever
        // the extra holds, and the caller falls through to its default handling.
        if (TextUtils.isEmpty(userData.mId)) {//当前用户ID为空
            return false;
        }

        if (null == msgObj) {
            return false;
        }

        // optInt gives 0 when "msgtype" is absent or not a number. 0 matches no branch in
        // doReceivedBoardsMsg, so such messages are not stored.
        int msgType = msgObj.optInt("msgtype");//消息类型
        return doReceivedBoardsMsg(msgType, messageId, textMessage, userData, msgObj);
    }

    /**
     * 处理接收到的联系人消息
     *
     * @param contactMessage 联系人消息
     * @param messageId      消息ID
     * @return true 已存入数据库 false 未存入数据库
     */
    private boolean doReceivedContactMessage(ContactNotificationMessage contactMessage, String messageId) {

        JSONObject msgObj = null;

        String extraInfo = contactMessage.getExtra();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                msgObj = new JSONObject(extraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
        if (TextUtils.isEmpty(userData.mId)) {//当前用户ID为空
            return false;
        }

        List<MsgData> msgList = new ArrayList<MsgData>();
        MsgData msgData = new MsgData();
        // The row id is the message id followed by the current user id, so "123" and user "u45"
        // give "123u45". The same message then stays distinct per logged-in user.
        msgData.mMsgId = new StringBuilder(String.valueOf(messageId)).append(userData.mId).toString();
        msgData.mMsgInfo = contactMessage.getMessage().toString();
        // Contact rows use action 14. doReceivedBoardsMsg uses 2 and 15, so the three sources stay
        // apart in MsgDatabase.
        msgData.mMsgAction = 14;
        msgData.mReadStatus = 0;
        msgData.mToUser.mUserId = userData.mId;
        msgData.mToUser.mUserName = userData.mUserName;
        msgData.mToUser.mNickName = userData.mNickName;
        msgData.mToUser.mUserPic = userData.mAvatarUrl;
        msgData.mToUser.mGender = userData.mGender;
        msgData.mToUser.mStnum = userData.mStnum;
        // A contact message is stored even when its extra is missing or is not valid JSON. The
        // type and sender then keep MsgData's defaults. The text path needs the JSON and returns
        // false without it.
        if (null != msgObj) {
            msgData.mMsgType = msgObj.optInt("msgtype");
            msgData.mFromUser.mUserId = Utils.doReplaceNullStr(msgObj.optString("fromuserid"));
            msgData.mFromUser.mNickName = Utils.doReplaceNullStr(msgObj.optString("nickname"));
        }
        msgList.add(msgData);

        if (msgList.size() > 0) {
            MsgDatabase.getInstance().insert(msgList);
        }

        //发送有消息的广播
        Intent intent1 = new Intent();
        intent1.setAction("ACTION_MESSAGE_NUM");
        mContext.sendBroadcast(intent1);

        return true;
    }

    /**
     * 处理画板相关消息
     *
     * @param msgType     消息类型
     * @param messageId   消息ID
     * @param textMessage 文本消息
     * @param userData    用户数据
     * @param msgObj      Json对象
     * @return true 已存入数据库 false 未存入数据库
     */
    private boolean doReceivedBoardsMsg(int msgType, String messageId, TextMessage textMessage, UserDetailData userData, JSONObject msgObj) {

        if (msgType == 5 || msgType == 4) {//分享、踢出

            List<MsgData> msgList = new ArrayList<MsgData>();
            MsgData msgData = new MsgData();
            msgData.mMsgId = new StringBuilder(String.valueOf(messageId)).append(userData.mId).toString();
            msgData.mMsgInfo = textMessage.getContent();
            msgData.mMsgAction = 2;
            msgData.mReadStatus = 0;
            msgData.mToUser.mUserId = userData.mId;
            msgData.mToUser.mUserName = userData.mUserName;
            msgData.mToUser.mNickName = userData.mNickName;
            msgData.mToUser.mUserPic = userData.mAvatarUrl;
            msgData.mToUser.mGender = userData.mGender;
            msgData.mToUser.mStnum = userData.mStnum;
            if (null != msgObj) {
                msgData.mMsgType = msgObj.optInt("msgtype");
                msgData.mFromUser.mUserId = Utils.doReplaceNullStr(msgObj.optString("fromuserid"));
                msgData.mFromUser.mNickName = Utils.doReplaceNullStr(msgObj.optString("nickname"));

                // The avatar falls back from thumbnail to middle to the full URL. A thumbnail ""
                // with a middle "m.jpg" yields "m.jpg".
                String tempUserPic = Utils.doReplaceNullStr(msgObj.optString("avatarurl_thumbnail"));
                if (TextUtils.isEmpty(tempUserPic)) {
                    tempUserPic = Utils.doReplaceNullStr(msgObj.optString("avatarurl_middle"));
                }

                if (TextUtils.isEmpty(tempUserPic)) {
                    tempUserPic = Utils.doReplaceNullStr(msgObj.optString("avatarurl"));
                }

                msgData.mFromUser.mUserPic = tempUserPic;
                // Only types 4 and 5 record a board id, taken from "albumid".
                msgData.mBoardData.mBoardId = Utils.doReplaceNullStr(msgObj.optString("albumid"));
            }
            msgList.add(msgData);

            if (msgList.size() > 0) {
                MsgDatabase.getInstance().insert(msgList);
            }

            //发送有消息的广播
            Intent intent = new Intent();
            intent.setAction("ACTION_MESSAGE_NUM");
            mContext.sendBroadcast(intent);

            return true;
        }

        if (msgType == 7) {

            List<MsgData> msgList = new ArrayList<MsgData>();
            MsgData msgData = new MsgData();
            // Unlike types 4, 5 and contact rows, this id is the bare messageId, without the
            // current user's id appended.
            msgData.mMsgId = messageId;
            msgData.mMsgInfo = textMessage.getContent();
            msgData.mMsgAction = 15;
            msgData.mReadStatus = 0;
            msgData.mToUser.mUserId = userData.mId;
            msgData.mToUser.mUserName = userData.mUserName;
            msgData.mToUser.mNickName = userData.mNickName;
            msgData.mToUser.mUserPic = userData.mAvatarUrl;
            msgData.mToUser.mGender = userData.mGender;
            msgData.mToUser.mStnum = userData.mStnum;
            if (null != msgObj) {
                msgData.mMsgType = msgObj.optInt("msgtype");
                msgData.mFromUser.mUserId = Utils.doReplaceNullStr(msgObj.optString("fromuserid"));
                msgData.mFromUser.mNickName = Utils.doReplaceNullStr(msgObj.optString("nickname"));
            }
            msgList.add(msgData);

            if (msgList.size() > 0) {
                MsgDatabase.getInstance().insert(msgList);
            }

            //发送有消息的广播
            Intent intent = new Intent();
            intent.setAction("ACTION_MESSAGE_NUM");
            mContext.sendBroadcast(intent);

            return true;
        }

        // Any other type is left unstored, and onReceived continues with its default path.
        return false;
    }

    /**
     * 消息发送前监听器处理接口（是否发送成功可以从SentStatus属性获知）。
     *
     * @param message 发送的消息实体。
     * @return 处理后的消息实体。
     */
    @Override
    public Message onSend(Message message) {

        return message;
    }

    /**
     * 消息在UI展示后执行/自己的消息发出后执行,无论成功或失败。
     *
     * @param message          消息。
     * @param sentMessageErrorCode 发送消息失败的状态码，消息发送成功 SentMessageErrorCode 为 null。
     * @return 是否处理消息。
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // Only a blacklist rejection reaches the user. The other failure codes are matched and
        // then ignored.
        if (message.getSentStatus() == (Message.SentStatus.FAILED)) {
            if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                Toast.makeText(mContext, "你在对方的黑名单中", Toast.LENGTH_SHORT).show();
            }
        }

        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;

            Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Log.d(TAG, "onSent-其他消息，自己来判断处理");
        }

        return false;
    }

    /**
     * 当接收方为用户时，获取发送消息者的信息。
     *
     * @param userId 被获取用户信息的用户 Id。
     * @return 用户信息。
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        return ChatDataManager.getInstance().getUserInfo(userId);
    }

    @Override
    public Group getGroupInfo(String groupId) {

        Group group = null;
        mGroupInfoDao = DatabaseHelper.getInstance(mContext).getDaoSession().getIMGroupDao();
        QueryBuilder<IMGroup> qb = mGroupInfoDao.queryBuilder();
        if (qb != null) {
            qb.where(IMGroupDao.Properties.GroupId.eq(groupId));
            // This query is built fresh from the DAO. greenDAO's unique() returns null for no
            // match and throws if more than one row has this group id.
            IMGroup gInfo = mGroupInfoDao.queryBuilder().where(IMGroupDao.Properties.GroupId.eq(groupId)).unique();
            if (gInfo != null) {
                Log.d(TAG, "getGroupInfo getCoverUrl:" + gInfo.getCoverUrlThumbnail());
                // The Group id handed to RongIM is the groupId that was asked for.
                group = new Group(groupId, gInfo.getName(), Uri.parse(gInfo.getCoverUrlThumbnail()));
            }
        }
        return group;
    }

    /**
     * 点击用户头像的监听器。
     *
     * @param context           上下文。
     * @param conversationType 会话类型。
     * @param user             被点击的用户的信息。
     * @return 是否处理点击事件。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {

        Log.d(TAG, "onUserPortraitClick");
        //点击头像，打开该用户的主页
        if (user != null) {
            Log.d("Begavior", conversationType.getName() + ":" + user.getName());
            Intent intent = new Intent(context, HisPage.class);
            intent.putExtra("userName", user.getName());
            intent.putExtra("userId", user.getUserId());
            context.startActivity(intent);
        }
        // Returning false lets the SDK run its default portrait handling as well, after HisPage
        // has been started.
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {


        return false;
    }


    /**
     * 点击消息的监听器。
     *
     * @param context 上下文。
     * @param view    触发点击的View。
     * @param message 被点击的消息的实体信息。
     * @return 是否处理消息。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {

        Log.d(TAG, "onMessageClick");
        if (message.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, SOSOLocationActivity.class);
            intent.putExtra("location", message.getContent());
            context.startActivity(intent);
        } else if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
            Log.d("Begavior", "extra:" + mRichContentMessage.getExtra());

        } else if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, ChatPhotoActivity.class);


            // The local copy is preferred, and the remote URI is used only when no local one
            // exists.
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());

            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());

            context.startActivity(intent);
        }
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {

        return false;
    }

    /**
     * 连接状态监听器，以获取与服务器的连接状态。
     *
     * @param connectionStatus 网络连接状态。
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

        Log.d(TAG, "onChanged:" + connectionStatus);

        connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage());
    }

    /**
     * 地理位置提供者。
     *
     * @param context  上下文。
     * @param callback 定位结果回调
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        // The callback is stored before the activity starts, so the location screen can find it on
        // ChatDataManager when it reports back.
        ChatDataManager.getInstance().setLocationCallback(callback);
        context.startActivity(new Intent(context, SOSOLocationActivity.class));
    }


    /**
     * 会话列表界面操作的监听器。
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        return false;

    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public void onFailure(AbstractHttpRequest abstractHttpRequest, BaseException e) {

    }

    @Override
    public void onComplete(AbstractHttpRequest abstractHttpRequest, Object o) {

    }

    /**
     * Counts map to the badge as follows: 0 hides it, 1 to 99 show the number (42 shows "42"), and
     * anything else shows R.string.no_read_message. That includes 100 and above, and negative
     * values. Updates are dropped while mUnreadNumView is null.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (mUnreadNumView != null) {
                if (count == 0)
                    mUnreadNumView.setVisibility(View.GONE);
                else if (count > 0 && count < 100) {
                    mUnreadNumView.setVisibility(View.VISIBLE);
                    mUnreadNumView.setText(new StringBuilder().append(count).toString());
                } else {
                    mUnreadNumView.setVisibility(View.VISIBLE);
                    mUnreadNumView.setText(R.string.no_read_message);
                }
            }
        }
    };

}
