/*
 * Loads, scales and caches images, and parses image and video URLs. Raw resources are decoded
 * either with a fixed pixel format or with a subsampling factor worked out from a bounds-only
 * pass, and getBitmap shrinks or enlarges a bitmap to fit a target box while keeping its aspect
 * ratio. GetBitmap reads network images from an on-disk cache under DIR, looked up by URL-encoded
 * name through Exist; on a miss it downloads the image and passes it to saveBmpToSd. saveBmpToSd
 * writes only when freeSpaceOnSd reports at least FREE_SD_SPACE_NEEDED_TO_CACHE megabytes and
 * external storage is mounted. The remaining helpers read sizes from the last URL segment, or
 * split a "#"-joined string into a video part and a thumbnail part.
 */
package com.cysanix.pai.saitu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

public class BitmapUtil {
	/**
	 * Cache directory. Exist, GetBitmap and saveBmpToSd all build paths by appending to it, so
	 * names passed to Exist must start with "/".
	 */
	public static final String DIR="/sdcard/hypers";
	/**
	 * Minimum free space in whole megabytes. freeSpaceOnSd truncates, so with 0.9 MB free it
	 * reports 0 and saving is skipped.
	 */
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;	
	/**
	 * Bytes per megabyte (1024 × 1024), used to turn free bytes into MB.
	 */
	private static  int MB =  1048576; 

	
	public static Bitmap ReadBitmapById(Context context, int resId) {    
	        BitmapFactory.Options opt = new BitmapFactory.Options();    
	        // RGB_565 stores 2 bytes per pixel and has no alpha, so it needs half the memory of
	        // ARGB_8888.
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;     //RGB_565
	        // These flags only hint that pixel memory may be purged and re-decoded from the input;
	        // later Android releases ignore them.
	        opt.inPurgeable = true;   
	        opt.inInputShareable = true;        
	       
	        InputStream is = context.getResources().openRawResource(resId);    
	        return BitmapFactory.decodeStream(is, null, opt);  
	       
	} 
	
	/**
	 * 通过资源Id把图片资源缩放到正确的大小
	 * @param context 上下文Context，绘制图片必须的对象
	 * @param resId 资源ID
	 * @param screenWidth
	 * @param screenHight
	 * @return
	 */
	 public static Bitmap ReadBitmapById(Context context, int resId, int screenWidth, int screenHight) {
		 BitmapFactory.Options opt = new BitmapFactory.Options();   
         // ARGB_8888 keeps alpha at 4 bytes per pixel, and the result is then resampled by
         // getBitmap.
         opt.inPreferredConfig = Bitmap.Config.ARGB_8888;//ARGB_8888  
         opt.inInputShareable = true;        
         opt.inPurgeable = true;   
         InputStream is = context.getResources().openRawResource(resId);    
         Bitmap bitmap =  BitmapFactory.decodeStream(is, null, opt);
	     // The full-size bitmap is decoded first and then scaled, so both exist in memory at the
	     // peak.
	     return  getBitmap(bitmap, screenWidth, screenHight);
	  }  
	 
	 
	/**
	 * 将图片按比重缩小
	 * @param mContext
	 * @param resId
	 * @param viewWidth
	 * @param viewHight
	 * @return
	 */
	public static Bitmap getBitmapByRes(Context mContext, int resId, int viewWidth, int viewHight) {
	    // Stays 1, meaning full resolution, when the image already fits the view in both
	    // dimensions.
	    int inSampleSize = 1;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
	    options.inJustDecodeBounds = true;
        InputStream is = mContext.getResources().openRawResource(resId); 
        BitmapFactory.decodeStream(is, null, options);

	    int bitmapWidth = options.outWidth;
	    int bitmapHeight = options.outHeight;
	 
	    if (bitmapWidth > viewWidth)
	    {
	        // Example: a 1000-pixel-wide image in a 300-pixel view gives round(3.33) = 3.
	        inSampleSize = Math.round((float)bitmapWidth / (float)viewWidth);
	    }
	 
	    if (bitmapHeight > viewHight)
	    {
		    int ratio = Math.round((float)bitmapHeight / (float)viewHight);
		    // The larger ratio wins so that both sides fit. For 1000×2000 into 300×300, the ratios
		    // are 3 and 7, so 7 is used; the decoder rounds that down to the power of two 4.
		    if(inSampleSize < ratio)
		    {
	            inSampleSize = ratio;
		    }
	    }
	 
	    // Must be cleared, or the second decode would again return only bounds and no pixels.
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = inSampleSize;
	    // the bounds pass consumed the stream, so open it again
	    is = mContext.getResources().openRawResource(resId);
	    return BitmapFactory.decodeStream(is, null, options);
	}
	
	/**
	 * 根据屏幕设置图片大小
	 * @param bitmap
	 * @param screenWidth
	 * @param screenHight
	 * @return
	 */
	public  static Bitmap getBitmap(Bitmap bitmap, int screenWidth, int screenHight) {
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
        Log.e("jj", "图片宽度"+w+",screenWidth="+screenWidth);
        Matrix matrix = new Matrix();   
        
        // Both axes get the smaller factor, so the image fits inside the box without distortion.
        // Example: 800×600 into 400×400 gives 0.5 and 0.667, both become 0.5, and the result is
        // 400×300.
        float scaleX = ((float) screenWidth / w);  
        float scaleY = ((float)screenHight / h);  
        
        //取最小的缩放比例
        if(scaleX < scaleY)
        {
        	scaleY = scaleX;
        }
        else
        {
        	scaleX = scaleY;
        }
        matrix.postScale(scaleX, scaleY);  //长和宽放大缩小的比例  
        // The true argument turns on bilinear filtering while resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
	}
	

	/** 
	 * 保存图片 
	 * @param bm 
	 * @param url 
	 * @param quantity 图片保存的质量 
	 */  
	public static void saveBmpToSd(Bitmap bm, String url, int quantity) {  
		// The free-space check runs before the mount check, and StatFs reads the external storage
		// path either way.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {  
        	return;  
        }  
	  
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  
	    {  
		    // The argument is used as a file name, not a URL; GetBitmap passes the URL-encoded
		    // form so that slashes become part of one name.
		    String filename = url;  
				    File dirPath = new File(DIR);     
		    if (!dirPath.exists()) {  
			    dirPath.mkdirs();  
		    }  
		    File file = new File(DIR + "/" + filename);  
		    try {  
			    file.createNewFile();  
			    OutputStream outStream = new FileOutputStream(file);  
			    // PNG is lossless, so the compressor ignores the quality value here.
			    bm.compress(Bitmap.CompressFormat.PNG, quantity, outStream);  
			    outStream.flush();  
			    outStream.close();  
		    }  
		    catch (FileNotFoundException e)   
		    {  
		    }  
		    catch (IOException e)   
		    {  
		    	e.printStackTrace();  
		    }  
	    }  
	}  
	  
	/** 
	 * 获取图片 
	 * @param url 
	 * @param quantity 图片保存的质量 
	 * @return 
	 */  
	public static Bitmap GetBitmap(String url, int quantity)  
	{  
		Bitmap bitmap = null;  
		if (url != null)  
		{  
			String filename = url;  
			// Encoding turns characters such as "/" and ":" into %-escapes, so the whole URL maps
			// to one flat file name in DIR.
			String LOCALURL = URLEncoder.encode(filename);  
			// Exist prepends DIR, so this checks the same path that decodeFile reads below and
			// that saveBmpToSd writes.
			if(Exist("/"+LOCALURL)){  
				bitmap = BitmapFactory.decodeFile(DIR+"/"+LOCALURL);  
			}  
			else{  
				try{  
					URL url_Image = new URL(url);  
					InputStream inputStream = url_Image.openStream();  
					bitmap = BitmapFactory.decodeStream(inputStream);  
					// decodeStream returns null for data it cannot decode; only a real bitmap is
					// cached.
					if (bitmap != null) {  
						saveBmpToSd(bitmap, LOCALURL, quantity);  
					}  
					inputStream.close();  
				}  
				catch(Exception e){  
					e.printStackTrace();  
					// Any failure, including a malformed URL or a network error, yields null.
					return null;  
				}  
			}  
		}  
		// Null when url is null or when the cached file cannot be decoded.
		return bitmap;  
	}  
	
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPurgeable = true;
		// A sample size of 1 decodes at full resolution.
		options.inSampleSize = 1;
        return BitmapFactory.decodeFile(path, options);  
	}
	
	
	public  static boolean Exist(String url){  
		File file = new File(DIR+url);   
		return file.exists();  
	} 
	
	 
	private static int freeSpaceOnSd() {  
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath() );  
		// Available bytes are blocks × block size. Example: 2000 blocks × 4096 bytes = 8,192,000
		// bytes ≈ 7.8 MB, returned as 7.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;  
		return (int) sdFreeMB;  
	}  
	
	
    /**
     * 通过URl获取图片宽
     * [原链接地址] + ‘/’ + 缩略图宽度 + ‘_’ + 缩略图高度 + ‘_’+ 缩略图质量 + ‘_’+ [原文件名]
     * @param Url 
     * @return
     */
    public static int getImageWidthFromUrl(String Url) {
        int ImageWidth = 0;
        try {
            // Example: ".../200_150_80_a.jpg" gives the last segment "200_150_80_a.jpg", which
            // splits into ["200","150","80","a.jpg"], so the width is 200. Fewer than four parts,
            // a non-numeric field or a null Url all return 0.
            String[] strUrl = Url.split("/");
            String strTemp = "";
            if (strUrl.length >= 1) {
                strTemp = strUrl[strUrl.length - 1];
            }
            if (!TextUtils.isEmpty(strTemp)) {
                strUrl = strTemp.split("_");
                if (strUrl.length >= 4) {
                    ImageWidth = Integer.valueOf(strUrl[0]);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            ImageWidth = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            ImageWidth = 0;
        }
        return ImageWidth;
    }

    /**
     * 通过URl获取图片高
     * [原链接地址] + ‘/’ + 缩略图宽度 + ‘_’ + 缩略图高度 + ‘_’+ 缩略图质量 + ‘_’+ [原文件名]
     * @param Url
     * @return
     */
    public static int getImageHeightFromUrl(String Url) {
        int ImageHeight = 0;

        try {
            String[] strUrl = Url.split("/");
            String strTemp = "";
            if (strUrl.length >= 1) {
                strTemp = strUrl[strUrl.length - 1];
            }
            if (!TextUtils.isEmpty(strTemp)) {
                strUrl = strTemp.split("_");
                if (strUrl.length >= 4) {
                    // The same layout as for the width, reading index 1; in the example above this
                    // gives 150.
                    ImageHeight = Integer.valueOf(strUrl[1]);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            ImageHeight = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            ImageHeight = 0;
        }

        return ImageHeight;
    }
    
    /**
     * 通过传递的参数获取视频url
     * @param urlStr
     * @return
     */
    public static String getVideoPathFromUrl(String urlStr) {
    	String videoPath = null;

        try {
            // Example: "v.mp4#t.jpg" gives "v.mp4". A string without "#" returns itself, and null
            // input is caught and returns null.
            String[] strUrl = urlStr.split("#");
            if (strUrl.length >= 1) {
            	videoPath = strUrl[0];
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return videoPath;
    }
    
    public static String getThumbPathFromUrl(String urlStr) {
    	String thumbPath = null;

        try {
            String[] strUrl = urlStr.split("#");
            // Example: "v.mp4#t.jpg" gives "t.jpg". "v.mp4" or "v.mp4#" yields null, because split
            // drops trailing empty strings.
            if (strUrl.length >= 2) {
            	thumbPath = strUrl[1];
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return thumbPath;
    }
}
