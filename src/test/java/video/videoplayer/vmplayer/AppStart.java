/*
 * Starts the manifest's launcher activity once under Robolectric and reports what it shows,
 * without asserting anything. Storage permission and the downloader service binding are prepared
 * before the activity is built, and the app's config, meta and list URLs point at a local file
 * server. After the main looper settles, the decor view is measured, laid out and walked for
 * visible text, then drawn into a bitmap that is written as a PNG.
 */
package video.videoplayer.vmplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fileserver.FileServer;
import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.services.DownloaderService;

/**
 * The host's part of a start (README: the start command): Robolectric starts the manifest's
 * Application and launcher activity with storage permission granted, lets the main looper settle,
 * prints the texts on the screen and saves target/start.png. The app's servers are pointed at the
 * stubs/ file server, serving the folder -Dstart.serve names (default target/start-server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The w360dp-h640dp-xhdpi qualifiers at twice the base density give 720 by 1280 pixels, the
     * same size the decor view is measured to. NATIVE graphics makes draw paint real pixels into
     * the bitmap.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(System.getProperty("start.serve", "target/start-server"));
        // The folder may not exist on a first run; mkdirs creates it and leaves an existing one as
        // it is.
        folder.mkdirs();
        FileServer server = FileServer.start(folder);
        PrefsHelper.getPrefs().edit().putString("config_url", server.url("config.txt"))
                .putString("plugins_meta_url", server.url("downloader.meta.txt"))
                .putString("plugins_list_url", server.url("downloader.txt")).commit();
        // Done before the activity is built, so a bindService call made while it starts finds the
        // binder.
        hostDownloaderService(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named by the launch intent's component; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during setup before the view is measured.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Started " + launcher.getName() + ", title: " + activity.getTitle());
        printTexts(root);
        // The bitmap has the same size as the laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop();
    }

    /** The host's part of bindService: the service is created and its binder handed to binders. */
    static void hostDownloaderService(Application app) {
        Intent intent = new Intent(app, DownloaderService.class);
        // create runs the service's onCreate before onBind is called on it.
        DownloaderService service = Robolectric.buildService(DownloaderService.class, intent).create().get();
        // Later bindService calls for this component receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.onBind(intent));
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view returns at once, so nothing inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses pass this check too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
