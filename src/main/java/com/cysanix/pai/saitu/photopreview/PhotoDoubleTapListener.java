/*
 * Turns gestures on a photo into zoom changes and tap callbacks on a PhotoAttacher. A double tap
 * steps the scale from minimum to medium to maximum and back to minimum, anchored at the tap
 * point. A single tap inside the displayed image reports the tap as a fraction of the image;
 * otherwise the view-tap listener gets the raw coordinates. setAttacher can swap the attacher, and
 * with a null attacher both handlers return false.
 */
package com.cysanix.pai.saitu.photopreview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoAttacher attacher;

    /**
     * Default constructor
     */
    public PhotoDoubleTapListener(PhotoAttacher attacher) {
        setAttacher(attacher);
    }

    /**
     * Allows to set the attacher
     */
    public void setAttacher(PhotoAttacher newAttacher) {
        attacher = newAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example with minimum 1, medium 2 and maximum 3: a scale of 1.5 goes to 2, 2.5 goes
            // to 3, and 3 goes back to 1.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // The double tap counts as handled even when the exception was caught.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        ImageView photoImageView = attacher.getImageView();
        if (null != attacher.getOnPhotoTapListener()) {
            RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {

                float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Example: with left 100 and width 200, a tap at x 150 gives 0.25.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(photoImageView, xResult, yResult);
                    // Only a tap inside the image is consumed; taps outside it fall through to the
                    // view-tap listener.
                    return true;
                }
            }
        }
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(photoImageView, e.getX(), e.getY());
        }
        // False is returned even after the view-tap listener has run.
        return false;
    }
}
