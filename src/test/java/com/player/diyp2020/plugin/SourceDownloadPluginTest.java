/*
 * Tests the source-download plug-in against a local HttpServer. Its dialog takes a URL and an
 * auto-update checkbox, then downloads the list on the pool. The list is split into one file per
 * #genre# group under d_2.c_4, and lines before any group go to a file named after the URL's last
 * path segment. The URL and checkbox are kept for the next dialog and for updates at start. The
 * server answers every path with body after waiting on hold, so a test can keep a download open.
 */
package com.player.diyp2020.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import c.e.b.d_2;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.PluginHost;
import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.elrevik.android.andy.diy.plugin.DpPluginStore;
import com.player.activity.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SourceDownloadPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Volatile because the server thread reads it. An empty string makes the server answer 200
     * with no body.
     */
    private volatile String body = "";
    /**
     * A count of zero lets requests through at once; a test swaps in a count of one to keep a
     * download running.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    private String url;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no response body; a length of 0 would mean chunked.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tv/list.txt";
        root = folder.newFolder("lists");
        // Set before start() so that downloaded lists land in the temporary folder that read()
        // looks in.
        d_2.c_4 = root.getPath();
        PluginHost.start();
        // A resumed player gives the plug-in an activity for its dialog and toasts.
        Robolectric.buildActivity(PlayerActivity.class).create().start().resume();
    }

    @After
    public void tearDown() {
        // Release any held request first, so no handler thread stays blocked after the server
        // stops.
        hold.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsAndSplitsTheListThenUpdatesAtStart() throws Exception {
        // One line before any group, then two groups, 央视 with two channels and 卫视 with one.
        body = "预告,http://h/0.m3u8\n央视,#genre#\nCCTV1,http://h/1.m3u8\nCCTV2,http://h/2.m3u8\n"
                + "卫视,#genre#\n湖南,http://h/3.m3u8\n";
        AlertDialog dialog = openDialog();
        assertEquals("下载节目到本地", shadowOf(dialog).getTitle().toString());
        // The field starts with the url from the plug-in's config.
        assertEquals("http://127.0.0.1/diyp/channels.txt", field(dialog).getText().toString());
        CheckBox box = dialog.findViewById(android.R.id.checkbox);
        assertEquals("启动时自动更新", box.getText().toString());
        assertFalse(box.isChecked());

        box.setChecked(true);
        download(dialog, url);
        assertEquals("节目列表下载完成，下次启动生效", ShadowToast.getTextOfLatestToast());
        // Each group's lines are written with CRLF endings. The #genre# line itself is dropped,
        // and its name becomes the file name.
        assertEquals("CCTV1,http://h/1.m3u8\r\nCCTV2,http://h/2.m3u8\r\n", read("央视.txt"));
        assertEquals("湖南,http://h/3.m3u8\r\n", read("卫视.txt"));
        // 预告 comes before any #genre# line, so it goes to list.txt, the last segment of the URL.
        assertEquals("预告,http://h/0.m3u8\r\n", read("list.txt"));

        AlertDialog again = openDialog();
        // The URL and checkbox from the previous download are restored.
        assertEquals(url, field(again).getText().toString());
        assertTrue(((CheckBox) again.findViewById(android.R.id.checkbox)).isChecked());
        again.dismiss();

        body = "新闻,#genre#\nCCTV13,http://h/13.m3u8\n";
        // With auto-update stored as on, running onAppInit again downloads the new body without
        // opening the dialog.
        DpPluginStore.findPlugin("Shw.SourceDownload").onAppInit(Dany.app());
        PluginHost.settle();
        assertEquals("CCTV13,http://h/13.m3u8\r\n", read("新闻.txt"));
    }

    @Test
    public void badUrlsAnswersAndNamesAreRefused() throws Exception {
        AlertDialog dialog = openDialog();
        // An ftp URL is refused with a toast, and the dialog is shown again.
        download(dialog, "ftp://127.0.0.1/list.txt");
        assertEquals("下载地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog shows again", dialog.isShowing());

        // The server answers 200 with an empty body here, which the plug-in reports as a failed
        // download.
        download(dialog, url);
        assertEquals("下载节目列表失败", ShadowToast.getTextOfLatestToast());

        // A group name containing ../ is refused as a parse failure, and nothing is written
        // outside the folder.
        body = "../escape,#genre#\nCCTV1,http://h/1.m3u8\n";
        download(openDialog(), url);
        assertEquals("节目列表解析失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root.getParentFile(), "escape.txt").exists());

        // Holds the next request open so the download is still running when the menu row is
        // clicked again.
        hold = new CountDownLatch(1);
        AlertDialog busy = openDialog();
        field(busy).setText(url);
        busy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the download row again mid-download gives the busy toast.
        DpPluginManager.onMenuChildClicked(DpPluginManager.onMenuCreate().get(1), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("节目列表正在下载中，请稍后...", ShadowToast.getTextOfLatestToast());
        // Releasing the request and waiting lets the download finish before tearDown stops the
        // server.
        hold.countDown();
        PluginHost.settle();
    }

    /**
     * Row 0 of menu 1 opens the download dialog; the shadow returns the most recently shown
     * dialog.
     */
    private static AlertDialog openDialog() {
        Menu menu = DpPluginManager.onMenuCreate().get(1);
        DpPluginManager.onMenuChildClicked(menu, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(AlertDialog dialog) {
        return dialog.findViewById(android.R.id.edit);
    }

    /**
     * Idles once to run the click's posted work, then settle waits for the pool and idles again so
     * the result toast is shown.
     */
    private static void download(AlertDialog dialog, String url) {
        field(dialog).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PluginHost.settle();
    }

    /**
     * Reads a list file from the temporary folder as UTF-8.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }
}
