/*
 * Watches download throughput while the player runs, and calls the player's q() when traffic stays
 * low for too long. The static helpers add a menu group of thresholds and style its rows. A row
 * click stores the chosen index, persists it and passes it to target.e.a. init binds the player
 * and creates the main-looper handler that updateIndex needs. Each tick samples TrafficStats and
 * reschedules itself.
 */
package com.elrevik.android.andy.diyp;

import android.graphics.Point;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.e.c.l1;
import c.e.c.y0;

import com.player.activity.PlayerActivity;
import com.player.diyp2020.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FakeReplay implements Handler.Callback {
    private static final String TITLE = "断流控制";
    private static final int WHAT_REPLAY = 4131;
    /**
     * A position in this list is the key into LIMITS. Position 0 has no entry there, so choosing
     * it turns detection off.
     */
    private static final List<String> ITEMS = Arrays.asList(
            "关闭断流重载",
            "30k以下5秒",
            "30k以下10秒",
            "30k以下15秒",
            "50k以下5秒",
            "50k以下10秒",
            "50k以下15秒",
            "70k以下5秒",
            "70k以下10秒",
            "70k以下15秒"
    );
    /**
     * The row click listeners and init share this one instance, so the selected index and loop
     * state persist across player instances.
     */
    private static final FakeReplay REPLAY = new FakeReplay();
    // x: traffic threshold in KB per check, y: number of checks below it before reloading
    private static final Map<Integer, Point> LIMITS = new HashMap<>();

    static {
        LIMITS.put(1, new Point(30, 5));
        LIMITS.put(2, new Point(30, 10));
        LIMITS.put(3, new Point(30, 15));
        LIMITS.put(4, new Point(50, 5));
        LIMITS.put(5, new Point(50, 10));
        LIMITS.put(6, new Point(50, 15));
        LIMITS.put(7, new Point(70, 5));
        LIMITS.put(8, new Point(70, 10));
        LIMITS.put(9, new Point(70, 15));
    }

    private PlayerActivity activity;
    private Handler handler;
    private int index;
    private Point limit;
    /**
     * Zero means no check loop is scheduled, and updateIndex uses it to avoid queuing a second
     * loop.
     */
    private long lastTraffic;
    /**
     * Counts consecutive ticks that fell below limit.x, and is reset by a fast tick or a reload.
     */
    private int times;

    private FakeReplay() {
    }

    public static FakeReplay instance() {
        return REPLAY;
    }

    public static void addReplayItem(List<l1> beans) {
        l1 bean = new l1();
        bean.b = TITLE;
        bean.a.addAll(ITEMS);
        beans.add(bean);
    }

    /**
     * Only rows of the group titled TITLE are styled. The row whose position equals the current
     * index gets corner brackets and the highlight colour.
     */
    public static void handlerSelect(final y0 target, y0.a holder, final int index) {
        String key = target.c_4.b;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!TITLE.equals(key)) {
            return;
        }
        boolean selected = index == FakeReplay.instance().index;
        TextView textView = holder.t;
        if (selected) {
            textView.setText("『" + target.c_4.a.get(index) + "』");
            textView.setTextColor(target.d.getResources().getColor(R.color.color006b));
        } else {
            textView.setTextColor(target.d.getResources().getColor(R.color.color004b));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new index takes effect at once, is saved for the next init, and is then
                // reported through target.e.a.
                REPLAY.updateIndex(index);
                Storage.setReplayIndex(v.getContext(), index);
                target.e.a(index);
            }
        });
    }

    public void init(PlayerActivity activity, Bundle savedInstanceState) {
        init(activity);
    }

    public void init(PlayerActivity activity) {
        this.activity = activity;
        // The handler must exist before updateIndex, which schedules or removes messages on it.
        handler = new Handler(Looper.getMainLooper(), this);
        int index = Storage.getReplayIndex(activity);
        updateIndex(index);
    }

    private void updateIndex(int index) {
        limit = LIMITS.get(index);
        if (limit == null) {
            this.index = 0;
            toast("取消断流检测");
            lastTraffic = 0;
            handler.removeMessages(WHAT_REPLAY);
        } else {
            this.index = index;
            toast("开启断流检测");
            // Changing between two thresholds while the loop is running only swaps limit, because
            // lastTraffic is already non-zero.
            if (lastTraffic == 0) {
                lastTraffic = TrafficStats.getTotalRxBytes();
                handler.sendEmptyMessageDelayed(WHAT_REPLAY, 1024);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_REPLAY) {
            Point limit = this.limit;
            if (limit == null || activity == null) {
                return true;
            }
            // A closed player is let go and the loop ends, so the next init starts it again.
            if (activity.isDestroyed()) {
                activity = null;
                lastTraffic = 0;
                return true;
            }
            long current = TrafficStats.getTotalRxBytes();
            long diff = current - lastTraffic;
            // Integer division rounds down. For example, 51199 bytes since the last tick gives 49
            // KB, which counts as low against a 50 KB limit.
            long size = diff / 1024;
            // count consecutive checks below the threshold, reload once the limit is exceeded
            times = size < limit.x ? times + 1 : 0;
            // With Point(50, 5), the reload fires on the sixth consecutive tick below 50 KB, and
            // counting then restarts from zero.
            if (times > limit.y) {
                toast(TITLE);
                activity.q();
                times = 0;
            }
            lastTraffic = current;
            // The loop stops only when a tick finds a null limit or a closed player, or the
            // message is removed.
            handler.sendEmptyMessageDelayed(WHAT_REPLAY, 1000);
            return true;
        }
        return false;
    }

    /**
     * Once the player has been let go, messages are dropped silently.
     */
    private void toast(String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
