/*
 * Draws and hit-tests a crop frame laid over an image view, either as a rectangle or as a circle.
 * The frame is kept as cropRect in image coordinates and mapped through transform into
 * displayRect, the view-space rectangle used for drawing and touch checks. setup must run first
 * because it supplies transform, cropRect, the paints and the indicator drawable that the other
 * methods read. Touch input goes from getHitCode, which classifies a point, to onMove, which turns
 * a view-space drag into image units. onMove then shifts the frame through moveCropRect, which
 * clamps it to the image and invalidates only the changed area.
 */
package com.cysanix.pai.saitu.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cysanix.pai.saitu.R;

/**
 * This draws the cropping highlighter
 */
class CropHighlightView {
    /**
     * Interaction states; setMode repaints the view only when the state actually changes.
     */
    enum HighlightMode {
        None, Move, Grow,
    }

    ;
    /**
     * Host view, used for resources, its drawing bounds and invalidation.
     */
    View view;
    /**
     * Cached view-space frame; draw and the circle hit test read this cached value, so it must be
     * recomputed whenever cropRect or transform changes.
     */
    Rect displayRect;
    /**
     * Frame in image coordinates; setup stores the caller's own object, so moves made through
     * offset are visible to the caller as well.
     */
    RectF cropRect;
    /**
     * Image-to-view mapping, copied in setup so later changes to the caller's matrix do not affect
     * it.
     */
    Matrix transform;
    boolean hidden;
    boolean focusEnabled;

    private Drawable indicator;
    /**
     * Width divided by height of the initial frame; a zero-height frame gives an infinite or NaN
     * value.
     */
    private float aspectRatio;
    /**
     * Image bounds, in image coordinates, that moveCropRect keeps the frame inside.
     */
    private RectF imageBounds;
    private HighlightMode mode = HighlightMode.None;
    private boolean keepAspect = false;
    private boolean circleCrop = false;
    private final Paint focusPaint = new Paint();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public CropHighlightView(View ctx) {
        view = ctx;
    }

    private void loadIndicator() {
        indicator = view.getResources().getDrawable(R.drawable.indicator_autocrop);
    }

    /**
     * 计算剪切框的位置和大小
     * 
     * @return
     */
    private Rect computeDisplayRect() {
        // 计算当前图片位于显示区域中的位置和大小
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        // 处理图片显示位置变化（移动和缩放）
        transform.mapRect(r);
        // Rounds each mapped edge to the nearest pixel; for example cropRect (10,10,110,60) under
        // a uniform 2x scale becomes (20,20,220,120).
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }

    /**
     * 处理手势操作
     * 
     * @param x
     * @param y
     * @return hit bits: 1 none, 2 left, 4 right, 8 top, 16 bottom, 32 move
     */
    public int getHitCode(float x, float y) {
        // Starts at 1, meaning nothing hit. The rectangle branch ORs edge bits onto it, so a touch
        // near both the left and top edges gives 1|2|8 = 11, while the circle branch replaces it
        // with a single value.
        int hit = 0x01;
        final float tolerance = 20.0f;// 判断点击的偏移量（超过bound，就可以操作）
        Rect r = computeDisplayRect();// 计算剪切框

        if (circleCrop) {
            float dis_x = x - r.centerX();
            float dis_y = y - r.centerY();
            // Distance from the frame centre, truncated to whole pixels; the radius it is compared
            // with is half the cached displayRect width, while the centre comes from the freshly
            // computed rectangle.
            int dis = (int) Math.sqrt(dis_x * dis_x + dis_y * dis_y);
            int r_dis = displayRect.width() / 2;

            // A point within 20 px of the outline counts as an edge, and the larger axis of its
            // offset picks which edge, so a point straight above the centre gives 8 and one
            // directly to its right gives 4.
            if (Math.abs(dis - r_dis) <= tolerance) {
                // on edge
                if (Math.abs(dis_y) > Math.abs(dis_x)) {
                    if (dis_y < 0) {
                        hit = 8;
                    } else {
                        hit = 16;
                    }
                } else {
                    if (dis_x < 0) {
                        hit = 2;
                    } else {
                        hit = 4;
                    }
                }

            } else if (dis < r_dis) {
                // Points strictly inside the ring move the frame; points outside it keep the value
                // 1.
                hit = 32;
            }

        } else {
            // An edge only counts when the point also lies within the frame's span on the other
            // axis, widened by the tolerance, so a point far along the line of an edge is not
            // taken as that edge.
            boolean verticalCheck = (y >= r.top - tolerance) && (y < r.bottom + tolerance);
            boolean horizontalCheck = (x >= r.left - tolerance) && (x < r.right + tolerance);

            if ((Math.abs(r.left - x) < tolerance) && verticalCheck)
                hit |= 2;

            if ((Math.abs(r.right - x) < tolerance) && verticalCheck)
                hit |= 4;

            if ((Math.abs(r.top - y) < tolerance) && horizontalCheck)
                hit |= 8;

            if ((Math.abs(r.bottom - y) < tolerance) && horizontalCheck)
                hit |= 16;

            // Check for center move
            if (hit == 1 && r.contains((int) x, (int) y)) {
                // Make sure check border are first priority
                hit = 32;
            }
        }

        // Rectangle results can carry several edge bits at once; a move (32) is reported only when
        // no edge bit was set and the truncated point lies inside the frame.
        return hit;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to the part named by a getHitCode result. A code of 1
     * does nothing. Otherwise the delta is scaled into image units by the ratio of image-space to
     * view-space size, so with a frame shown at twice its image size a 10 px drag becomes 5 units.
     * Only a code of exactly 32 then moves the frame.
     */
    void onMove(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();

        if (edge != 1) {
            // Convert to image space before moving.
            dx = dx * (cropRect.width() / r.width());
            dy = dy * (cropRect.height() / r.height());

            // only whole-frame moves are handled
            if (edge == 32) {
                moveCropRect(dx, dy);
            }
        }
    }

    /**
     * 绘制剪切框（外框加内框）
     * 
     * @param canvas
     */
    protected void draw(Canvas canvas) {
        // A hidden frame draws nothing, not even the dimming.
        if (hidden) {
            return;
        }

        canvas.save();
        Path path = new Path();
        // Without focus only a black outline of displayRect is drawn, using the stroke style set
        // in setup.
        if (!isFocusEnabled()) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(displayRect, borderPaint);

        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);

            if (circleCrop) {
                float width = displayRect.width();
                float height = displayRect.height();
                path.addCircle(displayRect.left + width / 2f, displayRect.top + height / 2f,
                        width / 2, Path.Direction.CW);
                // 设置剪切框边框颜色
                borderPaint.setColor(0xFF333EDE);

            } else {
                path.addRect(new RectF(displayRect), Path.Direction.CW);
                // 设置剪切框边框颜色
                borderPaint.setColor(0xFFFF8A00);
            }

            // Clipping out the frame shape before filling the view's drawing area darkens
            // everything except the crop region.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, isFocusEnabled() ? focusPaint : dimPaint);
            // The clip is removed before the outline is drawn; otherwise the border, which lies on
            // the clipped-out shape, would be partly cut away.
            canvas.restore();
            canvas.drawPath(path, borderPaint);

            if (circleCrop) {
                int left, right, top, bottom;
                int indicatorWidth = indicator.getIntrinsicWidth();
                int indicatorHeight = indicator.getIntrinsicHeight();
                // Offset along each axis from the centre to the point at 45 degrees on the circle;
                // with a 200 px wide frame the radius is 100 and the delta rounds to 71.
                int xyDelta = (int) Math.round(Math.cos(Math.PI / 4.0) * (displayRect.width() / 2.0));

                // Centres the indicator on the upper-right point of the circle, xyDelta to the
                // right of the centre and xyDelta above it, less half the drawable's size.
                left = displayRect.left + displayRect.width() / 2 + xyDelta
                        - indicatorWidth / 2;
                top = displayRect.top + displayRect.height() / 2 - xyDelta
                        - indicatorHeight / 2;
                right = left + indicator.getIntrinsicWidth();
                bottom = top + indicator.getIntrinsicHeight();

                indicator.setBounds(left, top, right, bottom);
                indicator.draw(canvas);

            } else {
                int left, right, top, bottom, cenx, ceny;
                left = displayRect.left + 1;
                right = displayRect.right + 1;
                top = displayRect.top + 4;
                bottom = displayRect.bottom + 3;
                cenx = displayRect.left + (displayRect.right - displayRect.left) / 2;
                ceny = displayRect.top + (displayRect.bottom - displayRect.top) / 2;
            }
        }
    }

    /**
     * Must be called before drawing or hit testing. A circular crop forces aspect keeping on, the
     * paints are configured here, and the highlight mode resets to None.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean aspect) {
        if (circle)
            aspect = true;

        transform = new Matrix(m);
        this.cropRect = cropRect;
        imageBounds = new RectF(imageRect);
        this.keepAspect = aspect;
        this.circleCrop = circle;
        this.aspectRatio = this.cropRect.width() / this.cropRect.height();
        displayRect = computeDisplayRect();
        focusPaint.setARGB(125, 50, 50, 50);
        dimPaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        mode = HighlightMode.None;
        // Loaded here because draw needs the indicator for circular frames.
        loadIndicator();
    }

    public void setMode(HighlightMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    public void setFocusEnabled(boolean b) {
        focusEnabled = b;
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    public Rect getCropRect() {
        // Casting truncates toward zero, so a frame edge at 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right,
                (int) cropRect.bottom);
    }

    void moveCropRect(float dx, float dy) {
        // Copy of the old view rectangle, so that the repaint region covers both where the frame
        // was and where it ends up.
        Rect invalRect = new Rect(displayRect);
        cropRect.offset(dx, dy);

        // Put the cropping rectangle inside image rectangle.
        cropRect.offset(Math.max(0, imageBounds.left - cropRect.left), Math.max(0,
                imageBounds.top - cropRect.top));
        // The previous offset pushes the frame right or down if it crossed the image's left or top
        // edge; this one pulls it back if it crossed the right or bottom. With image bounds 0..100
        // and a 40-wide frame moved to 80..120, this step shifts it by -20 to 60..100. For a frame
        // wider than the image this second step wins, so its left edge can end up outside.
        cropRect.offset(Math.min(0, imageBounds.right - cropRect.right), Math.min(0,
                imageBounds.bottom - cropRect.bottom));

        displayRect = computeDisplayRect();
        invalRect.union(displayRect);
        // Grows the repaint region by 10 px on each side, so pixels drawn just outside the frame,
        // such as the 3 px border, are refreshed as well.
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Recomputes the cached view rectangle; it is needed after the transform or cropRect changes
     * other than through moveCropRect.
     */
    public void updateDisplayRect() {
        displayRect = computeDisplayRect();
    }
}
