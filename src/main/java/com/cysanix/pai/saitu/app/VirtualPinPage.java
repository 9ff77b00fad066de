/*
 * Shows the comment thread of one pin in a single-column pull-to-refresh list and lets the user
 * post new comments. initPage builds the views, then loadFromIntent restores a PinData from JSON,
 * requests its comments and sets its read status. Network callbacks post Messages to
 * messageHandler instead of touching views. onMessage dispatches on what: 0 parses a loaded page
 * (arg1 carries the load type), 1 reports a network error, and 2 and 3 update a posted comment
 * after success or failure. While resumed, the page listens for a local
 * "ACTION_MESSAGE_VIRTUAL_PIN_UPDATE" broadcast and reloads the newest comments.
 */
package com.cysanix.pai.saitu.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MessageAdapter;
import com.cysanix.pai.saitu.api.CommentCreateParser;
import com.cysanix.pai.saitu.api.CommentListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.service.SaituMessageManager;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualPinPage extends BasePage {
    private final String logTag = VirtualPinPage.class.getSimpleName();
    private boolean logEnabled = false; //debug

    /**
     * Load types travel as Message.arg1 and steer parsePinData. Chat (3) skips the empty-data
     * toasts. More (2) and refresh (1) redraw with refreshAdapter(false), while init (0) and chat
     * use refreshAdapter(true).
     */
    private final int loadTypeInit = 0;
    private final int loadTypeRefresh = 1;
    private final int loadTypeMore = 2;
    private final int loadTypeChat = 3;

    private MultiColumnPullToRefreshListView commentList = null;
    private MessageAdapter commentAdapter = null;

    /**
     * Starts empty and is replaced by the JSON-decoded pin in loadFromIntent; parsePinData then
     * overwrites only the fields present in a response.
     */
    private PinData pinData = new PinData();
    private int[] pageSizes = {99};
    /**
     * True when the page was opened from a notification, in which case the pin JSON is read from
     * preferences instead of the intent.
     */
    private boolean fromNotification = false;
    private boolean paused = false;

    /**
     * fullPageSize is used for the initial load and updatePageSize for broadcast-triggered
     * reloads; both fetch page 1.
     */
    private int fullPageSize = 50;
    private int updatePageSize = 10;
    private int pageNumber = 1;

    /**
     * refreshState goes back to idle in finishRefresh, which also stops the list's refresh
     * indicator.
     */
    private final int stateIdle = 0;
    private final int stateRefreshing = 1;
    private final int stateLoadingMore = 2;
    private final int stateDone = 3;
    private int refreshState = stateIdle;
    private boolean hasMore = true;
    /**
     * The receiver is created in initViews but registered only between refreshOnResume and
     * onPause.
     */
    private LocalBroadcastManager broadcastManager = null;
    private IntentFilter updateFilter = null;
    private BroadcastReceiver updateReceiver = null;

    private int pinIndex = -1;

    /**
     * Runs for each matching local broadcast and reloads the first updatePageSize comments as a
     * chat load, so new entries merge without the empty-data toasts. Exceptions are printed so a
     * bad broadcast cannot crash the receiver.
     */
    private void handleBroadcast(Intent intent) {
        if (intent == null) {
            /** if intent is null, stop handling the msg! */
            return;
        }
        try {
            String action = intent.getAction();
            Log.d(logTag, logTag + "action:" + action);
            if ("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE".equals(action)) {
                Log.d(logTag, logTag + "action:" + action);
                loadPinData(pinData.pinId,updatePageSize, 1,this.loadTypeChat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* 发送评论请求  */
    private void sendComment(final CommentData comment) {
        // A failure posts what 1, which shows the network error toast. A reply goes to
        // parseCommentResult, which posts what 2 or 3 carrying this same comment object.
        logDebug("_createComment() start comment = " + comment.commentInfo);
        new CommentCreateParser().createComment(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                Log.e(logTag,"ParserCommentCreate data = " + obj.toString());
                parseCommentResult(obj, comment);
            }
        }, pinData.pinId, comment.toCommentId, comment.commentInfo, comment.pictureUrlId, "");
        logDebug("_createComment() end.");
    }

    /**
     * Requests one page of the pin's comments without parsing it here. The JSON is posted as what
     * 0 with obj set to the result and arg1 to loadType, so parsing and list updates happen in
     * onMessage. The pageNumber parameter hides the field of the same name.
     */
    private void loadPinData(String pinId, int pageSize, final int pageNumber,final int loadType) {
        logDebug("_getPinData() start.");
        new CommentListRequest().start(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                Message message = new Message();
                message.what = 0;
                message.obj = obj;
                message.arg1 = loadType;
                messageHandler.sendMessage(message);
            }
        }, pinId, 1, pageSize, pageNumber);
        logDebug("_getPinData() end.");
    }

    /**
     * A ResultCode above 0 skips parsing: an empty first page of a non-chat load toasts
     * noCurrentData. A code of 0 or below copies the present Pin fields into pinData, keeping
     * earlier values for absent keys, and merges the comments into the adapter.
     */
    private void parsePinData(JSONObject mResult,int dataType) {
        logDebug("_parserPinData() start.");
        if (mResult == null) {
            logDebug("_parserPinData() end.");
            return;
        }

        try {
            JSONObject result = mResult.getJSONObject("Result");
            int resultCode = result.getInt("ResultCode");

            if (resultCode > 0) {
                Log.d(logTag, logTag + "is loadData");
                if (dataType != this.loadTypeChat) {
                    if (pageNumber == 1 && commentAdapter.getCount() == 0) {
                        Toast.makeText(this, getString(R.string.noCurrentData), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (pageNumber > 1 && dataType == this.loadTypeRefresh) {
                        Toast.makeText(this, getString(R.string.noMoreData), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                finishRefresh();
            } else {  //pinData  <Pin>
                JSONObject pin = result.optJSONObject("Pin");

                if (pin.has("PinType")) pinData.pinType = pin.optInt("PinType");
                if (pin.has("PinMedia")) pinData.pinMedia = pin.optString("PinMedia");
                if (pin.has("PinInfo")) pinData.pinInfo = pin.optString("PinInfo");
                if (pin.has("CreateTime")) pinData.createTime = pin.optString("CreateTime");
                if (pin.has("UpdateTime")) pinData.updateTime = pin.optString("UpdateTime");
                if (pin.has("LikedCount")) pinData.likedCount = pin.optInt("LikedCount");
                if (pin.has("CollectedCount")) pinData.collectedCount = pin.optInt("CollectedCount");
                if (pin.has("BoardId")) pinData.boardId = pin.optString("BoardId", "");
                if (pin.has("BoardName")) pinData.boardName = pin.optString("BoardName", "");
                if (pin.has("LikedState")) pinData.likedState = pin.optInt("LikedState", 0);
                if (pin.has("CollectedState")) pinData.collectedState = pin.optInt("CollectedState", 0);

                if (pin.has("Owner")) {  //author of this pin
                    JSONObject owner = pin.optJSONObject("Owner");
                    if (owner.has("OwnerId")) pinData.owner.ownerId = owner.optString("OwnerId");
                    if (owner.has("OwnerName")) pinData.owner.ownerName = owner.optString("OwnerName");
                    if (owner.has("OwnerNickName"))
                        pinData.owner.ownerNickname = owner.optString("OwnerNickname");
                    if (owner.has("OwnerPic")) pinData.owner.ownerPic = owner.optString("OwnerPic");
                }

                if (pin.has("CommentList")) {
                    JSONObject objComments = pin.optJSONObject("CommentList");
                    JSONArray objCommnet = objComments.optJSONArray("Comment");
                    // The response may carry Comment as a single object rather than an array; it
                    // is wrapped into a one-element array so addMessages always gets a JSONArray.
                    if (objCommnet == null) { //only one comment
                        objCommnet = new JSONArray();
                        objCommnet.put(0, objComments.optJSONObject("Comment"));
                    }
                    // Replace mode is on only while these messages are added. Chat loads pass
                    // false as addMessages' second argument and all other loads pass true.
                    commentAdapter.setReplaceMode(true);
                    int count = commentAdapter.getCount();
                    logDebug("LOAD_DATA_TYPE:" + dataType);
                    /** add messages */
                    if (dataType == this.loadTypeChat) {
                        commentAdapter.addMessages(objCommnet, false);
                    } else {
                        logDebug("not LOAD_DATA_TYPE_CHAT");

                        commentAdapter.addMessages(objCommnet, true);
                    }
                    commentAdapter.setReplaceMode(false);
                    int newCount = commentAdapter.getCount();
                    // Redraws only when the adapter size changed; for example, 20 items before and
                    // 25 after triggers a redraw. An unchanged count on a refresh that already has
                    // items toasts noMoreData instead.
                    if (count != newCount) {
                        if (dataType == this.loadTypeMore || dataType == this.loadTypeRefresh) {
                            refreshAdapter(false);
                        } else {
                            refreshAdapter(true);
                        }
                    } else {
                        if (dataType == this.loadTypeRefresh && commentAdapter.getCount() > 0) {
                            Toast.makeText(this, getString(R.string.noMoreData), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    logDebug("count:" + count + "new count" + newCount);
                }
            }
        } catch (JSONException ex) {
            Message message = new Message();
            message.arg1 = 1;
            messageHandler.sendMessage(message);
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns after a toast, so the refresh
            // indicator is cleared each time.
            finishRefresh();
            logDebug("_parserPinData() end.");
        }
    }


    /**
     * ResultCode 0 copies the assigned CommentId and CreateTime into the comment and posts what 2.
     * Any other code, or a missing one read as -1, prefixes the text with a failure notice and
     * posts what 3. Both carry the code in arg2 and the same CommentData already shown in the
     * list; a null result posts nothing.
     */
    private void parseCommentResult(JSONObject result,CommentData comment) {
        logDebug("_parserCommentData() start.");
        try {
            if (result != null) {
                JSONObject mResult = result.getJSONObject("Result");
                int mResultCode = mResult.optInt("ResultCode", -1);
                if (mResultCode == 0) {
                    if (mResult.has("CommentId")) comment.commentId = mResult.optString("CommentId", "");
                    if (mResult.has("CreateTime")) comment.createTime = mResult.optString("CreateTime", "");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg2 = mResultCode;
                    msg.obj = comment;
                    messageHandler.sendMessage(msg);
                } else {
                    comment.commentInfo = "发表失败" + comment.commentInfo;
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg2 = mResultCode;
                    msg.obj = comment;
                    messageHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDebug("_parserCommentData() end.");
    }

    private void initViews(){
        // The back area and the send button share clickListener, which switches on the view id.
        LinearLayout lay = ((LinearLayout) findViewById(R.id.left_lay));
        lay.setOnClickListener(clickListener);
        commentList = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
        commentList.setColumn(1);
        commentAdapter = new MessageAdapter(this);
        commentList.setAdapter(commentAdapter);
        Button btnSend = (Button) findViewById(R.id.buttonSend);
        btnSend.setOnClickListener(clickListener);
        EditText et = (EditText) this.findViewById(R.id.Edit);
        // Tapping the input box redraws the list.
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "setOnClickListener");
                refreshAdapter(true);
            }
        });
        /**register receiver to listen chat update */
        broadcastManager = LocalBroadcastManager.getInstance(this);
        updateFilter = new IntentFilter();
        updateFilter.addAction("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
        // Created here; registration waits for refreshOnResume.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };
    }
    
    /**
     * Debug lines print only when logEnabled is true, and the shown code leaves it false.
     */
    private void logDebug(String msg) {
        if (logEnabled) {
            Log.d(logTag, msg);
        }
    }

    /**
     * Redraws the list from the adapter's current messages.
     */
    private void refreshAdapter(boolean issueIDFromBottom) {
        Log.d(logTag,"updateAdapter");
        commentAdapter.notifyDataSetChanged();
    }

    private void bindTitle() {
        TextView title = (TextView) findViewById(R.id.middle_text);
        title.setSingleLine();
        // A single line, 66 px side padding and an end ellipsis keep long board names within the
        // title bar. The virtual_pin string is used when pinData or its boardName is empty.
        title.setPadding(66, 0, 66, 0);
        title.setEllipsize(TextUtils.TruncateAt.END);
        if (pinData != null && !TextUtils.isEmpty(pinData.boardName)) {
            title.setText(pinData.boardName);
        } else {
            title.setText(R.string.virtual_pin);
        }
    }

    /**
     * Empty trimmed input only shows a toast and refocuses the field. Otherwise the comment, with
     * status 0 and the logged-in user's id when there is one, is sent, added to the list at once,
     * and the field is cleared. onMessage later updates that same object with the returned id or
     * the failure prefix.
     */
    private void submitComment() {
        EditText editText = (EditText) findViewById(R.id.Edit);
        String addText = editText.getText().toString().trim();
        if (TextUtils.isEmpty(addText)) {
            Toast.makeText(this, R.string.add_comment_empty, Toast.LENGTH_SHORT).show();
            editText.requestFocus();
        } else {
            //pack comment param
            CommentData comment = new CommentData();
            comment.commentInfo = addText;
            comment.status = 0;
            if (SaituApplication.getInstance().getUserInfo()!=null) {
                comment.owner.ownerId =SaituApplication.getInstance().getUserInfo().uid;
            }
            sendComment(comment);
            commentAdapter.addMessage(comment, false);
            refreshAdapter(true);
            editText.setText("");
        }
    }
    /** clear mode after refresh */
    private void finishRefresh() {

        // Refreshing stops the indicator, while loading-more only resets the state; either way the
        // list is stopped again if it still reports refreshing.
        if (stateRefreshing == refreshState) {
            refreshState = stateIdle;
            commentList.stopRefresh();
        } else if (stateLoadingMore == refreshState) {
            refreshState = stateIdle;
        }
        if (commentList.isRefreshing()) {
            refreshState = stateIdle;
            commentList.stopRefresh();
        }

    }
    /**
     * From a notification, the unread count is reset and the pin JSON is read from preferences
     * under the class's simple name; otherwise it comes from the intent extra with that key. An
     * empty string keeps the current pinData. The first fullPageSize comments are then requested,
     * the read status is set to 1 and the title is bound. Finally the intent is cleared, so
     * getIntent returns null until onNewIntent supplies another.
     */
    private void loadFromIntent(){
        Intent intent = getIntent();
        if(intent!=null) {
            Gson gson = new Gson();
            String msgObject = null;
            fromNotification = intent.getBooleanExtra("notification", false);
            if (fromNotification) {
                /** reset unread number */
                SaituMessageManager.getInstance().setNotificationNumber(0);
                msgObject = BasePreferences.getInstance().getStringData(VirtualPinPage.class.getSimpleName());
            } else {
                msgObject = intent.getStringExtra(VirtualPinPage.class.getSimpleName());
            }
            Log.d(logTag, "msgObject:" + msgObject);
            if (!TextUtils.isEmpty(msgObject)) {
                pinData = gson.fromJson(msgObject, PinData.class);
            }
            loadPinData(pinData.pinId, fullPageSize, pageNumber,this.loadTypeInit);
            MsgDatabaseHelper.getInstance().updateReadStatusByObjectId(pinData.pinId, 1);
            bindTitle();
            //reset intent
            setIntent(null);
        }
    }

    @Override
    protected void releaseResources() {
        // Closes the page; the back area in the title bar calls this.
        finish();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //此处预留,需要用到startActivityForResult()回调Activity时在这里处理回调操作
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Views must exist before loadFromIntent, because loading binds the title and message
        // handling uses commentAdapter.
        setContentView(R.layout.virtual_pin);
        initViews();
        loadFromIntent();

    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        //此处预留,如果需要处理KEY_DOWN事件,请在这里进行处理,如果已经处理返回TRUE,如果不需要处理,返回FALSE
        return false;
    }

    @Override
    protected void onMessage(Message msg) {
        //此处预留,用于处理异步消息
        switch (msg.what) {
            // what 0 parses a loaded page with arg1 as the load type, then rebinds the title
            // because boardName may have arrived.
            case 0: {
                if(msg.obj!=null) {
                    parsePinData((JSONObject) msg.obj,msg.arg1);
                    bindTitle();
                }
                break;
            }
            // what 1 clears any refresh and shows no_network when the device reports no
            // connection, network_error otherwise.
            case 1: {
                finishRefresh();
                String info = getString(R.string.network_error);
                if (!DeviceInfo.getInstance().refreshNetworkState()) {
                    info = getString(R.string.no_network);
                }
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                break;
            }
            // what 2 and 3 apply the success or failure result to the posted comment and redraw
            // the list.
            case 2: {
                if(msg.obj!=null) {
                    commentAdapter.updateMessage((CommentData) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                if(msg.obj!=null) {
                    commentAdapter.updateMessage((CommentData) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void refreshOnResume() {
        //resume
        Log.d(logTag,"msgObject:_resume");
        // Records this pin as the current object while visible; onPause sets it back to "-1".
        SaituMessageManager.getInstance().setCurrentObjectId(pinData.pinId);
        paused = false;
        try {
            // Paired with the unregister in onPause; failures are printed, not thrown.
            broadcastManager.registerReceiver(updateReceiver, updateFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_lay:
                    releaseResources();
                    break;
                case R.id.buttonSend:
                    submitComment();
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so loadFromIntent reads it. The list is emptied
        // first so the new pin's comments do not mix with the old ones.
        this.setIntent(intent);
        Log.d(logTag,"msgObject:_onNewIntent");

        commentAdapter.getMessages().clear();
        commentAdapter.notifyDataSetChanged();
        loadFromIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaituMessageManager.getInstance().setCurrentObjectId("-1");
        /** reset flag */
        paused = true;
        /** unregister receiver to pause chat update */
        try {
            broadcastManager.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the pin's read status to 1 again on every pause.
        MsgDatabaseHelper.getInstance().updateReadStatusByObjectId(pinData.pinId, 1);
    }
}
