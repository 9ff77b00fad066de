/*
 * Screen where the user picks an album or creates one. onCreate reads the "albumisrace" flag,
 * binds the views and calls setupViews, which starts a JoinedAlbumsRequest2. Each item of the
 * response's "list" is parsed by parseBoard and kept only if its is_race value matches the flag.
 * Kept items are grouped as private, public and joint, then swapped into boards on the main thread
 * through uiHandler. Tapping a row returns that board as Gson JSON with RESULT_OK. Creating an
 * album sends an AlbumCreateRequest, and on success the new board is inserted at the top of the
 * list.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumCreateRequest;
import com.cysanix.pai.saitu.api.JoinedAlbumsRequest2;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseAlbumPage extends Activity {
	private final String TAG = ChoseAlbumPage.class.getSimpleName();
	private LinearLayout backButton;
	private TextView titleText;
	private EditText boardNameInput;
	private TextView createButton;
	private ProgressBar loadProgress;
	private ListView boardList;
	private BoardAdapter boardAdapter;
	private JoinedAlbumsRequest2 pendingRequest;

	/**
	 * Set from the intent extra. It is compared as 1 or 0 against each board's privacy field,
	 * which holds is_race, and it is stamped on newly created boards.
	 */
	private boolean isRace = false;
	private int pageIndex = 0;
	/**
	 * The three buckets are rebuilt on every successful response. They are concatenated in the
	 * order private, public, joint to form what the list shows.
	 */
	private ArrayList<BoardDetail> privateBoards = new ArrayList<BoardDetail>();
	private ArrayList<BoardDetail> publicBoards = new ArrayList<BoardDetail>();
	private ArrayList<BoardDetail> jointBoards = new ArrayList<BoardDetail>();

	private static class BoardViewHolder {
		public TextView nameText;
		public ImageView buildIcon;
		public ImageView privacyIcon;
		public ImageView typeIcon;
		public TextView stateText;
	}
	
	/**
	 * Created during construction on the main thread, so runnables posted from request callbacks
	 * run there. Views are touched only inside those runnables.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Backs the adapter and the item-click lookup. It changes only in setupViews and in runnables
	 * posted to uiHandler, so all changes happen on the main thread.
	 */
	private List<BoardDetail> boards = new ArrayList<BoardDetail>();
	/**
	 * Copies server keys into BoardDetail fields with different names: id goes to title, name to
	 * content, create_time to lastPinId, is_private to boardType and is_race to privacy. Each key
	 * is copied only when present, so missing keys keep BoardDetail's defaults. String values pass
	 * through nullToEmpty. A null input returns null.
	 */
	private BoardDetail parseBoard(JSONObject boardData) throws JSONException {
		final BoardDetail board = new BoardDetail();
        if( boardData == null ){
            return null;
        }
        if(boardData.has("id")) {
            board.title = TimeTextUtils.nullToEmpty(boardData.optString("id"));
        }
        if(boardData.has("visit_count")) {
            board.likeCount = boardData.optInt("visit_count");
        }
        if(boardData.has("submit_deadline")) {
            board.category = TimeTextUtils.nullToEmpty(boardData.optString("submit_deadline"));
        }
        if(boardData.has("is_obselecte")) {
            board.viewCount = boardData.optInt("is_obselecte");
        }
        if(boardData.has("description")) {
            board.picUrl = TimeTextUtils.nullToEmpty(boardData.optString("description"));
        }
        if(boardData.has("race_starttime")) {
            board.subcategory = TimeTextUtils.nullToEmpty(boardData.optString("race_starttime"));
        }
        if(boardData.has("race_deadline")) {
            board.remark = TimeTextUtils.nullToEmpty(boardData.optString("race_deadline"));
        }
        if(boardData.has("update_time")) {
            board.extraInfo = TimeTextUtils.nullToEmpty(boardData.optString("update_time"));
        }
        if(boardData.has("name")) {
            board.content = TimeTextUtils.nullToEmpty(boardData.optString("name"));
        }
        if(boardData.has("create_time")) {
            board.lastPinId = TimeTextUtils.nullToEmpty(boardData.optString("create_time"));
        }
        if(boardData.has("is_private")) {
            board.boardType = boardData.optInt("is_private");
        }
        if(boardData.has("people_limit")) {
            board.pageSize = boardData.optInt("people_limit");
        }
        if(boardData.has("is_race")) {
            board.privacy = boardData.optInt("is_race");
        }
        if(boardData.has("coverurl_id")) {
            board.maxMembers = boardData.optInt("coverurl_id");
        }
        if(boardData.has("createuser_id")) {
            board.user.userId = TimeTextUtils.nullToEmpty(boardData.optString("createuser_id"));
        }
        // a board created by another user counts as a joint board
        if ( !TextUtils.isEmpty(board.user.userId) && !board.user.userId.equals(SaituApplication.getInstance().getCurrentUser().uid) ) {
            // pinCount is used here as a joint-board flag, which both the grouping in loadBoards
            // and getView read.
            board.pinCount = 1;
        }else {
            board.pinCount = 0;
        }
        return board;
    }
	
	
	
	/**
	 * Wires the back, create and row-click listeners. It then hides the list behind the progress
	 * bar until the first response arrives.
	 */
	private void setupViews(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChoseAlbumPage.this.finish();
			}
		});
		titleText.setText(R.string.chose_board);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "create onClick");
				createBoard();
			}
		});
		boardAdapter = new BoardAdapter();
		boardList.setAdapter(boardAdapter);
		boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// pos indexes boards directly, the same way the adapter's getItem does.
				BoardDetail board = boards.get(pos);
				Log.d(TAG, "boardId = " + board.title);
				Intent res = new Intent();
				// The caller receives the whole board serialized under "chosed_board". Its id is
				// in title and its name is in content.
				res.putExtra("chosed_board", (new Gson()).toJson(board));
				setResult(RESULT_OK, res);
				finish();
			}
		});
		
		boardList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleEnd = 0;
			@Override
			public void onScroll(AbsListView view, int start, int count, int end) {
				// start + count is one past the last visible row. Example: first visible row 40
				// with 10 rows visible gives 50, which equals the adapter count of 50 when the
				// list is scrolled to the end.
				lastVisibleEnd = start + count;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				int count = view.getAdapter().getCount();
				// only the page counter advances; no further page is requested
				if( state == 0 && count == lastVisibleEnd ){
					pageIndex += 1;
				}
			}
		});
		boards.clear();
        loadProgress.setVisibility(View.VISIBLE);
        boardList.setVisibility(View.INVISIBLE);
        // The page counter restarts at 1 for the initial load of 50.
        pageIndex = 1;
		loadBoards(50, pageIndex);
	}
	// pageSize and pageNo are not passed on to the request
	private void loadBoards(int pageSize, int pageNo) {
		// Any earlier request is cancelled so that at most one started here is in flight. Both
		// callbacks clear pendingRequest when they finish.
		if( pendingRequest != null ){
			pendingRequest.cancel();
		}
		pendingRequest = new JoinedAlbumsRequest2();
		pendingRequest.start(new RequestCallback() {
            @Override
            public void onError(Exception error) {
                Log.d(TAG, "onError " + error);
                uiHandler.post(new Runnable() {
                	 @Override
                     public void run() {
                         loadProgress.setVisibility(View.GONE);
                         boardList.setVisibility(View.VISIBLE);
                     }
                });
                pendingRequest = null;
            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "onData " + data);
                if (data != null) {
                    if(data.has("result")) {
                        int resultCode=data.optInt("result");
                        // A result of zero or less is treated as failure by dropping data. For
                        // example {"result":0} skips parsing and leaves boards as they were, while
                        // the progress bar is still hidden further down.
                        if(resultCode <= 0) {
                            Log.e(TAG, "getBoardData onData resultCode:"+resultCode);
                            data = null;
                        }
                    }
                    JSONArray boardList = null;
                    if(data != null) {
                        if(data.has("list")) {
                            boardList = data.optJSONArray("list");
                        }
                    }
                    if(boardList != null) {
                        int boardCount =boardList.length();
                        int jsonIndex = 0;
                        // The buckets are cleared before parsing, so a response replaces the
                        // earlier grouping instead of adding to it.
                        jointBoards.clear();
                        privateBoards.clear();
                        publicBoards.clear();
                        while(jsonIndex < boardCount) {
                            try {
								JSONObject boardItem = boardList.optJSONObject(jsonIndex);
								BoardDetail record = parseBoard(boardItem);
								// Example with isRace false: a board with is_race 0, is_private 1
								// and the current user as creator goes to privateBoards. The same
								// board with another creator goes to jointBoards. A board with
								// is_race 1 is dropped.
								if( record.privacy == (isRace?1:0) ){
									if( record.pinCount ==  1){
		                                jointBoards.add(record);
	                                }else if( record.boardType  ==  1){
	                                    privateBoards.add(record);
	                                }else{
	                                    publicBoards.add(record);
	                                }
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsonIndex++;
                        }
                        // The merged list is built on the callback's thread, and boards is
                        // replaced only inside the posted runnable.
                        final ArrayList<BoardDetail> loaded = new ArrayList<BoardDetail>(privateBoards);
                        loaded.addAll(publicBoards);
                        loaded.addAll(jointBoards);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boards.clear();
                                boards.addAll(loaded);
                                boardAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                // Runs after every success callback, including null data, a failed result or a
                // missing list, so the progress bar never stays on screen.
                uiHandler.post(new Runnable() {
                   	 @Override
                         public void run() {
                             loadProgress.setVisibility(View.GONE);
                             boardList.setVisibility(View.VISIBLE);
                             boardAdapter.notifyDataSetChanged();
                         }
                    });
                pendingRequest = null;
            }
        });
	}
	
	
	/**
	 * An empty name shows a toast and sends nothing. Otherwise a BoardDetail is filled from the
	 * input and the current user, then sent with the request.
	 */
	private void createBoard() {
		String boardName = boardNameInput.getText().toString();
		if( TextUtils.isEmpty(boardName) ){
			Toast.makeText(getApplicationContext(), "请输入图册名称", Toast.LENGTH_SHORT).show();
		}else{
			SaituApplication app = (SaituApplication)getApplication();
			BoardListData userData = app.getCurrentUser();
			final BoardDetail board = new BoardDetail();
			board.content = boardName;
			// boardType 2 matches neither 0 nor 1 in getView, so the new row shows the public icon
			// and label.
			board.boardType = 2;
			board.enabled = 0;
			board.user.userId = String.valueOf(userData.uid);
			board.user.avatarUrl = userData.avatarUrl;
			board.user.signature = userData.signature;
			board.privacy = isRace?1:0;
			
			AlbumCreateRequest req = new AlbumCreateRequest();
			req.start(new RequestCallback() {
            @Override
            public void onError(Exception e) {
                Log.d(TAG, "onError " + e);
            }

            @Override
            public void onSuccess(final JSONObject data) {
                Log.d(TAG, "onData " + data);
                // On success the response's id and create_time fill title and lastPinId. The board
                // is inserted at position 0 so it appears at the top until the next full reload.
                if (data.optInt("result") > 0) {
                    board.title = TimeTextUtils.nullToEmpty(data.optString("id"));
                    board.lastPinId = TimeTextUtils.nullToEmpty(data.optString("create_time"));
                    uiHandler.post(new Runnable() {
						@Override
						public void run() {
							boards.add(0, board);
							boardAdapter.notifyDataSetChanged();
						}
					});
                } else {
                	// A failed result shows the server's message as a toast on the main thread.
                	final String errorMessage = TimeTextUtils.nullToEmpty(data.optString("message"));
                	uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChoseAlbumPage.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
                }
            }
			}, board);
			// The keyboard is hidden and the input cleared right after sending, without waiting
			// for the response.
			hideKeyboard();
			boardNameInput.setText(null);
		}
	}
	private void hideKeyboard() {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				boardNameInput.getWindowToken(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_board);
		Intent startIntent = getIntent();
		if( startIntent != null ){
			// isRace is read before setupViews starts the load, because the response filter
			// compares against it.
			isRace = startIntent.getBooleanExtra("albumisrace", false);
		}
		backButton = (LinearLayout)findViewById(R.id.left_lay);
		titleText = (TextView)findViewById(R.id.middle_text);
		boardNameInput = (EditText)findViewById(R.id.board_name);
		createButton = (TextView)findViewById(R.id.create_btn);
		loadProgress = (ProgressBar)findViewById(R.id.load_progress);
		// All views are looked up before setupViews, which uses each of them.
		boardList = (ListView)findViewById(R.id.board_list);
		
		setupViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Adapter over boards. It reuses row views through BoardViewHolder tags so findViewById runs
	 * only when a row is first inflated.
	 */
	private class BoardAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(ChoseAlbumPage.this);
		@Override
		public int getCount() {
			return boards.size();
		}
		@Override
		public Object getItem(int index) {
			return boards.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int index, View reuse, ViewGroup parent) {
			if( reuse == null ){
				BoardViewHolder hld = new BoardViewHolder();
				reuse = inflater.inflate(R.layout.chose_board_item, null);
				hld.nameText = (TextView)reuse.findViewById(R.id.board_name);
				hld.buildIcon = (ImageView)reuse.findViewById(R.id.board_build);
				hld.privacyIcon = (ImageView)reuse.findViewById(R.id.board_privacy);
				hld.typeIcon = (ImageView)reuse.findViewById(R.id.board_type);
				hld.stateText =  (TextView)reuse.findViewById(R.id.tv_album_state);
				reuse.setTag(hld);
			}
			BoardViewHolder holder = (BoardViewHolder)reuse.getTag();
			BoardDetail board = boards.get(index);
			holder.nameText.setText(board.content);
			// The joint flag takes precedence over boardType. Only boardType 1 is shown as
			// private; 0, 2 and any other value show as public.
			if( board.pinCount == 1 ){
				holder.privacyIcon.setImageResource(R.drawable.joint_album_icon);
                holder.stateText.setText(R.string.joint_board);
			}else{
				if( board.boardType == 0 ){
					holder.privacyIcon.setImageResource(R.drawable.public_album_icon);
					holder.stateText.setText(R.string.public_board);
				}else if( board.boardType == 1 ){
					holder.privacyIcon.setImageResource(R.drawable.private_album_icon);
					holder.stateText.setText(R.string.script_board);
				}else{
					holder.privacyIcon.setImageResource(R.drawable.public_album_icon);
					holder.stateText.setText(R.string.public_board);
				}
			}
			// The type icon is cleared on every bind so a recycled row keeps no earlier image.
			holder.typeIcon.setImageResource(android.R.color.transparent);
			return reuse;
		}
	}
}
