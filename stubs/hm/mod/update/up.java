package hm.mod.update;

import android.app.Activity;

/**
 * Stand-in for an outside module whose work is not known. It does nothing.
 */
public class up {
    public static void process(Activity activity) {
    }
}
