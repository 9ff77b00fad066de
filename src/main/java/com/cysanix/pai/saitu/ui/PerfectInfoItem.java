/*
 * Builds one label-and-value row per instance: the constructor inflates the row and always appends
 * it to the parent, and setData fills both texts and stores the click callback. A click reports
 * the pos given to the constructor, not the row's place in the parent, and does nothing until a
 * callback is set. updateInfo, getInfo and getTatil let the caller change and read back the shown
 * text later.
 */
package com.cysanix.pai.saitu.ui;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;

public class PerfectInfoItem {
    
    private static final String TAG = PerfectInfoItem.class.getSimpleName();
    private BasePage mWindow = null;
    private LinearLayout mParent = null;
    private View mViewEpg = null;
    private PerferctInfoClickCallback mCallback = null;
    public TextView mTextTatil = null;
    public TextView mTextInfo = null;
    
    public interface PerferctInfoClickCallback {
        void onClick(int position);
    }
    
    public PerfectInfoItem(BasePage window, LinearLayout parent, int pos) {
        Log.d(TAG, "PerfectInfoItem() start");
        mWindow = window;
        mParent = parent;
        _initView(pos);
        Log.d(TAG, "PerfectInfoItem() end");
    }
    
    /**
     * May be called again to replace the texts and callback; a null callback turns clicks into
     * no-ops.
     */
    public void setData(String tatil, String info,
            PerferctInfoClickCallback callback) {
        Log.d(TAG, "setData() start.");
        mTextTatil.setText(tatil);
        mTextInfo.setText(info);
        mCallback = callback;
        Log.d(TAG, "setData() start.");
    }
    
    /**
     * Passing false makes the row ignore taps, so the callback is not reached.
     */
    public void setClickable(boolean clicked) {
        Log.d(TAG, "setClicked() start clicked = " + clicked);
        if (mViewEpg != null) {
            mViewEpg.setClickable(clicked);
        }
        Log.d(TAG, "setClicked() end.");
    }
    
    public void updateInfo(String info) {
        Log.d(TAG, "updateInfo() start info = " + info);
        mTextInfo.setText(info);
        Log.d(TAG, "updateInfo() end.");
    }
    
    public String getInfo() {
        return mTextInfo.getText().toString();
    }
    
    public String getTatil() {
        return mTextTatil.getText().toString();
    } 
    
    private void _initView(final int pos) {
        Log.d(TAG, "_initView() start");
        mViewEpg = mWindow.getLayoutInflater().inflate(R.layout.perfectinfo_item, null);
        mViewEpg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // pos is captured at construction, so rows reordered later still report their
                    // original number.
                    mCallback.onClick(pos);
                }
            }
            
        });
        mTextTatil = (TextView) mViewEpg.findViewById(R.id.textTatil);
        mTextInfo = (TextView) mViewEpg.findViewById(R.id.textInfo);
        mParent.setVisibility(View.VISIBLE);
        mParent.addView(mViewEpg);
        Log.d(TAG, "_initView() end");
    }
}
