// Stand-in for the host player app's menu group.
package c.e.c;

import java.util.ArrayList;
import java.util.List;

public class l1 {

    /** Rows. */
    public final List<String> a = new ArrayList<>();

    /** Title. */
    public String b;
}
