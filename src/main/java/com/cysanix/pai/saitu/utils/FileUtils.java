/*
 * Static helpers for storage paths, existence checks, size formatting and byte or string file I/O,
 * with a fallback to app-private storage when external storage is not mounted. Paths are built
 * from the external storage root, which getSDPath returns as an empty string when the card is
 * absent. readString and writeBytes test sdCardExist first and, when it is false, hand off to
 * readNoSdString and writeNoSdBytes. Those two use the Context stored by setContext and keep only
 * the last path segment as the private file name. setContext must therefore run before the
 * fallback can work; without it, the fallback read returns "" and the fallback write returns
 * FILE_IO_ERROR.
 */
package com.cysanix.pai.saitu.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Scanner;

import org.apache.http.util.EncodingUtils;

/**
 * 簡単的文件及目錄操作
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static final String SUB_AD_DIR = "ad";
    public static final String AD_FILE1 = "adfile1";
    public static final String AD_FILE2 = "adfile2";
    public static final String AD_FILE3 = "adfile3";
    private static final String APPDIR = "saitu";

    /**
     * 无法写入sd卡的情况下，尝试写到全局内存目录
     */
    private static Context mContext = null;

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private FileUtils(){}

    /**
     * 设置FileUtils 的Context， 为操作FileUtil 提供（内存目录）写权限
     */
    public static void setContext(Context context) {
        // Stored in a static field, so the most recent call decides the context for every later
        // fallback read or write in the process.
        mContext = context;
    }

    /**
     * 获得根目录
     * @return
     */
    public static String getSDPath() {
        // Stays empty when storage is not mounted or the query throws, so callers that append to
        // it get paths such as "/saitu".
        String s = "";
        File sdDir = null;
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();// 获取根目录
            }

            if (sdDir != null) {
                s = sdDir.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 是否存在SD卡
     * @return 
     */
    public static boolean sdCardExist() {
        boolean b = false;
        try {
            // Same mounted-state test as getSDPath; any exception gives false.
            b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 获得App文件目录
     * @return 
     */
    public static String getDirectory() {
        // Only builds the string; unlike getAdDirectory, it creates nothing on disk.
        return getSDPath() + "/" + APPDIR;
    }

    /**
     * 获得log目录
     * @return 
     */
    public static String getLogDirectory() {
        return getSDPath() + "/" + APPDIR + "/log";
    }

    /**
     * 获得广告目录
     * @return 
     */
    public static String getAdDirectory() {
        // The directory is created as a side effect, but the result of mkdirs is ignored, so the
        // returned path may still not exist.
        String s = getSDPath() + "/" + APPDIR + "/" + SUB_AD_DIR;
        File destDir = new File(s);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return s;
    }

    /**
     * 是否存在文件 
     */
    public static boolean isExistFile(String strFile, boolean bCreateNewFile) {
        // The result reflects the state before any creation, so a file created here still returns
        // false; a creation failure is only logged.
        boolean bExist = false;
        if ((strFile != null) && (strFile.length() > 0)) {
            File file = new File(strFile);
            bExist = file.exists();
            if (!bExist && bCreateNewFile) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception in createNewFile() method " + strFile);
                }
            }
        }
        return bExist;
    }

    /**
     * 是否存在目录
     * @param strFile
     * @return
     */
    public static boolean isExistDirectory(String strFile) {
        boolean bExist = false;
        if ((strFile != null) && (strFile.length() > 0)) {
            File file = new File(strFile);
            if(file.exists() && file.isDirectory()){
                
            }
            // The result depends only on exists(), so an existing regular file also gives true.
            bExist = file.exists();
        }
        return bExist;
    }

    /**
     * 尝试创建目录，如果目录不存在则创建
     * @param strFile
     * @return
     */
    public static boolean createDirectory(String strFile) {
        // A null or empty path gives true, and so does any existing path, file or directory,
        // without creating anything.
        boolean bSuccess = true;
        if ((strFile != null) && (strFile.length() > 0)) {
            File file = new File(strFile);
            if (!file.exists()) {
                bSuccess = file.mkdirs();
            }

        }
        return bSuccess;
    }

    /**
     * 格式化文件大小
     * @param fileSize 
     * @return
     */
    public static String formatFileSize(long fileSize) {
        // Each tier divides by a power of 1024; for example, 1536 goes to the second branch and
        // gives 1536/1024 = 1.5, so "1.5KB". String.format uses the default locale, so the decimal
        // separator can vary.
        String strFileSize;
        if (fileSize < 1024) {
            strFileSize = String.format("%dB", fileSize);
        }
        else if (fileSize < 1048576) {
            strFileSize = String.format("%.1fKB", (double) fileSize / 1024);
        }
        else if (fileSize < 1073741824) {
            strFileSize = String.format("%.1fMB", (double) fileSize / 1048576);
        }
        else if (fileSize < 1125899906842624L) {
            strFileSize = String.format("%.1fGB", (double) fileSize / 1073741824);
        }
        else {
            strFileSize = String.format("%.1fTB", (double) fileSize / 1125899906842624L);
        }
        return strFileSize;
    }

    /**
     * 通過路徑得到文件名字
     */
    public static String getFileNameByPath(String strPath) {
        String strFileName = "";

        if (strPath != null && strPath.length() > 0) {
            // For "a/b/c.jpg" the last piece is "c.jpg"; split drops trailing empty strings, so
            // "a/b/" yields "b".
            String[] temp = strPath.split("/");
            int nLength = temp.length;
            strFileName = temp[nLength - 1];
        }

        return strFileName;
    }

    /**
     * 通過路徑得到文件名字(不含後綴)
     */
    public static String getFileNameNoTensionByPath(String strPath) {
        String strName = getFileNameByPath(strPath);
        if (strName.length() > 0) {
            // The cut happens at the first dot, so "photo.v2.jpg" becomes "photo"; a name starting
            // with '.' (index 0) is kept whole.
            int nFind = strName.indexOf('.');
            if (nFind > 0) {
                strName = strName.substring(0, nFind);
            }
        }

        return strName;
    }

    /**
     * 通过sdcard判断可用空间
     */
    public static int freeSpaceOnSd() {
        // Free bytes are converted to whole megabytes and truncated by the int cast; mounted state
        // is not checked first.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / (1024 * 1024);
        return (int) sdFreeMB;

    }

    /**
     * 没有sd卡情况下的读字符串
     */
    public static String readNoSdString(String fileNameWithPath) {
        String string = "";
        if (mContext == null) {
            return string;
        }
        try {
            String nameWithoutPath = getFileNameByPath(fileNameWithPath);
            FileInputStream fin = mContext.openFileInput(nameWithoutPath);
            // available() is taken as the whole file size and read in one call; the bytes are
            // decoded as GBK, and any exception leaves "".
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            string = EncodingUtils.getString(buffer, "GBK");
            fin.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 读取一个文件的内容，返回字符串
     */
    public static String readString(String fileNameWithPath) {
        String string;
        
        // Because the mounted check comes first, only the file name part of the path matters when
        // the card is absent.
        if (!sdCardExist()) {
            return readNoSdString(fileNameWithPath);
        }
        
        // A missing file gives "", but a FileNotFoundException from Scanner gives null, so callers
        // must handle both.
        if (!isExistFile(fileNameWithPath, false)) {
            return "";
        }

        string = "";

        File inputFile = new File(fileNameWithPath);
        Scanner input;
        try {
            input = new Scanner(inputFile);
            input.useDelimiter("\\A");
            while (input.hasNext()) {
                // The delimiter makes the whole file a single token, so whitespace is kept as
                // written.
                string += input.next();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        input.close();
        return string;
    }

    /**
     * 没有SD卡的情况下写入内存目录中的文件
     * @param file 
     * @return
     */
    public static int writeNoSdBytes(String file, byte[] strStream) {
        // Starts as FILE_IO_ERROR, so a missing context, or an I/O error other than
        // FileNotFoundException, returns that code.
        int nResult = FILE_IO_ERROR;
        
        if (mContext == null) {
            return nResult;
        }
        
        try {
            String nameWithoutPath = getFileNameByPath(file);
            // MODE_PRIVATE overwrites any existing content, and since only the last path segment
            // is used, "/x/ad/adfile1" and "/y/adfile1" map to the same private file.
            FileOutputStream fout = mContext.openFileOutput(nameWithoutPath, Context.MODE_PRIVATE);
            fout.write(strStream);
            fout.close();
            nResult = FILE_SUCCESS;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            nResult = FILE_NO_FOUND;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return nResult;
    }

    // 以下为文件处理错误代码
    public final static int FILE_SUCCESS = 0;
    /**
     * Negative values, so copyFile can return them in the same long as a non-negative copied
     * length.
     */
    public final static int FILE_NO_FOUND = -1;
    public final static int FILE_IO_ERROR = -2;

    /**
     * 按照字节进行存储，这样可以方便保存多种类型文件的数据
     */
    public static int writeBytes(String file, byte[] strStream) {
        // Starts at FILE_SUCCESS (0) and changes only when an exception is caught.
        int nResult = 0;

        // 先考虑SD卡不存在的问题
        if (!sdCardExist()) {
            // 尝试其他存储
            return writeNoSdBytes(file, strStream);
        }

        try {
            // Pre-creates the file; opening the stream with append false then truncates any
            // existing content before writing.
            isExistFile(file, true); // isExistFile 会创建文件
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(strStream);
            out.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            nResult = FILE_NO_FOUND;
        }
        catch (IOException e) {
            e.printStackTrace();
            nResult = FILE_IO_ERROR;
        }
        catch (Exception e) {
            e.printStackTrace();
            nResult = FILE_IO_ERROR;
        }
        return nResult;
    }

    /**
     * 删除文件
     */
    public static boolean DeleteFile(String strFileName) {
        // True once the path is found to be an existing regular file; directories and missing
        // paths give false.
        boolean bSucess = false;
        try {
            File file = new File(strFileName);
            if (file.isFile() && file.exists()) {
                file.delete();
                bSucess = true;
            }
            else
                bSucess = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            bSucess = false;
        }
        return bSucess;
    }

    /**
     * 读取SD卡可用空间大小
     * @return
     */
    public static long getSdAvailaleSize() {
        // Result in bytes as a long (free blocks times block size); the result is 0 when the card
        // is absent or the query throws.
        long lAvalidSize = 0;
        try {
            if (!sdCardExist()) {
                lAvalidSize = 0;
            }
            else {
                File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                lAvalidSize = availableBlocks * blockSize;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lAvalidSize;
    }

    /**
     * 读取SD卡大小
     * @return
     */
    public static long getSdSize() {
        long lAvalidSize = 0;
        try {
            if (!sdCardExist()) {
                lAvalidSize = 0;
            }
            else {
                File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // Uses the total block count, so the product is the full capacity rather than free
                // space.
                long availableBlocks = stat.getBlockCount();
                lAvalidSize = availableBlocks * blockSize;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lAvalidSize;
    }

    /**
     * 复制文件
     * @param srcFile 
     *        源文件路径
     * @param newFile
     *        新路径
     * @param force
     *        目标文件不存在时是否先创建
     * @return 文件长度
     */
    public static long copyFile(String srcFile, String newFile, boolean force) {
        // Returns the source size in bytes on success; a missing source or an empty target gives
        // FILE_NO_FOUND (-1), and an I/O failure gives FILE_IO_ERROR (-2).
        long lLength = 0;

        if (!isExistFile(srcFile, false)) {
            // 源文件不存在
            lLength = FILE_NO_FOUND;
        }
        else if (newFile != null && newFile.length() > 0) {
            try {
                // 目标文件不存在时按需创建
                isExistFile(newFile, force);

                FileInputStream fis = new FileInputStream(new File(srcFile));
                FileChannel fcin = fis.getChannel();

                FileOutputStream outStream = new FileOutputStream(new File(newFile));
                FileChannel fcout = outStream.getChannel();

                lLength = fcin.size();

                // A single transferTo call from position 0 over the source's full size; the
                // returned length comes from size(), not from the count transferred.
                fcin.transferTo(0, fcin.size(), fcout);

                fcin.close();
                fcout.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                lLength = FILE_NO_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                lLength = FILE_IO_ERROR;
            }
        }
        else {
            // 目标路径为空
            lLength = FILE_NO_FOUND;
        }

        return lLength;
    }
}
