/*
 * Finds the current process's name through ActivityManager and compares it with a package name to
 * tell whether code is running in the app's main process.
 */
package Global;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class ProccessChecker
{
      /**
       * Scans the running app processes linearly and returns "" when none has this pid.
       */
      public static String getAppNameByPID(Context context, int pid) {
         ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
         for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
               if (processInfo.pid == pid) {
                   return processInfo.processName;
               }
           }
           return "";
     }

      public static boolean isAppMainProcess(Context thisApplication,String pkgName) {
        try {
            int pid = android.os.Process.myPid();
            String processName = getAppNameByPID(thisApplication, pid);
            // An unknown name or any exception counts as the main process, so lookup failures
            // return true; the name comparison ignores case.
            if (TextUtils.isEmpty(processName)) {
              return true;
            }
            return pkgName.equalsIgnoreCase(processName) ? true : false;
        } catch (Exception e) {
            return true;
        }
    }

}
