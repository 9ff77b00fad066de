/*
 * Binds a list of key/value maps to rows inflated from one layout resource, pairing fromKeys[i]
 * with the child view whose id is viewIds[i]. A row is inflated once and its child views are
 * cached as a View[] in the row's tag, and recycled rows reuse that array. On each bind, every
 * child's tag is set to the row position, TextViews get the value's text, and ImageViews get a
 * resource id or a Universal Image Loader load. Click handlers are attached only when a row is
 * first inflated, so setClickHandlers must come before the first rows are built.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappedListAdapter extends SimpleAdapter {
	private static final String tag = MappedListAdapter.class.getSimpleName();

	private ItemMeasuredListener defaultHandler = null;
	/**
	 * Maps a child view id to the handler told about clicks on that view in any row.
	 */
	HashMap<Integer, ItemMeasuredListener> clickHandlers = null;
	private DisplayImageOptions imageOptions = null;
	private int[] viewIds = null;
	private String[] fromKeys = null;
	private ViewBinder viewBinder = null;
	private List<? extends Map<String, ?>> data = null;
	/**
	 * Keyed by position as a string, with the height in pixels stored as a string.
	 */
	private Map<String, String> heights = new HashMap<String, String>();
	private int layoutRes = -1;
	private LayoutInflater inflater = null;
	
    public MappedListAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
    	
        super(context, data, resource, from, to);
        
		this.data = data;
		this.layoutRes = resource;
		this.fromKeys = from;
		this.viewIds = to;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 이미지 사용에 대한 제약조건 설정
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY) // view 사이즈에 딱맞게
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(8))
		.build();
    }

    
    /**
     * The click listeners read the position that bindView stores on each child view, so a
     * recycled row reports the position now bound.
     */
    private View createViewFromResource(final int position, View convertView,
            ViewGroup parent, int resource) {
    	Log.d(tag,"_createViewFromResource() start");
        View v;
        
        if (convertView == null) {
            v = inflater.inflate(resource, parent, false);
            // holder[i] lines up with viewIds[i] and fromKeys[i]; an id absent from the layout
            // leaves a null entry that bindView skips.
            final int[] viewIds = this.viewIds;
            final int count = viewIds.length;

            final View[] holder = new View[count];

            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(viewIds[i]);
                if(clickHandlers!=null){
	                if(clickHandlers.containsKey(viewIds[i])){
	                	// The handler is looked up by this id when the click happens, and the row
	                	// position comes from the clicked view's tag as set in bindView.
	                	final int viewId = viewIds[i];
		                holder[i].setOnClickListener(new View.OnClickListener() {
		                	
		                    @Override
		                    public void onClick(View v) {
		                    	Log.d(tag,"order is payorder:0");
		                    	clickHandlers.get(viewId).onItemAction((Integer) v.getTag());
		                    }
		                });
	                }
                }
            }

            // Stored on the row so a recycled convertView can skip findViewById.
            v.setTag(holder);
        } else {
            v = convertView;
        }

        bindView(position, v);
        
		// A freshly inflated row has not been laid out and reports 0, which is not stored. A
		// recycled row that was laid out at, say, 120 px stores "120" under the new position.
		int height = v.getHeight();
		if(height > 0){
			heights.put(String.valueOf(position), String.valueOf(height));
		}
		
		Log.d(tag,"_createViewFromResource() end");
        return v;
    }
    
    
    
    private void bindView( int position, View v) {
    	Log.d(tag,"_bindView() start");
        // For a position outside data, the row keeps whatever its views last showed.
        final Map dataSet = position >= 0 && position < data.size() ? data.get(position) : null;
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = viewBinder;
        final View[] holder = (View[]) v.getTag();
        final String[] from = fromKeys;

        for (int i = 0, count = viewIds.length; i < count; i++) {
            final View view = holder[i];
            if (view != null) {
                // Rebinding a recycled row overwrites this, so a click reports the position the
                // row shows now.
                view.setTag(position);
                final Object data = dataSet.get(from[i]);
                // A null value is shown as empty text.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

            
                // Image views accept an Integer as a resource id or a String as a path; any other
                // value, including null, clears the image and logs an error.
                if (view instanceof ImageView) {
                  if (data instanceof Integer) {
                        setViewImage((ImageView) view, (Integer) data);
                    } else if (data instanceof String) {
                    	loadImage((String) data, imageOptions, (ImageView)view);	
                    } else {
                        loadImage(null, imageOptions, (ImageView) view);
                        Log.e(tag,"_bindView(): unknow data instance");
                    }
                } else if(view instanceof TextView){
                	setViewText((TextView) view, text);
                }else {
                	Log.e(tag,"_bindView(): unknow v instance");
                }
            }
        }
        Log.d(tag,"_bindView() end");

    }
    
    
    
	private void loadImage(String path, DisplayImageOptions options, final ImageView imageView) {
		// Null or empty paths cancel any pending load and clear the view's image.
		if (path == null || path.length() < 1) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
			return;
		}
		
		// Universal Image Loader handles the load, caching and any earlier request on the same
		// view.
		ImageLoader.getInstance().displayImage(path, imageView,null,null);
		
	}
	
    public void setClickHandlers(HashMap<Integer, ItemMeasuredListener> clickHandlers) {
		this.clickHandlers = clickHandlers;
	}

    
    /** The height a row had when last bound, or 0 when it had not been laid out yet. */
    public int getItemHeight(int position) {
        // Positions never recorded, or seen only before layout, give 0.
        String height = heights.get(String.valueOf(position));
        return height == null ? 0 : Integer.parseInt(height);
    }

    public void setOnItemMeasuredListener(ItemMeasuredListener listener) {
        this.defaultHandler = listener;
    }

    @Override
    public int getCount() {
        // With no data list the adapter reports no rows.
        if (data != null) {
            return data.size();
        }
        Log.d(tag, "size:0");
        return 0;
    } 

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Log.d(tag,"getView() start");
    	Log.d(tag,"getView() end");
		
        // All rows use the layout resource given to the constructor.
        return createViewFromResource(position, convertView, parent, layoutRes);
    }
    
    
    @Override
    public void setViewImage(ImageView v, int value) {
    	Log.d(tag,"setViewImage() start");
        // Called for Integer values, which are treated as drawable resource ids.
        v.setImageResource(value);
        Log.d(tag,"setViewImage() end");
    }

    /** Told the position of a row whose view was clicked. */
    public interface ItemMeasuredListener {
        void onItemAction(int index);
    }

}
