/*
 * Runnable that keeps the soft keyboard closed by re-hiding it against the activity's window every
 * 500 ms for as long as GlobalController.isRun stays true.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class KeyboardHider implements Runnable {

    final JSInterface jsInterface;

    KeyboardHider(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        // The flag is raised here, so clearing it before run starts has no effect. The loop ends
        // only when isRun turns false later or the thread is interrupted.
        GlobalController.isRun = true;
        try {
            // keep the soft keyboard hidden while the flag is set
            while(GlobalController.isRun) {
                // jsInterface.mContext must be a MainActivity, because the window token is taken
                // through that cast.
                InputMethodManager imm = (InputMethodManager) this.jsInterface.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.isActive();
                    // The second call, with flag 0, also hides a keyboard shown explicitly.
                    imm.hideSoftInputFromWindow(((MainActivity) this.jsInterface.mContext).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(((MainActivity) this.jsInterface.mContext).getWindow().getDecorView().getWindowToken(), 0);
                }

                Thread.sleep(500L);
            }
        } catch (InterruptedException e) {
        }

    }
}
