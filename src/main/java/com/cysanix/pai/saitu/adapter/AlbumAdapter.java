/*
 * Feeds a list of board records into BoardItemLayout row views for a list or grid. Callers fill
 * the list returned by getDataList and refresh the adapter. getView then binds each row: it reuses
 * or resets the recycled view, tags it with its position, and applies the click listener, scroll
 * state and user-info flag stored by the setters. Setter values reach only rows bound after the
 * setter runs.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.ui.BoardItemLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {
    private final String TAG = AlbumAdapter.class.getSimpleName();
    private int mScrollStatus = 0;      /** 滑动状态 */
    private int mType = 0;

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private ArrayList<BoardDetail> mListData = new ArrayList<BoardDetail>();

    private boolean mJudgeRepeat = false;
    private boolean bUserInfoShow = true;
    
    private HashMap<String, Integer> mUpdateMsgMap = new HashMap<String, Integer>();        /**更新消息提醒map表*/
    
    private View.OnClickListener mOnClickListenerCallback = null;          /** 图片点击触发事件 */
    
    private JSONObject mDataObj = null;
    
    /**
     * Only type 0 builds row views in getView.
     */
    public AlbumAdapter(Context context, int type) {
        this.mContext = context;
        this.mType = type;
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
    
    public ArrayList<BoardDetail> getDataList()
    {
        return mListData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     *  设置布局中图片点击事件
     * @param listenerCallback  布局回调
     */
    public void setItemClickListener(View.OnClickListener listenerCallback)
    {
        mOnClickListenerCallback = listenerCallback;
    }
    
    
    /**
     * The tag set on each view records which position it last showed, and the next bind compares
     * against it. For example, a view recycled from row 2 into row 7 has its image reset, while a
     * view rebound to row 7 keeps the image it already shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // 如果不存在，从单元布局文件中获取单元视图
            if (0 == mType) {
                convertView = new BoardItemLayout(mContext, null);
            }
            convertView.setClickable(true);
        } else {
            if (mType == 0) {
                // 判断当前单元视图是否能够被重新使用
                int index = (Integer) (((BoardItemLayout) convertView).getTag());
                if (index != position) {
                    // 当前单元布局视图已被其他图片的缓存绘制过，需要重新初始化
                    ((BoardItemLayout) convertView).resetImageView();
                }
            }

        }
        // 将当前位置信息存放在convertView中
        convertView.setTag(Integer.valueOf(position));

        // 监听ItemLayout中图片单击事件 设置数据
        BoardItemLayout itemLayout = (BoardItemLayout) convertView;
        // A recycled view keeps whatever listener it was given before, because nothing is cleared
        // when no callback is registered.
        if(null != mOnClickListenerCallback)        /** 判断回调是否注册 回调记录图片点击事件 */
        {
            convertView.setOnClickListener(mOnClickListenerCallback);
        }
        ((BoardItemLayout) convertView).setScrollStatus(mScrollStatus);
        ((BoardItemLayout) convertView).showUserInfo(bUserInfoShow);        /**  根据外部设置用户信息是否显示*/
        
        if(mType == 0)
        {
            ((BoardItemLayout) convertView).setBoardData(mListData.get(position));      /** 设置加载图片数据 */
        }

        return convertView;
    }

    /**
     * 设置滑动状态
     * 
     * @param status
     */
    public void setScrollState(int status) {
        this.mScrollStatus = status;
    }

    /**
     * 方法说明：设置是否显示用户信息
     * @param 参数：@param bShow
     * 返回值：void
     */
    public void setEditable(boolean bShow)
    {
        bUserInfoShow = bShow;
    }
    
    /** 设置更新消息map表引用 */
    public void setUpdateMsgMap(HashMap<String, Integer> map)
    {
        // A null map is ignored, and the previous map stays in place. Otherwise the caller's map
        // is kept by reference, so later changes the caller makes to it are visible here.
        if(null == map)
            return;
        
        mUpdateMsgMap = map;
    }
    
}
