// Stand-in for the host player app's menu adapter.
package c.e.c;

import android.content.Context;
import android.widget.TextView;

public class y0 {

    /** The group shown. */
    public l1 c_4;

    public Context d;

    /** Told of the chosen row. */
    public b e;

    public interface b {
        void a(int index);
    }

    /** A row's holder. */
    public static class a {

        public final TextView t;

        public a(TextView t) {
            this.t = t;
        }
    }
}
