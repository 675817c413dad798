/*
 * Checks that Logcat.init creates the missing two-level folder under the app's files directory,
 * and creates the named log file inside it.
 */
package com.elrevik.diypi.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogcatTest {

    @Test
    public void createsTheFolderAndTheFile() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "logs/today");
        Logcat.init(app, dir, "app.log");
        assertTrue(new File(dir, "app.log").isFile());
    }
}
