/*
 * Boots the app end to end for a manual look: a LocalServer instance is started first and URLUtils
 * is pointed at it, then the launcher activity is resolved from the package manager, built, and
 * given a fixed span of main-looper idling. Afterwards the visible text of the activity and of any
 * showing dialog is printed, and whichever of the two is on top is drawn to a PNG.
 */
package com.velravo.lrls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravo.lrls.util.URLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lrlsserver.LocalServer;

/**
 * The start command (README: bash start.sh): starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric, lets it run, prints what shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property lrls.port when it holds an integer, otherwise
        // LocalServer.DEFAULT_PORT; the value start returns is what goes into the host URL.
        int port = LocalServer.start(Integer.getInteger("lrls.port", LocalServer.DEFAULT_PORT));
        URLUtils.setHost("http://127.0.0.1:" + port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first resolved launcher entry; with none declared, get(0) throws and the run
        // stops here.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Default 3000 ms; each round runs the due main-looper tasks and then sleeps 20 ms so
        // background threads can post results, about 150 rounds at the default.
        long end = System.currentTimeMillis() + Long.getLong("lrls.runMillis", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("showing: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = activity.getWindow().getDecorView();
        // A dialog that was dismissed again is ignored, so the screenshot falls back to the
        // activity window.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView());
            shown = dialog.getWindow().getDecorView();
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("started next: " + next.getComponent());
        }
        // 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's density of 2; measuring
        // EXACTLY and laying out at that size gives the view real bounds before draw.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 720, 1280);
        shown.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if target does not exist
        // there.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that skips a view that is not VISIBLE together with its whole subtree;
     * buttons and edit fields are TextViews too, so their non-empty text is printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
