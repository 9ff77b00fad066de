/*
 * Shows one album's photo paths in a grid and lets the user pick a single photo, several photos up
 * to a limit, or a photo to crop. The host passes the album name, the paths and the crop flag to
 * the constructor, then may call setMaxCount, setListener and setMultiPick; setMultiPick(true)
 * must come before any tap, because it allocates the per-photo flags that the adapter and
 * toggleSelection index. A grid tap goes to toggleSelection, which keeps selectedFlags and
 * selectedCount in step and rewrites the title bar, or straight to the listener, or to the crop
 * activity. The title bar's left button either goes back or clears the selection, depending on
 * whether anything is selected.
 */
package com.cysanix.pai.saitu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.ui.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectPhotoFragment extends Fragment
{

    private final String TAG = SelectPhotoFragment.class.getSimpleName();

    private Context context;

    private String albumName;

    private List<String> photoPaths;

    /**
     * One flag per entry of photoPaths, at the same index; it stays null until setMultiPick(true).
     */
    private boolean[] selectedFlags;

    /**
     * Number of true entries in selectedFlags; toggleSelection and resetSelection always change
     * the two together.
     */
    int selectedCount;

    private LayoutInflater inflater;

    private FragmentManager fragmentManager;

    /**
     * Left title-bar button; its click listener switches between backClickListener and
     * multiPickClickListener as the selection becomes non-empty or empty.
     */
    private LinearLayout leftLayout;

    private ImageView leftImage;

    private TextView titleText;

    private GridView photoGrid;

    /**
     * Confirm button, shown only while at least one photo is selected; clicking it hands all
     * selected paths to the listener.
     */
    private TextView okText;

    private PhotoGridAdapter adapter;

    private OnPhotoPickListener listener;

    /**
     * When true, every grid tap opens CropImage, and a crop that returns OK finishes the host
     * activity.
     */
    private boolean cropMode = false;
    /**
     * Upper bound on selectedCount in multi-pick mode; a tap that would go past it is refused with
     * a toast.
     */
    private int maxCount = 10;

    /**
     * Shared by every grid cell: images are cached in memory and on disc, rotated by their EXIF
     * data, scaled exactly to the cell and decoded as RGB_565, which uses two bytes per pixel
     * instead of four.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .considerExifParams(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .bitmapConfig(Bitmap.Config.RGB_565).build();

    private boolean multiPick = false;

    // GridView 中某个元素待选择和被选中的两个状态
    private static class PhotoViewHolder
    {

        public ImageView photo;

        public ImageView flag;
    }

    /**
     * The list is stored as given, so the grid and the selection flags index this same list; its
     * size must not change after setMultiPick(true).
     */
    public SelectPhotoFragment(String name, List<String> paths, boolean cropMode)
    {
        this.albumName = name;
        this.photoPaths = paths;
        this.cropMode = cropMode;
    }

    // GridView 适配器
    private class PhotoGridAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position)
        {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Cells are inflated once and then reused; the holder stored as the tag saves repeated
            // view lookups, and toggleSelection reads it back from the tapped view.
            if (convertView == null)
            {

                convertView = inflater.inflate(
                R.layout.select_item, null);
                PhotoViewHolder holder = new PhotoViewHolder();
                holder.photo = (ImageView)convertView.findViewById(R.id.grid_item_photo);
                holder.flag = (ImageView)convertView.findViewById(R.id.grid_select_flag);
                convertView.setTag(holder);
            }

            PhotoViewHolder holder = (PhotoViewHolder)convertView.getTag();

            // Resetting to the placeholder first stops a recycled cell from briefly showing the
            // photo of its previous position while the loader fetches the new one.
            holder.photo.setImageResource(R.drawable.no_media);
            // The loader expects a URI, so the plain file path gets the file scheme prefix.
            ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), holder.photo, displayOptions);

            if (multiPick)
            {
                holder.flag.setVisibility(View.VISIBLE);
                // The flag's selected state decides which image it draws, so it is set again on
                // every bind and not only on tap.
                holder.flag.setSelected(selectedFlags[position]);
            }
            else
            {
                holder.flag.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    // 切换某个图片的选中状态
    private void toggleSelection(View v, int position)
    {
        boolean shouldShowLayout = false;
        boolean shouldHideLayout = false;
        // The count before this tap decides below whether the title bar must switch between its
        // empty and non-empty layouts.
        int preCount = selectedCount;

        if (selectedFlags[position])
        {
            selectedFlags[position] = false;
            --selectedCount;

        }
        else
        {
            // Only adding is limited: with maxCount 10 and 10 already chosen, a new tap shows the
            // toast and returns with flags, count and views unchanged, while unselecting is always
            // allowed.
            if (selectedCount >= maxCount)
            {
                Toast.makeText(context, "您最多只能选择 " + maxCount + " 张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            selectedFlags[position] = true;
            ++selectedCount;
        }

        PhotoViewHolder holder = (PhotoViewHolder)v.getTag();
        holder.flag.setSelected(selectedFlags[position]);

        // Example: going from 0 to 1 selected switches the left button to clearing, fills both
        // count strings with 1 and 10 and shows OK; going from 1 to 0 restores back mode and the
        // plain title; any other step, such as 2 to 3, only rewrites the counts.
        if (preCount == 0 && selectedCount > 0)
        {
            shouldShowLayout = true;
        }
        else if (preCount > 0 && selectedCount == 0)
        {
            shouldHideLayout = true;
        }

        if (shouldShowLayout)
        {
            leftLayout.setOnClickListener(multiPickClickListener);
            titleText.setText(String.format(context.getResources().getString(R.string.select_photo_count),
                                            selectedCount,
                                            maxCount));
            okText.setText(String.format(context.getResources().getString(R.string.select_ok),
                                         selectedCount,
                                         maxCount));
            okText.setVisibility(View.VISIBLE);
        }

        else if (shouldHideLayout)
        {
            leftLayout.setOnClickListener(backClickListener);
            titleText.setText(R.string.select_pic);
            okText.setVisibility(View.GONE);
        }
        else
        {
            titleText.setText(String.format(context.getResources().getString(R.string.select_photo_count),
                                            selectedCount,
                                            maxCount));
            okText.setText(String.format(context.getResources().getString(R.string.select_ok),
                                         selectedCount,
                                         maxCount));
        }

    }

    /**
     * Single-pick path; the tap is ignored when no listener has been set.
     */
    private void notifyPathSelected(String path)
    {
        if (listener != null)
        {
            listener.onPathSelected(path);
        }
    }

    // 初始化所显示的图片 GridView
    private void setupGrid()
    {
        titleText.setText(R.string.select_pic);

        adapter = new PhotoGridAdapter();
        photoGrid.setAdapter(adapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // 多选模式
                Log.d(TAG, "onItemClick mMultiPick :" + multiPick);
                if (multiPick)
                {
                    toggleSelection(view, position);
                }
                // 单选模式(选中一张图片就完成)
                else
                {
                    // In single-pick crop mode the listener is skipped, and the path goes only to
                    // the crop screen below.
                    if (!cropMode)
                    {
                        notifyPathSelected(photoPaths.get(position));
                    }
                }

                // 跳转到剪切界面
                if (cropMode)
                {
                    // Crop mode is checked after the pick branch, so in multi-pick crop mode a tap
                    // both toggles the flag and opens the crop screen. The crop result goes to
                    // temp.jpg on external storage, and request code 100 is the code
                    // onActivityResult matches.
                    Intent intent = new Intent(getActivity(), CropImage.class);
                    intent.putExtra("crop_image_url", "file://" + photoPaths.get(position));
                    intent.putExtra("save_crop_image_url",
                                    new File(Environment.getExternalStorageDirectory() + "/temp.jpg"));
                    startActivityForResult(intent, 100);
                }

            }
        });
    }

    // 回到上一个界面
    private void goBack()
    {
        fragmentManager.popBackStack();
    }

    // 重置当前界面，将当前所有状态全部初始
    private void resetSelection()
    {
        // Clearing every flag along with the count keeps getSelectedPhotos and the next
        // toggleSelection consistent; notifyDataSetChanged then redraws every visible flag as
        // unselected.
        for (int i = 0; i < selectedFlags.length; ++i)
        {
            selectedFlags[i] = false;
        }

        selectedCount = 0;
        leftImage.setImageResource(R.drawable.btn_back);
        titleText.setText(R.string.select_pic);
        okText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    // 返回当前选中的所有图片路径
    public List<String> getSelectedPhotos()
    {
        // Paths come back in grid order, not in the order they were tapped; an empty list means
        // nothing is selected.
        int length = selectedFlags.length;
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < length; ++i)
        {
            if (selectedFlags[i])
            {
                result.add(photoPaths.get(i));
            }
        }

        return result;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }

    public void setListener(OnPhotoPickListener listener)
    {
        this.listener = listener;
    }

    public void setMultiPick(boolean multi)
    {
        this.multiPick = multi;
        if (multiPick)
        {
            // A fresh all-false array, one flag per current path.
            selectedFlags = new boolean[photoPaths.size()];
        }
    }

    private View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("SelectPhotoFragment", "Select Ok onClick");
            if (listener != null)
            {
                // Sends every selected path at once; the fragment stays on screen and keeps its
                // selection afterwards.
                listener.onPathsSelected(getSelectedPhotos());
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goBack();
        }
    };

    private View.OnClickListener multiPickClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clears the selection, then restores back mode, because resetSelection alone leaves
            // the left button's listener as it was.
            resetSelection();
            leftLayout.setOnClickListener(backClickListener);
        }
    };

    // 当选择了某个（组）图片时的回调接口
    public interface OnPhotoPickListener
    {

        public void onPathSelected(String path);

        public void onPathsSelected(List<String> paths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept for the adapter, which inflates grid cells with it.
        this.inflater = inflater;
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.select_album_photo, container, false);

        leftLayout = (LinearLayout)rootView.findViewById(R.id.left_lay);
        leftImage = (ImageView)rootView.findViewById(R.id.left_img);
        // Starts in back mode; toggleSelection switches it once something is selected.
        leftLayout.setOnClickListener(backClickListener);
        titleText = (TextView)rootView.findViewById(R.id.middle_text);
        photoGrid = (GridView)rootView.findViewById(R.id.grid_photo);
        okText = (TextView)rootView.findViewById(R.id.ok);
        okText.setOnClickListener(okClickListener);

        // Must run after the views are found, because it writes the title and attaches the adapter
        // to the grid.
        setupGrid();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {

        super.onAttach(activity);
        // The host activity is the context for toasts and resource strings.
        this.context = activity;
        fragmentManager = getFragmentManager();

    }

    @Override
    public void onDestroy()
    {

        Log.d("devuser", "SelectPhotoFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {

        Log.d("devuser", "SelectPhotoFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {

        Log.d("devuser", "SelectPhotoFragment onStop");
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
        if (requestCode == 100)
        {
            // Only a successful crop for request 100 closes the host activity; a cancelled crop
            // leaves the grid showing.
            if (resultCode == getActivity().RESULT_OK)
            {

                getActivity().finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
