/*
 * Decodes images from a file or stream, downsamples them with BitmapFactory's inSampleSize, and
 * writes them as JPEG at quality 100. It also reads EXIF attributes into ExifData and maps an
 * exposure-time string to a shutter label. Each scaling method first decodes bounds only
 * (inJustDecodeBounds true) to read outWidth and outHeight. It then computes a sample factor and
 * decodes again from a new FileInputStream, or from the same stream after reset, before
 * compressing to the output path. downScaleImageAsync runs the path-based downScaleImage on a new
 * thread and then calls the callback on that same thread.
 */
package com.cysanix.pai.saitu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.data.ExifData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放工具类
 */
public class ImageScaleUtil {
    /**
     * 缩放的回调函数
     */
    public interface ImageScaleCallback {
        /**
         * Called on the worker thread after the scale attempt, whether or not an output was
         * written.
         */
        void onScaleComplete();
    }

    /**
     * 宽度超过此值时才缩放
     */
    private static final int MAX_WIDTH = 500;

    /**
     * 高度超过此值时才缩放
     */
    private static final int MAX_HEIGHT = 500;

    /**
     * IMAGE_W_800 and IMAGE_H_800 are the divisors for the sample factor once MAX_WIDTH or
     * MAX_HEIGHT is exceeded.
     */
    private static final int IMAGE_W_800 = 460;

    private static final int IMAGE_H_800 = 460;

    /**
     * 异步，缩放并保存一张图片
     * @param inPath 　
     * @param callback 　
     */
    public static void downScaleImageAsync(final String inPath, final String outPath, final ImageScaleCallback callback) {
        // A plain new Thread per call; failures inside downScaleImage are only printed, never
        // reported to the callback.
        new Thread(new Runnable() {

            @Override
            public void run() {
                downScaleImage(inPath, outPath);
                if (callback != null) {
                    callback.onScaleComplete();
                }
            }
        }).start();

    }
    
    /**
     * Requires a '/' and a '.' after the last '/'; for example "/a/b/pic.jpg" becomes
     * "/sdcard/pic_scaledtemp.jpg".
     */
    public static String addScaleSuffix(String filePath) {
        if(filePath.contains("_croped")){
            filePath.replace("_croped", "_scaledtemp");
        }
        return "/sdcard" + filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf(".")) + "_scaledtemp" + filePath.substring(filePath.lastIndexOf("."));
    }
    
    public static String getCropedFilePath(String scaledFilePath) {
        // Maps a scaled name back to its cropped name, for example "/sdcard/pic_scaledtemp.jpg" to
        // "/sdcard/pic_croped.jpg".
        return scaledFilePath.replace("_scaledtemp", "_croped");
    }
    
    /**
     * On IOException the freshly constructed ExifData is returned with whatever defaults it has;
     * mRotate holds the raw orientation tag, defaulting to ORIENTATION_NORMAL.
     */
    public static ExifData getExifData(String filePath) {
        ExifInterface exif;
        ExifData exifData_ = new ExifData();
        try {
            exif = new ExifInterface(filePath);
            
            exifData_.mRotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            
            exifData_.mMaker = exif.getAttribute(ExifInterface.TAG_MAKE);
             
            exifData_.mAperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            exifData_.mFocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            exifData_.mISO = exif.getAttribute(ExifInterface.TAG_ISO);
            exifData_.mModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            exifData_.mExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);

            Log.e("ImageScaleUtils", "maker:" + exifData_.mMaker  + " aperture:" + 
                exifData_.mAperture + " ISO:" + exifData_.mISO +
                " model:" + exifData_.mModel + " mExposureTime:" + exifData_.mExposureTime +" focallength:"+exifData_.mFocalLength);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        return exifData_;
    }

    /**
     * 缩放并保存一张图片
     * @param inPath 　
     * @param outPath 　
     */
    public static void downScaleImage(String inPath, String outPath) {
        try {
            new ExifInterface(inPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 获取图片原始尺寸
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 设置option.inJustDecodeBounds, 第一次不加载图片,以获取图片原始尺寸
        option.inJustDecodeBounds = true;
        try {
            // This decode returns no bitmap; it only fills outWidth and outHeight in option.
            BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        int w = option.outWidth;
        int h = option.outHeight;

        int scale = 1;
        // For example, a 1000x800 image exceeds the limit, ceil(1000/460)=3 and ceil(800/460)=2,
        // so the scale is 3; a 500x500 image stays at 1. The decoder may round inSampleSize to a
        // power of two.
        if (w > MAX_WIDTH || h > MAX_HEIGHT) {
            scale = Math.max((int) Math.ceil(w / (float) IMAGE_W_800), (int) Math.ceil(h / (float) IMAGE_H_800));
        }
        // Keeps the factor at least 1 when the bounds decode produced zero or negative sizes.
        if (scale < 1) {
            scale = 1;
        }
        option.inJustDecodeBounds = false;

        option.inSampleSize = scale;
        
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        FileOutputStream fos = null;

        File file = new File(outPath);
        // Pre-creates the output file; the FileOutputStream below truncates it in any case.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(file);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If decoding or opening failed, no JPEG is written, but the created output file remains.
        if (resizedBitmap != null && fos != null) {
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 缩放并保存一张大图片
     * @param inPath 　
     * @param outPath 　
     */
    public static void downScaleToLargeImage(String inPath, String outPath) {
        // The EXIF values read here are only logged; the output JPEG does not receive them.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(inPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        ExifData exifData = new ExifData();
        if (exif != null) {
        exifData.mRotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        
        exifData.mMaker = exif.getAttribute(ExifInterface.TAG_MAKE);
        exifData.mAperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
        exifData.mFocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        exifData.mISO = exif.getAttribute(ExifInterface.TAG_ISO);
        exifData.mModel = exif.getAttribute(ExifInterface.TAG_MODEL);
        exifData.mExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);

        Log.e("ImageScaleUtils", "maker:" + exifData.mMaker  + " aperture:" + 
            exifData.mAperture + " ISO:" + exifData.mISO + " model:" + exifData.mModel + " sutterSpeed:" + exifData.mExposureTime);
        }

        // 获取图片原始尺寸
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 设置option.inJustDecodeBounds, 第一次不加载图片,以获取图片原始尺寸
        option.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        int w = option.outWidth;
        int h = option.outHeight;
        int scale = 1;
        
        // Targets roughly 1280x720 in either orientation. For example, 4000x2000 has ratio 2 >
        // 16/9, so the scale is ceil(2000/720)=3; 3000x2000 has ratio 1.5, so it is
        // ceil(3000/1280)=3. In portrait, 1000x3000 has ratio 0.33 < 9/16, so it is
        // ceil(1000/720)=2.
        if(w >= h) {
            if((w * 1.0 / h) > (16.0 / 9)) {
                //按高度计算参数
                scale = (int) Math.ceil(h / 720.0f);
            } else {
                //按宽度计算参数
                scale = (int) Math.ceil(w / 1280.0f);
            }
        } else {
            if((w * 1.0 / h) > (9.0 / 16)) {
                //按高度计算参数
                scale = (int) Math.ceil(h / 1280.0f);
            } else {
                //按宽度计算参数
                scale = (int) Math.ceil(w / 720.0f);
            }
        }

        if (scale < 1) {
            scale = 1;
        }
        option.inJustDecodeBounds = false;

        option.inSampleSize = scale;
        
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        FileOutputStream fos = null;

        File file = new File(outPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(file);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (resizedBitmap != null && fos != null) {
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩放预览上传文件
     */
    public static void downScaleImage(InputStream inputStream, String filePath) {

        // 获取图片原始尺寸
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 设置option.inJustDecodeBounds, 第一次不加载图片,以获取图片原始尺寸
        option.inJustDecodeBounds = true;
        // The stream must support reset back to its start, because the second decode reads it
        // again after the reset below.
        BitmapFactory.decodeStream(inputStream, null, option);
        int w = option.outWidth;
        int h = option.outHeight;

        int scale = 1;
        if (w > MAX_WIDTH || h > MAX_HEIGHT) {
            scale = Math.max((int) Math.ceil(w / (float) IMAGE_W_800), (int) Math.ceil(h / (float) IMAGE_H_800));
        }
        if (scale < 1) {
            scale = 1;
        }
        option.inJustDecodeBounds = false;
        option.inSampleSize = scale;

        try {
            inputStream.reset();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        Bitmap resizedBitmap = BitmapFactory.decodeStream(inputStream, null, option);
 
        try {
            // Closes the caller's stream, so it cannot be reused after this method.
            inputStream.close();
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies no sample factor, so the image is decoded at full resolution and re-encoded as JPEG
     * quality 100.
     */
    public static void downOriginalImage(String inPath, String outPath) {

        // 获取图片原始尺寸
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 设置option.inJustDecodeBounds, 第一次不加载图片,以获取图片原始尺寸
        option.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        option.inJustDecodeBounds = false;
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
 
        FileOutputStream fos = null;
        File file = new File(outPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(file);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片尺寸
     */
    public static Rect getImageRect(String inPath) {
        // 获取图片原始尺寸
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 设置option.inJustDecodeBounds, 第一次不加载图片,以获取图片原始尺寸
        option.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(inPath), null, option);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A rectangle anchored at the origin whose right and bottom edges are the decoded width
        // and height.
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = option.outWidth;
        rect.bottom = option.outHeight;
        return rect;
    }
    
    /**
     * Turns a decimal exposure string into a shutter label. For example, "0.008" has numLength 3,
     * so l1=1000 and l2=8, and 1000/8=125 gives "1/125". "0.5" gives 10/5=2, so "1/2". Empty input
     * keeps d1=1 and gives "1".
     */
    public static String parserImageShutter(String sutterSpeed) {
        double d1 = 1;
        int numLength = 0;
        if(!TextUtils.isEmpty(sutterSpeed)){
            // Counts the characters after a leading "0.", which is the digit count used to turn
            // the fraction into an integer.
            numLength = sutterSpeed.length() - 2;
    
            if (numLength <= 0) {
                numLength = 0;
            }
            try {
                d1 = Double.parseDouble(sutterSpeed);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        long l1 = (long) Math.pow(10, numLength);
        long l2 = (long) (l1 * d1);

        String shutter = "";
        // Integer division truncates the quotient; each band rounds it up to the listed stop, and
        // quotients above 2000 are printed as they are.
        if(l1 / l2 == 1) {
            shutter = String.valueOf(1);
        } else if (l1 / l2 > 1 && l1 / l2 <= 2) {
            shutter = "1/" + String.valueOf(2);
        } else if (l1 / l2 > 2 && l1 / l2 <= 4) {
            shutter = "1/" + String.valueOf(4);
        } else if (l1 / l2 > 4 && l1 / l2 <= 8) {
            shutter = "1/" + String.valueOf(8);
        } else if (l1 / l2 > 8 && l1 / l2 <= 15) {
            shutter = "1/" + String.valueOf(15);
        } else if (l1 / l2 > 15 && l1 / l2 <= 30) {
            shutter = "1/" + String.valueOf(30);
        } else if (l1 / l2 > 30 && l1 / l2 <= 60) {
            shutter = "1/" + String.valueOf(60);
        } else if (l1 / l2 > 60 && l1 / l2 <= 125) {
            shutter = "1/" + String.valueOf(125);
        } else if (l1 / l2 > 125 && l1 / l2 <= 250) {
            shutter = "1/" + String.valueOf(250);
        } else if (l1 / l2 > 250 && l1 / l2 <= 500) {
            shutter = "1/" + String.valueOf(500);
        } else if (l1 / l2 > 500 && l1 / l2 <= 1000) {
            shutter = "1/" + String.valueOf(1000);
        } else if (l1 / l2 > 1000 && l1 / l2 <= 2000) {
            shutter = "1/" + String.valueOf(2000);
        } else {
            shutter = "1/" + String.valueOf(l1 / l2);
        }
        return shutter;
    }
}
