package com.norvarix.tigerselfpos;

import a.d_2;

import android.app.Application;

import g.e.a.N;
import g.e.a.a.a_2;

public class TigerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // An exception in any step skips the remaining ones, including installing the default
        // uncaught-exception handler.
        try {
            d_2.f = getApplicationContext();
            a_2.a(this);
            //记录程序启动日志
            a_2.b("程序启动",  "");
            Thread.setDefaultUncaughtExceptionHandler(new N(this));
        }catch(Exception ex) {
            a_2.a("启动程序时发生异常，错误信息：", ex);
        }
    }
}
