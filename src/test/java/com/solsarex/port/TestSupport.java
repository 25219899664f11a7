package com.solsarex.port;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting on the app's worker threads, taps, finding views, and Xbox 360 packages. */
final class TestSupport {
    private TestSupport() {}

    /** Runs the main looper until the condition holds; worker threads post their results there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds plus idle time, before failing.
        for (int i = 0; i < 500; i++) {
            // Idles before each check, so results the worker posted in the meantime run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** A down and an up at (x, y) in the view's own coordinates. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Same point, 50 ms later, so the pair reads as a tap rather than a drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The events came from obtain's pool and are not used after dispatch.
        down.recycle();
        up.recycle();
        // Runs whatever the tap posted, so callers see its effects on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the activity's window out at a phone's landscape size, as the screen would be. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY forces the root to 1600x720 whatever its content asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1600, 720);
    }

    /** Every view of that type under view, in layout order. */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        // Depth first, parents before their children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The first TextView under view that shows exactly that text. */
    static View find(View view, String text) {
        for (TextView found : find(view, TextView.class, new ArrayList<>())) {
            // getText is a CharSequence and may be styled, so String.equals would miss it.
            if (text.contentEquals(found.getText())) return found;
        }
        return null;
    }

    /** A one-file STFS (CON) package of that title: header 0x1000, directory in block 0, the file in block 1. */
    static byte[] stfsPackage(int titleId, String displayName, String fileName, byte[] content) {
        // Layout: dir = 0x1000 + 2 * 0x1000 = 0x3000, and the content starts at 0x4000. That
        // leaves 0x1000 = 4096 bytes in the 0x5000 buffer; longer content overflows.
        ByteBuffer p = ByteBuffer.allocate(0x5000);
        p.put("CON ".getBytes(StandardCharsets.ISO_8859_1));
        p.putInt(0x340, 0x1000);
        p.putInt(0x360, titleId);
        p.put(0x37C, (byte) 1);  // one directory block, starting at block 0
        p.putInt(0x395, 2);
        // ByteBuffer is big-endian by default, so each char of the name goes in as two big-endian
        // bytes.
        for (int i = 0; i < displayName.length(); i++) p.putChar(0x411 + 2 * i, displayName.charAt(i));
        int dir = 0x1000 + 2 * 0x1000;  // block 0 comes after two hash blocks
        p.position(dir);
        // The name is written from dir, and the next field is at dir + 0x28.
        p.put(fileName.getBytes(StandardCharsets.ISO_8859_1));
        // The length shares this byte with the 0x40 bit, so names must stay under 64 characters.
        p.put(dir + 0x28, (byte) (0x40 | fileName.length()));
        p.put(dir + 0x2F, (byte) 1);  // first block, little-endian
        p.putShort(dir + 0x32, (short) -1);
        p.putInt(dir + 0x34, content.length);
        p.position(dir + 0x1000);
        p.put(content);
        return p.array();
    }
}
