/*
 * Static helpers shared across the app, with no instance state apart from a process-wide ID
 * counter. They cover time and ID sources, byte-order conversions between IPv4 addresses and ints,
 * and scoring formulas. The scores are a voice-quality MOS built from loss, delay and jitter, and
 * a 0–100 web-experience mean built from four piecewise-linear sub-scores. Also here are date,
 * size, URL, path and elapsed-time formatting, plus Android resource and animation helpers that
 * need a caller-supplied Context. The two int forms of an address differ: getIntAddress and
 * convertInt2Bytes put the first address byte in the low bits, while convertBytes2Int puts it in
 * the high bits.
 */
package com.cysanix.pai.saitu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.SaituApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Utils {

    public static final String TAG = "MobileIQ:Utils";

    public static final long  MILLI_UNITS_PER_SEC   = 1000;

    public static final long  MICRO_UNITS_PER_MILLI = 1000;

    public static final long  MICRO_UNITS_PER_SEC   = 1000 * 1000;

    public static final long  NANO_UNITS_PER_MICRO  = 1000;

    public static final long  NANO_UNITS_PER_SEC    = 1000 * 1000 * 1000;

    public static final long  SECOND_UNITS_PER_DAY  = 86400;

    public static final long  SECOND_UNITS_PER_HOUR = 3600;

    public static final long  SECOND_UNITS_PER_MINUTE = 60;
    
    public static final long  HOUR_UNITS_PER_DAY    = 24;

    public static final long  MINUTE_UNITS_PER_HOUR = 60;

    public static final long  BYTE_UINTS_PER_KILO   = 1024;

    public static final long  KILO_UINTS_PER_MEGA   = 1024;

    public static final long  MEGA_UINTS_PER_GIGA   = 1024;

    public static final long  BYTE_UINTS_PER_MEGA   = 1024L * 1024;

    public static final long  BYTE_UINTS_PER_GIGA   = 1024L * 1024 * 1024;

    public static final long  BYTE_UINTS_PER_TERA   = 1024L * 1024 * 1024 * 1024 * 1024;

    public static final int CONNECTION_TIME  = 60000;

    /**
     * Backs getNextId; starts at 1 and is pre-incremented, so the first ID handed out is 2.
     */
    private static AtomicLong id = new AtomicLong(1);
   
    public static final long SCHEDULE_TIME  = 10;              //调度耗时

    /**
     * SharedPreferences的名称。
     */
    public static final String SHARE_PREFERENCE = "share_preference";

    public static long getMilliTime() {
        return System.currentTimeMillis();
    }

    public static long getNanoTime() {
        return System.nanoTime();
    }

    /**
     * Microseconds from the monotonic nanoTime clock; its origin is arbitrary, so only differences
     * between two readings mean anything.
     */
    public static long getTimeTicks() {
        return System.nanoTime() / NANO_UNITS_PER_MICRO;
    }

    public static long getNextId() {
        // incrementAndGet is atomic, so concurrent callers each get a distinct value.
        return id.incrementAndGet();
    }

    /**
     * Reads byte by byte until end of stream and decodes the whole buffer with the platform
     * default charset.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }

        return baos.toString();
    }

    private static void invokeMethod(Object obj, String managerName, String methodName) {
        try {
            Class<?>[] types = new Class<?>[] {obj.getClass()};
            Class<?> clazz = Class.forName(managerName);
            Method methodInstance = clazz.getMethod(methodName, types);
            methodInstance.invoke(clazz.newInstance(), obj);
        } catch (Exception e) {
            Log.e(TAG, "init " + managerName + " failed, exception : " + e.getMessage());
        }
    }

    public static int getIntAddress(byte[] address) {
        int come = 0;
        for (int i = 0; i < 4; i++) {
            byte loop = address[i];
            // The 0xff mask stops a negative byte such as (byte)192 from sign-extending into the
            // upper bits.
            come += (loop & 0xff) << (8 * i);
        }

        return come;
    }

    // msb -> lsb
    public static int convertBytes2Int(byte[] addr) {
        // Unlike getIntAddress, addr[0] becomes the top byte; any array that is not exactly four
        // bytes yields 0.
        int address = 0;
        if (addr != null && 4 == addr.length) {
            address = addr[3] & 0xff;
            address |= ((addr[2] << 8) & 0xff00);
            address |= ((addr[1] << 16) & 0xff0000);
            address |= ((addr[0] << 24) & 0xff000000);
        }
        return address;
    }

    /**
     * Inverse of getIntAddress: the lowest byte goes to index 0, so feeding its result back
     * through getIntAddress returns the same int.
     */
    public static byte[] convertInt2Bytes(int value) {
        byte[] addr = new byte[4];

        addr[3] = (byte) ((value >>> 24) & 0xFF);
        addr[2] = (byte) ((value >>> 16) & 0xFF);
        addr[1] = (byte) ((value >>> 8) & 0xFF);
        addr[0] = (byte) ((value >>> 0) & 0xFF);
        return addr;
    }

    // 将int型的ip地址转换成ip字符串
    public static String convertIpaddr2String(int ipaddr) {
        byte[] bytes = convertInt2Bytes(ipaddr);
        InetAddress byAddress;
        try {
            byAddress = InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        return byAddress.getHostAddress();
    }

    public static long getUnsignedIntAddress(byte[] address) {
        // Widening then masking maps negative ints, such as any address whose last byte is 128 or
        // more, onto 0 through 2^32-1.
        return (long) getIntAddress(address) & 0xffffffffL;
    }

    public static int getIntAddress(String ip) {
        int i = 0;

        try {
            // getByName accepts a literal or a hostname, so a name may trigger a DNS lookup; an
            // unresolvable name leaves the result at 0.
            InetAddress address = InetAddress.getByName(ip);
            i = getIntAddress(address.getAddress());
        } catch (UnknownHostException e) {
        }

        return i;
    }

    public static String checkFixUrl(String url, String prefix) {
        String temp = url;
        if (!url.startsWith(prefix)) {
            temp = prefix + url;
        }

        return temp;
    }

    /**
     * Piecewise-linear delay impairment: 0 at 0, 5 at 175, 27 at 350, then 11 more per extra 150.
     * Negative input stays 0. For example, 262.5 gives 5 + 22*87.5/175 = 16.
     */
    public static double calcDelayEffect(double avgDelay) {
        double delayEffect = 0;

        if (0 <= avgDelay && avgDelay < 175) {
            delayEffect = 5 * avgDelay / 175;
        } else if (175 <= avgDelay && avgDelay < 350) {
            delayEffect = 5 + 22 * (avgDelay - 175) / 175;
        } else if (avgDelay >= 350) {
            delayEffect = 27 + 11 * (avgDelay - 350) / 150;
        }

        delayEffect = Math.min(94, delayEffect);

        return delayEffect;
    }

    /**
     * E-model style estimate: the loss impairment Ie and delay impairments are subtracted from 94
     * to give R, then R is mapped to a MOS between 1 and 4.5.
     */
    public static double calcEModelMos(double codecEffect, double lossPercent, double avgDelay, double avgJitter, double stdJitter) {
        double Ie = 0.0;

        // Loss impairment rises in bands, for example lossPercent 2 falls in the 1.0–3.0 band and
        // gives 10*2 + 15 = 35.
        if (0 <= lossPercent && lossPercent < 0.3) {
            Ie = 20 * lossPercent;
        } else if (0.3 <= lossPercent && lossPercent < 0.5) {
            Ie = 30 * lossPercent - 3;
        } else if (0.5 <= lossPercent && lossPercent < 0.8) {
            Ie = 20 * lossPercent + 2;
        } else if (0.8 <= lossPercent && lossPercent < 0.9) {
            Ie = 40 * lossPercent - 14;
        } else if (0.9 <= lossPercent && lossPercent < 1.0) {
            Ie = 30 * lossPercent - 5;
        } else if (1.0 <= lossPercent && lossPercent < 3.0) {
            Ie = 10 * lossPercent + 15;
        } else {
            Ie = 5 * lossPercent + 30;
        }

        Ie = Math.min(94, Ie);

        // Id0 scores the plain average delay; Id1 scores a pessimistic delay padded by mean jitter
        // plus three standard deviations.
        double Id0 = calcDelayEffect(avgDelay);
        double Id1 = calcDelayEffect(avgDelay + avgJitter + 3 * stdJitter);

        double Id = Id0;
        if (Id1 >= 94 && Id0 >= 94) {
            Id = 94;
        } else {
            // The jitter part is the extra impairment the padded delay adds on top of Id0, capped
            // at 94.
            Id = Id1 - Id0;
            Id = Math.min(94, Id);
        }
        // Id0 enters R on its own and again through Id. R is floored at 0, and since 94 is the
        // largest start value R never reaches 100.
        double R = Math.max(0, 94 - (codecEffect + Id0 + Ie + Id));

        double mos = 1;
        if (R <= 0) {
            mos = 1;
        } else if (R < 100) {
            // With no impairment at all, R = 94 gives 1 + 3.39998 + 34*94*6*7e-6 ≈ 4.534, which
            // the cap below cuts to 4.5.
            mos = 1 + 0.03617 * R + (R - 60) * R * (100 - R) * 7 * 0.000001;
        }
        mos = Math.min(mos, 4.5);
        return mos;
    }

    /**
     * Clamps n into [low, high]; n equal to a bound is returned unchanged.
     */
    public static double LimitRange(double n, double low, double high) {
        double result = n;
        if (n < low) {
            result = low;
        } else if (n > high) {
            result = high;
        }
        return result;
    }

    public static double calcMeanUserQuality (double nDnsPercent, long nResolveTime, long nConnectTime, long nFirstByteTime,
    		long nDownloadTime, long nThroughput) {
        double nMeanQuality = -1.0;
        // Any negative input skips scoring and returns -1, so callers can tell a missing
        // measurement from a low score.
        if (!(nDnsPercent < 0) &&
            nResolveTime >= 0 &&
            nConnectTime >= 0 &&
            nFirstByteTime >= 0 &&
            nDownloadTime >= 0 &&
            nThroughput >= 0) {
        	//用户响应延迟 单位ms
            long nResponseDelay = (nConnectTime + nFirstByteTime) / 1000;
            //用户等待时长 单位ms
            long nPageDelay = (nResolveTime + nConnectTime + nDownloadTime) / 1000;
            //页面下载传输速度
            long nDownloadThroughput = nThroughput / 1024;
            // Response-delay bands meet at 100, 80, 60, 40, 20 and 0. For example, 167 gives 60 +
            // 20*28/55 ≈ 70.2, and 60000 or more leaves the score at 0.
            double nP1 = 0.0;
            //响应延迟质量
            if (nResponseDelay < 0) nP1 = 0;
            else if (nResponseDelay < 140) nP1 = 80 + 20 * (140 - nResponseDelay) / 140.0;
            else if (nResponseDelay < 195) nP1 = 60 + 20 * (195 - nResponseDelay) / 55.0;
            else if (nResponseDelay < 270) nP1 = 40 + 20 * (270 - nResponseDelay) / 75.0;
            else if (nResponseDelay < 500) nP1 = 20 + 20 * (500 - nResponseDelay) / 230.0;
            else if (nResponseDelay < 60000) nP1 = 0 + 20 * (60000 - nResponseDelay) / 60000.0;
            nP1 = LimitRange(nP1, 0.0, 100.0);
            //页面浏览质量
            double nP2 = 0.0;
            // Same band shape for whole-page delay, for example 4250 gives 60 + 20*2250/4500 = 70.
            if (nPageDelay < 0) nP2 = 0;
            else if (nPageDelay < 2000) nP2 = 80 + 20 * (2000 - nPageDelay) / 2000.0;
            else if (nPageDelay < 6500) nP2 = 60 + 20 * (6500 - nPageDelay) / 4500.0;
            else if (nPageDelay < 11500) nP2 = 40 + 20 * (11500 - nPageDelay) / 5000.0;
            else if (nPageDelay < 21000) nP2 = 20 + 20 * (21000 - nPageDelay) / 9500.0;
            else if (nPageDelay < 60000) nP2 = 0 + 20 * (60000 - nPageDelay) / 60000.0;
            nP2 = LimitRange(nP2, 0.0, 100.0);
            
            //业务感知 业务信息情况
            double  nP3 = 0.0;
            // Each band below 160 spans 20 points, so the scores join at the 40/80/120/160
            // boundaries. At 300 or more the score is fixed at 100.
            if (nDownloadThroughput < 0) nP3 = 0;
            else if (nDownloadThroughput < 40) nP3 = 0 + 20 * nDownloadThroughput / 40.0;
            else if (nDownloadThroughput < 80) nP3 = 20 + 20 * (nDownloadThroughput - 40) / 40.0;
            else if (nDownloadThroughput < 120) nP3 = 40 + 20 * (nDownloadThroughput - 80) / 40.0;
            else if (nDownloadThroughput < 160) nP3 = 60 + 20 * (nDownloadThroughput - 120) / 40.0;
            else if (nDownloadThroughput < 300) nP3 = 80 + 20 * (nDownloadThroughput - 160) / 140.0;
            else nP3 = 100;
            nP3 = LimitRange(nP3, 0.0, 100.0);
            
            //业务请求成功率质量
            double nP4 = 0.0;
            // The success-percent bands meet at 20, 40, 60 and 80. At 100 percent the last band
            // gives 100. Values above 100 rise past 100 and are then clamped.
            if (nDnsPercent < 97) nP4 = 20 * nDnsPercent / 97;
            else if (nDnsPercent < 98) nP4 = 20 + 20 * (nDnsPercent - 97);
            else if (nDnsPercent < 99) nP4 = 40 + 20 * (nDnsPercent - 98);
            else if (nDnsPercent < 99.9) nP4 = 60 + 20 * (nDnsPercent - 99) / 0.9;
            else nP4 = 80 + 20 * (nDnsPercent - 99.9) / 0.1;
            nP4 = LimitRange(nP4, 0.0, 100.0);

            // The weights add up to 1.0 and every sub-score is clamped to 0–100, so the mean also
            // stays within 0–100.
            nMeanQuality = 0.2*nP1 + 0.3*nP2 + 0.3*nP3 + 0.2*nP4;
        }
        return nMeanQuality;
    }

    /**
     * The input is divided by 1000 to reach milliseconds, so anything below 1000 returns "0" as
     * well as exactly 0.
     */
    public static String microSecondToDateString(long microsecond) {
        String date = "";
        if (microsecond == 0)
            return "0";

        long longTime = microsecond / MILLI_UNITS_PER_SEC;
        if (longTime == 0) {
            return "0";
        }
        // The kk pattern prints hours 1–24, so midnight shows as 24; the device time zone is used.
        date = DateFormat.format("yyyy-MM-dd kk:mm", longTime).toString();
        return date;
    }
    /**
     * 格式化日期, 返回xxxx-xx-xx:xx:xx格式的数据串
     * @param date 日期对象
     * @return 日期字符串
     */
    public static String dateToString(Date date) {
    	SimpleDateFormat simpleDateFormat = null;
    	// A new formatter per call keeps this usable from several threads, since SimpleDateFormat
    	// instances are not shared here.
    	simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return simpleDateFormat.format(date);
    }

    /**
     * 将字符串转换成Date
     * @param time String日期串,形式如2012-11-01 12:10:10
     * @param format 日期格式化形式, 默认情况下为yyyy-MM-dd HH:mm:ss
     * @return java.util.Date日期类型
     */
    public static Date transformTimeToDate(String time, String format) {
    	Date resDate = null;
    	// Null or empty time returns null without parsing; a string that does not match the format
    	// also returns null after logging.
    	if(time != null && time.length() > 0) {
    		if(format == null || format.length() <= 0) {
    			format = "yyyy-MM-dd HH:mm:ss";
    		}
            //注：SimpleDateFormat也是不是线程安全的
    		SimpleDateFormat simpleInner = new SimpleDateFormat(format); //格式化对象
    		try {
				resDate = simpleInner.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	return resDate;
    }

    /**
     * 格式化日期
     * @param dateStr 时间
     * @param format 格式化样式
     * @return 格式化之后的日期
     */
    public static String transformDate(String dateStr, String format) {
        String resDateStr = "";
        if(format == null || format.length() <= 0) {
            format = "yyyy年MM月dd日"; //默认为年月日的形式
        }
        SimpleDateFormat simpleInner = new SimpleDateFormat(format);     //实现格式
        // The input must be in yyyy-MM-dd HH:mm:ss form. If parsing fails, the empty string is
        // returned rather than today's date held in srcDate.
        SimpleDateFormat simpleSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date srcDate = new Date();
        try {
            srcDate = simpleSource.parse(dateStr);
            resDateStr = simpleInner.format(srcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resDateStr;
    }

    /**
     * 对图片进行灰度化处理
     * @param resourceID 需要灰度化处理的R.drawble.id
     * @return 灰度化之后的Drawble对象
     */
    public static Drawable setImageChangToGray(Context ctx, int resourceID) {
    	// The drawable is mutated so the gray filter does not reach other users of the same
    	// resource.
    	Drawable mDrawable = ctx.getResources().getDrawable(resourceID).mutate();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses every color to its gray level.
        cm.setSaturation(0);//设置饱和度
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        mDrawable.setColorFilter(cf);
        return mDrawable;
    }

    /**
     *
     * @param resID 字符串对应ID
     * @return 			相对应的字符串
     */
    public static String getStringResourcesVlaue(Context ctx, int resID) {
        return ctx.getResources().getString(resID);
    }

    /**
     * 同时添加需要显示的内容List、展示字符串对照资源，组合成为Map	<br><br>
     *
     * 	1)	把值放入以字符串为key的map当中<br>
     *   2)	注意：同时，要添加一个key值到key列表中
     *
     * @param lstArray			作为key的值
     * @param resIndex			展示字符串的资源ID
     * @param map				相对应的字符串Map
     * @param lstKey			key列表
     * @param dftMap			默认值Map
     * @param defValue			默认值字符串的资源ID
     */
    public static void getStringResultsMap(Context ctx, int lstArray, int resIndex, Map <String, String> map,
            List lstKey, Map <String, String> dftMap, int defValue) {
    	// The int key is stored as its decimal string. Calling twice with the same lstArray
    	// overwrites both map entries but appends the key to lstKey again.
    	map.put(String.valueOf(lstArray), ctx.getResources().getString(resIndex));
        lstKey.add(String.valueOf(lstArray));

    	dftMap.put(String.valueOf(lstArray), ctx.getResources().getString(defValue));
    }


    public static RotateAnimation getRotateAnimation(float toDegrees) {
        // Pivots at the view's center; the rotation always starts from 0 degrees, not from the
        // view's current angle.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        // Keeps the final rotation applied after the 500 ms run instead of snapping back.
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }
    
 	/**
     * 判断字符串是否是空字符串
     * @param value  字符串的值
     * @return  如果字符串是空字符串，或者字符串对象为空，则返回true
     */
    public static boolean isNull(String value) {
    	// Same result as TextUtils.isEmpty; a string of spaces counts as not null.
    	if (value == null || "".equals(value)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    
    /**
     * 将输入流生成为字符串。
     * @param is 输入流
     * @return 字符串。
     */
    public static String convertStreamToString(InputStream is)  {
        // Uses the platform default charset, and every line, including the last, gets a trailing
        // "\n" whatever terminator the input used.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));       
        StringBuilder sb = new StringBuilder();  
        String line = null; 
    
        try {
            while ((line = reader.readLine()) != null) {  
                sb.append(line + "\n");  
            }
        } catch (IOException e) { 
            // On a read error the text read so far is returned.
            e.printStackTrace();
        }
       
        return sb.toString();  
    }
    
    /**
     * 根据字节大小对文件大小进行格式化显示
     * @param fileSize
     * @return
     */
    public static String formatFileSize(long fileSize) {
    	String strFileSize = "";
    	// Each band divides by its unit and keeps one decimal, for example 1536 gives "1.5KB" and
    	// 512 gives "512B".
    	if (fileSize < BYTE_UINTS_PER_KILO) {
    		strFileSize = String.format("%dB", fileSize);
    	} else if (fileSize < BYTE_UINTS_PER_MEGA) {
    		strFileSize = String.format("%.1fKB", fileSize/1024.0);
    	} else if (fileSize < BYTE_UINTS_PER_GIGA) {
    		strFileSize = String.format("%.1fMB", fileSize/1048576.0);
    	} else if (fileSize < BYTE_UINTS_PER_TERA) {
    		strFileSize = String.format("%.1fGB", fileSize/1073741824.0);
    	} else {
    		strFileSize = String.format("%.1fTB", fileSize/1125899906842624.0);
    	}
    	return strFileSize;
    }
    
    /**
     * 根据文件路径返回文件名
     * @param filePath
     * @return String
     */
    public static String getFileNameByPath(String filePath) {
    	String retFileName = "";
    	
    	if(filePath != null && filePath.length() > 0) {
    		// Splits on '/' only, so "a/b/c.txt" gives "c.txt" and a path with no slash comes back
    		// whole.
    		String[] strFiles = filePath.split("/");
    		retFileName = strFiles[strFiles.length - 1];
    	}
    	return retFileName;
    }
    
    /**
     * 根据文件路径返回文件名(没有后缀的)
     * @param filePath
     * @return String
     */
    public static String getFileNameNoTensionByPath(String filePath) {
        String retFileName = "";
        retFileName = getFileNameByPath(filePath);
        if (retFileName.length() > 0) {
            //去掉后缀
            int nFind = retFileName.indexOf('.');
            if (nFind > 0) {
                retFileName = retFileName.substring(0, nFind);
            }
        }
        
        return retFileName;
    }
    
    /**
     * 对URL地址进行格式化, 使其符合标注URL格式标准。
     * @param url 需要格式化的URL地址。
     * @return URL地址。
     */
    public static String formatUrl(String url) {
    	String retUrl = null;
		if (url != null) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				retUrl = url;
			} else if (url.startsWith("http:")) { //http:开头的
            	if (url.length() > 5) {
            		retUrl = "http://" + url.substring(5);
            	}
            } else if (url.startsWith("https:")) { //https:开头的
            	if (url.length() > 6) {
            		retUrl = "https://" + url.substring(6);
            	}
            } else if (url.startsWith("https")) { //https开头的
            	if (url.length() > 5) {
            		retUrl = "https://" + url.substring(5);
            	}
            } else if (url.startsWith("http")) { //http开头的
            	if (url.length() > 4) {
            		retUrl = "http://" + url.substring(4);
            	}
            } else {
            	retUrl = "http://" + url;
            }
		}
		return retUrl;
    }
    
    /**
     * 将毫秒数转换为天，时，分，秒的格式
     * time	时间，单位是ms
     */
    public static String parseCountdownTime(long time, Context context) {
    	// Zero or negative time returns this fixed default rather than a resource string.
    	String retResult = "0 天";
    	if (time > 0) {
    		// Milliseconds are truncated to whole seconds before splitting, so 3,723,000 ms gives
    		// 1 hour, 2 minutes, 3 seconds with resource labels.
    		long secondTimes = time / 1000;
			long minutes = 0L;
			long hours = 0L;
			long days = 0L;
    		if (secondTimes < SECOND_UNITS_PER_MINUTE) {  	// 小于1分钟
        		retResult = secondTimes + context.getString(R.string.second);  		// 秒	
        	} else if (secondTimes < SECOND_UNITS_PER_HOUR) {	// 小于1小时
        		minutes = secondTimes / SECOND_UNITS_PER_MINUTE;
        		secondTimes = secondTimes % SECOND_UNITS_PER_MINUTE;
        		retResult = minutes + context.getString(R.string.minutes) + secondTimes + context.getString(R.string.second);
        	} else if (secondTimes < SECOND_UNITS_PER_DAY) {
        		hours = secondTimes / SECOND_UNITS_PER_HOUR;
        		secondTimes = secondTimes % SECOND_UNITS_PER_HOUR;
        		minutes = secondTimes / SECOND_UNITS_PER_MINUTE;
        		secondTimes = secondTimes % SECOND_UNITS_PER_MINUTE;
        		retResult = hours + context.getString(R.string.hours) + minutes + context.getString(R.string.minutes)
        				+ secondTimes + context.getString(R.string.second);
        	} else {
        		days = secondTimes / SECOND_UNITS_PER_DAY;
        		secondTimes = secondTimes % SECOND_UNITS_PER_DAY;
        		hours = secondTimes / SECOND_UNITS_PER_HOUR;
        		secondTimes = secondTimes % SECOND_UNITS_PER_HOUR;
        		minutes = secondTimes / SECOND_UNITS_PER_MINUTE;
        		secondTimes = secondTimes % SECOND_UNITS_PER_MINUTE;
        		retResult = days + context.getString(R.string.days) + hours + context.getString(R.string.hours) + 
        				minutes + context.getString(R.string.minutes) + secondTimes + context.getString(R.string.second);
        	}
    		
    	}
    	
    	return retResult;
    }

    /**
     * 传一个long型，返回一个时间间隔字符串
     * @param time
     * @return
     */
    public static String parseTime(long time, Context context) {
    	String retResult = "刚刚";
    	if (time > 0 ) {
    		// Whole minutes, truncated. Months count as 30 days (43200 minutes) and years as 12
    		// such months, so 100000 minutes gives 2 months.
    		long passedTime = time / (1000 * 60);		// 转化为分钟
    		// Up to five minutes, including 0 after truncation, reads as "just now"; only a
    		// non-positive time keeps the literal default.
    		if (passedTime <= 5) {
    			retResult = context.getString(R.string.just);   // 刚刚
    		} else if (passedTime < 60) {   // 少于1小时
    			retResult = passedTime + context.getString(R.string.before_minutes);
    		} else if (passedTime < 1440) {  // 少于1天, 60分钟*24
    			retResult = passedTime / 60 + context.getString(R.string.before_hours);
    		} else if (passedTime < 43200) {     // 少于30天
    			retResult = passedTime / 1440 + context.getString(R.string.before_days);
    		} else if (passedTime < 43200*12) {  // 少于12个月
    			retResult = passedTime / 43200 + context.getString(R.string.before_months);
    		} else {      // 多余一年
    			retResult = passedTime / (43200*12) + context.getString(R.string.before_years);
    		}
    	}
    	
    	return retResult;
    }

    /**
     * 获取应用版本号（code version）和版本名字（name version）
     *
     * @return String
     */
    public static String getVersion(){
        PackageManager manager;
        PackageInfo info = null;
        String version = "";
        try {
            manager = SaituApplication.getInstance().getPackageManager();
            info = manager.getPackageInfo(SaituApplication.getInstance().getPackageName(), 0);
            // For versionName "1.2" and versionCode 5 this gives "1.2.5". Any failure, including a
            // missing application instance, returns "".
            version = info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

	public static String doReplaceNullStr(String str){
		String result = str;
		// Case-insensitive, so "NULL" and "Null" also become empty; null and other strings are
		// returned unchanged.
		if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("null")){
			result = "";
		}
		return result;
	}
}
