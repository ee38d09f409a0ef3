/*
 * Boots the launcher once under Robolectric and prints what its first screen holds: any showing
 * dialog's title and text, the love count, and each row's title and image path. It also renders
 * the window into target/launcher.png. Unlike the tests, it does not call Host.install. It grants
 * INTERNET and runs AsyncTasks inline itself, and it leaves whatever DraftStore already holds.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: creates AndroidLauncher, prints what its screen
 * shows and saves a screenshot as target/launcher.png. Not a test: it asserts nothing and runs
 * only when named (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // As an install would: INTERNET is a normal permission, granted with the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // AsyncTasks run inline so the list has loaded by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Runs the main-looper messages already due, including the consent dialog shown at start.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can be null, and a dialog that was dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText()
                    + " - " + ((TextView) dialog.findViewById(ViewIds.dialogText)).getText());
        }
        System.out.println("Love: " + ((TextView) launcher.findViewById(ViewIds.loveCount)).getText());
        ListView list = launcher.findViewById(ViewIds.draftList);
        // The loop reads the wrapping adapter, so i also counts header and footer entries. Entries
        // that are not Maps are skipped, but their indexes still count in the printed row numbers.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map) {
                System.out.println("Row " + i + ": " + ((Map) item).get("title_desc") + " [" + ((Map) item).get("image") + "]");
            }
        }

        // The decor view has its size from setup's layout pass, so the bitmap matches the screen.
        // draw paints the whole view tree, including any banner added to the content frame.
        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist. The stream
        // is closed even when compress fails; PNG is lossless, so the quality value 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}
