package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for running the app: Robolectric stands in for the phone. Starts the backend
 * stand-in, points site_url at it, launches the manifest's launcher activity with liveGlobal as
 * the Application, starts each activity the app asks for, and prints the screen it reaches.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = serve(new File("stubs/backend/data"));
    }

    /** Starts the backend stand-in on a free loopback port and points site_url at it. */
    public static BackendStandIn serve(File data) throws IOException {
        BackendStandIn server = BackendStandIn.start(0, data);
        System.setProperty("remoteconfig.site_url", server.url());
        return server;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("remoteconfig.site_url");
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch(setUpPhone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen = follow(screen);
        System.out.println(describe(screen));
    }

    /**
     * External storage under a "storage" path, as on a device (Robolectric's own folders hold
     * underscores, which the app's number sorts would read), and the permissions granted. The VM
     * names itself as a phone's does, so that libraries act as on a device (Retrofit then calls
     * back on the main thread). The storage is there before the app and its providers start (the
     * Application is created lazily, at the first getApplication()).
     */
    public static Intent setUpPhone() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        File storage = new File(Files.createTempDirectory("phone").toFile(), "storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts every activity the app has asked for since, and returns the last one. */
    public static Activity follow(Activity screen) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                screen = launch(next);
            }
        }
        return screen;
    }

    /** The activity's name and the texts and buttons that show on it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(view.isClickable() ? "[button] " : "").append(((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            out.append("\n  [button] ").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
