/*
 * Test helpers that start an activity, wait for its background work, read its visible texts and
 * draw it to a PNG. awaitLoaded is the synchronisation point: AsyncTask work runs on real threads
 * of the shared pool, while its results are posted to the main looper that the test drives. The
 * looper is therefore idled again and again until the pool has stayed empty for several rounds.
 * texts walks the view tree depth first and collects trimmed, non-blank texts.
 */
package ru.alrafen.starlinestore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the app's screens under Robolectric against the stand-in server, and reads what they show.
 */
public class Screens {

    /**
     * The server starts first because setup() already sends requests; the method returns only
     * after awaitLoaded.
     */
    public static <T extends Activity> T open(Class<T> activityClass) throws Exception {
        StandInServer.start();
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        awaitLoaded();
        return activity;
    }

    /** Runs the main looper until no background request is left and the screen has settled. */
    public static void awaitLoaded() {
        // The cast relies on the platform's AsyncTask pool being a ThreadPoolExecutor, which
        // exposes the active count and the queue checked below.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Five quiet rounds in a row, about 250 ms, are needed because a callback run on the
        // looper can start a new task, and a single empty check could fall between the two. After
        // 20 s the loop ends without failing even if work never stops.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle delivers anything posted after the final check, including when the time cap
        // ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden screens
        // add no texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Subclasses of TextView such as buttons count too; blank texts are dropped and the
            // rest trimmed, so assertions compare exact trimmed strings.
            if (text != null && text.toString().trim().length() > 0) {
                result.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    public static void savePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must have been laid out before this
        // is called.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent directory, such as target/, when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality argument does not change lossless PNG output; finally closes the stream
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
