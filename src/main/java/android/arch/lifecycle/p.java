package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

/**
 * Headless fragment that relays its own lifecycle callbacks as d_2.a_2 events to the host
 * activity's lifecycle.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class p extends Fragment
{

    private a_2 a;
    interface a_2 {
        void a();

        void b();

        void onCreate();
    }

    private void b(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.a();
        }
    }

    private void c(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.b();
        }
    }

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callbacks' onCreate runs before ON_CREATE is dispatched.
        a(this.a);
        a(d_2.a_2.ON_CREATE);
    }

    @Override // android.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        a(d_2.a_2.ON_DESTROY);
        // Released after ON_DESTROY; later callbacks then skip it.
        this.a = null;
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
        a(d_2.a_2.ON_PAUSE);
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
        // Resume calls a() on the callbacks before ON_RESUME goes out.
        b(this.a);
        a(d_2.a_2.ON_RESUME);
    }

    @Override // android.app.Fragment
    public void onStart() {
        super.onStart();
        // Start calls b() on the callbacks before ON_START goes out.
        c(this.a);
        a(d_2.a_2.ON_START);
    }

    @Override // android.app.Fragment
    public void onStop() {
        super.onStop();
        a(d_2.a_2.ON_STOP);
    }

    private void a(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.onCreate();
        }
    }

    // Forwards the event to the hosting activity's lifecycle, if it exposes one.
    private void a(d_2.a_2 event) {
        Activity activity = getActivity();
        if (activity instanceof i_2) {
            ((i_2) activity).getLifecycle().b(event);
        } else if (activity instanceof f_2) {
            d_2 lifecycle = ((f_2) activity).getLifecycle();
            // Only an h_2 lifecycle takes events; other d_2 types are skipped.
            if (lifecycle instanceof h_2) {
                ((h_2) lifecycle).b(event);
            }
        }
    }

    // Adds the reporting fragment to the activity once.
    public static void a(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new p(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the add now, so a second call finds the tag and adds nothing.
            manager.executePendingTransactions();
        }
    }
}
