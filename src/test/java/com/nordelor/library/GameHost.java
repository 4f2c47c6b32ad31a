/*
 * Runs a script of steps against a single CoolActivity held in an ActivityController: launch, set
 * a static field, replace the signing bytes, let time pass, click a view in the latest dialog, or
 * call any method by name. After each step it sleeps briefly, drains the main looper and prints
 * only what changed on screen. It does this by comparing against the last toast, dialog state and
 * notification count it saw. A method step is resolved by reflection: the name alone means an
 * instance method on the activity, while "Class.method" means a static method on the first package
 * prefix that has that class. Each text argument is converted to its parameter type, while
 * Context, Activity and callback parameters are filled in and take no text.
 */
package com.nordelor.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the game's part: Android launches CoolActivity, then each line of the calls file is a call
 * by name, as Unity's AndroidJavaObject.Call and AndroidJavaClass.SetStatic make them.
 * Run with: mvn -q test -Dtest=GameHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * findClass tries these prefixes in order and uses the first one that has the class.
     */
    private static final String[] PACKAGES = {"com.nordelor.library.", "com.nordelor.library.utils.",
            "com.android.billingclient.api."};

    /**
     * Passed to any method parameter of type CoolPluginCallback.
     */
    private final RecordingCallback callback = new RecordingCallback(true);
    /**
     * Null until the first launch line. A bare method name before that throws NullPointerException
     * at controller.get().
     */
    private ActivityController<CoolActivity> controller;
    /**
     * The last toast text, dialog state and notification count printed, kept so that only changes
     * are printed.
     */
    private String lastToast;
    private String lastDialog;
    private int notifications;

    @Test
    public void run() throws Exception {
        // Sends the library's log calls to standard output, mixed in with the "> " step echoes.
        ShadowLog.stream = System.out;
        // Alarms set through AlarmManager are delivered as looper time passes, for example during
        // a wait line.
        ShadowAlarmManager.setAutoSchedule(true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit -1 keeps trailing empty fields, so "f|a|" gives the two arguments "a" and
            // "". convert turns an empty field into "" or an empty String[].
            String[] parts = line.split("\\|", -1);
            String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
            switch (parts[0]) {
                case "launch":
                    // A second launch first takes the old activity through pause, stop and destroy
                    // in lifecycle order.
                    if (controller != null) {
                        controller.pause().stop().destroy();
                    }
                    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                    controller = Robolectric.buildActivity(CoolActivity.class, launcher).setup();
                    break;
                case "set":
                    // getDeclaredField on CoolActivity together with a null target means only
                    // static fields work, for example "set|isShowAllHouseAds|true". A value
                    // convert can't handle throws and ends the run.
                    Field field = CoolActivity.class.getDeclaredField(args[0]);
                    field.setAccessible(true);
                    field.set(null, convert(field.getType(), args[1]));
                    break;
                case "sign":
                    Context app = RuntimeEnvironment.getApplication();
                    // Replaces the app's signatures with one built from the file's bytes, so any
                    // signing-info lookup made after this sees them.
                    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                            new Signature[]{new Signature(Files.readAllBytes(Paths.get(args[0])))};
                    break;
                case "wait":
                    // Moves the looper clock forward by that many milliseconds, running every
                    // delayed task that falls due in between.
                    ShadowLooper.idleMainLooper(Long.parseLong(args[0]), java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                case "click":
                    // A label that matches no view, or a missing dialog, ends the run with
                    // NullPointerException.
                    View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), args[0]);
                    view.performClick();
                    break;
                default:
                    // With no dot, dot is -1, so substring(dot + 1) is the whole name and the call
                    // targets the activity. "X.y" instead makes a static call of y on class X.
                    int dot = parts[0].lastIndexOf('.');
                    Object target = dot < 0 ? controller.get() : null;
                    Class<?> type = dot < 0 ? CoolActivity.class : findClass(parts[0].substring(0, dot));
                    Object result = call(type, target, parts[0].substring(dot + 1), args);
                    // Lets callbacks posted by the call run before the result is printed.
                    shadowOf(Looper.getMainLooper()).idle();
                    if (result != null) {
                        System.out.println("= " + result);
                    }
            }
            // Gives background threads real time to finish and post back before the main looper is
            // drained once more.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            showWhatTheUserSees();
        }
    }

    /** Prints what a player would see change: started activities, toasts, dialogs and notifications. */
    private void showWhatTheUserSees() {
        if (controller == null) {
            return;
        }
        Intent started;
        // Takes every activity started since the last step. For a chooser it also prints the
        // wrapped intent and its extras.
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("screen: activity started " + started + (inner != null ? " " + inner + " " + inner.getExtras() : ""));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A repeat of the same toast text is printed only once, since it is compared to the last
        // one.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("screen: toast \"" + toast + "\"");
        }
        lastToast = toast;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The state is the dialog class name plus showing or closed, so hiding the same dialog
        // counts as a change.
        String dialogState = dialog == null ? null : dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing" : " closed");
        if (dialogState != null && !dialogState.equals(lastDialog)) {
            System.out.println("screen: " + dialogState);
        }
        lastDialog = dialogState;
        List<Notification> shown = shadowOf((NotificationManager) controller.get()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only a change in the count is reported, and then every current notification is listed
        // with its title and text.
        if (shown.size() != notifications) {
            System.out.println("screen: " + shown.size() + " notification(s)");
            for (Notification n : shown) {
                System.out.println("screen: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
            notifications = shown.size();
        }
        // Printed after every step once the activity is finishing, not only on the first.
        if (controller.get().isFinishing()) {
            System.out.println("screen: activity finished");
        }
    }

    private static View find(View view, String label) {
        // Matches either the content description or a TextView's text exactly. The search is
        // depth-first, with the parent before its children, and returns the first hit or null.
        if (label.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Picks the public method whose parameters the arguments convert to; Map arguments come in braces. */
    private Object call(Class<?> type, Object target, String name, String[] args) throws Exception {
        for (Method method : type.getMethods()) {
            // A null target matches only static methods and an activity target matches only
            // instance methods, so a name can't slip to the wrong kind.
            if (!method.getName().equals(name) || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            int next = 0;
            try {
                for (int i = 0; i < params.length; i++) {
                    // Context and Activity take the live activity, or the application before any
                    // launch; neither uses up a text argument.
                    if (params[i] == Context.class || params[i] == Activity.class) {
                        values[i] = controller != null ? controller.get() : RuntimeEnvironment.getApplication();
                    } else if (params[i] == CoolPluginCallback.class) {
                        values[i] = callback;
                    } else {
                        // next counts the text arguments used. Too few arguments throw
                        // ArrayIndexOutOfBoundsException, and a failed conversion throws
                        // IllegalArgumentException, which also covers NumberFormatException;
                        // either one moves on to the next overload.
                        values[i] = convert(params[i], args[next++]);
                    }
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                continue;
            }
            // Every argument must be used, so an overload with fewer text parameters is skipped.
            // For example, "EarnVirtualCurrency|gems|10" fits (String, int). getMethods has no set
            // order, so if two overloads both fit, which one runs is not fixed.
            if (next == args.length) {
                return method.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String arg) {
        boolean braced = arg.startsWith("{") && arg.endsWith("}");
        // "{a=1, b=2}" becomes {a=1, b=2}. The trimmed keys and values are split at the first '=',
        // so a value may contain '='. A pair without '=' throws ArrayIndexOutOfBoundsException,
        // which call treats as no match.
        if (type == Map.class && braced) {
            Map<String, String> map = new HashMap<>();
            for (String pair : arg.substring(1, arg.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0].trim(), kv[1].trim());
            }
            return map;
        } else if (type == String.class && !braced) {
            return arg;
        } else if (type == String[].class) {
            // Split on commas, so "a,b" gives two ids and "" gives an empty array, not one empty
            // id.
            return arg.isEmpty() ? new String[0] : arg.split(",");
        } else if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == Bitmap.class) {
            // "64x32" makes a blank 64-by-32 ARGB_8888 bitmap.
            String[] size = arg.split("x");
            return Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
        }
        // The caller treats this as a mismatch and tries the next overload.
        throw new IllegalArgumentException(type + " from " + arg);
    }
}
