/*
 * Runs once on a Timer thread to send earlier log files to the server through ApiClient.uploadLog,
 * then stores under upload_log the day the next run should start from. A file is sent when its
 * last-modified day falls from minDate up to, but not including, FileLogger.currentDate, so files
 * from the current day, which are still being appended, stay local.
 */
package app.pay;

import Global.GlobalController;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONObject;

import app.model.PrintResult;

final class LogUploadTask extends TimerTask {
    /**
     * Earliest day to upload, as an int in yyyyMMdd form.
     */
    final int minDate;
    final File logDirectory;
    final String[] fileNames;

    LogUploadTask(String[] fileNames,int minDate,File logDirectory) {
        this.fileNames=fileNames;
        this.minDate=minDate;
        this.logDirectory=logDirectory;
    }

    @Override
    public void run() {
        try{
            //程序启动时页面还未读取设置，上传地址取自保存的设置
            if(GlobalController._Setting==null)GlobalController._Setting=new JSONObject(SettingStore.getSetting());

            int max=0;
            boolean isSet=false;
            //日志线程同时在用FileLogger的日期格式，这里用自己的
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

            for(int j=0;j<fileNames.length;j++){

                File f=new File( FileLogger.logDir+"/"+fileNames[j]);

                //整数型  格式化
                if(Integer.valueOf(dayFormat.format(new Date(f.lastModified())).replace("-","")) >=minDate  &&
                        Integer.valueOf( dayFormat.format(new Date(f.lastModified())).replace("-",""))<Integer.valueOf( dayFormat.format(FileLogger.currentDate.getTime()).replace("-",""))) {

                    //读流
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        // Empty files are skipped; otherwise the whole file is read into one
                        // buffer and sent Base64-encoded under its own name.
                        if (fis.getChannel().size()!=0)
                        {
                            byte[] buffer = new byte[fis.available()];
                            fis.read(buffer);

                            PrintResult pr = ApiClient.uploadLog(f.getName(), Base64.encodeToString(buffer, Base64.DEFAULT));
                            // Any single success moves the stored mark to the start day. A failed
                            // file does not stop the loop, but the mark still moves past it if
                            // another file succeeds.
                            if(pr.success)
                            {   isSet=true;
                                max=Integer.valueOf( dayFormat.format(FileLogger.currentDate.getTime()).replace("-",""));
                            }
                        }
                    }
                    catch (Exception e){
                        FileLogger.logError("日志6",e.toString());
                    }
                    finally {
                        if (fis != null) fis.close();
                    }
                }
            }
            if(isSet){
                SettingStore.putInt(GlobalController._Context,"upload_log",max);
            }
        } catch (Exception ex){
            FileLogger.logError("上传日志异常，", ex.toString());
        }
    }
}
