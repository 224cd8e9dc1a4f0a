/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it writes a
 * timestamped trace file with app and device details into a log folder under the external cache
 * directory. It then posts a scan of that folder to the main looper, to run ten seconds later, and
 * hands the exception to the handler that was installed before it, or kills the process if there
 * was none. The scan wraps each file's text in a markdown-style JSON message, passes it to the
 * SDK's crash listener when one is set, and hands the file to SdkApiClient. init must run first,
 * because it sets the folder path and the context that every later step reads.
 */
package com.melretec.ossdk.agent.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "OSSDK-CrashHandler";
    /**
     * File names are this prefix, then a 14-digit yyyyMMddHHmmss timestamp, then FILE_NAME_SUFFIX.
     */
    private final String FILE_NAME = "crash";
    private final String FILE_NAME_SUFFIX = ".trace";
    /**
     * Set only by init, with a trailing slash that dealFile2Str relies on when it joins folder and
     * file names.
     */
    private String PATH;
    /**
     * Eager singleton, created when the class loads, so getInstance never returns null.
     */
    private static CrashHandler sInstance = new CrashHandler();
    /**
     * Captured in init so that crashes still reach whatever handler was active before this one.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        PATH = context.getExternalCacheDir() + "/foyogame/log/";
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // the Context it was given.
        mContext = context.getApplicationContext();
        Logger.logDebug( "CrashHandler init");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written synchronously before the scan is scheduled, so the later scan can
        // find it along with any files left by earlier crashes.
        dumpExceptionToSDCard(ex);
        uploadExceptionToServer();
        ex.printStackTrace();
        // Delegating keeps the platform's normal crash handling; the process is killed directly
        // only when no earlier handler existed.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }


    private void dumpExceptionToSDCard(Throwable ex) {
        File dir = new File(PATH);
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(current));
        // The timestamp has one-second resolution, so two crashes within the same second get the
        // same name and FileWriter replaces the first file.
        File file = new File(PATH + FILE_NAME + time + FILE_NAME_SUFFIX);
        try {
            // The file holds the timestamp line, then the device info, a blank line and the stack
            // trace; any failure, including a missing package in dumpPhoneInfo, ends in the catch
            // below.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            dumpPhoneInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            Log.e(TAG, "Write file successfully : " + file.getPath());
            pw.close();
        } catch (Exception e) {
            Log.e(TAG, "dump crash info failed : " + e);
        }
    }

    /**
     * Each value gets an explicit "\n" and println adds another, so blank lines separate the
     * entries; version name and code are joined by "_".
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName + "\n");
        pw.print("_");
        pw.println(pi.versionCode + "\n");
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE + "\n");
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT + "\n");
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER + "\n");
        pw.print("Model: ");
        pw.println(Build.MODEL + "\n");
        pw.print("CPU ABI: ");
        // Build.SUPPORTED_ABIS exists from API 21 (LOLLIPOP); older devices report the single
        // Build.CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS) + "\n");
        }else{
            pw.println(Build.CPU_ABI + "\n");
        }
    }

    public void uploadExceptionToServer() {
        // 10*1000 ms gives a ten-second delay on the main looper; the scan covers every file in
        // the folder, not only the newest.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dealFile2Str();
             }
        },10*1000);
    }

    private void dealFile2Str() {
        /*加载文件夹下的所有文件*/
        File file = new File(PATH);
        if (file.isDirectory()) {
            // file.list() returns bare names, so each full path is rebuilt from PATH;
            // subdirectories fail isFile and are skipped.
            String[] array = file.list();
            int len =array.length;
            for (int i = 0; i < len; i++) {
                File dumpFile = new File(PATH + array[i]);
                if (dumpFile.isFile()) {
                    String str = AppUtils.readFile(dumpFile);
                    // The file text goes into the JSON as a quoted, escaped string.
                    String tempJson = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\""
                            +"Crash"+"\",\"text\":" + JSONObject.quote(str) + "},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
                    // Empty files are skipped and remain in the folder.
                    if (!str.isEmpty()) {
                        OSCrashInfoListener crashInfoListener= FoyoOSSDK.getInstance().getCrashInfoListener();
                        if(null!=crashInfoListener){
                            crashInfoListener.crashInfo(tempJson,str);
                        }
                        // The numbers come from the file's index i and the file count len: with
                        // three files, the second file (i = 1) passes 52 here and 49 to
                        // uploadFileAndDelete.
                        SdkApiClient.getInstance().doNothing(tempJson,48+i+len);
                        SdkApiClient.getInstance().uploadFileAndDelete(dumpFile, str,i+48);
                    }
                }
            }
        }
    }
}
