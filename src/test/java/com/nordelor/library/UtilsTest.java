/*
 * Exercises CoolActivity's signing digests and the FileUtil, CoolUtils and CoolLog helpers under
 * Robolectric, each test on a freshly set-up activity. tearDown resets the static
 * CoolActivity.isDebug, so debug logging turned on by InitGame in one test does not carry into the
 * next.
 */
package com.nordelor.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.nordelor.library.utils.CoolLog;
import com.nordelor.library.utils.CoolUtils;
import com.nordelor.library.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private CoolActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CoolActivity.isDebug = false;
    }

    /**
     * Formats a digest the way keytool prints fingerprints: uppercase hex pairs joined by colons.
     * For example, the bytes 0x0a and 0xff give 0A:FF.
     */
    private static String keytool(String algorithm, byte[] cert) throws Exception {
        return HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(cert));
    }

    @Test
    public void signDigestsOfCertificate() throws Exception {
        byte[] cert = "certificate".getBytes();
        // Makes a known byte array the package's only signature, so each expected digest can be
        // computed here independently of CoolActivity.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(cert)};
        assertEquals(keytool("MD5", cert), activity.GetSignMD5());
        assertEquals(keytool("SHA-1", cert), activity.GetSignSha1());
        assertEquals(keytool("SHA-256", cert), activity.GetSignSHA256());
    }

    @Test
    public void filesSavedCheckedReadAndDeleted() {
        FileUtil.saveFileInternal(activity, "hello", "a.txt");
        assertTrue(FileUtil.isFileInternalExists(activity, "a.txt"));
        assertEquals("hello", FileUtil.getFileInternal(activity, "a.txt"));
        assertFalse(FileUtil.isFileInternalExists(activity, "missing.txt"));
        assertNull(FileUtil.getFileInternal(activity, "missing.txt"));

        FileUtil.saveBitmapInternal(activity, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), "b.png");
        Bitmap bitmap = FileUtil.getBitmapInternal(activity, "b.png");
        assertEquals("3x2", bitmap.getWidth() + "x" + bitmap.getHeight());
        // Each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        // Counts this process's open file descriptors before and after ten reads; a stream left
        // open per read would raise the count by ten. This relies on /proc, as on Linux.
        for (int i = 0; i < 10; i++) {
            FileUtil.getBitmapInternal(activity, "b.png");
        }
        assertEquals(open, new File("/proc/self/fd").list().length);

        // These three calls take no context. The asserts show that a deleted file reads back as
        // null.
        FileUtil.saveFileSDCard("world", "c.txt");
        assertEquals("world", FileUtil.getFile("c.txt"));
        FileUtil.deleteFile("c.txt");
        assertNull(FileUtil.getFile("c.txt"));
    }

    @Test
    public void coolUtils() {
        // GetCurrentTime is read as wall-clock time at UTC+8 and must lie within 5 seconds of the
        // system clock.
        long shown = LocalDateTime.parse(CoolUtils.GetCurrentTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .toEpochSecond(ZoneOffset.ofHours(8));
        assertTrue(Math.abs(shown - System.currentTimeMillis() / 1000) <= 5);

        for (int i = 0; i < 100; i++) {
            // With weights 0 and 3, the zero-weight entry must lose all 100 draws. The next line
            // checks that an empty map gives an empty string.
            assertEquals("always", CoolUtils.GetHouseAd(Map.of("never", 0, "always", 3)));
        }
        assertEquals("", CoolUtils.GetHouseAd(Map.of()));

        assertTrue(CoolUtils.CheckAppInstalled(activity, activity.getPackageName()));
        assertFalse(CoolUtils.CheckAppInstalled(activity, "com.example.absent"));
        // A null or empty package name must give false rather than throw.
        assertFalse(CoolUtils.CheckAppInstalled(activity, null));
        assertFalse(CoolUtils.CheckAppInstalled(activity, ""));
    }

    @Test
    public void debugLogsOnlyInTestEnvironmentErrorAlways() {
        CoolLog.Debug("T", "hidden");
        CoolLog.Error("T", "error");
        // Before InitGame only the Error line is logged, so Debug output is off by default. The
        // tag logged is CoolGame_ followed by the caller's tag.
        assertEquals(1, ShadowLog.getLogsForTag("CoolGame_T").size());
        String[] none = new String[0];
        // test is the ninth argument, and after this call Debug output appears. The shown line
        // therefore becomes entry 1, after the error line.
        activity.InitGame(none, none, none, "", "", "key", "0", "", "test", new RecordingCallback(false));
        CoolLog.Debug("T", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("CoolGame_T").get(1).msg);
    }
}
