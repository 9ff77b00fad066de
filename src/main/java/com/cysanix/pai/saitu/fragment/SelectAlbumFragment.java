/*
 * Lets the user pick a photo album from the device's images. On first view creation, setupViews
 * wires the back control to finish the host activity and starts LoadAlbumsTask. The task queries
 * MediaStore off the main thread and groups image paths by parent folder name in albumPathsByName.
 * It then builds an album list whose first entry is null and stands for a take-photo cell.
 * onPostExecute binds that list to the grid through AlbumAdapter and installs a click handler that
 * reports the tapped album name and its full path list to the registered OnAlbumSelectedListener.
 */
package com.cysanix.pai.saitu.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAlbumFragment extends Fragment {

	private final String logTag = SelectAlbumFragment.class.getSimpleName();

	private TextView titleView;
	private ViewGroup rootView;

	private LinearLayout backLayout;
	/**
	 * Set in onAttach; the task uses it for the content resolver, and the back control casts it to
	 * Activity to finish it.
	 */
	private Context hostActivity;
	private TextView backText;
	/**
	 * Saved in onCreateView before the grid is filled, because AlbumAdapter inflates its cells
	 * with it.
	 */
	private LayoutInflater inflater;

	private GridView albumGrid;

	private OnAlbumSelectedListener listener;
	/**
	 * Written by LoadAlbumsTask on its background thread; entry 0 is always null.
	 */
	private List<AlbumInfo> albums;

	/**
	 * Thumbnails are cached in memory and on disk, rotated by their EXIF data, scaled to exactly
	 * the view size and decoded as RGB_565, two bytes per pixel.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	/**
	 * Full path list per album, keyed by folder name only, so folders with the same name in
	 * different places share one entry; it supplies the paths given to the listener.
	 */
	private Map<String, List<String>> albumPathsByName = new HashMap<String, List<String>>();

	private class AlbumAdapter extends BaseAdapter {

		private List<AlbumInfo> albums;

		public AlbumAdapter(List<AlbumInfo> albums) {
			this.albums = albums;
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int pos) {
			return albums.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			if (view == null) {
				view = inflater.inflate(R.layout.album_item, null);
				AlbumViewHolder viewHolder = new AlbumViewHolder();
				viewHolder.image1 = (ImageView) view.findViewById(R.id.album_img1);
				viewHolder.image2 = (ImageView) view.findViewById(R.id.album_img2);
				viewHolder.image3 = (ImageView) view.findViewById(R.id.album_img3);
				viewHolder.image4 = (ImageView) view.findViewById(R.id.album_img4);
				viewHolder.takePhotoImage = (ImageView) view.findViewById(R.id.imageTakePhote);
				viewHolder.container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
				viewHolder.nameText = (TextView) view.findViewById(R.id.album_name);
				viewHolder.countText = (TextView) view.findViewById(R.id.album_count);
				view.setTag(viewHolder);
			}
			AlbumViewHolder viewHolder = (AlbumViewHolder) view.getTag();
			if (pos == 0) {
				viewHolder.countText.setText("");
				viewHolder.nameText.setText(R.string.take_photo);
				viewHolder.takePhotoImage.setVisibility(View.VISIBLE);
				viewHolder.container.setVisibility(View.GONE);
			} else {
				viewHolder.takePhotoImage.setVisibility(View.GONE);
				viewHolder.container.setVisibility(View.VISIBLE);
				// Clears thumbnails left from a recycled cell before filling.
				ImageLoader.getInstance().displayImage(null, viewHolder.image1, imageOptions);
				ImageLoader.getInstance().displayImage(null, viewHolder.image2, imageOptions);
				ImageLoader.getInstance().displayImage(null, viewHolder.image3, imageOptions);
				ImageLoader.getInstance().displayImage(null, viewHolder.image4, imageOptions);
				// Paths were capped at four in the task, so this loop fills at most image1 to
				// image4; an album with two images leaves the last two cleared.
				for (int i = 0; i < albums.get(pos).paths.size() && i < 4; i++) {
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage("file://" + albums.get(pos).paths.get(0), viewHolder.image1, imageOptions);
						break;
					case 1:
						ImageLoader.getInstance().displayImage("file://" + albums.get(pos).paths.get(1), viewHolder.image2, imageOptions);
						break;
					case 2:
						ImageLoader.getInstance().displayImage("file://" + albums.get(pos).paths.get(2), viewHolder.image3, imageOptions);
						break;
					case 3:
						ImageLoader.getInstance().displayImage("file://" + albums.get(pos).paths.get(3), viewHolder.image4, imageOptions);
						break;
					}
				}
				// For example, an album of 12 images shows "|12张".
				viewHolder.countText.setText("|" + albums.get(pos).count+"张");
				viewHolder.nameText.setText(albums.get(pos).name);
			}
			return view;
		}
	}

	/**
	 * Stored in the view's tag so recycled cells skip findViewById.
	 */
	private static class AlbumViewHolder {
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public ImageView takePhotoImage;
		public RelativeLayout container;
		public TextView nameText;
		public TextView countText;
	}
	
	/**
	 * count is the album's full image total, while paths keeps only its first four images for
	 * thumbnails.
	 */
	private static class AlbumInfo {
		public String name;
		public int count;
		public ArrayList<String> paths;
		public AlbumInfo() {
			paths = new ArrayList<String>();
		}
	}
	
	private class LoadAlbumsTask extends AsyncTask<Void, Void, List<AlbumInfo>> {

		@Override
		protected List<AlbumInfo> doInBackground(Void...values) {
			Cursor cursor = hostActivity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, "datetaken DESC");
			if (cursor != null) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(path);
					// Rows whose file no longer exists on disk are skipped and count toward no
					// album.
					if (!file.exists())
						continue;
					String albumName = file.getParentFile().getName();
					if (albumPathsByName.containsKey(albumName)) {
						List<String> paths = albumPathsByName.get(albumName);
						paths.add(path);
					} else {
						List<String> paths = new ArrayList<String>();
						paths.add(path);
						albumPathsByName.put(albumName, paths);
					}
				}
				cursor.close();
			}
			albums = new ArrayList<AlbumInfo>();
			// Placeholder for the take-photo cell at position 0.
			albums.add(null);

			// HashMap order is unspecified, so albums after position 0 follow no particular order.
			for (Map.Entry<String, List<String>> entry : albumPathsByName.entrySet()) {
				AlbumInfo albumInfo = new AlbumInfo();
				albumInfo.name = entry.getKey();
				albumInfo.count = entry.getValue().size();
				for (int i = 0; i < albumInfo.count && i < 4; i++) {
					albumInfo.paths.add(entry.getValue().get(i));
				}
				albums.add(albumInfo);
			}
			return albums;
		}

		@Override
		protected void onPostExecute(List<AlbumInfo> albums) {
			// Runs on the main thread, so the grid adapter and click handler are set only once the
			// data is ready.
			albumGrid.setAdapter(new AlbumAdapter(albums));
			albumGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View view, int pos, long arg3) {
							Log.d(logTag, "onItemClick");
							if (listener != null) {
								AlbumViewHolder viewHolder = (AlbumViewHolder) view.getTag();
								// The name comes from the clicked cell; for the take-photo cell it
								// is that text, and the map lookup yields null unless a folder has
								// the same name.
								String name = viewHolder.nameText.getText().toString();
								listener.onAlbumSelected(name,
										albumPathsByName.get(name));
							}
						}
					});
		}

		@Override
		protected void onPreExecute() {
			// Emptied on the main thread before the background query, so a rerun does not add
			// duplicate paths.
			albumPathsByName.clear();
		}

	}

	public interface OnAlbumSelectedListener {
		void onAlbumSelected(String name, List<String> paths);
	}

	public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
		this.listener = listener;
	}

	private void setupViews() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Activity) hostActivity).finish();
			}
		});
		titleView.setText(R.string.select_album);
		new LoadAlbumsTask().execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView state=" + savedInstanceState);
		Log.d(logTag, "container=" + container);
		// setupViews and its album load run only for the first view; later calls return the kept
		// view detached from its old parent, since a view can have only one parent.
		if (rootView == null) {
			this.inflater = inflater;
			rootView = (ViewGroup) inflater.inflate(R.layout.select_album,
					container, false);
			Log.d(logTag, "root=" + container);
			backLayout = (LinearLayout) rootView.findViewById(R.id.left_lay);
			titleView = (TextView) rootView.findViewById(R.id.middle_text);
			albumGrid = (GridView) rootView.findViewById(R.id.album_list);
			backText = (TextView) rootView.findViewById(R.id.left_back);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "SelectAlbumFragment onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.d(logTag, "SelectAlbumFragment onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.d(logTag, "SelectAlbumFragment onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(logTag, "SelectAlbumFragment onStop");
		super.onStop();
	}

}
