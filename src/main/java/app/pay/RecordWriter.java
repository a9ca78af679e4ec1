/*
 * Saves a pay flow and sale flow pair as a small JSON file named after a record id, in a disc
 * folder under the app's external files directory. The folder path is worked out on the first
 * write from GlobalController's context and kept in a static field, and the folder is created when
 * it is missing. An Exception while building, writing or closing the file is logged with both
 * flows and then dropped, so the caller gets no error signal. An Error is rethrown after the
 * writer is closed.
 */
package app.pay;

import Global.GlobalController;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RecordWriter {
    /**
     * Set on the first writeRecord call and reused by every later call.
     */
    private static String recordDirectory;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static Date currentDate = new Date();

    /**
     * Returns the root of the app-specific external files directory; writeRecord appends /disc to
     * it.
     */
    private static String getDiscDirectory(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    public static void writeRecord(String recordId, String payFlow, String saleFlow) {
        String recordJson;
        // There is no lock, so two first calls at once both compute the same path.
        if (recordDirectory == null) {
            recordDirectory = getDiscDirectory(GlobalController._Context) + "/disc";
        }
        // Example: record id 42 is written to <external files dir>/disc/42.txt.
        String fullPath = recordDirectory + "/" + recordId + ".txt";
        try {
            // Keys are lowercase payflow and saleflow, e.g. {"payflow":"P1","saleflow":"S1"}. A
            // null flow leaves its key out, because org.json's put with a null value removes the
            // key.
            JSONObject record = new JSONObject();
            record.put("payflow", payFlow);
            record.put("saleflow", saleFlow);
            recordJson = record.toString();
        } catch (Exception e) {
            FileLogger.logError("写断网文件异常", "收银" + payFlow + "销售" + saleFlow);
            return;
        }
        // The result of mkdirs is not checked; if the folder still does not exist, opening the
        // file below throws and the error is logged.
        File file = new File(recordDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedWriter bufferedWriter = null;
        try {
            // Append is false, so a second write for the same record id replaces the earlier file.
            // The writer uses the platform default charset.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath, false)));
            bufferedWriter.write(recordJson);
            // Closing flushes the buffer, so a failure here is logged on its own because the JSON
            // may not have reached the file.
            try {
                bufferedWriter.close();
            } catch (IOException e2) {
                FileLogger.logError("写断网文件异常", "收银" + payFlow + "销售" + saleFlow);
            }
        } catch (Exception e3) {
            // Failures from opening or writing land here; the writer is closed quietly only if it
            // was created.
            FileLogger.logError("写断网文件异常", "收银" + payFlow + "销售" + saleFlow);
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e4) {
                }
            }
        } catch (Throwable th) {
            // Only Errors reach this branch, because Exceptions are caught above; the writer is
            // closed and the Error is rethrown.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e5) {
                }
            }
            throw th;
        }
    }
}
