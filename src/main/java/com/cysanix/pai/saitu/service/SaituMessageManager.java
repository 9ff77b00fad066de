/*
 * Turns JSON message results into FeedMessage objects, stores them through MsgDatabaseHelper, and
 * raises status-bar notifications and broadcasts for them. The handler is the entry point. What
 * code 1 parses a message list into pendingMessages, and refreshMessages then inserts that batch
 * and notifies for the messages the database returns. What code 2 parses update messages, inserts
 * them and passes them to showUpdateNotifications. Three Notification objects are kept and reused
 * under ids 1, 2 and 3, so their number fields act as running counts that decide whether a tap
 * opens one item's page or a summary screen. Those counts, and the set of pending pin ids, are
 * reset through setNotificationNumber and clearNotificationNumbers.
 */
package com.cysanix.pai.saitu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.SaituActivity;
import com.cysanix.pai.saitu.app.VirtualPinPage;
import com.cysanix.pai.saitu.app.mine.MessageCommentPage;
import com.cysanix.pai.saitu.app.mine.MessageFollowPage;
import com.cysanix.pai.saitu.app.mine.MessageJointApplyPage;
import com.cysanix.pai.saitu.app.mine.MessageLikePage;
import com.cysanix.pai.saitu.app.mine.MessageVirtualPinPage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.data.NameDescPair;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaituMessageManager {

    /**
     * Used both as the logcat tag and as a prefix inside each logged line.
     */
    private final String tag = SaituMessageManager.class.getSimpleName();
    /**
     * Gates every call made through log(); set it to false to silence the debug output.
     */
    private boolean loggable = true;
    /**
     * Passed to FeedMessage.getMessage when building list-message prompts; it also serves as the
     * ListCount value that means Msg is a single object rather than an array.
     */
    private final int typeOne = 1;
    /**
     * Passed to FeedMessage.getMessage when building board and pin update prompts.
     */
    private final int typeTwo = 2;
    /**
     * Assigned to message.kind in parseMessage when a pin arrives with empty PinMedia, which makes
     * showNotifications route that message to VirtualPinPage.
     */
    private final int typeVirtualPin = 99;
    public final long delayShort = 2;
    public final long delayMedium = 20;
    public final long delayLong = 60;
    public final long delayHour = 60 * 60;

    /**
     * Taken from the application singleton when the manager is built, so notifications, broadcasts
     * and resources all go through the application context.
     */
    private Context context = SaituApplication.getInstance();
    /**
     * Reused for every list-message notification under id codeOne, so its number field accumulates
     * across calls until it is cleared.
     */
    private Notification msgNotification = null;
    /**
     * Board update notification (kind 0), posted under id codeTwo and reused the same way.
     */
    private Notification updateNotification = null;
    /**
     * Virtual pin update notification (kind 1), posted under id codeThree; its count can also be
     * set directly through setNotificationNumber.
     */
    private Notification virtualPinNotification = null;
    /**
     * Used as a set of pin ids (the value is always 0) seen in pin update notifications since the
     * last reset; its size chooses between the single-pin prompt and the multi-pin prompt.
     */
    private Map<String, Integer> pendingPins = new HashMap<String, Integer>();
    /**
     * These serve both as Handler what codes (1 list result, 2 update result) and as
     * NotificationManager ids (1 messages, 2 board updates, 3 pins).
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;

    private boolean updating = false;
    private long updateIntervalSeconds = delayLong;
    private Thread worker = null;
    /**
     * Filled by parseMessageListResult and consumed by refreshMessages in the same handler pass;
     * it is cleared at the start of each parse.
     */
    private List<FeedMessage> pendingMessages = new ArrayList<FeedMessage>();
    /**
     * Object id of the pin being viewed, set from outside through setCurrentObjectId; pin updates
     * for it are broadcast but not notified. It starts as "-1".
     */
    private String currentObjectId = "-1";

    public static SaituMessageManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards;
     * nothing in this class resets it.
     */
    public static SaituMessageManager getInstance() {
        if (instance == null) {
            instance = new SaituMessageManager();
        }
        return instance;
    }
    
    /**
     * Bound to the Looper of the thread that creates the manager, so the parse, database and
     * notification work below runs on that thread. SaituAlarmReceiver feeds it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // List result: it must be parsed into pendingMessages first, because
                // refreshMessages reads that list.
                case codeOne:
                    parseMessageListResult((JSONObject)msg.obj);
                    refreshMessages();
                    break;

                // Update result: it is parsed, stored and notified inside handleUpdateResult. Any
                // other what value is ignored.
                case codeTwo:
                    handleUpdateResult((JSONObject)msg.obj);
                    break;
            }
        }
    };

    
    /**
     * Posts one notify per message, all on id codeOne with the same Notification, so each post
     * replaces the previous one and only the count grows. While number is 0, the tap target
     * depends on kind; once it is positive, the prompt becomes the "more" text and a tap opens
     * SaituActivity with msgGet. Example: with number at 0, a kind 4 message followed by a kind 6
     * message first posts the follow-page notification (number becomes 1), then replaces it with
     * the "more" prompt formatted with 2.
     */
    private void showNotifications(List<FeedMessage> list) {
        log("showMsgNotification");
        for (int k = 0; k < list.size(); k++) {
            NotificationManager mNotificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (msgNotification == null) {
                msgNotification = new Notification();
            }
            CharSequence contentTitle = context.getString(R.string.app_name);// 通知栏标题
            long when = System.currentTimeMillis();
            msgNotification.icon = R.drawable.memo;// 通知栏显示的icon
            msgNotification.tickerText = contentTitle;
            msgNotification.when = when;
            // Both flags are OR-ed in on each pass; bits already set on the reused Notification
            // simply stay set.
            msgNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            msgNotification.defaults |= Notification.DEFAULT_SOUND;
            FeedMessage message = list.get(k);
            // ACTION_MAIN with the launcher category is the base intent; setClass below picks the
            // activity that is actually opened.
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            String prompt = message.getMessage(typeOne);
            // Only the first notification since a reset points at a specific page; the checks
            // below map message kinds to the message pages.
            if (msgNotification.number <= 0) {
                if (message.kind == 10
                        || message.kind == 12
                        || message.kind == 11
                        || message.kind == 13
                        || message.kind == 0
                        || message.kind == 1
                        || message.kind == 2
                        || message.kind == 3) {
                    notificationIntent.setClass(context, MessageJointApplyPage.class);
                } else if (message.kind == 4) {
                    notificationIntent.setClass(context, MessageFollowPage.class);
                } else if (message.kind == 6) {
                    notificationIntent.setClass(context, MessageLikePage.class);
                } else if (message.kind == 9
                        || message.kind == 8) {
                    notificationIntent.setClass(context, MessageCommentPage.class);
                } else if (message.kind == typeVirtualPin) {
                    // For virtual pins, the pin JSON is stored under the same key both as an
                    // intent extra and in BasePreferences.
                    notificationIntent.setClass(context, VirtualPinPage.class);
                    Gson g = new Gson();
                    notificationIntent.putExtra(VirtualPinPage.class.getSimpleName(), g.toJson(message.pin));
                    BasePreferences.getInstance().setStringData(VirtualPinPage.class.getSimpleName(), g.toJson(message.pin));
                }
                // NEW_TASK is required when an activity is started from a non-activity context
                // such as the application context used here.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // The format gets number + 1, which is the count including this message.
                prompt = String.format(context.getString(R.string.get_message_more_prompt),
                        msgNotification.number + 1);
                notificationIntent.setClass(context, SaituActivity.class);
                notificationIntent.putExtra("msgGet", true);
            }

            Intent intent1 = new Intent("ACTION_NOTICATION_GET_CANCEL");
            // Dismissing the notification broadcasts this action; SaituService's receiver then
            // calls clearNotificationNumbers.
            msgNotification.deleteIntent = PendingIntent.getBroadcast(context, 0, intent1, 0);
            notificationIntent.putExtra("notification", true);
            // With request code 0, an existing PendingIntent whose intent matches (extras are not
            // compared) is reused, and FLAG_UPDATE_CURRENT replaces its extras with the ones just
            // set.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            msgNotification.setLatestEventInfo(context, context.getString(R.string.app_name), prompt,
                    contentIntent);
            // Incremented after the notification content is set, so the next message in this loop,
            // or in a later call, takes the "more" branch.
            msgNotification.number++;
            log("showMsgNotification, the notification number:" + msgNotification.number);
            mNotificationManager.notify(codeOne, msgNotification);
        }
    }

    /**
     * Builds a BoardDetail from whichever keys are present. A null argument yields an empty board,
     * and a JSONException stops parsing but still returns the fields read so far.
     */
    private BoardDetail parseBoard(JSONObject json) {
        BoardDetail board = new BoardDetail();
        if (json != null) {
            try {
                if (json.has("BoardId")) {
                    board.boardId = json.getString("BoardId");
                }
                if (json.has("BoardAccess")) {
                    board.boardAccess = json.getInt("BoardAccess");
                }
                if (json.has("BoardPic")) {
                    board.boardPic = json.getString("BoardPic");
                }
                if (json.has("BoardType")) {
                    board.boardType = json.getInt("BoardType");
                }
                if (json.has("AuthCode")) {
                    board.authCode = json.getString("AuthCode");
                }
                if (json.has("BoardName")) {
                    board.boardName = json.getString("BoardName");
                }
                if (json.has("BoardInfo")) {
                    board.boardInfo = json.getString("BoardInfo");
                }
                if (json.has("CreateTime")) {
                    board.createTime = json.getString("CreateTime");
                }
                if (json.has("UpdateTime")) {
                    board.updateTime = json.getString("UpdateTime");
                }
                if (json.has("Relation")) {
                    board.relation = json.getInt("Relation");
                }
                if (json.has("MaxJointerCount")) {
                    board.maxJointerCount = json.getInt("MaxJointerCount");
                }
                if (json.has("Owner")) {
                    board.owner = parseUser(json.getJSONObject("Owner"));
                }
                if (json.has("PinListCount")) {
                    board.pinListCount = json.getInt("PinListCount");
                }
                // PinListCount is read above so that it can choose the shape: above 1, Pin is read
                // as an array; exactly 1, Pin is read as a single object; otherwise no pins are
                // added, even if PinList exists.
                if (json.has("PinList")
                        && json.getJSONObject("PinList").has("Pin")
                        && board.pinListCount > 1) { // more than one pins
                    JSONArray array = json.getJSONObject("PinList").getJSONArray(
                            "Pin");
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject jsonP = array.getJSONObject(k);
                        PinData p = parsePin(jsonP);
                        board.pins.add(p);
                    }
                } else if (json.has("PinList")
                        && json.getJSONObject("PinList").has("Pin")
                        && board.pinListCount == 1) {
                    JSONObject jsonP = json.getJSONObject("PinList").getJSONObject(
                            "Pin");
                    PinData p = parsePin(jsonP);
                    board.pins.add(p);
                }
                // Jointers follow the same single-versus-array rule, keyed on JointListCount; a
                // count below 1, or a missing User key, adds nothing.
                if (json.has("JointList")) {
                    JSONObject jointJson = json.getJSONObject("JointList");
                    if (jointJson.has("JointListCount")) {
                        int count = jointJson.getInt("JointListCount");
                        if (jointJson.has("User")) {
                            if (count == 1) {
                                board.jointers.add(parseUser(jointJson.getJSONObject("User")));
                            } else if (count > 1) { // more than one joints
                                JSONArray subArray = jointJson.getJSONArray("User");
                                for (int k = 0; k < subArray.length(); k++) {
                                    JSONObject joint = subArray.getJSONObject(k);
                                    board.jointers.add(parseUser(joint));
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return board;
    }

    /**
     * Runs right after parseMessageListResult. insertMsgs gets the whole parsed batch, and only
     * the list it returns is notified. The ACTION_MESSAGE_NUM broadcast goes out whenever the
     * batch was non-empty, even if that returned list is empty.
     */
    private void refreshMessages() {
        log("begin updateMsg");
        if (pendingMessages != null && pendingMessages.size() > 0) {
            MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
            List<FeedMessage> newMsgs = dbHelper.insertMsgs(pendingMessages);
            Intent intent = new Intent();
            intent.setAction("ACTION_MESSAGE_NUM");
            context.sendBroadcast(intent);
            showNotifications(newMsgs);
        }
        log("end updateMsg");
    }
    
    
    private void log(String text) {
        if (loggable) {
            Log.d(tag, tag + " " + text);
        }
    }

    /**
     * Handles update messages of kind 0 (board) and kind 1 (virtual pin); other kinds get no
     * notification. Each kind's broadcast is sent at most once per call, guarded by the board and
     * pin flags, and it is sent before the notification logic, so an update for the pin being
     * viewed still triggers the broadcast.
     */
    private void showUpdateNotifications(List<FeedMessage> newMsgs) {
        log("showMsgNotificationUpdate");
        boolean board = false;
        boolean pin = false;
        for (int k = 0; k < newMsgs.size(); k++) {
            FeedMessage message = newMsgs.get(k);
            if (message.kind == 0) {
                if (!board) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_MESSAGE_BOARD_UPDATE_NUM");
                    if (context != null) {
                        context.sendBroadcast(intent);
                    }
                    log("send broadcast:ACTION_MESSAGE_BOARD_UPDATE_NUM");
                    board = true;
                }

            } else if (message.kind == 1) {
                if (!pin) {
                    pin = true;
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE"));
                        // The pin update action goes out both through LocalBroadcastManager and as
                        // a global broadcast, so receivers registered either way get it.
                        context.sendBroadcast(new Intent("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE"));
                    }
                    log("send broadcast:ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
                }
            }
            // A pin update for the pin in currentObjectId gets no notification and is not added to
            // pendingPins.
            if (message.kind == 1
                    && message.boardUrl.equals(currentObjectId)) {
                continue;
            }
            Notification notification = null;
            String cancel = "";
            int ctype = 0;
            if (message.kind == 0) {
                if (updateNotification == null) {
                    updateNotification = new Notification();
                }
                notification = updateNotification;
                cancel = "ACTION_NOTICATION_GET_CANCEL";
                ctype = codeTwo;
            } else if (message.kind == 1) {
                if (virtualPinNotification == null) {
                    virtualPinNotification = new Notification();
                }
                notification = virtualPinNotification;
                cancel = "ACTION_NOTICATION_GET_CANCEL";
                ctype = codeThree;
            }
            // Only kinds 0 and 1 get a Notification object; any other kind leaves it null and is
            // skipped here.
            if (notification == null) {
                continue;
            }
            NotificationManager mNotificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence contentTitle = context.getString(R.string.app_name);// 通知栏标题
            long when = System.currentTimeMillis();
            notification.icon = R.drawable.memo;// 通知栏显示的icon
            notification.tickerText = contentTitle;
            notification.when = when;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            String prompt = message.getMessage(typeTwo);
            // First notification of this kind since a reset. Board updates open AlbumPage with a
            // BoardDetail whose title carries the object id. Pin updates open VirtualPinPage for
            // that pin id and record the id in pendingPins.
            if (notification.number <= 0) {
                if (message.kind == 0) {
                    notificationIntent.setClass(context, AlbumPage.class);
                    BoardDetail album = new BoardDetail();
                    album.title = message.boardUrl;
                    Gson g = new Gson();
                    notificationIntent.putExtra("in_board_data", g.toJson(album));
                } else if (message.kind == 1) {
                    notificationIntent.setClass(context, VirtualPinPage.class);
                    PinData vpull = new PinData();
                    vpull.pinId = message.boardUrl;
                    Gson g = new Gson();
                    notificationIntent.putExtra(VirtualPinPage.class.getSimpleName(), g.toJson(vpull));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    log("msgObject" + message.boardUrl);

                    BasePreferences pm = BasePreferences.getInstance();
                    pm.setStringData(VirtualPinPage.class.getSimpleName(), g.toJson(vpull));

                    if (pendingPins != null) {
                        pendingPins.put(message.boardUrl, 0);
                    }
                }
            } else {
                // Later board updates switch to a summary prompt formatted with number + 1 and
                // open SaituActivity with msgUpdate.
                if (message.kind == 0) {
                    prompt = String.format(context.getString(R.string.update_message_more_prompt),
                            notification.number + 1);
                    notificationIntent.setClass(context, SaituActivity.class);
                    notificationIntent.putExtra("msgUpdate", true);
                } else if (message.kind == 1) {
                    if (pendingPins == null) {
                        pendingPins = new HashMap<String, Integer>();
                    }
                    pendingPins.put(message.boardUrl, 0);
                    log("msgObject" + message.boardUrl);
                    if (pendingPins.size() <= 1) {
                        prompt = String.format(context.getString(R.string.virpin_update_message_prompt),
                                notification.number + 1);
                        notificationIntent.setClass(context, VirtualPinPage.class);
                        PinData vpull = new PinData();
                        vpull.pinId = message.boardUrl;
                        Gson g = new Gson();
                        notificationIntent.putExtra(VirtualPinPage.class.getSimpleName(), g.toJson(vpull));
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        BasePreferences pm = BasePreferences.getInstance();
                        pm.setStringData(VirtualPinPage.class.getSimpleName(), g.toJson(vpull));
                    } else {
                        prompt = String.format(context.getString(R.string.virpin_update_message_more_prompt),
                                pendingPins.size(), notification.number + 1);
                        notificationIntent.setClass(context, MessageVirtualPinPage.class);
                        notificationIntent.putExtra("msgVirPinUpdate", true);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }

            // Both kinds share the same cancel action, so dismissing either notification resets
            // every count through SaituService.
            Intent intentPin = new Intent(cancel);
            notification.deleteIntent = PendingIntent.getBroadcast(context, 0, intentPin, 0);

            notificationIntent.putExtra("notification", true);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, context.getString(R.string.app_name), prompt, contentIntent);
            notification.number++;
            log("showMsgNotification, the notification number:" + notification.number);
            // ctype keeps board updates and pin updates on separate notification ids, 2 and 3,
            // apart from list messages on id 1.
            mNotificationManager.notify(ctype, notification);
        }
    }

    /**
     * The Owner-prefixed keys are read after the plain ones, so when both are present the Owner
     * values win. A null argument returns an empty UserData.
     */
    private UserData parseUser(JSONObject json) {
        UserData user = new UserData();
        if (json != null) {
            try {
                if (json.has("UserId")) {
                    user.userId = json.getString("UserId");
                }
                if (json.has("UserPic")) {
                    user.userPic = json.getString("UserPic");
                }
                if (json.has("UserName")) {
                    user.userName = json.getString("UserName");
                }
                if (json.has("Nickname")) {
                    user.nickname = json.getString("Nickname");
                }
                if (json.has("OwnerId")) {
                    user.userId = json.getString("OwnerId");
                }
                if (json.has("OwnerPic")) {
                    user.userPic = json.getString("OwnerPic");
                }
                if (json.has("OwnerName")) {
                    user.userName = json.getString("OwnerName");
                }
                if (json.has("OwnerNickname")) {
                    user.nickname = json.getString("OwnerNickname");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Maps server keys onto FeedMessage fields as named here (MsgId into text, CreateTime into
     * title, MsgType into status, MsgAction into kind, MsgObjectId into boardUrl, MsgInfo into
     * pinUrl). A JSONException ends parsing, but the partly filled message is still returned and
     * queued.
     */
    private FeedMessage parseMessage(JSONObject msgJson) {
        FeedMessage message = new FeedMessage();
        try {

            if (msgJson.has("MsgId")) {
                message.text = msgJson.getString("MsgId");
            }
            if (msgJson.has("CreateTime")) {
                message.title = msgJson.getString("CreateTime");
            }
            if (msgJson.has("MsgType")) {
                message.status = msgJson.getInt("MsgType");
            }
            if (msgJson.has("MsgAction")) {
                message.kind = msgJson.getInt("MsgAction");
            }
            if (msgJson.has("MsgObjectType")) {
                message.boardName = msgJson.getString("MsgObjectType");
            }
            if (msgJson.has("MsgObjectId")) {
                message.boardUrl = msgJson.getString("MsgObjectId");
            }
            if (msgJson.has("MsgInfo")) {
                message.pinUrl = msgJson.getString("MsgInfo");
            }
            // Feedback YES goes to text and NO goes to desc; without Feedback, boardInfo is set to
            // null explicitly.
            if (msgJson.has("Feedback")) {
                NameDescPair feedback = new NameDescPair();
                JSONObject feedbackJson = msgJson.getJSONObject("Feedback");

                if (feedbackJson.has("YES")) {
                    feedback.text = feedbackJson.getString("YES");
                }
                if (feedbackJson.has("NO")) {
                    feedback.desc = feedbackJson.getString("NO");
                }
                message.boardInfo = feedback;
            } else {
                message.boardInfo = null;
            }
            // ToUser fills actor and FromUser fills target.
            if (msgJson.has("ToUser")) {
                message.actor = parseUser(msgJson.getJSONObject("ToUser"));
            }
            if (msgJson.has("FromUser")) {
                message.target = parseUser(msgJson.getJSONObject("FromUser"));
            }
            if (msgJson.has("Board")) {
                message.board = parseBoard(msgJson.getJSONObject("Board"));
            } else {
                message.board = null;
            }
            // A pin without media overrides the server's kind with typeVirtualPin, which relies on
            // Pin being parsed after MsgAction.
            if (msgJson.has("Pin")) {
                message.pin = parsePin(msgJson.getJSONObject("Pin"));
                if (message.pin != null && TextUtils.isEmpty(message.pin.pinMedia)) {
                    message.kind = typeVirtualPin;
                }
            } else {
                message.pin = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log(tag + new Gson().toJson(message));
        return message;
    }

    /**
     * Accepts the result when ResultCode is absent or 0 and ListCount is present. ListCount 1
     * means Msg is a single object; any other value reads Msg as an array. A JSONException partway
     * through keeps the messages already added.
     */
    private void parseMessageListResult(JSONObject data) {
        log(" begin pareseResult");
        // Cleared first, so a null, rejected or failed result leaves nothing for refreshMessages
        // to insert.
        pendingMessages.clear();
        if (data != null) {
            try {
                JSONObject ret = data.getJSONObject("Result");
                if ((!ret.has("ResultCode") || ret.getInt("ResultCode") == 0)
                        && ret.has("ListCount")) {
                    int count = ret.getInt("ListCount");
                    if (ret.has("Msg")) {
                        if (count == typeOne) {
                            pendingMessages.add(parseMessage(ret.getJSONObject("Msg")));
                        } else {
                            JSONArray msgs = ret.getJSONArray("Msg");
                            for (int k = 0; k < msgs.length(); k++) {
                                pendingMessages.add(parseMessage(msgs.getJSONObject(k)));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        log(" end result");
    }

    /**
     * Uses the same acceptance and single-versus-array rules as parseMessageListResult, but the
     * batch is local. It is stored with insertUpdateMsgs, and the whole batch is notified, not
     * only what the database returns.
     */
    private void handleUpdateResult(JSONObject data) {
        log(" begin pareseResult");
        if (data != null) {
            try {
                JSONObject ret = data.getJSONObject("Result");
                if ((!ret.has("ResultCode") || ret.getInt("ResultCode") == 0)
                        && ret.has("ListCount")) {
                    int count = ret.getInt("ListCount");
                    if (ret.has("Msg")) {
                        List<FeedMessage> newMsgs = new ArrayList<FeedMessage>();
                        if (count == typeOne) {
                            newMsgs.add(parseUpdateMessage(ret.getJSONObject("Msg")));
                        } else {
                            JSONArray msgs = ret.getJSONArray("Msg");
                            for (int k = 0; k < msgs.length(); k++) {
                                newMsgs.add(parseUpdateMessage(msgs.getJSONObject(k)));
                            }
                        }
                        // An empty Msg array skips both the database and the notifications.
                        if (newMsgs.size() > 0) {
                            MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
                            dbHelper.insertUpdateMsgs(newMsgs);
                            showUpdateNotifications(newMsgs);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        log(" end result");
    }

    /**
     * Same field mapping as parseMessage but without Feedback and Pin, so kind is never rewritten
     * to typeVirtualPin here.
     */
    private FeedMessage parseUpdateMessage(JSONObject msgJson) {
        FeedMessage message = new FeedMessage();
        try {

            if (msgJson.has("MsgId")) {
                message.text = msgJson.getString("MsgId");
            }
            if (msgJson.has("CreateTime")) {
                message.title = msgJson.getString("CreateTime");
            }
            if (msgJson.has("MsgType")) {
                message.status = msgJson.getInt("MsgType");
            }
            if (msgJson.has("MsgAction")) {
                message.kind = msgJson.getInt("MsgAction");
            }

            if (msgJson.has("MsgObjectType")) {
                message.boardName = msgJson.getString("MsgObjectType");
            }
            if (msgJson.has("MsgObjectId")) {
                message.boardUrl = msgJson.getString("MsgObjectId");
            }
            if (msgJson.has("MsgInfo")) {
                message.pinUrl = msgJson.getString("MsgInfo");
            }
            if (msgJson.has("ToUser")) {
                message.actor = parseUser(msgJson.getJSONObject("ToUser"));
            }
            if (msgJson.has("FromUser")) {
                message.target = parseUser(msgJson.getJSONObject("FromUser"));
            }
            if (msgJson.has("Board")) {
                message.board = parseBoard(msgJson.getJSONObject("Board"));
            } else {
                message.board = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        log(new Gson().toJson(message));
        return message;
    }

    /**
     * Builds a PinData from the keys that are present. Numeric fields arrive as strings, and an
     * empty string becomes 0. A null argument returns an empty pin.
     */
    public PinData parsePin(JSONObject jobj) {
        PinData pin = new PinData();
        if (jobj != null) {
            try {

                if (jobj.has("PinId")) {
                    pin.pinId = jobj.getString("PinId");
                }
                if (jobj.has("BoardId")) {
                    pin.boardId = jobj.getString("BoardId");
                }
                if (jobj.has("BoardName")) {
                    pin.boardName = jobj.getString("BoardName");
                }
                if (jobj.has("PinType")) {
                    // PinType has its own try, so a value that isn't a number leaves pinType unset
                    // while parsing of the other fields continues.
                    try {
                        String value = jobj.getString("PinType");
                        if (TextUtils.isEmpty(value)) {
                            pin.pinType = 0;
                        } else {
                            pin.pinType = Integer.valueOf(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jobj.has("PinMedia")) {
                    pin.pinMedia = jobj.getString("PinMedia");
                    // mediaId and mediaSecond are derived from the PinMedia path by BitmapUtils.
                    pin.mediaId = BitmapUtils.parseIdFromPath(pin.pinMedia);
                    pin.mediaSecond = BitmapUtils.parseSecondFieldFromPath(pin.pinMedia);
                }
                if (jobj.has("PinInfo")) {
                    pin.pinInfo = jobj.getString("PinInfo");
                } else {
                    // A missing PinInfo becomes an empty string rather than staying unset.
                    pin.pinInfo = "";
                }
                if (jobj.has("CreateTime")) {
                    pin.createTime = jobj.getString("CreateTime");
                }
                if (jobj.has("UpdateTime")) {
                    pin.updateTime = jobj.getString("UpdateTime");
                }
                if (jobj.has("LikedState")) {
                    String value = jobj.getString("LikedState");
                    if (TextUtils.isEmpty(value)) {
                        pin.likedState = 0;
                    } else {
                        pin.likedState = Integer.valueOf(value);
                    }
                }
                if (jobj.has("LikedState")) {
                    String value = jobj.getString("LikedState");
                    if (TextUtils.isEmpty(value)) {
                        pin.likedState = 0;
                    } else {
                        pin.likedState = Integer.valueOf(value);
                    }
                }
                // A number-parse failure in this or the other count fields is caught by the outer
                // catch, which skips every later field, including the comment entry.
                if (jobj.has("LikedCount")) {
                    String value = jobj.getString("LikedCount");
                    if (TextUtils.isEmpty(value)) {
                        pin.likedCount = 0;
                    } else {
                        pin.likedCount = Integer.valueOf(value);
                    }
                }
                if (jobj.has("CollectedState")) {
                    String value = jobj.getString("CollectedState");
                    if (TextUtils.isEmpty(value)) {
                        pin.collectedState = 0;
                    } else {
                        pin.collectedState = Integer.valueOf(value);
                    }
                }

                if (jobj.has("Owner")) {
                    pin.owner = parseUser(jobj.getJSONObject("Owner"));
                }
                // One CommentData is added whenever parsing reaches this point; it stays empty if
                // there is no Comment key.
                CommentData cd = new CommentData();
                if (jobj.has("Comment")) {
                    JSONObject cJson = jobj.getJSONObject("Comment");
                    if (cJson.has("CommentId")) {
                        cd.commentId = cJson.getString("CommentId");
                    }
                    if (cJson.has("CommentInfo")) {
                        cd.commentInfo = cJson.getString("CommentInfo");
                    }
                    if (cJson.has("CreateTime")) {
                        cd.createTime = cJson.getString("CreateTime");
                    }
                    if (cJson.has("UpdateTime")) {
                        cd.updateTime = cJson.getString("UpdateTime");
                    }
                }
                pin.comments.add(cd);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pin;
    }

    /**
     * Sets the pin notification count. A value of 0 also empties pendingPins, so the next pin
     * update goes back to the single-pin page; the list and board counts are untouched.
     */
    public void setNotificationNumber(int num) {
        if (virtualPinNotification != null) {
            virtualPinNotification.number = num;
        }
        if (num == 0 && pendingPins != null) {
            pendingPins.clear();
        }
    }

    /**
     * Resets the message, board update and pin counts, so the next notification of each kind
     * opens its page again.
     */
    public void clearNotificationNumbers() {
        if (msgNotification != null) {
            msgNotification.number = 0;
        }
        if (updateNotification != null) {
            updateNotification.number = 0;
        }
        setNotificationNumber(0);
    }

    /**
     * Pin updates whose object id equals this value are broadcast but not notified; see
     * showUpdateNotifications.
     */
    public void setCurrentObjectId(String currentObjectId) {
        this.currentObjectId = currentObjectId;
    }

}
