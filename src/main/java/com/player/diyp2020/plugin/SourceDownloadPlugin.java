/*
 * Downloads a program list over HTTP and writes it into text files under a fixed root directory,
 * one file per #genre# header. A download starts either from the dialog opened by the
 * extension-menu entry, or at app start in the main process when auto-download was ticked and an
 * address was saved. The downloading flag keeps a second request from starting while one is
 * pending, and onResponse clears it. The address is saved only after a list has been written, so
 * auto-download reuses the last address that worked.
 */
package com.player.diyp2020.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import c.e.b.d_2;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.http.HttpCallback;
import com.elrevik.android.andy.diy.http.HttpUtils;
import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.player.activity.PlayerActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SourceDownloadPlugin extends ActivityMenuPlugin<PlayerActivity>
        implements DialogInterface.OnClickListener, HttpCallback {

    private static final String CONFIG_KEY_SOURCE = "url";
    private static final String CONFIG_KEY_SOURCE_AUTO_DOWNLOAD = "auto_download";
    private static final String STORAGE_KEY_SOURCE = "source";

    private static final String PARENT_MENU_NAME = "扩展菜单";
    private static final String SOURCE_MANAGER = "节目下载";

    private String url;
    /**
     * Set before each request and cleared in onResponse; while it is set, the menu entry only
     * shows a toast instead of opening the dialog.
     */
    private boolean downloading;

    @Override
    public void onAppInit(Application application) {
        super.onAppInit(application);
        if (isMainProcess(application) && !downloading) {
            boolean autoDownload = Storage.getBoolean(
                    storageKey(CONFIG_KEY_SOURCE_AUTO_DOWNLOAD), false
            );
            // The assignment keeps the stored address in the url field, which parseSourceResult
            // later reads to derive the default file name.
            if (autoDownload && checkUrl(url = Storage.getString(storageKey(STORAGE_KEY_SOURCE), ""))) {
                downloading = true;
                HttpUtils.get(SOURCE_MANAGER, url, this);
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (activity instanceof PlayerActivity) {
            init((PlayerActivity) activity);
        }
    }

    @Override
    public Menu createMenu() {
        Menu menu = new Menu(PARENT_MENU_NAME);
        menu.addItem(SOURCE_MANAGER);
        return menu;
    }

    @Override
    public boolean createMenu(Menu parent) {
        return false;
    }

    @Override
    public void displayChild(ViewHolder holder, Menu parent, int position) {

    }

    @Override
    public boolean onChildClicked(Menu parent, int position) {
        String menu = parent.name;
        if (!PARENT_MENU_NAME.equals(menu) || !SOURCE_MANAGER.equals(parent.getChildName(position))) {
            return false;
        }

        PlayerActivity activity = getTarget();
        if (null == activity || activity.isFinishing()) {
            return false;
        }

        if (downloading) {
            toast("节目列表正在下载中，请稍后...");
            return true;
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15, 15, 15, 15);

        EditText editText = new EditText(activity);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These fixed ids let onClick find the field and the check box again through the dialog.
        editText.setId(android.R.id.edit);
        String url = Storage.getString(storageKey(STORAGE_KEY_SOURCE), "");
        // Prefills the last saved address, or the configured url when none has been saved yet.
        if (url.isEmpty()) {
            url = getConfig(CONFIG_KEY_SOURCE);
            editText.setText(url);
        } else {
            editText.setText(url);
        }
        editText.setHint("节目地址（网络）");

        CheckBox checkBox = new CheckBox(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.topMargin = 15;
        params.bottomMargin = 10;
        layout.addView(checkBox, params);
        checkBox.setId(android.R.id.checkbox);
        checkBox.setChecked(Storage.getBoolean(storageKey(CONFIG_KEY_SOURCE_AUTO_DOWNLOAD), false));
        checkBox.setText("启动时自动更新");

        // Not cancelable, so the dialog closes only through its buttons; the positive button calls
        // onClick on this plugin.
        new AlertDialog.Builder(activity)
                .setTitle("下载节目到本地")
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("下载", this)
                .create()
                .show();
        return true;
    }

    @Override
    public String getPluginName() {
        return "Shw.SourceDownload";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog instanceof Dialog) {
            Dialog d = (Dialog) dialog;

            EditText editText = d.findViewById(android.R.id.edit);
            String url = editText.getText().toString().trim();
            if (!checkUrl(url)) {
                toast("下载地址错误");
                // The dialog is shown again so the user can correct the address. The button
                // dismisses it after this call, so the show is posted to come after that.
                handler.post(d::show);
                return;
            }

            CheckBox checkBox = d.findViewById(android.R.id.checkbox);
            // The auto-download choice is saved only when the address passes checkUrl.
            Storage.putBoolean(storageKey(CONFIG_KEY_SOURCE_AUTO_DOWNLOAD), checkBox.isChecked());

            this.downloading = true;
            this.url = url;
            HttpUtils.get(SOURCE_MANAGER, url, this);
        }
    }

    private boolean checkUrl(String url) {
        // Accepts any address that starts with http, which covers both http and https.
        return null != url && url.startsWith("http");
    }

    @Override
    protected boolean isToastEnable() {
        // Toasts from this plugin show whatever the global toast setting is.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Http

    @Override
    public void onResponse(Object tag, String response) {
        if (!SOURCE_MANAGER.equals(tag)) {
            return;
        }

        if (TextUtils.isEmpty(response)) {
            toast("下载节目列表失败");
            downloading = false;
            return;
        }

        parseSourceResult(response);
        downloading = false;
    }

    private void parseSourceResult(String response) {
        boolean toastEnable = Dany.isToastEnable();
        try {
            // The default name is the last path segment without its extension, so an address
            // ending in /tv/list.txt gives list. When the last dot lies before the last slash, for
            // example a dot only in the host, the name runs to the end of the address.
            int lastSp = url.lastIndexOf("/");
            int lastDot = url.lastIndexOf(".");
            if (lastDot < lastSp) {
                lastDot = url.length();
            }

            String defaultName = url.substring(lastSp + 1, lastDot);

            String root = d_2.c_4;

            BufferedWriter writer = null;
            File file = null;

            // Splitting on runs of whitespace makes each space- or newline-separated token one
            // entry; tokens with fewer than two comma-separated fields are skipped.
            String[] lines = response.split("\\s+");
            for (String line : lines) {
                if (toastEnable) {
                    System.err.println(line);
                }

                String[] items = line.split(",");
                if (items.length < 2) {
                    continue;
                }

                String epg = items[1];
                // A name,#genre# token closes the current file and starts name.txt afresh, so a
                // genre name seen twice keeps only the entries after its last header.
                if ("#genre#".equals(epg)) {
                    if (null != writer) {
                        writer.close();
                    }

                    String name = items[0];
                    file = resolveFile(root, name);
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();

                    writer = new BufferedWriter(new FileWriter(file));
                } else {
                    // Entries that come before any genre header go to the file named after the
                    // address.
                    if (null == file) {
                        file = resolveFile(root, defaultName);
                        writer = new BufferedWriter(new FileWriter(file));
                    }

                    writer.write(line);
                    // Each entry is written on its own CRLF-terminated line.
                    writer.write("\r\n");
                }
            }

            if (null != writer) {
                writer.close();
            }

            toast("节目列表下载完成，下次启动生效");

            Storage.putString(storageKey(STORAGE_KEY_SOURCE), url);
        } catch (IOException e) {
            if (toastEnable) {
                e.printStackTrace();
            }
            toast("节目列表解析失败");
        }
    }

    private File resolveFile(String root, String name) throws IOException {
        File file = new File(root, name + ".txt");
        // A trailing separator is added to the canonical root, so a sibling directory whose name
        // merely starts with the root's name does not pass. A genre name such as ../x resolves
        // outside the root and throws.
        String base = new File(root, ".").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

}
