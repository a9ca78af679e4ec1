/*
 * Appends timestamped lines to one log file per category and day under the app's external files
 * directory, and starts a background upload of earlier logs. cleanOldLogs must run first because
 * it sets logDir; until then writeLog only reports to Logcat and drops the entry. The public log
 * methods differ only in the category passed to writeLog, and that category names the file.
 * LogUploadTask reads logDir and currentDate from here to pick which files to upload.
 */
package app.pay;

import Global.GlobalController;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;

public class FileLogger {

    private static String TAG = "LogToFile";
    static String logDir;
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Set once when the class loads, so it holds the start day; cleanOldLogs and LogUploadTask
     * both use it as the current day.
     */
    static Date currentDate = new Date();
    private static ArrayList<String> logEntries = new ArrayList<>();

    public static void logSaleFlow(String title,String content) {
        writeLog("saleflow", title, content);
    }

    public static void logWarn(String title,String content){
        writeLog("warn", title, content);
    }

    //初始化日志目录，并在后台上传历史日志
    public static void cleanOldLogs(Context context){
        try{
            logDir = getLogDir(context) + "/Logs";
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(currentDate);
            gc.add(Calendar.DATE, -5);//倒推5天
            // The day five days back goes from yyyy-MM-dd to an eight-digit int in yyyyMMdd form,
            // so days compare as plain numbers; it is the start day used when upload_log has no
            // stored value.
            int weekBeforeDate = Integer.valueOf(dayFormat.format(gc.getTime()).replace("-",""));
            int max = SettingStore.getInt( GlobalController._Context,"upload_log", weekBeforeDate);
            logInfo("日志",String.valueOf(max));
            File file = new File(logDir);

            // The upload runs on a new Timer thread so reading files and network calls do not
            // block the caller; when the directory does not exist, nothing is scheduled.
            if(file.exists() && file.isDirectory()){
                String[] fileNames = file.list();
                LogUploadTask task= new LogUploadTask(fileNames,max,file);
                Timer timer = new Timer();
                timer.schedule(task, 0);//立即执行
            }
        }
        catch(Exception ex) {
          writeLog("error","清除历史日志失败", ex.toString());
        }

    }

    private static String getLogDir(Context context) {
        File file=context.getExternalFilesDir(null);

        return file.getPath();
    }

    public static void logPayFlow(String title,String content) {
        writeLog("payflow", title, content);
    }

    public static void logInfo(String title,String content) {
        writeLog("info", title, content);
    }

    public static void logError(String title,String ex){
        writeLog("error",title, ex);
    }

    public static void logSysError(String ex){
        writeLog("syserror","syserror", ex);
    }

    private static synchronized void writeLog(String mod,String title, String content) {
        String fileFullPath;
        if (logDir == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }

        // There is one file per category and day: category warn gives log_warn followed by the
        // current yyyy-MM-dd and .log, so a new day starts a new file.
        fileFullPath = logDir + "/log_" + mod + dayFormat.format(new Date()) + ".log";
        String dateLogContent ="";

        dateLogContent = timeFormat.format(new Date()) + " "+title+" "+content+"\r\n";
        File dirFile = new File(logDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        BufferedWriter output = null;
        try {

            // The file is opened in append mode, so each call adds one CRLF-terminated line; I/O
            // errors are dropped so logging never throws into callers.
            FileOutputStream outputStream=new FileOutputStream(fileFullPath,true);
            output = new BufferedWriter(new OutputStreamWriter(outputStream));
            output.write(dateLogContent);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
