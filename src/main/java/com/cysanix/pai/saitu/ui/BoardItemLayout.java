/*
 * Shows one board as a card that flips between a photo face and a members grid. setBoardData and
 * setMsgUpdateCount only store data and queue a message on messageHandler, which then runs
 * bindData or updateMsgCount. bindData fills the texts, the user picture, the cover and up to
 * three pin thumbnails. Tapping the turn icon starts a Flip3dAnimation whose progress callback
 * toggles expandState halfway through, saves it into the board's memberTotal and queues a refresh
 * that adds or removes the members layout. When the members face opens with an empty member list,
 * getMembersData fetches and parses the list, then queues the message that builds the grid through
 * MembersAdapter.
 */
package com.cysanix.pai.saitu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumMemberPage;
import com.cysanix.pai.saitu.api.BoardMemberListParser;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.util.DensityUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ProgressListener of every Flip3dAnimation it starts, so the face switch happens
 * inside onProgress rather than when the animation ends.
 */
@SuppressLint("NewApi")
public class BoardItemLayout extends LinearLayout implements
		Flip3dAnimation.ProgressListener {

	private static final String TAG = BoardItemLayout.class.getSimpleName();

	/**
	 * Set through setScrollStatus; only the value 0 lets bindData load images and refresh the
	 * badge, any other value leaves just the text updated.
	 */
	private int scrollStatus = 0;

	private Context context = null;

	/**
	 * Shared state: bindData reads it, and the flip, the member fetch and setMsgUpdateCount write
	 * memberTotal, memberList and boardTotal back into it.
	 */
	private BoardDetail boardData = null;

	private UserData boardUser = null;

	private View rootView = null;

	private RelativeLayout switcherLayout = null;
	private ImageView bigImage = null;

	private ImageView leftImage = null;

	private ImageView midImage = null;

	private ImageView rightImage = null;

	private TextView boardNameView = null;

	private TextView addressView = null;
	private LinearLayout addressLayout = null;
	private LinearLayout userInfoLayout = null;

	private TextView timeView = null;
	private LinearLayout timeLayout = null;

	private ImageView userPicView = null;

	private TextView userNameView = null;

	private TextView createTimeView = null;

	private LinearLayout membersLayout = null;

	private TextView newMessageCountView = null;

	/**
	 * Page size passed to the member-list request.
	 */
	private final int pageSize = 25;

	/**
	 * Cell limit used until the grid has a measured size; the last visible cell becomes the "more"
	 * button, so 19 cells show at most 18 members.
	 */
	private final int defaultShowMax = 19;
	private final int columnCount = 4;
	private GridView membersGrid = null;
	/**
	 * Stored under the R.id.userIcon key on a grid cell to mark it as the "more" button; the item
	 * click listener checks for it.
	 */
	private final String moreTag = "more";

	/**
	 * Values of expandState; the flip and the refresh code act only on collapsed and expanded, so
	 * any other value leaves the card as it is.
	 */
	private final int stateCollapsed = 0;
	private final int stateExpanded = 1;
	private final int stateTwoPhotos = 2;
	private final int stateThreePhotos = 3;

	private  MembersAdapter membersAdapter=null;

	private DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.new_cache_back_img)
			.showImageOnFail(R.drawable.new_cache_back_img)
			.showImageOnLoading(R.drawable.new_cache_back_img).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	public DisplayImageOptions userPicOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(8)).build();

	/**
	 * Equal to msgRefreshCode, so the message onProgress sends runs updateExpandState.
	 */
	private final int msgRefresh = 0;
	private final int msgExpand = 1;

	/**
	 * Current face of the card; updateExpandState reloads it from boardData.memberTotal, so the
	 * face travels with the data object when another board is bound.
	 */
	private int expandState = 0;

	 /**
	  * Set on the first progress past halfway so onProgress toggles the face once per animation;
	  * startFlip clears it.
	  */
	 private boolean flipping=false;

	/**
	 * Rotates switcherLayout about the center of this view; reverse is true when turning from the
	 * members face back to the photos. setFillAfter keeps the final transform after the animation
	 * ends.
	 */
	private void startFlip(boolean reverse) {

		float centerX = rootView.getWidth() / 2.0f;
		float centerY = rootView.getHeight() / 2.0f;
		final Flip3dAnimation flip = new Flip3dAnimation(centerX, centerY,
				reverse);
		if (flip != null) {
			flip.setProgressListener(this);
			flip.setFillAfter(true);
			// Must be cleared before starting, or onProgress would skip the toggle for this flip.
			flipping = false;
			switcherLayout.startAnimation(flip);
		}
	}

	private final int msgRefreshCode = 0;
	private final int msgExpandCode = 1;
	private final int msgMembersCode = 2;
	private final int msgCountCode = 3;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this view; the setters and the member request callback all reach the views
	 * through it.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case msgRefreshCode:
				updateExpandState();
				break;
			case msgExpandCode:
				setupMembersGrid();
				break;
			case msgMembersCode:
				bindData();
				break;
			case msgCountCode:
				updateMsgCount();
				break;
			default:
				break;
			}

		}
	};

	public BoardItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		initViews();

	}

	/**
	 * Inflating with this as the root attaches board_item directly under this layout and returns
	 * this view, so rootView is the layout itself. With a null context it returns early and every
	 * view field stays null.
	 */
	private void initViews() {

		if (context == null) {
			Log.e(TAG, "mContext is null");
			return;
		}

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = li.inflate(R.layout.board_item, this);

		switcherLayout = (RelativeLayout) rootView
				.findViewById(R.id.boardSwitcherLay);

		ImageView turnIcon = (ImageView) rootView
				.findViewById(R.id.board_turn_btn);
		turnIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips only from the two known states, reversed when going back from the members
				// face.
				if (expandState == stateCollapsed) {
					startFlip(false);
				} else if (stateExpanded == expandState) {
					startFlip(true);
				}
			}
		});
		bigImage = (ImageView) rootView.findViewById(R.id.imageBig);
		leftImage = (ImageView) rootView.findViewById(R.id.imageLeft);
		midImage = (ImageView) rootView.findViewById(R.id.imageMid);
		rightImage = (ImageView) rootView.findViewById(R.id.imageRight);

		userPicView = (ImageView) rootView.findViewById(R.id.UserPic);
		boardNameView = (TextView) rootView.findViewById(R.id.boardName);
		userNameView = (TextView) rootView.findViewById(R.id.UserName);
		createTimeView = (TextView) rootView.findViewById(R.id.CreateTime);

		addressView = (TextView) rootView.findViewById(R.id.address);
		timeView = (TextView) rootView.findViewById(R.id.time);
		addressLayout = (LinearLayout) rootView
				.findViewById(R.id.linear_address);
		timeLayout = (LinearLayout) rootView.findViewById(R.id.linear_time);
		userInfoLayout = (LinearLayout) rootView
				.findViewById(R.id.user_info_lay);

		newMessageCountView = (TextView) rootView
				.findViewById(R.id.new_message_count);
		// Hidden until updateMsgCount sees a positive count.
		newMessageCountView.setVisibility(INVISIBLE);
	}

	/**
	 * Picks the icon's drawable level: 1 for board type 1 and 0 for type 0, both only when enabled
	 * is 1; any other combination leaves the current level unchanged.
	 */
	private void updateAccessIcon() {
		if (boardData != null) {
			ImageView iconView = (ImageView) rootView
					.findViewById(R.id.group_access_icon);

			if (boardData.boardType == 1 && boardData.enabled == 1) {
				iconView.setImageLevel(1);
			} else if (boardData.boardType == 0 && boardData.enabled == 1) {
				iconView.setImageLevel(0);
			}
		}
	}

	/**
	 * Syncs the members face with expandState. Collapsed removes the members layout; expanded
	 * inflates a new one sized to switcherLayout's current width and height, adds it over the
	 * photos, and either fills the grid from the cached member list or fetches it.
	 */
	private void updateExpandState() {

		if (boardData != null) {
			expandState = boardData.memberTotal;
		}

		if (expandState == stateCollapsed) {
			if (switcherLayout != null) {
				switcherLayout.removeView(membersLayout);
				membersLayout = null;
			}
		} else if (stateExpanded == expandState) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (switcherLayout != null) {
				membersLayout = (LinearLayout) li.inflate(
						R.layout.board_item_members, null);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						switcherLayout.getWidth(), switcherLayout.getHeight());

				membersLayout.setLayoutParams(lp);

				switcherLayout.addView(membersLayout);

				// A non-empty cached list skips the request; otherwise getMembersData clears and
				// refills it.
				if (boardData != null && boardData.memberList.size() > 0) {
					setupMembersGrid();
				} else {
					getMembersData();
				}

			}
		}
		// Raising the badge again after addView keeps it drawn above the members layout just
		// added.
		if (switcherLayout != null) {
			if (newMessageCountView.getVisibility() == VISIBLE)
				switcherLayout.bringChildToFront(newMessageCountView);
		}
	}

	/**
	 * Sent only from setMsgUpdateCount, when a board with pins has its count set to zero.
	 */
	private void sendBoardClickBroadcast() {
		if (context != null) {
			Intent intentb = new Intent();
			intentb.setAction("ACTION_MESSAGE_FROM_BOARD_CLICK");
			context.sendBroadcast(intentb);
		}

	}

	/**
	 * Requests the board's members by title with pageSize and rebuilds boardData.memberList from
	 * the reply, owner first and then the other members. The grid itself is built later, when
	 * messageHandler handles msgExpandCode.
	 */
	private void getMembersData() {
		if (boardData == null)
			return;
		BoardMemberListParser memberListParser = new BoardMemberListParser();
		memberListParser.requestBoardMembers(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject s) {
				// Cleared even when the reply is null, in which case no grid message is sent.
				boardData.memberList.clear();
				if (s != null) {

					try {
						if (s.has("Result")) {
							JSONObject res = s.getJSONObject("Result");

							if (res != null) {

								JSONObject owner = null;
								int staffNum = 0;
								boolean hasOwner = false;

								// getInt throws JSONException if ResultCode is missing, which
								// lands in the catch below.
								int resultCode = res.getInt("ResultCode");
								if (resultCode != 0) {
									Log.e(TAG,
											"getMembersData onData resultCode :"
													+ resultCode);
								} else {

									// The count includes the owner: 1 yields only the owner,
									// anything above 1 also reads JointList.
									if (res.has("JointerCount"))
										staffNum = res.getInt("JointerCount");

									if (staffNum > 0) {
										// without an "Owner" entry the board's own user stands in as owner
										if(res.has("Owner")){
											owner = res.getJSONObject("Owner");
											hasOwner = true;
										}else{
											if(boardData != null && boardData.user != null){
												// Writes the user's fields under the reply's keys so
												// the parsing below yields the same UserData;
												// nickname goes under UserName and phone under
												// NickName.
												owner = new JSONObject();
												owner.put("UserId", boardData.user.uid);
												owner.put("UserName", boardData.user.nickname);
												owner.put("UserPic", boardData.user.avatar);
												owner.put("NickName", boardData.user.phone);
											}
										}


										if (owner == null) {
											Log.e(TAG,
													"getMembersData onData Owner is null");
										} else {

											// Reply keys map onto UserData as UserId to uid,
											// UserName to nickname, UserPic to avatar and NickName
											// to phone.
											UserData member = new UserData();

											if (owner.has("UserId"))
												member.uid = owner
														.getString("UserId");

											if (owner.has("UserName"))
												member.nickname = owner
														.getString("UserName");

											if (owner.has("UserPic"))
												member.avatar = owner
														.getString("UserPic");

											if (owner.has("NickName"))
												member.phone = owner
														.getString("NickName");

											boardData.memberList.add(member);

											if (staffNum > 1) {
												if (res.has("JointList")) {
													JSONObject staffs = res
															.getJSONObject("JointList");

													if (staffs.has("User")) {

														// a single other member comes as an object, not an array
														if (hasOwner && staffNum == 2) {
															JSONObject uarr = staffs
																	.getJSONObject("User");
															UserData member2 = new UserData();

															if (uarr.has("UserId"))
																member2.uid = uarr
																		.getString("UserId");

															if (uarr.has("UserName"))
																member2.nickname = uarr
																		.getString("UserName");

															if (uarr.has("UserPic"))
																member2.avatar = uarr
																		.getString("UserPic");

															if (uarr.has("NickName"))
																member2.phone = uarr
																		.getString("NickName");

															boardData.memberList
																	.add(member2);

														} else {
															// If User holds an object here, getJSONArray throws
															// and the catch below appends the board's user
															// instead.
															JSONArray arr = staffs
																	.getJSONArray("User");

															int len = arr
																	.length();

															for (int i = 0; i < len; i++) {
																UserData member2 = new UserData();

																JSONObject uarr = (JSONObject) arr
																		.get(i);

																if (uarr.has("UserId"))
																	member2.uid = uarr
																			.getString("UserId");

																if (uarr.has("UserName"))
																	member2.nickname = uarr
																			.getString("UserName");

																if (uarr.has("UserPic"))
																	member2.avatar = uarr
																			.getString("UserPic");

																if (uarr.has("NickName"))
																	member2.phone = uarr
																			.getString("NickName");

																boardData.memberList
																		.add(member2);

															}
														}

													}
												}
											}
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// Entries parsed before the exception stay in the list; the board's user
						// is appended on the handler's thread, and since it is queued before the
						// msgExpandCode message below, it is already in the list when the grid is
						// built.
						messageHandler.post(new Runnable() {

							@Override
							public void run() {
								boardData.memberList.add(boardData.user);
							}

						});
						e.printStackTrace();
					}
					Log.d(TAG, "getMembersData onData send MSG_UPDATE_MEMBERS");
					// Sent for every non-null reply, including non-zero result codes, so the grid
					// is rebuilt even when the list was only cleared.
					messageHandler.sendEmptyMessage(msgExpandCode);
				}
			}

			@Override
			public void onError(Exception e) {

			}
		}, boardData.title, String.valueOf(0), String.valueOf(0),
				String.valueOf(pageSize), String.valueOf(1));
	}

	/**
	 * Any count with three or more digits shows as "99+": 100 gives "99+", 99 gives "99". A count
	 * of zero or less hides the badge. Needs boardData to be set.
	 */
	private void updateMsgCount() {
		if (boardData.boardTotal > 0) {
			newMessageCountView.setVisibility(View.VISIBLE);
			String countStr = String.valueOf(boardData.boardTotal);
			if (countStr.length() >= 3) {
				countStr = "99+";
			}
			newMessageCountView.setText(countStr);
			switcherLayout.bringChildToFront(newMessageCountView);
		} else {
			newMessageCountView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Looks up the grid inside the members layout that updateExpandState added; without that
	 * layout findViewById returns null and nothing happens. Each call creates a new adapter over
	 * boardData.memberList itself.
	 */
	private void setupMembersGrid() {
		if (boardData == null)
			return;
		membersGrid = (GridView) findViewById(R.id.membersGrid);
		if (membersGrid != null) {

			membersGrid.setNumColumns(columnCount);
			membersAdapter = new MembersAdapter(context);
			membersGrid.setAdapter(membersAdapter);

			membersGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// Only the "more" cell carries moreTag. It opens AlbumMemberPage with
							// the whole board serialized to JSON by Gson under in_board_data, and
							// FLAG_ACTIVITY_NEW_TASK lets it start from a context that need not be
							// an Activity.
							String actionStr = (String) view.getTag(R.id.userIcon);
							if (actionStr != null && actionStr.equals(moreTag)) {

								Intent intent = new Intent(
										context,
										AlbumMemberPage.class);

								Gson gson = new Gson();
								String gData = gson.toJson(boardData);

								intent.putExtra("in_board_data", gData);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);

							} else {

								boardData.memberList.size();

							}
						}
					});
			membersAdapter.setData(boardData.memberList);
		}

	}

	/**
	 * Runs updateExpandState first so the face matches the saved state, sets the texts, then loads
	 * images and updates the badge only while scrollStatus is 0.
	 */
	public void bindData() {

		if (boardData == null) {
			return;
		}

		updateExpandState();

		boardNameView.setText(boardData.content);

		addressLayout.setVisibility(GONE);
		timeLayout.setVisibility(GONE);

		updateAccessIcon();
		createTimeView.setText(boardData.lastPinId);

		// boardData.user may be null, so it is checked before each use.
		if (boardData.user != null) {
			userNameView.setText(boardData.user.phone);
		}
		
		if(scrollStatus==0){
			// A non-empty remark replaces avatar as the picture URL.
			if (boardData.user != null && TextUtils.isEmpty(boardData.user.remark)) {
				ImageLoader.getInstance().displayImage(boardData.user.avatar, userPicView, this.userPicOptions);
			} else if (boardData.user != null) {
				ImageLoader.getInstance().displayImage(boardData.user.remark, userPicView, this.userPicOptions);
			}
			
			// Uses coverUrl for the big image, or location when coverUrl is empty.
			if (TextUtils.isEmpty(boardData.coverUrl)) {
				ImageLoader.getInstance().displayImage(boardData.location, bigImage, this.bigImageOptions);
			} else {
				ImageLoader.getInstance().displayImage(boardData.coverUrl, bigImage, this.bigImageOptions);
			}

			// hasCover depends on location only, so with an empty location the first pin replaces
			// the big image even when coverUrl was just loaded.
			boolean hasCover = false;
			if(!TextUtils.isEmpty(boardData.location)){
				hasCover = true;
			} 

			// Uses at most the first three pins: pin 0 on the left thumbnail, pin 1 in the middle,
			// pin 2 on the right; a thumbnail with no pin keeps whatever image it had.
			for (int i = 0; i < boardData.pins.size(); i++) {
				if (i > 2) {
					break;
				}

				String ImageUrl = boardData.pins.get(i).imageUrl;
				if(0 == i && !hasCover){// first item
					ImageLoader.getInstance().displayImage(ImageUrl, bigImage, this.bigImageOptions);
					ImageLoader.getInstance().displayImage(ImageUrl, leftImage, this.bigImageOptions);

				}else if(0 == i){
					ImageLoader.getInstance().displayImage(ImageUrl, leftImage, this.bigImageOptions);
				}
				
				if(1 == i)
					ImageLoader.getInstance().displayImage(ImageUrl, midImage, this.bigImageOptions);
				
				if(2 == i)
					ImageLoader.getInstance().displayImage(ImageUrl, rightImage, this.bigImageOptions);
			}
			
			updateMsgCount();
		}
	}

	/**
	 * Past the midpoint it toggles expandState, writes it to boardData.memberTotal and queues
	 * msgRefresh so updateExpandState adds or removes the members layout.
	 */
	@Override
	public void onProgress(float interpolatedTime) {
		// switch the shown face once, halfway through the flip
		if (interpolatedTime > 0.5f) {
			if(flipping)
				return;
			flipping = true;
			if (expandState == stateCollapsed) {
				expandState = stateExpanded;
			} else if (stateExpanded == expandState) {
				expandState = stateCollapsed;
			}
			if (boardData != null) {
				boardData.memberTotal = expandState;
			}

			Message message = new Message();
			message.what = msgRefresh;
			messageHandler.sendMessage(message);

		}
	}

	/**
	 * GONE rather than INVISIBLE, so the user row gives up its space.
	 */
	public void showUserInfo(boolean visible) {
		if (visible) {
			userInfoLayout.setVisibility(VISIBLE);
		} else {
			userInfoLayout.setVisibility(GONE);
		}
	}

	/**
	 * Clears the members face and the images; expandState and boardData.memberTotal stay as they
	 * are, so the next bindData restores the saved face.
	 */
	public void resetImageView() {

		if (switcherLayout != null) {
			switcherLayout.removeView(membersLayout);
			membersLayout = null;
		}
		if (bigImage != null) {
			bigImage.setImageResource(R.drawable.new_cache_back_img);
		}
		if (leftImage != null) {
			leftImage.setImageBitmap(null);
		}
		if (rightImage != null) {
			rightImage.setImageBitmap(null);
		}
		if (midImage != null) {
			midImage.setImageBitmap(null);
		}

	}

	/**
	 * Returns this layout itself, not the top view of the hierarchy that View.getRootView normally
	 * returns.
	 */
	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Binding is deferred to the handler, so each call queues a bindData that reads whatever
	 * boardData holds when it runs.
	 */
	public void setBoardData(BoardDetail data) {
		this.boardData = data;
		if(boardData != null) {
			this.boardUser = boardData.user;
		}
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(msgMembersCode);
		}
	}

	/**
	 * Stores count as boardTotal and queues a badge refresh; when pinTotal is above 0, a count of
	 * 0 also broadcasts ACTION_MESSAGE_FROM_BOARD_CLICK first.
	 */
	public void setMsgUpdateCount(int count) {
		if (boardData != null) {
			if (boardData.pinTotal > 0 && count == 0) {
				sendBoardClickBroadcast();
			}
			boardData.boardTotal = count;
		}
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(msgCountCode);
		}
	}
	
	public void setScrollStatus(int status){
		this.scrollStatus = status;
	}

	/**
	 * Shows members as square cells in columnCount columns, capping the count to what fits in the
	 * grid's measured height.
	 */
	private class MembersAdapter extends BaseAdapter {

		private ArrayList<UserData> data = new ArrayList<UserData>();
		private LayoutInflater inflater;
		private Context context = null;

		public MembersAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		/**
		 * Splits the grid width into columnCount parts and subtracts three 3.5dp gaps from each; a
		 * width of 400 with 3.5dp as 7px gives 100 - 21 = 79. Returns 0 before layout, leaving
		 * cells at their inflated size.
		 */
		private int getItemWidth() {
			int rst = 0;

			if (membersGrid != null) {

				int parentWidth = membersGrid.getWidth();

				if (parentWidth > 0) {
					rst = (parentWidth / columnCount)
							- (DensityUtil.dip2px(context, 3.5f) * (columnCount - 1));
				}
			}

			return rst;
		}
		/**
		 * Fitting rows = height / (itemWidth + 9dp gap), times columnCount; a height of 300 with
		 * width 79 and 9dp as 18px gives 300 / 97 = 3 rows, so 12 cells. Stays at defaultShowMax
		 * until the grid is measured, or when the height is not above itemWidth.
		 */
		private int getMaxShowCount(int itemWidth) {
			int showMax = defaultShowMax;

			if (membersGrid != null) {
				int parentHeigth = membersGrid.getHeight();
				if (parentHeigth > 0) {
					if (itemWidth > 0) {
						if (parentHeigth > itemWidth) {
							int emptySpace = (DensityUtil.dip2px(context, 9.0f));
							int offset = parentHeigth / (itemWidth + emptySpace);
							showMax = offset * columnCount;
						}
					}
				}
			}

			Log.d(TAG, "caculateShowMax:" + showMax);

			return showMax;

		}
		/**
		 * Keeps the caller's list, so later changes to memberList show after the next
		 * notifyDataSetChanged.
		 */
		public void setData(ArrayList<UserData> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		/**
		 * With 12 slots and 5 members it shows 5 avatars and no "more" cell; with 20 members it
		 * shows 11 avatars and the "more" cell in the twelfth slot.
		 */
		@Override
		public int getCount() {
			return Math.min(data.size(), getMaxShowCount(getItemWidth()));
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ItemHolder holder = null;

			// The holder sits in the plain tag; the tag keyed by R.id.userIcon is separate and
			// marks the "more" cell.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.board_photo_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.userIcon);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			int showItemWidth = getItemWidth();

				if (showItemWidth > 0) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							showItemWidth, showItemWidth);

					holder.icon.setLayoutParams(lp);
				}
				Log.d(TAG, "caculateShowMax:" + getMaxShowCount(showItemWidth));
			// the last visible cell becomes the "more" button
			int showMax = getMaxShowCount(showItemWidth) - 1;
			if (position == showMax) {
				holder.icon.setBackgroundResource(R.drawable.btn_more);
				convertView.setTag(R.id.userIcon, moreTag);
				
			} else if (position <= showMax) {
				holder.icon.setBackgroundResource(0);
				convertView.setTag(R.id.userIcon, null);
				UserData member = data.get(position);
				ImageLoader.getInstance().displayImage(member.avatar, holder.icon, memberPicOptions);
				
			} 
			

			return convertView;
		}


	}

	static class ItemHolder {
		ImageView icon;
	}

	/**
	 * Same placeholders and rounding as userPicOptions, but scaled down in whole in-sample steps
	 * rather than exactly.
	 */
	DisplayImageOptions memberPicOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(8)).build();
}
