package hm.y8;

import android.app.Activity;

/**
 * Stand-in for an outside module whose work is not known. It does nothing.
 */
public class e {
    public static void a(Activity activity) {
    }
}
