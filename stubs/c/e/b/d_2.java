// Stand-in for the host player app's paths.
package c.e.b;

public class d_2 {

    /** The folder of local channel lists; the host sets it at start. */
    public static String c_4;
}
