/*
 * Watches the device's received-byte count once a second while the PlayerActivity is in front, and
 * calls the target's q method when throughput stays under a chosen threshold for too long. The
 * chosen menu position is turned into a (kilobytes, seconds) pair through the limits map, saved
 * under a plugin-scoped key and reloaded in init. updateIndex starts or stops the
 * self-rescheduling WHAT_REPLAY message, and handleMessage does each check. onStop and onResume
 * pause and restart the loop through the background flag.
 */
package com.player.diyp2020.plugin;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.player.activity.PlayerActivity;
import com.player.diyp2020.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("unused")
public class BreakNetPlugin extends ActivityMenuPlugin<PlayerActivity> implements Handler.Callback {

    private static final int WHAT_REPLAY = 0x1023;
    private static final String STORAGE_KEY_BREAK_NET = "index";

    private final String title = "断流控制";
    private final List<String> items = Arrays.asList("关闭", "30K 5秒", "30K 10秒", "30K 15秒", "50K 5秒", "50K 10秒", "50K 15秒", "70K 5秒", "70K 10秒", "70K 15秒");
    /**
     * Keyed by menu position 1 to 9; x is the threshold in kilobytes per tick and y is the number
     * of low ticks tolerated. Position 0 has no entry, which means detection is off.
     */
    private final Map<Integer, Point> limits;

    private boolean background;
    private int index;
    /**
     * Count of consecutive low ticks; any tick at or above the threshold resets it.
     */
    private int times;
    private long lastTraffic;
    private Point limit;
    /**
     * A separate main-looper handler with this plugin as callback; it hides the static handler of
     * the base class, which toast still uses.
     */
    private Handler handler;

    public BreakNetPlugin() {
        super();

        limits = new HashMap<>();
        limits.put(1, new Point(30, 5));
        limits.put(2, new Point(30, 10));
        limits.put(3, new Point(30, 15));
        limits.put(4, new Point(50, 5));
        limits.put(5, new Point(50, 10));
        limits.put(6, new Point(50, 15));
        limits.put(7, new Point(70, 5));
        limits.put(8, new Point(70, 10));
        limits.put(9, new Point(70, 15));
    }

    @Override
    public String getPluginName() {
        return "Shw.BreakNet";
    }

    @Override
    public void init(PlayerActivity target) {
        super.init(target);
        handler = new Handler(Looper.getMainLooper(), this);

        // Restores the last saved position, or 0 (off) when none was saved.
        int defaultIndex = Storage.getInt(storageKey(STORAGE_KEY_BREAK_NET), 0);
        updateIndex(defaultIndex);
    }

    @Override
    public void onCreate(Activity activity) {
        if (activity instanceof PlayerActivity) {
            super.onCreate(activity);
            init((PlayerActivity) activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (!(activity == getTarget())) {
            return;
        }
        super.onResume(activity);

        background = false;
        // A tick that returned early while in the background did not reschedule, so the loop is
        // restarted here. The tick that init scheduled is replaced, so one loop runs.
        if (index > 0) {
            handler.removeMessages(WHAT_REPLAY);
            handler.sendEmptyMessageDelayed(WHAT_REPLAY, 1000L);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (!(activity == getTarget())) {
            return;
        }
        super.onStop(activity);

        background = true;
        handler.removeMessages(WHAT_REPLAY);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (!(activity == getTarget())) {
            return;
        }
        super.onDestroy(activity);
    }

    @Override
    public Menu createMenu() {
        Menu menu = new Menu(title);
        menu.addItems(items);

        return menu;
    }

    @Override
    public boolean createMenu(Menu parent) {
        return false;
    }

    @Override
    public void displayChild(ViewHolder holder, Menu parent, int position) {
        String name = parent.name;
        if (TextUtils.isEmpty(name) || !title.equals(name)) {
            return;
        }

        Resources resources = Dany.app().getResources();
        int colorSelect = resources.getColor(R.color.color006b);
        int colorUnSelect = resources.getColor(R.color.color004b);

        // Only the selected row has its text replaced, wrapped in corner brackets; other rows get
        // only the unselected color.
        boolean select = (index == position);
        TextView textView = (TextView) holder.getItemView();
        if (select) {
            textView.setText("『" + parent.getChildName(position) + "』");
            textView.setTextColor(colorSelect);
        } else {
            textView.setTextColor(colorUnSelect);
        }
    }

    @Override
    public boolean onChildClicked(Menu parent, int position) {
        if (!Objects.equals(title, parent.name)) {
            return false;
        }

        updateIndex(position);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != WHAT_REPLAY) {
            return false;
        }

        PlayerActivity target = getTarget();
        // Returning here without posting the next message stops the loop while there is no limit,
        // no target or the activity is stopped.
        if (null == limit || null == target || background) {
            return true;
        }

        long currentTraffic = TrafficStats.getTotalRxBytes();
        // The byte count is turned into kilobytes by integer division. With limit (30, 5), 30719
        // bytes in a tick gives 29 and counts as low, while 30720 gives 30 and resets the count.
        if ((currentTraffic - lastTraffic) / 1024L < limit.x) {
            times++;
        } else {
            times = 0;
        }
        // Fires on the tick where the count exceeds y; with y = 5 that is the sixth low tick in a
        // row, after which counting starts over.
        if (times > limit.y) {
            toast("触发断流控制");
            target.q();
            times = 0;
        }
        // Updated on every check, so the next tick measures only the bytes received since this
        // one.
        lastTraffic = currentTraffic;

        handler.sendEmptyMessageDelayed(WHAT_REPLAY, 1000L);
        return true;
    }

    private void updateIndex(int index) {
        limit = limits.get(index);

        // Any pending tick is cancelled first, so a change of setting never leaves two loops
        // running.
        handler.removeMessages(WHAT_REPLAY);
        times = 0;

        // Position 0 and any position outside 1 to 9 fall back to off, and 0 is stored.
        if (null == limit) {
            this.index = 0;
            toast("无断流检测");
            lastTraffic = 0;
        } else {
            this.index = index;
            toast("已开启断流检测");

            // The baseline is taken now, so the first check covers only the delay that follows.
            lastTraffic = TrafficStats.getTotalRxBytes();
            handler.sendEmptyMessageDelayed(WHAT_REPLAY, 1024L);
        }

        Storage.putInt(storageKey(STORAGE_KEY_BREAK_NET), this.index);
    }

}
