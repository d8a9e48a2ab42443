/*
 * Starts AmbaCameraStub and LYCameraStub, each over its own new temporary folder, then launches
 * the activity the app declares for the launcher and lets the main looper settle. It then draws
 * the window into a bitmap and writes it as a PNG. The finally block stops both stubs, even when
 * the launch or the screenshot throws.
 */
package com.selvitia.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import camstub.AmbaCameraStub;
import camstub.LYCameraStub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric hosts it. Launches the launcher activity, with the camera stand-ins
 * listening on the addresses the settings name, and saves a screenshot of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AmbaCameraStub amba = new AmbaCameraStub(Files.createTempDirectory("amba").toFile(), "SJCAMSJ8PRO", true);
        LYCameraStub ly = new LYCameraStub(Files.createTempDirectory("ly").toFile(), "660", true);
        amba.start();
        ly.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // The activity is found the way a home screen finds it, by resolving MAIN with
            // LAUNCHER inside this package, so no activity class is named here.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the window is
            // attached and laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the work posted to the main thread during start-up, so it is done before the
            // screen is drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor view must already have a
            // size from setup().
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The output path can be set with the start.screenshot system property. A relative
            // path is resolved against the working directory.
            File out = new File(System.getProperty("start.screenshot", "target/start/launcher.png")).getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Launcher screen: " + out);
        } finally {
            amba.stop();
            ly.stop();
        }
    }
}
