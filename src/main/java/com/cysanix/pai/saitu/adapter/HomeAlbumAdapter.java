/*
 * Binds board records to HomeGalleryItemLayout views for the home gallery. Callers fill the list
 * from getDataList and refresh the adapter. On each getView, a recycled view whose stored position
 * differs is reset, and the view is then re-tagged with its new position. The access mark flag,
 * click listener, scroll status and, on the home screen, the home flag are then applied before the
 * board data is set.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.ui.HomeGalleryItemLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeAlbumAdapter extends BaseAdapter {
    private final String TAG = HomeAlbumAdapter.class.getSimpleName();
    private int mScrollStatus = 0;      /** 滑动状态 */
    private int mType = 0;

    private Context mContext = null;
    private View.OnClickListener mOnClickListener = null;
    private LayoutInflater mInflater = null;
    private ArrayList<BoardDetail> mListData = new ArrayList<BoardDetail>();

    private boolean mJudgeRepeat = false;
    private boolean bShowAccessMark = false;
    
    private HashMap<String, Integer> mUpdateMsgMap = new HashMap<String, Integer>();        /**更新消息提醒map表*/

    private JSONObject mDataObj = null;

    /**
     * Only the exact value "homeFragment" has an effect: it is forwarded to each row in getView.
     */
    private String flag = "";
    

    public HomeAlbumAdapter(Context context, int type, String flag) {
        this.mContext = context;
        this.mType = type;
        this.flag = flag;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    /**
     * 方法说明：设置ItemLayout图片的滑动状态 参数：@param scrollStatus 参数：变化的状态 返回值：void
     */
    public void setScrollStatus(int scrollStatus) {
        this.mScrollStatus = scrollStatus;
    }

    /**
     * 方法说明：设置单元视图点击事件 参数：@param viewClickListener 点击事件 返回值：void
     */
    public void setOnClickListener(View.OnClickListener viewClickListener) {

        this.mOnClickListener = viewClickListener;
    }

    /**
     * 方法说明：是否显示访问相应标志 参数：@param bAccessMark 参数：是否显示 返回值：void
     */
    public void setAcessMark(boolean bAccessMark) {
        this.bShowAccessMark = bAccessMark;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 方法说明 获取数据列表
     */
    public ArrayList<BoardDetail> getDataList() {

        return mListData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // 如果不存在，从单元布局文件中获取单元视图
            convertView = new HomeGalleryItemLayout(mContext, null);
            convertView.setClickable(true);
        } else {
            // 判断当前单元视图是否能够被重新使用
            int index = (Integer) ((HomeGalleryItemLayout) convertView).getTag();
            if (index != position) {
                // 当前单元布局视图已被其他图片的缓存绘制过，需要重新初始化
                ((HomeGalleryItemLayout) convertView).resetImage();
            }
        }
        // 将当前位置信息存放在convertView中
        convertView.setTag(Integer.valueOf(position));
        // 监听ItemLayout中图片单击事件
        HomeGalleryItemLayout itemLayout = (HomeGalleryItemLayout) convertView;
        itemLayout.setAccessMark(bShowAccessMark);
        // Set on every bind, so passing null through setOnClickListener clears the listener from
        // rows as they are rebound.
        convertView.setOnClickListener(mOnClickListener);
        ((HomeGalleryItemLayout) convertView).setScrollStatus(mScrollStatus);
        // Rows for any other flag value are not told about the flag.
        if ("homeFragment".equals(flag)) {
            ((HomeGalleryItemLayout) convertView).setHomeFlag(flag);
        }

        ((HomeGalleryItemLayout) convertView).setBoardData(mListData.get(position));      /** 设置加载图片数据 */

        return convertView;
    }
}
