/*
 * Wires a toolbar and two pop-up panels that already exist in the activity's layout, turning
 * clicks into calls on a ShareCallbacks.ShareListener. The constructor looks up each view with
 * findViewById, so it must run after the activity has set its content view. updateView then
 * decides which buttons appear from a BoardDetail's privacy, pinCount, shareCount, boardType and
 * flag, and stores pinCount as type, which later controls whether the more panel may open. The
 * share menu (ShareLayout2) and the more panel are kept so that opening one closes the other.
 */
package com.cysanix.pai.saitu.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardDetail;

public class ShareLayout {
	private static final String TAG = ShareLayout.class.getSimpleName();
	
	private TextView rightLine = null;
	private Activity activity = null;
	private View toolView = null;
	/**
	 * Receives platform names from the share menu and numeric codes from buttons: 1 upload, 2
	 * chat, 4 edit (both edit buttons), 5 user (both user buttons).
	 */
	private ShareCallbacks.ShareListener listener = null;
	
	protected ShareLayout2 shareMenu = null;
	private LinearLayout moreLayout = null;
	private LinearLayout backLayout = null;
	private LinearLayout toolMoreLayout = null;
	private LinearLayout userLayout = null;
	private LinearLayout baseLayout = null;
	private LinearLayout editLayout = null;
	private LinearLayout moreEditLayout = null;
	private LinearLayout uploadLayout = null;
	private LinearLayout chatLayout = null;
	private LinearLayout toolShareLayout = null;
	private LinearLayout moreUserLayout = null;
	
	/**
	 * Copied from pinCount in updateView; the -1 start value means the more toggle opens nothing
	 * until updateView has run.
	 */
	private int type = -1;
	private BoardDetail shareData = null;
	private TextView chatLine = null;
	
    public ShareLayout(Activity activity, ShareCallbacks.ShareListener listener) {
    	Log.d(TAG, "ShareLayout() start");
    	this.activity = activity;
    	this.listener = listener;
    	initView();
    	Log.d(TAG, "ShareLayout() end");
    }
    
    private void initView() {
    	Log.d(TAG, "_initView() start");
    	
    	toolView = this.activity.findViewById(R.id.toolView);
    	
    	// Platform picks are forwarded to the listener by name, without closing the menu.
    	shareMenu = new ShareLayout2(this.activity, new ShareLayout2.PlatformSelectedListener() {
			
			@Override
			public void onPlatformSelected(String name) {
				listener.onShareSelected(name);
			}
		});
    	
    	rightLine = (TextView) activity.findViewById(R.id.tv_right_line);
    	
    	chatLine = (TextView)this.activity.findViewById(R.id.tv_chat_line);
    	
    	moreLayout = (LinearLayout)activity.findViewById(R.id.layoutMore);
		// Tapping the more panel itself dismisses it.
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreLayout.setVisibility(View.GONE);
			}
		});
		
		this.baseLayout = (LinearLayout)this.activity.findViewById(R.id.layoutBase);
		this.backLayout = (LinearLayout)this.activity.findViewById(R.id.layoutBack);
		// The back button starts hidden, and nothing here shows it again; setBackClickable changes
		// only whether it responds.
		this.backLayout.setVisibility(View.GONE);
		this.backLayout.setOnClickListener(new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }

        });
		
		uploadLayout = (LinearLayout)this.activity.findViewById(R.id.layoutUpload);
		// Each toolbar action hides both panels first, so no pop-up stays open behind the screen
		// the listener opens.
		uploadLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareLayout.this.hideMenus();
				
				listener.onShareCode(1);
			}
		});
		
		chatLayout = (LinearLayout)this.activity.findViewById(R.id.layoutChat);
        chatLayout.setOnClickListener(new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareLayout.this.hideMenus();
                
                listener.onShareCode(2);
            }

        });
		
		userLayout = (LinearLayout)this.activity.findViewById(R.id.layoutUser);
		userLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLayout.this.hideMenus();
                
                listener.onShareCode(5);
            }
        });
		
		editLayout = (LinearLayout)this.activity.findViewById(R.id.layoutEdit);
		editLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLayout.this.hideMenus();
                
                listener.onShareCode(4);
            }
        });
		
		toolShareLayout = (LinearLayout)this.activity.findViewById(R.id.layoutToolShare);
		toolShareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the share menu closes the more panel first, so at most one of them is
				// visible.
				if(shareMenu.isShown()) {
					shareMenu.setVisibility(View.GONE);
				}else {
					//	show
					moreLayout.setVisibility(View.GONE);
					shareMenu.setVisibility(View.VISIBLE);					
				}
			}
		});
		
		toolMoreLayout = (LinearLayout)this.activity.findViewById(R.id.layoutToolMore);
		toolMoreLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When the more panel is open, both panels close; otherwise it opens only for type
            	// 0 or 1, and for any other type the tap is ignored.
            	if(ShareLayout.this.moreLayout.isShown()) {
            		ShareLayout.this.moreLayout.setVisibility(View.GONE);
            		ShareLayout.this.shareMenu.setVisibility(View.GONE);
            	}else {
            		if(type == 0 || type == 1) {
	            		ShareLayout.this.moreLayout.setVisibility(View.VISIBLE);
	            		ShareLayout.this.shareMenu.setVisibility(View.GONE);
            		}
            	}
            }
        });
		
		moreEditLayout = (LinearLayout)this.activity.findViewById(R.id.layoutMoreEdit);
		moreEditLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel's edit entry sends the same code 4 as the toolbar edit button but
				// closes only the more panel.
				ShareLayout.this.moreLayout.setVisibility(View.GONE);
				listener.onShareCode(4);
			}
		});
		// Edit starts hidden and is only shown by updateView when type is 0 on a non-private
		// board.
		editLayout.setVisibility(View.GONE);
		
		moreUserLayout = (LinearLayout)this.activity.findViewById(R.id.layoutMoreUser);
		moreUserLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareLayout.this.moreLayout.setVisibility(View.GONE);
				listener.onShareCode(5);
			}
		});
		
		Log.d(TAG, "_initView() end");
    }
    
    public void hideMenus() {
    	this.moreLayout.setVisibility(View.GONE);
    	this.shareMenu.setVisibility(View.GONE);
    }
    
    public void setBaseVisibility(int visibility) {
    	this.baseLayout.setVisibility(visibility);
    }
    
    public void updateView(BoardDetail boardDetailData) {
    	Log.d(TAG, "updateView() start.");
    	
    	shareData = boardDetailData;
    	// A null board is replaced by a default BoardDetail, so the field reads below cannot
    	// throw.
    	if(shareData == null) {
    		shareData = new BoardDetail();
    	}
    	
    	type = shareData.pinCount;
    	
    	// Private board: share, edit, user and more are always hidden. Upload and the toolbar show
    	// only when type is 0 and shareCount is not 1. Example: type 0 with shareCount 2 shows
    	// upload and the toolbar, while chat stays hidden.
    	if(1 == shareData.privacy) {
    		if(type == 0) {
    			if(shareData.shareCount == 1) {
    				uploadLayout.setVisibility(View.GONE);
    				chatLayout.setVisibility(View.GONE);
    				toolView.setVisibility(View.GONE);
    			}else {
    				uploadLayout.setVisibility(View.VISIBLE);
    				chatLayout.setVisibility(View.GONE);
    				toolView.setVisibility(View.VISIBLE);
    			}
    		}else {
    			uploadLayout.setVisibility(View.GONE);
    			chatLayout.setVisibility(View.GONE);
    			toolView.setVisibility(View.GONE);
    		}
    		toolShareLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
            toolMoreLayout.setVisibility(View.GONE);
    	}else {		
    		// Public board: type 0 shows upload, chat, edit and user, but boardType 1 hides user,
    		// chat and their separators. Type 1 shows upload, chat and user. Any other type shows
    		// only user.
    		if(type == 0 || type == 1) {
    			uploadLayout.setVisibility(View.VISIBLE);
    			if(type == 0) {
    				chatLayout.setVisibility(View.VISIBLE);
    				chatLine.setVisibility(View.VISIBLE);
    				toolMoreLayout.setVisibility(View.GONE);
    				editLayout.setVisibility(View.VISIBLE);
    				if(shareData.boardType == 1) {
    					userLayout.setVisibility(View.GONE);
    					rightLine.setVisibility(View.GONE);
    					chatLayout.setVisibility(View.GONE);
        				chatLine.setVisibility(View.GONE);
    				}else {
    					userLayout.setVisibility(View.VISIBLE);
        				rightLine.setVisibility(View.VISIBLE);
    				}
    			}else {
    				chatLayout.setVisibility(View.VISIBLE);
    				toolMoreLayout.setVisibility(View.GONE);
    				editLayout.setVisibility(View.GONE);
    				userLayout.setVisibility(View.VISIBLE);
    				chatLine.setVisibility(View.VISIBLE);
    			}
    		}else {
    			uploadLayout.setVisibility(View.GONE);
    			editLayout.setVisibility(View.GONE);
    			toolMoreLayout.setVisibility(View.GONE);
    			userLayout.setVisibility(View.VISIBLE);
    			chatLayout.setVisibility(View.GONE);
    		}
    		toolShareLayout.setVisibility(View.GONE);
    	}
    	
    	// Checked after both branches, so flag 1 hides the whole toolbar whatever they decided.
    	if(shareData.flag == 1) {
    		toolView.setVisibility(View.GONE);
    	}
    	Log.d(TAG, "updateView() start.");
    }
    
    public void setBackClickable(boolean value) {
    	this.backLayout.setClickable(value);
    }
    
    public void setToolViewVisibility(int type){
    	toolView.setVisibility(type);
    }
    
    /**
     * True when either panel is visible; View.isShown also requires every ancestor to be visible.
     */
    public boolean isMoreShown() {
    	Log.d(TAG, "isShown() start.");
    	
    	boolean result = this.moreLayout.isShown();
    	if(this.shareMenu.isShown()) {
    		result = true;
    	}
    	Log.d(TAG, "isShown() end.");
    	return result;
    }
}
