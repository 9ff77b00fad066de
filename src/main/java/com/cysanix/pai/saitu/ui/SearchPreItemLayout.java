/*
 * Builds one search-result row, which shows either a header line or a clickable preview with one
 * large and three small images, depending on the bound ResponseData. setData stores the whole
 * result list and the selected entry, then calls buildView and bindContent in that order, because
 * bindContent reads the rootView that buildView inflates. A tap on the preview opens AlbumPage
 * with a board parsed by parseBoard and serialized with Gson, or opens PhotoDetailPage with a pin
 * list built from every photo entry in the list. setContentType shows or hides the two image
 * sections, and only affects a preview row, since the header branch clears those section fields.
 */
package com.cysanix.pai.saitu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.PhotoDetailPage;
import com.cysanix.pai.saitu.data.ActivityData;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.ResponseData;
import com.cysanix.pai.saitu.data.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchPreItemLayout extends LinearLayout{

	private static final String TAG = SearchPreItemLayout.class.getSimpleName();
	
	private Context context = null;
	/**
	 * Entry currently bound by setData; the click handler reads it when the tap happens, so it
	 * always reflects the latest binding.
	 */
	private ResponseData item = null;
	private int position = -1;
	/**
	 * Full result list from the last setData call, kept as the caller's reference; a tap scans it
	 * to build the photo-detail pager list.
	 */
	private List<ResponseData> items = new ArrayList<ResponseData>();
	
	/**
	 * Image section containers, found only when the preview layout is inflated and null for the
	 * header layout.
	 */
	private LinearLayout smallImageLayout = null;
	private LinearLayout allImageLayout = null;
	/**
	 * Last value given to setContentType: 0 shows only the all-images section, 1 shows both, 3
	 * hides both, and any other value changes nothing.
	 */
	private int contentType = 0;
	
	private View rootView = null;
	/**
	 * Shared by all four image loads; RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4,
	 * halving the memory each decoded image takes.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();	

	/**
	 * Used when the row is inflated from XML; init runs with item still null, so the preview
	 * layout is inflated before any data arrives.
	 */
	public SearchPreItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}


	/**
	 * Builds a BoardDetail from a board JSON object.
	 */
    private BoardDetail parseBoard(JSONObject datasJson) {
    	// Each key is copied only when present, so absent keys leave BoardDetail defaults; a
    	// JSONException stops parsing at that point, but the partly filled object is still
    	// returned rather than null.
    	BoardDetail item = new BoardDetail();
    	if(datasJson != null){
    		try {
    			if(datasJson.has("BoardId"))
    				item.title = datasJson.getString("BoardId");
    			if(datasJson.has("BoardAccess"))
    				item.boardType = datasJson.getInt("BoardAccess");
    			if(datasJson.has("BoardPic"))
    				item.location = datasJson.getString("BoardPic");
    			if(datasJson.has("BoardType"))
    				item.enabled = datasJson.getInt("BoardType");
    			if(datasJson.has("AuthCode"))
    				item.updatedAt = datasJson.getString("AuthCode");
    			if(datasJson.has("BoardName"))
    				item.content = datasJson.getString("BoardName");
    			if(datasJson.has("BoardInfo"))
    				item.picUrl = datasJson.getString("BoardInfo");
    			if(datasJson.has("CreateTime"))
    				item.lastPinId = datasJson.getString("CreateTime");
    			if(datasJson.has("UpdateTime"))
    				item.extraInfo = datasJson.getString("UpdateTime");
    			if(datasJson.has("Activity")){
    				JSONObject activityJson = datasJson.getJSONObject("Activity");
    				ActivityData data = new ActivityData();
    				if(activityJson.has("ActivityId"))
    					data.id = activityJson.getString("ActivityId");
    				if(activityJson.has("ActivityDistrictId"))
    					data.districtId = activityJson.getString("ActivityDistrictId");
    				if(activityJson.has("ActivityAddress"))
    					data.address = activityJson.getString("ActivityAddress");	
    				if(activityJson.has("ActivityTime"))
    					data.time = activityJson.getString("ActivityTime");
    				if(activityJson.has("ActivityCountryId"))
    					data.countryId = activityJson.getString("ActivityCountryId");
    				if(activityJson.has("ActivityProvinceId"))
    					data.provinceId = activityJson.getString("ActivityProvinceId");
    				if(activityJson.has("CategoryId"))
    					data.categoryId = activityJson.getString("CategoryId");
    			}
    			if(datasJson.has("Owner")){
    				JSONObject ownerJson = datasJson.getJSONObject("Owner");
    				UserData userData = new UserData();
    				if(ownerJson.has("OwnerId"))
    					userData.uid = ownerJson.getString("OwnerId");
    				if(ownerJson.has("OwnerName"))
    					userData.nickname = ownerJson.getString("OwnerName");
    				if(ownerJson.has("OwnerNickname"))
    					userData.phone = ownerJson.getString("OwnerNickname");
    				if(ownerJson.has("OwnerPic"))
    					userData.avatar = ownerJson.getString("OwnerPic");
    				item.user = userData;
    			}
    			// pinTotal decides how PinList.Pin is read: above 1 as an array, exactly 1 as a
    			// single object, and 0 or a missing count adds no pins even when PinList exists.
    			// Example: PinListCount 3 makes each of the three array elements a PinData in
    			// item.pins.
    			if(datasJson.has("PinListCount"))
    				item.pinTotal = datasJson.getInt("PinListCount");
    			if(datasJson.has("PinList") && datasJson.getJSONObject("PinList").has("Pin") && item.pinTotal > 1){
    				JSONObject pastPinsJson = datasJson.getJSONObject("PinList");
    				JSONArray pinJsonArr = pastPinsJson.getJSONArray("Pin");
    				for(int i=0; i<pinJsonArr.length(); i++) {
    					JSONObject drawableJson = pinJsonArr.getJSONObject(i);
    					PinData data = new PinData();
    					if(drawableJson.has("PinId"))
    						data.id = drawableJson.getString("PinId");
    					if(drawableJson.has("PinType"))
    						 data.type = drawableJson.getInt("PinType");
    					if(drawableJson.has("PinMedia"))
    						data.media = drawableJson.getString("PinMedia");	
    					if(drawableJson.has("PinInfo"))
    						data.info = drawableJson.getString("PinInfo");
    					if(drawableJson.has("Createtime"))
    						data.createTime = drawableJson.getString("Createtime");
    					if(drawableJson.has("Owner")){
    						UserData userData = new UserData();
    						JSONObject userJson = drawableJson.getJSONObject("Owner");
    						if(userJson.has("OwnerId"))
    							userData.uid = userJson.getString("OwnerId");
    						if(userJson.has("OwnerName"))
    							 userData.nickname = userJson.getString("OwnerName");
    						if(userJson.has("OwnerNickname"))
    							userData.phone = userJson.getString("OwnerNickname");
    						data.owner = userData;
    					}
    					item.pins.add(data);
    				}
    			}else if(datasJson.has("PinList") && datasJson.getJSONObject("PinList").has("Pin") && item.pinTotal == 1){
    				// Single-pin branch: the server sends Pin as a lone object here, so
    				// getJSONArray would fail; the same fields are copied as in the loop above.
    				JSONObject pastPinsJson = datasJson.getJSONObject("PinList");
    				JSONObject drawableJson = pastPinsJson.getJSONObject("Pin");
					PinData data = new PinData();
					if(drawableJson.has("PinId"))
						data.id = drawableJson.getString("PinId");
					if(drawableJson.has("PinType"))
						 data.type = drawableJson.getInt("PinType");
					if(drawableJson.has("PinMedia"))
						data.media = drawableJson.getString("PinMedia");	
					if(drawableJson.has("PinInfo"))
						data.info = drawableJson.getString("PinInfo");
					if(drawableJson.has("Createtime"))
						data.createTime = drawableJson.getString("Createtime");
					if(drawableJson.has("Owner")){
						UserData userData = new UserData();
						JSONObject userJson = drawableJson.getJSONObject("Owner");
						if(userJson.has("OwnerId"))
							userData.uid = userJson.getString("OwnerId");
						if(userJson.has("OwnerName"))
							 userData.nickname = userJson.getString("OwnerName");
						if(userJson.has("OwnerNickname"))
							userData.phone = userJson.getString("OwnerNickname");
						data.owner = userData;
					}
					item.pins.add(data);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} 
    	}
    	return item;
    }

	private void init() {
		// Without a context no layout is inflated; the error is only logged, and the row stays
		// empty.
		if (context == null) {
			Log.e(TAG, "mContext is null");
		} else {
			buildView();
		}
	}
	
	/**
	 * 根据type呈现不同layout
	 * 
	 */
	private void buildView() {
		// inflate with this as parent appends children, so the old layout is removed first;
		// otherwise each setData would stack another copy of the row.
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// Failed or missing entries get the clickable preview, and successful ones get the header
		// layout, which shows only the message.
		if(item == null || !item.success) {
			// Because a parent is passed, inflate attaches the layout and returns this row itself,
			// so rootView lookups search this view.
			rootView = inflater.inflate(R.layout.search_pre_item, this);
			LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.searchRcmndLay);
			ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// version picks the target: 1 opens the album built from extraObject, 2 opens
					// photo detail for dataObject, and 3 reads metaObject but starts nothing.
					if(SearchPreItemLayout.this.item.version == 1 && SearchPreItemLayout.this.item.extraObject != null) {
						Intent intent = new Intent(SearchPreItemLayout.this.context, AlbumPage.class);
						intent.putExtra("in_from_where", 0);
						Gson gson = new Gson();
						String data = gson.toJson(parseBoard(SearchPreItemLayout.this.item.extraObject));
						intent.putExtra("in_board_data", data);
						SearchPreItemLayout.this.context.startActivity(intent);
					}else if(SearchPreItemLayout.this.item.version == 2 && SearchPreItemLayout.this.item.dataObject != null) {
						// If PinId is absent or getString throws, pinId stays null and no screen
						// is opened.
						String pinId = null;
						if(SearchPreItemLayout.this.item.dataObject.has("PinId")){
							 try {
								 pinId = SearchPreItemLayout.this.item.dataObject.getString("PinId");
								SearchPreItemLayout.this.item.dataObject.getString("PinMedia").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(pinId != null){
							Intent intent = new Intent(SearchPreItemLayout.this.context, PhotoDetailPage.class);
							List<PinData> pins = new ArrayList<PinData>();
							PinData data = null;
							Gson gson = new Gson();
							// Collects a PinData from every version-2 entry; an entry lacking
							// PinId, PinMedia or PinInfo throws and is skipped, while PinType
							// falls back to 0 and CommentCount to -1.
							for(int i=0; i<SearchPreItemLayout.this.items.size(); i++) {
								if(SearchPreItemLayout.this.items.get(i).version == 2 && SearchPreItemLayout.this.items.get(i).dataObject != null ) {
									data = new PinData();
									try {
										data.id = SearchPreItemLayout.this.items.get(i).dataObject.getString("PinId");
										data.media = SearchPreItemLayout.this.items.get(i).dataObject.getString("PinMedia");
										data.info = SearchPreItemLayout.this.items.get(i).dataObject.getString("PinInfo");
										data.type = SearchPreItemLayout.this.items.get(i).dataObject.optInt("PinType");
										data.commentCount = SearchPreItemLayout.this.items.get(i).dataObject.optInt("CommentCount", -1);
										pins.add(data);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Position of the tapped pin within the filtered list, not within
							// items. Example: items [version 1, pin A, pin B] and a tap on B give
							// index 1. It stays -1 if the tapped entry was itself skipped.
							int index = -1;
							for(int i=0; i<pins.size(); i++) {
								if(pins.get(i).id.equals(pinId)) {
									index = i;
									break;
								}
							}
							intent.putExtra("index", index);
							intent.putExtra("list", gson.toJson(pins));
							// FLAG_ACTIVITY_NEW_TASK allows startActivity from a context that is
							// not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SearchPreItemLayout.this.context.startActivity(intent);
						}						
					}else if(SearchPreItemLayout.this.item.version == 3) {
						JSONObject metaObject = SearchPreItemLayout.this.item.metaObject;
					}
				}
			});		
			allImageLayout = (LinearLayout)rootView.findViewById(R.id.allImgLay);
			smallImageLayout = (LinearLayout)rootView.findViewById(R.id.smlImgLay);
		}else {
			// The header layout has no image sections, so the fields are cleared and
			// setContentType cannot touch views from a previously inflated preview.
			rootView = null;
			allImageLayout = null;
			smallImageLayout = null;
			rootView = inflater.inflate(R.layout.search_pre_item_header, this);
		}
	}
	
	private void bindContent() {
		// Needs buildView to have run first; called before any data is set, it does nothing.
		if(item == null || rootView == null) return;
		// Checks which layout was actually inflated by looking for its container id, rather than
		// trusting item.success alone.
		if(item.success && rootView.findViewById(R.id.searchRcmndHeadLay) != null) {
			TextView hv = (TextView) rootView.findViewById(R.id.headerView);
			hv.setText(item.message);
		}else if(rootView.findViewById(R.id.searchRcmndLay) != null){	
			// item.code is used as the large image's URI, and list entries 0 to 2 fill the left,
			// middle and right slots. With two entries, for example, imageRight is given an empty
			// string.
			String imgCode1 = item.code;
			ImageView iv = (ImageView) rootView.findViewById(R.id.bigImageView);
			ImageLoader.getInstance().displayImage(imgCode1, iv, imageOptions);
			
			String imgUrl2 = "";
			if(item.list.size() > 0) {
				imgUrl2 = item.list.get(0);
			}
			iv = (ImageView) rootView.findViewById(R.id.imageLeft);
			ImageLoader.getInstance().displayImage(imgUrl2, iv, imageOptions);
			
			String imgUrl3 = "";
			if(item.list.size() > 1) {
				imgUrl3 = item.list.get(1);
			}
			iv = (ImageView) rootView.findViewById(R.id.imageMid);
			ImageLoader.getInstance().displayImage(imgUrl3, iv, imageOptions);

			String imgUrl4 = "";
			if(item.list.size() > 2) {
				imgUrl4 = item.list.get(2);
			}
			iv = (ImageView) rootView.findViewById(R.id.imageRight);
			ImageLoader.getInstance().displayImage(imgUrl4, iv, imageOptions);
			
			TextView tv = (TextView) rootView.findViewById(R.id.contentView);
			tv.setText(item.message);
		}
	}
	
	/**
	 * position must be a valid index into list, or get throws before any view changes; the list is
	 * kept by reference, not copied.
	 */
	public void setData(List<ResponseData> list, int position) {	
		this.items = list;
		this.item = this.items.get(position);
		this.position = position;
		buildView();		
		bindContent();
	}

	/**
	 * Returns the row itself, as set in buildView, instead of the window's top view that
	 * View.getRootView normally walks up to.
	 */
	@Override
	public View getRootView() {
		return rootView;
	}
	
	/**
	 * Should be called after setData: a later setData rebuilds the views, and the new sections
	 * keep their layout-defined visibility until this runs again.
	 */
	public void setContentType(int parseInt) {
		this.contentType = parseInt;
		if(this.contentType == 0) {
			if(allImageLayout != null) {
				allImageLayout.setVisibility(View.VISIBLE);
			}
			if(smallImageLayout != null) {
				smallImageLayout.setVisibility(View.GONE);
			}	
		}else if(this.contentType == 1) {
			if(allImageLayout != null) {
				allImageLayout.setVisibility(View.VISIBLE);
			}
			if(smallImageLayout != null) {
				smallImageLayout.setVisibility(View.VISIBLE);
			}
		}else if(this.contentType == 3) {
			if(smallImageLayout != null) {
				smallImageLayout.setVisibility(View.GONE);
			}
			if(allImageLayout != null) {
				allImageLayout.setVisibility(View.GONE);
			}
		}
	}
}
