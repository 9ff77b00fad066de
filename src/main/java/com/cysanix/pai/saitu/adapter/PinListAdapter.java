/*
 * Supplies the rows of a pin list. Each row shows a pin's image, sized to a computed column width,
 * plus the owner's name, time, score and status. The host configures the adapter through setters
 * and computeColumnWidth before the list draws: the board decides whether long-press actions are
 * attached, and ownBoard decides whether the cover dialog may open. A long press on the user's own
 * pin can start a confirm-then-request flow that sets the album cover. On someone else's pin it
 * starts a confirm-then-input flow that sends a report. Network callbacks post their toasts and
 * the cover-set callback through a Handler created in the constructor.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.PhotoReportRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SetAlbumCover;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.dialog.InputDialogHelper;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class PinListAdapter extends BaseAdapter {
    private final String TAG = PinListAdapter.class.getSimpleName();

    /**
     * Caches one row's child views, plus the position last bound to the row.
     */
    public class PinViewHolder {
        public ImageView photo = null;
        public ImageView videoIcon = null;
        public TextView name = null;
        public TextView createStatus = null;
        public ImageView userImage = null;
        public TextView userName = null;
        public TextView time = null;
        public LinearLayout userInfoLayout = null;
        public TextView score = null;
        /**
         * Stays -1 until the first bind; comparing it with the new position tells whether a
         * recycled row is being moved to a different pin.
         */
        public int boundPosition = -1;
    }

    private Context context = null;
    private LayoutInflater inflater = null;
    private OnClickListener itemClickListener = null;
    /**
     * The row layout; bindView expects every id it looks up to exist in it.
     */
    private int itemLayoutRes = R.layout.pin_list_item;
    private ArrayList<PinData> pins = new ArrayList<PinData>();
    /**
     * Only mode 0 loads the photo and avatar images; other modes bind text and sizes only.
     */
    private int displayMode = 0;
    private int boardId = 0;
    /**
     * Stays 0 until computeColumnWidth runs; while it is 0, photo heights are not adjusted.
     */
    private int columnWidth = 0;
    private boolean hasMore = false;
    /**
     * Created on the thread that builds the adapter, so posted runnables run on that thread's
     * looper; build the adapter on the UI thread.
     */
    private Handler handler = null;
    /**
     * Called without a null check after a cover is set, so it must be set before a cover request
     * can succeed.
     */
    private CoverSetListener listener;
    private boolean ownBoard = false;
    private boolean showOwnerActions = false;
    /**
     * Without a board, no long-press listener is attached at all.
     */
    private BoardDetail board = null;

    /**
     * Pin photos have no placeholders and decode as RGB_565, which halves the memory of ARGB_8888.
     */
    private DisplayImageOptions photoOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    public DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic).showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8)).build();

    public PinListAdapter(Context context) {
        this.context = context;
        // new Handler() binds to the current thread's Looper; on a thread without one, this
        // constructor throws.
        handler = new Handler();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<PinData> getPins() {
        return pins;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCoverSetListener(CoverSetListener listener) {
        this.listener = listener;
    }

    public void setBoard(BoardDetail board) {
        this.board = board;
    }

    public void setOwnBoard(boolean ownBoard) {
        this.ownBoard = ownBoard;
        Log.e(TAG, "my own board adapter");
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public void setShowOwnerActions(boolean showOwnerActions) {
        this.showOwnerActions = showOwnerActions;
    }

    /**
     * Splits the screen width, minus the given padding in dp, into two columns. For example, on a
     * 1080 px screen at density 3 with paddingPix 20, the padding is 60 px, margin is 1020 and
     * each column is 510 px. Call this before rows bind, or photo heights keep their layout size.
     */
    public int computeColumnWidth(int paddingPix) {
        int widthPixel = DeviceInfo.getInstance().getScreenWidth();
        int margin = widthPixel - DensityUtil.dip2px(context, paddingPix);
        Log.d(TAG, "screenwidth:" + widthPixel + "  margin:" + margin);
        columnWidth = margin / 2;
        return columnWidth;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, although getItem and bindView index pins without the same
        // check.
        return pins == null ? 0 : pins.size();
    }

    @Override
    public Object getItem(int position) {
        return pins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(final int position, View view, ViewGroup parent) {
        final PinViewHolder holder;
        if (view == null) {
            view = inflater.inflate(itemLayoutRes, null);
            holder = new PinViewHolder();
            holder.userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_lay);
            holder.photo = (ImageView) view.findViewById(R.id.image);
            holder.videoIcon = (ImageView) view.findViewById(R.id.imageVideoIcon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.createStatus = (TextView) view.findViewById(R.id.create_status);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.userImage = (ImageView) view.findViewById(R.id.user_image);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.score = (TextView) view.findViewById(R.id.score);
            view.setTag(holder);
        } else {
            holder = (PinViewHolder) view.getTag();
            // Clearing both images when a row moves to another position stops the old pin's
            // pictures showing while the new ones load.
            if (holder.boundPosition != position) {
                holder.photo.setImageBitmap(null);
                holder.userImage.setImageBitmap(null);
            }
        }

        // Each bind sets clickability again, and a recycled row gets new listeners below.
        view.setClickable(true);
        view.setLongClickable(true);

        if (showOwnerActions) {
            holder.userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.userInfoLayout.setVisibility(View.GONE);
        }

        if (itemClickListener != null) {
            view.setOnClickListener(itemClickListener);
        }
        // long press: own pins may become the cover, others' pins can be reported
        if (board != null) {
            // A board with a pin count of 0 allows the cover flow for the user's own pins; any
            // other count only allows reporting.
            if (board.pinCount == 0) {
                view.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The position captured at bind time is looked up again at press time, so
                        // the list must not shrink in between.
                        PinData pin = pins.get(position);
                        // The login user must be present, as its uid is read without a check.
                        if (pin != null &&
                                pin.user.uid.equals(SaituApplication.getInstance()
                                        .getLoginUser().uid)) {
                            if (ownBoard) {
                                Log.e(TAG, "my own board adapter2");
                                showCoverDialog(pin);
                            }
                            // Returning true consumes the press on the user's own pin, even when
                            // the board is not theirs and no dialog opens.
                            return true;
                        } else {
                            showReportConfirm(pin);
                            return false;
                        }
                    }
                });
            } else {
                view.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        PinData pin = pins.get(position);
                        if (!pin.user.uid.equals(SaituApplication.getInstance()
                                .getLoginUser().uid)) {
                            showReportConfirm(pin);
                        }
                        // Always returns false, so the press is not consumed and a reported pin's
                        // long click still propagates.
                        return false;
                    }
                });
            }
        }

        // Guards against a position past the end of pins; in that case the row keeps only the
        // listeners and visibility set above.
        if (position < pins.size()) {
            final PinData pin = pins.get(position);
            if (pin != null) {
                // The nickname is shown when present; otherwise the account user name is shown.
                if (!TextUtils.isEmpty(pin.user.nickName)) {
                    holder.userName.setText(pin.user.nickName);
                } else {
                    holder.userName.setText(pin.user.userName);
                }
                if (!TextUtils.isEmpty(pin.formattedTime)) {
                    holder.time.setText(pin.formattedTime);
                } else {
                    holder.time.setText(pin.createTime);
                }
                holder.score.setText(String.valueOf(pin.score));
                holder.createStatus.setText(pin.createStatus);
                if (!TextUtils.isEmpty(pin.createStatus)) {
                    holder.createStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.createStatus.setVisibility(View.GONE);
                }

                holder.name.setVisibility(View.GONE);
                if (columnWidth > 0) {
                    int picWidth = pin.width;
                    int picHeight = pin.height;
                    if (picWidth > 0 && picHeight > 0) {
                        // Scales the photo height to the column width while keeping the pin's
                        // aspect ratio; for example, an 800x600 pin in a 510 px column gives
                        // 600*510/800 = 382 after integer division. A zero width or height skips
                        // this, so the view keeps its current height.
                        int height = picHeight * columnWidth / picWidth;
                        LayoutParams lp = holder.photo.getLayoutParams();
                        lp.height = height;
                        holder.photo.setLayoutParams(lp);
                    }
                }
                if (displayMode == 0) {
                    if (pin.photoUrl != null) {
                        // Media type 0 is shown as a still image. Any other type shows the video
                        // icon, and without a thumbnail it loads the path that
                        // BitmapUtils.getPathAfterHash derives from photoUrl.
                        if (pin.mediaType == 0) {
                            holder.videoIcon.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(pin.thumbnailUrl)) {
                                ImageLoader.getInstance().displayImage(pin.photoUrl, holder.photo, photoOptions);
                            } else {
                                ImageLoader.getInstance().displayImage(pin.thumbnailUrl, holder.photo, photoOptions);// 加载缩略图
                            }
                        } else {
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(pin.thumbnailUrl)) {
                                ImageLoader.getInstance().displayImage(BitmapUtils.getPathAfterHash(pin.photoUrl), holder.photo, photoOptions);
                            } else {
                                ImageLoader.getInstance().displayImage(pin.thumbnailUrl, holder.photo, photoOptions);
                            }
                        }
                    }
                    // With no avatar URL, the default picture is set directly instead of going
                    // through the image loader.
                    if (pin.user != null &&
                            pin.user.avatarUrl != null) {
                        ImageLoader.getInstance().displayImage(pin.user.avatarUrl, holder.userImage, avatarOptions);// 加载用户头像
                    } else {
                        holder.userImage.setImageResource(R.drawable.default_user_pic);
                    }
                }
            }
        }

        // Recorded last, so the next bind of this row can tell whether its position changed.
        holder.boundPosition = position;
        return view;
    }

    /**
     * Asks the user to confirm making this pin the board cover; cancel only closes the dialog.
     */
    private void showCoverDialog(final PinData pin) {
        final TipDialog dialog = new TipDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("提示");
        dialog.setTipText("你确定要设置此图片为封面吗?");
        dialog.setSubscribeListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the board's location already equals this pin's photo URL, no request is
                // sent and a toast reports the same cover.
                if (board.location.equals(pin.photoUrl)) {
                    dialog.dismiss();
                    Toast.makeText(context, R.string.set_cover_same, Toast.LENGTH_SHORT).show();
                } else {
                    requestSetCover(pin.albumId, String.valueOf(pin.id), pin);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens an input dialog for the report reason. Confirming with empty input only shows a toast
     * and leaves the dialog open, because close is skipped on that path.
     */
    private void showReportDialog(String title, String hintText, final PinData pin) {
        Log.d(TAG, "_startInputDialog() start");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(InputDialogHelper.getInputText())) {
                    Toast.makeText(context, "请输入举报理由！", Toast.LENGTH_SHORT).show();
                } else {
                    PhotoReportRequest task = new PhotoReportRequest();
                    task.report(new RequestCallback() {

                        @Override
                        public void onSuccess(JSONObject object) {
                            // Only a result of exactly 1 shows the success toast; other results
                            // and errors produce no message.
                            if (object.optInt("result") == 1) {
                                // Posted through the handler so the toast runs on the thread that
                                // built the adapter, whatever thread delivers the callback.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    }, pin.id, InputDialogHelper.getInputText());
                    InputDialogHelper.close();
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputDialogHelper.close();
            }
        };
        InputDialogHelper.show(context, title, 512, hintText, "确定", "取消", listener, cancelListener);
    }

    /**
     * The first step of reporting: a yes/no prompt, whose confirm opens the reason input dialog
     * before closing itself.
     */
    private void showReportConfirm(final PinData pin) {
        final TipDialog dialog = new TipDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("提示");
        dialog.setTipText("你确定要举报该图片吗?");
        dialog.setSubscribeListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showReportDialog("", "请输入举报理由:", pin);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Interface definition for a callback to be invoked when a pin has been
     * set as the board cover.
     */
    public interface CoverSetListener {
        /**
         * requestSetCover calls this with setCover true, on the handler's thread, after a positive
         * server result.
         */
        void onCoverSet(boolean setCover, final String albumId, final PinData pin);
    }

    /**
     * Sends the album and pin ids in a cover request. A positive result shows a toast and notifies
     * the listener; a missing result defaults to -1 and does nothing.
     */
    private void requestSetCover(final String albumId, String pinId, final PinData pin) {
        SetAlbumCover task = new SetAlbumCover();
        task.start(new RequestCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                int result = object.optInt("result", -1);
                if (result > 0) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.set_cover_succeed, Toast.LENGTH_SHORT).show();
                            listener.onCoverSet(true, albumId, pin);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // Any request error shows the failure toast, posted back to the adapter's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.set_cover_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, albumId, pinId);
    }

}
