/*
 * Pairs a bitmap with a rotation in degrees and derives from them the matrix and on-screen size
 * for showing it rotated.
 */
package com.cysanix.pai.saitu.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degree) {
        rotation = degree;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Moves the bitmap centre to the origin, rotates, then moves it to the centre of the rotated
     * size. For a 400x300 bitmap at 90 degrees the display size is 300x400, so the centre lands at
     * (150, 200). A rotation of zero returns the identity matrix.
     */
    public Matrix getRotationMatrix() {
        Matrix m = new Matrix();

        // The image might be rotated, so rotate it around its center
        // to display it properly.
        if (rotation != 0) {
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            m.postRotate(rotation);

            m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }

        return m;

    }

    public boolean isSideways() {
        // True when the number of whole quarter turns is odd: 90 and 270 are sideways and 180 is
        // not, while 45 counts as zero quarter turns.
        return ((rotation / 90) % 2) != 0;
    }

    public int getDisplayHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
