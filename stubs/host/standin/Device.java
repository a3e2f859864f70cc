// Stand-in for the Android device that hosts the app, on Robolectric. Robolectric records an
// activity that the app starts instead of creating it; this creates each one with its intent, as a
// device would (pausing the one below, finishing the task on CLEAR_TASK with NEW_TASK, resuming the
// one below when the top finishes), and runs the main looper while the app waits for the backend
// stand-in.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.volley.RequestQueue;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps (browser, share sheet), in order. */
    public final List<Intent> external = new ArrayList<>();

    /**
     * Creates the content providers the manifest declares, as a device does when the app's process
     * starts. A new process has a new Picasso too: Robolectric keeps the last test's, whose dispatcher
     * may still hold a message timed by that test's clock and so hold back this test's images. The
     * last one's parting call on the main thread (unregistering a receiver the reset already dropped)
     * belongs to the old process and is dropped as well. So is the app's request queue: the last
     * one delivers to the last test's main looper and caches in its files.
     */
    public static void startProcess() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso last = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (last != null) last.shutdown();
            Field mainHandler = Picasso.class.getDeclaredField("HANDLER");
            mainHandler.setAccessible(true);
            ((Handler) mainHandler.get(null)).removeCallbacksAndMessages(null);
            Field queue = MainHelper.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue lastQueue = (RequestQueue) queue.get(null);
            queue.set(null, null);
            if (lastQueue != null) lastQueue.stop();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the manifest's launcher activity. */
    public static Device launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    public static Device launch(Intent intent) {
        Device device = new Device();
        device.open(intent);
        return device;
    }

    /** The activity on top of the task. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app for this long (milliseconds; the app's clock runs with the real one). */
    public void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** Runs the app until the condition holds or the time is up; tells whether it held. */
    public boolean runUntil(long millis, BooleanSupplier condition) {
        long start = System.nanoTime(), appStart = SystemClock.uptimeMillis();
        while (true) {
            long elapsed = (System.nanoTime() - start) / 1000000;
            long behind = appStart + elapsed - SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
            followStarts();
            if (condition.getAsBoolean()) return true;
            if (elapsed > millis) return false;
            try {
                TimeUnit.MILLISECONDS.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app until an activity of this class is on top; fails when none comes. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls) {
        if (!runUntil(10000, () -> cls.isInstance(top()))) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, got " + top().getClass().getSimpleName());
        }
        return (T) top();
    }

    /** Saves a PNG of the top activity's window. */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void followStarts() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                external.add(next);
            } else {
                open(next);
            }
        }
        // An activity that finished itself is destroyed, and the one below comes back.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) controller.pause().stop();
                controller.destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    private void open(Intent intent) {
        // As on a device, CLEAR_TASK counts only together with NEW_TASK.
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        int clearFrom = stack.size();
        if (clearTask) {
            clearFrom = 0;
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    clearFrom = i;
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.setup();
        if (below != null) below.stop();
        while (stack.size() > clearFrom) {
            stack.remove(stack.size() - 1).destroy();
        }
        stack.add(controller);
    }
}
