/*
 * Reports an uncaught failure to the Umeng analytics agent, writes its stack trace to a file in
 * the app's external files directory, logs it, waits half a second and then kills its own process.
 * Each crash file is named from the current process name plus the elapsed-realtime clock, so every
 * crash gets its own file.
 */
package com.cysanix.pai.saitu.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    /**
     * Supplies the external files directory, the activity manager and the reporting context for as
     * long as the handler lives.
     */
    Context context;

    public CrashHandler(Context context){
        this.context = context;
    }

    /**
     * Ends this process at once; uncaughtException calls it last, so nothing after it runs.
     */
    private void killApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Prints the full trace of throwable, then each cause in turn, to one writer.
     * Throwable.printStackTrace already lists causes under "Caused by", so causes appear more than
     * once. The text is written with the platform default charset, replacing any earlier file
     * contents.
     */
    private void writeCrashFile(File crashFile,Throwable throwable) throws IOException{
        StringBuffer stringBuffer = new StringBuffer();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause!=null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        stringBuffer.append(result);

        FileOutputStream fileOutputStream = new FileOutputStream(crashFile);

        fileOutputStream.write(stringBuffer.toString().getBytes());
        fileOutputStream.close();
    }

    /**
     * 保存错误信息到文件中
     * @param throwable
     */
    private void saveCrashReport(Throwable throwable) {

        // The Saitu subfolder of app-specific external storage is created when absent.
        File crashDir = context.getExternalFilesDir("Saitu");
        if(!crashDir.exists())
            crashDir.mkdirs();
        // The name joins the process name and milliseconds since boot. For example,
        // "com.cysanix.pai.saitu" and 523400 give "com.cysanix.pai.saitu523400", and an unmatched
        // pid gives "null523400".
        File crashFile = new File( crashDir, getProcessName(context)+ SystemClock.elapsedRealtime());
        try {
            crashFile.createNewFile();
            writeCrashFile(crashFile,throwable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running app processes for the entry whose pid equals this process's pid and
     * returns its name, or null when none matches.
     */
    String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo process : infoList) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 当UncaughtException发生时回来调用此函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Order is remote report, local file, logcat, a 500 ms pause, then the kill; an
        // interrupted sleep is ignored and the kill still happens.
        MobclickAgent.reportError(context,throwable);
        saveCrashReport(throwable);
        Log.e("SaituApplication", throwable.getMessage(), throwable);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            ;
        }
        // Kill current process
        killApp();
    }



}
