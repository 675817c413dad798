package com.elrevik.android.andy.diy;

import android.app.Application;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Does the host's part in tests: starts the plug-ins as the host's Application does.
 */
public final class PluginHost {

    private PluginHost() {
    }

    /** Calls {@link Dany#init} on the Application and waits until the plug-ins are loaded. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Dany.init(app);
        settle();
        return app;
    }

    /** Waits until the background work (loading, downloads) ends, then runs what it posted. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20_000;
        int idleChecks = 0;
        while (idleChecks < 2 && System.currentTimeMillis() < end) {
            idleChecks = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idleChecks + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
