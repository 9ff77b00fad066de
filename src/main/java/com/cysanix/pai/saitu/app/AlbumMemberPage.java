/*
 * Shows the members of a shared album in a grid and lets the user invite members, remove members
 * or leave the album. onCreate binds the views and grid listeners, then setupViews parses the
 * board passed in the intent, fills the shared members list and sends message 2 so that
 * messageHandler reveals the grid and decides whether the invite button appears. Long presses fill
 * selectedPositions, which the adapter, the selection bar and deleteSelectedMembers all read.
 * Request callbacks post to messageHandler before they change members or views. The result sent
 * back to the caller is set on back or up, when picked users return, or on quit.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumQuitRequest;
import com.cysanix.pai.saitu.api.AlbumUsersDismissRequest;
import com.cysanix.pai.saitu.api.BoardInviteParser;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.utils.DefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图册成员页：显示成员列表，支持邀请成员、删除成员和退出共建。
 */
public class AlbumMemberPage extends Activity{
	private final String logTag = AlbumMemberPage.class.getSimpleName();

	private BoardDetail boardData;
	private LinearLayout contentContainer;
	private LinearLayout leftLayout;
	private TextView leftBack;
	private ImageView rightImage;
	private TextView middleText;
	private FrameLayout rightBar;
	private RelativeLayout selectionBar;
	private ImageView cancelSelect;
	private ImageView deleteSelect;
	private ProgressBar loadProgress;
	private TextView selectNum;
	/**
	 * Grid positions picked for deletion, in click order. They index into members, so they only
	 * match the right users while members is unchanged; a cancel or a successful delete clears
	 * them.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Backing list for MemberAdapter; the adapter reads it directly on every getCount and getView
	 * call.
	 */
	private List<UserData> members = new ArrayList<UserData>();
	private MemberAdapter memberAdapter;
	private GridView memberGrid;
	private int pageOffset = 0;
	/**
	 * Receives the members reference when picked users come back; the refused-invite path assigns
	 * it back to members.
	 */
	private List<UserData> previousMembers = new ArrayList<UserData>();
	private RelativeLayout topNav;
	private Button quitButton;
	private UserData currentUser;
	private ArrayList<UserData> selectedUsers = new ArrayList<UserData>();
	/**
	 * Picked users that passed the duplicate check in onActivityResult; they are appended to
	 * members only after the invite request reports a positive result.
	 */
	private ArrayList<UserData> newUsers;
	/**
	 * Set when delete is tapped and cleared when picked users return; back and up only report
	 * REMOVED_USERS while it is true.
	 */
	private boolean memberDeleted = false;
	private boolean loadEnabled = true;
	/**
	 * Read from the "isFirstEnter" extra, default 1; the owner is prepended only when it is 1.
	 * Each result sent back carries it incremented, so a caller that passes it back on the next
	 * launch skips the prepend.
	 */
	private int firstEnter = 0;
	private boolean refreshNeeded = false;

	/**
	 * Needs the view fields that onCreate binds, since it sets listeners on them right away.
	 */
	private void setupViews()
	{
		// The board arrives as JSON under "in_board_data" and is parsed into BoardDetail with
		// Gson.
		boardData = new Gson().fromJson(getIntent().getStringExtra("in_board_data"), BoardDetail.class);
		
		firstEnter  = getIntent().getIntExtra("isFirstEnter", 1);
		
		leftLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					// Only after a delete tap is a result set: the current members list under
					// "removedUsers" with code DefUtil.REMOVED_USERS. Otherwise the activity
					// finishes without setting one, so the caller gets the Activity default
					// RESULT_CANCELED.
					if(memberDeleted){
						firstEnter++;
						ArrayList<UserData> laste = (ArrayList<UserData>) members;
	            		Intent intent=new Intent();
	            		Bundle bundle=new Bundle();
	            		bundle.putParcelableArrayList("removedUsers", laste);
	            		intent.putExtras(bundle);
		            	intent.putExtra("delMemberInputAlbumedit", memberDeleted);
		            	intent.putExtra("isFirstEnter", firstEnter);
	            		//设置返回码
	            		AlbumMemberPage.this.setResult(DefUtil.REMOVED_USERS, intent);
					}			
				finish();
			}
		});
		
        // Shows a count of 0 until message 2 replaces it with members.size().
        middleText.setText(String.format(getResources().getString(R.string.board_member_num), 0));
        rightBar.setVisibility(View.GONE);
        
        cancelSelect.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v) {
				clearSelection();
			}
        	
        });
        
        deleteSelect.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v) {
				deleteSelectedMembers();
				// This flag is set even when deleteSelectedMembers stops because the user picked
				// themselves, or when the request fails, so back still reports REMOVED_USERS with
				// the current list.
				memberDeleted = true;
			}
        	
        });
        
        // Kept hidden until message 2 hides the progress bar and shows the grid.
        contentContainer.setVisibility(View.INVISIBLE);
        memberAdapter = new MemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        
        // pinCount 1 offers quitting, while long-press selection needs pinCount 0, so this screen
        // never offers both quit and delete. After a successful quit, removeSelfFromMembers sets
        // pinCount to -1.
        if (boardData.pinCount == 1)
        {
	        quitButton.setVisibility(View.VISIBLE);
	        quitButton.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v) {
					showQuitDialog();
				}
	        	
	        });
        }
        pageOffset = 0;
        members.clear();
        // Example: with firstEnter 1 and three users in memberList the grid has four entries with
        // the owner at index 0; with firstEnter 2 it has three.
        if(1 == firstEnter){
        	members.add(boardData.user);	
        }
        members.addAll(boardData.memberList);
  		
  		// Handled on the main thread after onCreate returns; it reveals the grid and sets the
  		// invite button.
  		messageHandler.sendEmptyMessage(2);
  	
    }
	
	
	/**
	 * Sends an AlbumQuitRequest for the board title with the given type (showQuitDialog passes 1).
	 * On a positive result it removes the logged-in user from members on the main thread. A null
	 * reply or a result of 0 or less changes nothing, and errors are only logged.
	 */
	private void fetchMembers(int request_type)
	{
		AlbumQuitRequest albumQuit= new AlbumQuitRequest();
		
	    albumQuit.start(new RequestCallback(){

  		@Override
		public void onError(Exception e) {
  			Log.d(logTag, "error=" + e);
		}

		@Override
		public void onSuccess(JSONObject data) {
	
			Log.d(logTag, "data=" + data);
  			
  			// Stays -1 when data is null or has no "result", so both cases take the failure branch
  			// below.
  			int	 result = -1;
			  	// 若访问数据有返回
  			if (data != null)
  			{
  				if( data.has("result"))
  				{
					result = data.optInt("result");
  				}
  			}
  			if (data==null || result<=0) {
  				messageHandler.post(new Runnable(){
					public void run() {
					}
  				});
  				return;
  			}
  			else {
  				// Posting to messageHandler, which was created on the main thread, lets
  				// removeSelfFromMembers change the adapter list there.
  				messageHandler.post(new Runnable(){
					public void run() {
						removeSelfFromMembers();
					}
  				});	
			}
		}	    	
	    },boardData.title, request_type);
		
	}
    
	/**
	 * Reverses selectItem: hides the item's cover, drops the position and updates the count.
	 */
	private void unselectItem(View item, int position)
	{
		ViewHolder holder = (ViewHolder)item.getTag();
		holder.cover.setVisibility(View.GONE);
		// Boxing forces List.remove(Object), which removes the value. remove(int) would treat
		// position as an index: with selections [5, 2], unselecting 2 must leave [5], not delete
		// the element at index 2.
		selectedPositions.remove(new Integer(position));
		selectNum.setText(String.format(getResources().getString(R.string.selected_user), selectedPositions.size()));
		// Removing the last selection hides the bar and ends selection mode, so the next plain tap
		// opens a profile again.
		if (selectedPositions.size() == 0)
        {
        	selectionBar.setVisibility(View.GONE);
        }	
	}
	
	/**
	 * Sends the uids of selectUsers as a JSON array string together with the board title. An empty
	 * or null list means every picked user was already a member, so only the member_exists toast
	 * is shown.
	 */
	private void inviteMembers(List<UserData> selectUsers)
	{
		if (selectUsers != null && selectUsers.size() > 0)
  		{
  			JSONArray newMembers = new JSONArray();
  			int selUsers = selectUsers.size();
  			for (int i = 0; i < selUsers; i++)
  			{
  				newMembers.put(selectUsers.get(i).uid);
  				
  			}
  			BoardInviteParser boardInviteParser = new BoardInviteParser();
  			boardInviteParser.inviteToBoard(new RequestCallback(){
  				
  				@Override
  				public void onError(Exception e) {
  					Log.d(logTag, "邀请用户加入失败");

  				}
  				@Override
  				public void onSuccess(JSONObject data)
  				{
  						int	 result = -1;
  					  	// 若访问数据有返回
  						if (data != null)
  						{
  							if( data.has("result"))
  							{
  								result = data.optInt("result");
  							// A result of 0 or less is treated as a refusal; the toast says the
  							// user's level allows no more album members.
  							if(result <=0){
  								messageHandler.post(new Runnable ()
  		  							{
  		  								public void run()
  		  								{
  		  									Toast.makeText(AlbumMemberPage.this, "当前用户等级已不能再添加更多图册成员", Toast.LENGTH_SHORT).show();
  		  								   members=previousMembers;  
  		  								}
  		  							});
  							}
  							else{
  								
  								Log.d(logTag, "邀请用户加入成功");
  								Log.d(logTag, "onData " + data);
											messageHandler.post(new Runnable ()
											{
											public void run()
											{
												Toast.makeText(getApplicationContext(), "邀请用户加入成功", Toast.LENGTH_SHORT).show();
												// Appends the newUsers field, which onActivityResult
												// filled before calling this method, then refreshes
												// the count and the grid.
												members.addAll(newUsers);
		  		  				     			middleText.setText(String.format(getResources().getString(R.string.board_member_num), members.size()));
		  		  				     			memberAdapter.notifyDataSetChanged();
											}
											});
  							}
  						}
  					}
  				}
  			}, boardData.title, newMembers.toString());
  		}
  		else
  		{
  			Toast.makeText(this, R.string.member_exists, Toast.LENGTH_SHORT).show();
  		}
	}
	
	 /**
	  * Confirming calls fetchMembers(1) and then, without waiting for the reply, shows the success
	  * toast, sets DefUtil.QUIT_SUCCEED and finishes. The removeSelfFromMembers post can therefore
	  * run after finish.
	  */
	 private void showQuitDialog()
	 {
	        final TipDialog dialog = new TipDialog(this);
	        dialog.setTitleText("提示");
	        dialog.setTipText("你确定要退出共建吗?");
	        dialog.setSubscribeListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	fetchMembers(1);

	                dialog.dismiss();
	                
	                Toast.makeText(AlbumMemberPage.this, R.string.quit_succeed, Toast.LENGTH_SHORT).show();
	                
	        		// 退出成功
	                AlbumMemberPage.this.setResult(DefUtil.QUIT_SUCCEED);
	                
	        		finish();
	            }

	        });

	        dialog.setCancelListener(new View.OnClickListener(){

	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }

	        });
	        dialog.show();
	    }
	
	/**
	 * The first selection shows the selection bar. The cover on the tapped view marks the item
	 * until getView rebinds it from selectedPositions.
	 */
	private void selectItem(View item, int position)
	{
		if (selectionBar.getVisibility() != View.VISIBLE)
        {
        	selectionBar.setVisibility(View.VISIBLE);
        }
		ViewHolder holder = (ViewHolder)item.getTag();
		holder.cover.setVisibility(View.VISIBLE);
		memberGrid.getPositionForView(item);
		
		// Autoboxed and appended in click order. Callers check isSelected first, so a position is
		// never added twice.
		selectedPositions.add(position);
		selectNum.setText(String.format(getResources().getString(R.string.selected_user), selectedPositions.size()));
	}
    
    private boolean isSelected(int position)
    {
    	return selectedPositions.contains(position);
    }
    
    /**
     * Passes the current members as JSON so the chooser can see who already belongs. Request code
     * 2 matches the case handled in onActivityResult.
     */
    private void openInvitePage()
    {
    	Intent intent = new Intent(this, ChoseIntrantPage.class);
        intent.putExtra("in_user_list_id", new Gson().toJson(members));
        
        startActivityForResult(intent,2);	//启动另外一个activity，返回对象列表
    }
    
    /**
     * Sets pinCount to -1 so the long-press check (pinCount 0) no longer allows selection. The uid
     * comparison is between strings, with the login uid converted by String.valueOf.
     */
    private void removeSelfFromMembers()
    {
    	boardData.pinCount = -1;
    	String my = String.valueOf(SaituApplication.getInstance().getLoginInfo().uid);
    	for (UserData user : members)
    	{
    		if (user.uid.equals(my))
    		{
    			// The break right after remove stops the for-each iterator before it advances,
    			// which would otherwise throw ConcurrentModificationException.
    			members.remove(user);
    			memberAdapter.notifyDataSetChanged();
    			break;
    		}
    	}
    }
    
    /**
     * Does nothing when nothing is selected. notifyDataSetChanged makes getView hide every cover,
     * because selectedPositions is now empty.
     */
    private void clearSelection()
    {
    	if (selectedPositions.size() != 0)
        {
        	selectedPositions.clear();
        	memberAdapter.notifyDataSetChanged();
        	selectionBar.setVisibility(View.GONE);
        }
    }
    /**
     * Removes the selected members through AlbumUsersDismissRequest. If any selected user is the
     * logged-in user, it clears the selection and stops without sending a request.
     */
    private void deleteSelectedMembers()
    {
    	int selectedCount = selectedPositions.size();
		JSONArray uids = new JSONArray();
		UserData member = null;
		// Example: selections [3, 1] send the uids of members 3 and 1, in that order.
		for (int i = 0 ; i < selectedCount; i++)
		{
			member = members.get(selectedPositions.get(i));
			if (member.uid.equals(String.valueOf(SaituApplication.getInstance().getLoginInfo().uid)))
			{
				clearSelection();
				Toast.makeText(getApplicationContext(), "不能删除自己", Toast.LENGTH_SHORT).show();
				return;
			}
			uids.put(member.uid);
		}
		
		AlbumUsersDismissRequest albumUsersDismiss = new AlbumUsersDismissRequest();
		
		albumUsersDismiss.start(new RequestCallback(){

             @Override
	                public void onError(Exception err) {
	                	Log.d(logTag, "onError " + err);
	                }

	                @Override
	                public void onSuccess(JSONObject data) {
	                	
	                	int	result = -1;
		
	            		Log.d(logTag, "onData " + data);
		
	            		if (data != null)
	            		{
	            			try
	            			{
								if (data.has("result"))
								{
									// optInt with default -1 keeps a non-numeric "result" on the
									// failure side.
									result = data.optInt("result", -1);
									
								}
							}
	            			catch (Exception e)
	            			{
								e.printStackTrace();
							}

	            		}
	            		// Only a positive result changes local state; otherwise the selection and
	            		// list stay as they were.
	            		if (result>0) {
	                		messageHandler.post(new Runnable(){
								public void run() {
									Toast.makeText(getApplicationContext(), "删除用户成功", Toast.LENGTH_SHORT).show();		
									
									//根据responese返回结果更新数据源，移出item
									int selectedCount = selectedPositions.size();
									List<UserData> selectedItems = new ArrayList<UserData>();
									//先按选中的position收集成员，再统一移除
									UserData member = null;
									// Users are collected first and removed by object afterwards.
									// Removing by index one at a time would shift later entries:
									// with selections [1, 3], removing index 1 first moves the old
									// index 3 to index 2.
									for (int i = 0 ; i < selectedCount; i++)
									{
										member = members.get(selectedPositions.get(i));
										selectedItems.add(member);
									}
									
									selectedCount = selectedItems.size();
									for (int i = 0 ; i < selectedCount; i++)
									{
										members.remove(selectedItems.get(i));
									}
									selectedItems.clear();
									
									selectedPositions.clear();	
									
					  			//清除选择状态栏目
								selectionBar.setVisibility(View.GONE);
								    
			                    //统计总数
								middleText.setText(String.format(getResources().getString(R.string.board_member_num), members.size()));
								
			                    memberAdapter.notifyDataSetChanged();
									
								}
							});
	            			
						}	                	
				   }
	           },  boardData.title, uids.toString());
    }
    
	/**
	 * Reads members and selectedPositions straight from the activity. getItemId returns the
	 * position, and the click listeners use that id as the index into members.
	 */
	private class MemberAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
    	private Context context;
    	
    	public MemberAdapter(Context context)
    	{
    		this.context = context;
    		this.inflater = LayoutInflater.from(this.context);
    	}
		public int getCount() {
			return members.size();
		}

		public Object getItem(int arg0) {
			return members.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through the ViewHolder in the tag. It shows the phone when present
		 * and the nickname otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
	 	{
			if (convertView == null)
			{
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.board_member_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.member_icon);
				holder.name = (TextView)convertView.findViewById(R.id.member_name);
				holder.cover = convertView.findViewById(R.id.cover);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder)convertView.getTag();
			UserData userData = members.get(position);
			if (!TextUtils.isEmpty(userData.phone))
				holder.name.setText(userData.phone);
			else
				holder.name.setText(userData.nickname);
			// Cover visibility is set on every bind because a recycled row still carries the state
			// of the item it showed before.
			if (selectedPositions.contains(position))
			{
				holder.cover.setVisibility(View.VISIBLE);
			}
			else {
				holder.cover.setVisibility(View.GONE);
			}
			
			// Loads the avatar with displayOptions, which uses default_user_pic while loading, on
			// failure and for an empty URI.
			ImageLoader.getInstance().displayImage(userData.avatar, holder.icon, displayOptions);
			
			return convertView;
	 	}
	}
	
	/**
	 * Caches a row's child views. cover is the overlay that marks a selected member.
	 */
	static class ViewHolder
	{
		ImageView icon;
		TextView name;
		View cover;
	}
	
	/**
	 * Returns true if the login uid equals the owner's uid or any uid in boardData.memberList. It
	 * checks the board as parsed at launch, not members, so invites and removals made on this page
	 * do not change the answer.
	 */
	private boolean isCurrentUserMember()
	{
		String uid = SaituApplication.getInstance().getLoginInfo().uid;
		if (uid.equals(boardData.user.uid)) {
			return true;
		} else {
			int size = boardData.memberList.size();
			for (int index = 0; index < size; index++) {
				if(uid.equals(boardData.memberList.get(index).uid)) {
					return true;
				}
			}
		}
		
		return false;
	}

	 /**
	  * A back key-down while anything is selected only clears the selection and is consumed.
	  * Otherwise the event goes to super, which reaches onKeyDown.
	  */
	 @Override    
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        boolean ret = false;
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	            int count = selectedPositions.size();
	            if (count > 0)
	            {
	            	clearSelection();
	            	ret = true;
	            }
	        }
	        if (!ret)
	        {
	        	ret = super.dispatchKeyEvent(event);
	        }
	        return ret;    
	    }
	
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	
        if (resultCode == RESULT_OK) {     
        	
        	switch (requestCode) {
            case 2: //根据请求码，判断返回数据的类型 
            	// The chooser returns the picked users as Parcelables under "user_data_key".
            	selectedUsers = data.getExtras().getParcelableArrayList("user_data_key");
            	newUsers = new ArrayList<UserData>();
            	boolean isNotReserve = true;
            	// Keeps each picked user with a uid who is not already in members. Example:
            	// members [me] and picks [me] shows unable_add_my and returns without setting a
            	// result; members [me] and picks [me, B] skips me and keeps B; members [A, B, C]
            	// and pick B sets the flag true at A and false at B, then breaks, so B is skipped.
            	for(int i =0 ; i<selectedUsers.size(); i++ ){
            		currentUser = selectedUsers.get(i);
            		if(!TextUtils.isEmpty(currentUser.uid) ){
            			
            			for(int j = 0 ; j < members.size(); j++){
            				if(members != null && members.size() > 0){
            					// 当集合中只有自己，且选择的集合中只有自己的时候，应该toast不能添加自己到协建集合中。
            					if(members.size()==1 && selectedUsers.size()==1){
            						if(members.get(0).uid.equals(currentUser.uid)){
            							Toast.makeText(AlbumMemberPage.this, R.string.unable_add_my, Toast.LENGTH_SHORT).show();
            							return;
            						}
            						isNotReserve =true;
            						break;
                				}
		            				else if(members.size()==1 && selectedUsers.size()>1){
		            					if(members.get(0).uid.equals(currentUser.uid)){
	            							isNotReserve =false;
	            						}
	            						else
	            							isNotReserve =true; 
		            					  break;
		            				}
		            				else{
		            					if(members.size()>1)
	            							if(currentUser.uid.equals(members.get(j).uid)){
	            								isNotReserve =false;
	            								break;
	            							}else
	            								isNotReserve =true;
            								
		            				}
            				}else{
            					return;	
            				}
            			}	
            			if (isNotReserve) { 
            				newUsers.add(currentUser);
            				// Reset after each add so the next picked user's flag is set again by
            				// the inner loop.
            				isNotReserve =false;
            			}
            	
            			previousMembers=members;   
            		}
            	}
            	// The invite request answers later, so the result below is built before members
            	// gains the new users.
            	inviteMembers(newUsers);	//传递显示
            	
            	// Cleared so that back does not replace this RESULT_OK with REMOVED_USERS.
            	memberDeleted = false;	//已选择成员和已请求删除的提交	
            	
            	
                firstEnter++ ;
            	// A cast, not a copy: the intent receives the members list object itself.
            	ArrayList<UserData> laste = (ArrayList<UserData>) members;	//在此处只是显示最新的添加后的享用户，所以直接传递当前的list用户
            	Intent intent=new Intent();
        		Bundle bundle=new Bundle();
        		
        		bundle.putParcelableArrayList("user_data_key", laste);
        		intent.putExtra("isFirstEnter", firstEnter);
        		intent.putExtras(bundle);
            	//设置返回码
            	AlbumMemberPage.this.setResult(Activity.RESULT_OK, intent);
            	break;
             default:
        	}
        } 
       super.onActivityResult(requestCode, resultCode, data);    
    } 
    /**
     * Binds views and listeners, calls setupViews only after binding, and then registers the
     * broadcast receiver that onDestroy unregisters.
     */
    protected void onCreate(Bundle bundle)
    {	

    	super.onCreate(bundle);
    	
        setContentView(R.layout.board_members);
        
        topNav = (RelativeLayout) findViewById(R.id.top_nav);
        leftLayout = (LinearLayout)findViewById(R.id.left_lay);
        middleText = (TextView)findViewById(R.id.middle_text);
        rightImage = (ImageView)findViewById(R.id.right_img);
        rightImage.setVisibility(View.GONE);
        rightBar = (FrameLayout)findViewById(R.id.bar_right);
        leftBack = (TextView)findViewById(R.id.left_back);
        selectionBar = (RelativeLayout)findViewById(R.id.cab);
        cancelSelect = (ImageView)findViewById(R.id.cancel_select);
        selectNum = (TextView)findViewById(R.id.select_num);
        deleteSelect = (ImageView)findViewById(R.id.delete_select);
        loadProgress = (ProgressBar)findViewById(R.id.load_progress);
        contentContainer = (LinearLayout)findViewById(R.id.content_container);
        memberGrid = (GridView)findViewById(R.id.member_grid);
        memberGrid.setOnScrollListener(new OnScrollListener()
        {
        	private int lastVisible = 0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(logTag, String.format("firstVisibleItem=%d, visibleItemCount=%d", 
											firstVisibleItem, visibleItemCount));
				// Records the index just past the last visible item; for example, a first item of
				// 4 with 8 visible gives 12.
				lastVisible = firstVisibleItem + visibleItemCount;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(logTag, "onScrollStateChanged " + scrollState);
				view.getAdapter().getCount();
			}
        });
        
        // While something is selected, taps toggle selection. Otherwise a tap opens the user's own
        // profile (UserInfoActivity) or HisPage with the member's phone and uid.
        memberGrid.setOnItemClickListener(new OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long index) {
				
				if (isSelected((int)index))
				{
					unselectItem(arg1, (int)index);
				}
				else
				{
					if (selectedPositions.size() >0)
					{
						selectItem(arg1, (int)index);
					}
					else
					{
						BoardListData boardListData = SaituApplication.getInstance().getLoginInfo();
						UserData friendData = members.get((int)index);
						
						if (boardListData.uid.equals(friendData.uid))
						{
							Intent intent = new Intent(AlbumMemberPage.this, UserInfoActivity.class);
							startActivity(intent);
						}
						else
						{

			            	Intent intent = new Intent(AlbumMemberPage.this, HisPage.class);

							intent.putExtra("userName", friendData.phone);
							intent.putExtra("userId", friendData.uid);
							
			            	intent.putExtra("friendstype", 0);
			            	intent.putExtra("inputAlbumMemberPage", "inputAlbumMemberPage");

			            	startActivity(intent);
						}
					}
				}
			}
        });
        
        // Selection is only allowed when pinCount is 0. Returning true consumes the long press so
        // that the item click does not also fire.
        memberGrid.setOnItemLongClickListener(new OnItemLongClickListener()
        {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long index) {
				
				if (boardData != null && boardData.pinCount == 0)
				{
				
					if (isSelected((int)index))
					{
						unselectItem(arg1, (int)index);
					}
					else
					{
						selectItem(arg1, (int)index);
					}
				}
				return true;
			}
        	
        });
        quitButton = (Button)findViewById(R.id.quit); 
        setupViews();   
        
        
        // Stores the "returnAlbumMemberPage" extra of matching broadcasts in returnedValue.
        returnReceiver = new ReturnReceiver();  
        IntentFilter filter = new IntentFilter();
        filter.addAction("returnAlbumMemberPage");
        registerReceiver(returnReceiver, filter);
    }
    //得到Broadcast 里面的返回数据
    private ReturnReceiver returnReceiver = null;
    private String returnedValue = "";
    private class ReturnReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("returnAlbumMemberPage".equals(intent.getAction())) {
                returnedValue = intent.getStringExtra("returnAlbumMemberPage");
               
            }
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Nulled after unregistering so that a repeated call cannot unregister the receiver twice.
        if(returnReceiver != null){
            unregisterReceiver(returnReceiver);
            returnReceiver = null;
        }
    }


    /**
     * Created on the main thread, so both messages and every posted runnable run there. Message 1
     * shows the grid with at least the owner and a connection-failure toast. Message 2 shows the
     * grid and sets up the invite button.
     */
    private Handler messageHandler = new Handler()
    {
    	public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
            	if( members.size() == 0 && !TextUtils.isEmpty(boardData.user.uid))
	            	members.add(boardData.user);
            	 
            	loadProgress.setVisibility(View.GONE);
            	contentContainer.setVisibility(View.VISIBLE);
            	
            	middleText.setText(String.format(getResources().getString(R.string.board_member_num), members.size()));
            	
            	Toast.makeText(getApplicationContext(), "连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
            	memberAdapter.notifyDataSetChanged();
              break;
            case 2:                
                loadProgress.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                middleText.setText(String.format(getResources().getString(R.string.board_member_num), members.size()));
                memberAdapter.notifyDataSetChanged();
                // Members see the right bar, but the plus image only appears while pinCount is 0.
                // The click listener checks membership again before opening the chooser.
                if(isCurrentUserMember())
                {
                	rightBar.setVisibility(View.VISIBLE);
                	rightImage.setImageResource(R.drawable.little_plus);
                	if(boardData.pinCount==0){
                		rightImage.setVisibility(View.VISIBLE);
                	}
                	else{
                		rightImage.setVisibility(View.GONE);
                	}
	                rightImage.setClickable(true);
	                rightImage.setOnClickListener(new OnClickListener()
	                {
	                	public void onClick(View v)
	                	{
	                		if (isCurrentUserMember())
	            			{
	            				openInvitePage();
	            			}
	                	}
	                	
	                });
                }
                else
                {
                	rightBar.setVisibility(View.GONE);
                }
                break;
            default:
            	super.handleMessage(msg);
            }
        }
    };

    /**
     * Caches avatars in memory and on disk, decodes them as RGB_565, which takes two bytes per
     * pixel instead of four for ARGB_8888, and rounds their corners with radius 10.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.showImageOnFail(R.drawable.default_user_pic)
	.showImageOnLoading(R.drawable.default_user_pic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();
    
	/**
	 * Only reached for back when dispatchKeyEvent did not consume the key. It sets the same
	 * REMOVED_USERS result as the up button before finishing.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {  
        	if(memberDeleted){
        		firstEnter++ ;
            	ArrayList<UserData> laste = (ArrayList<UserData>) members;
        		Intent intent=new Intent();
        		Bundle bundle=new Bundle();
        		bundle.putParcelableArrayList("removedUsers", laste);
        		intent.putExtras(bundle);
            	intent.putExtra("delMemberInputAlbumedit", memberDeleted);
            	intent.putExtra("isFirstEnter", firstEnter);
        		//设置返回码
        		AlbumMemberPage.this.setResult(DefUtil.REMOVED_USERS, intent);
        	}
        
        	finish();
        }         
        return super.onKeyDown(keyCode, event);         
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
