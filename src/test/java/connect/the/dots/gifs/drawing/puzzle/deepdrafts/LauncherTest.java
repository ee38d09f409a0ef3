package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        Host.install();
    }

    private static Map row(AndroidLauncher launcher, int i) {
        return (Map) ((ListView) launcher.findViewById(ViewIds.draftList)).getAdapter().getItem(i);
    }

    @Test
    public void startListsTheDraftsAndAsksForAdConsent() {
        AndroidLauncher launcher = Host.start(AndroidLauncher.class, null).get();
        assertEquals("0", ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString());
        assertEquals("House - Connect the dots", row(launcher, 0).get("title_desc"));
        assertEquals("drafts_preview/03_wave.gif", row(launcher, 2).get("image"));
        Dialog consent = Host.latestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(ViewIds.viewId42).performClick();
        Host.idle();
        assertTrue(launcher.getPreferences(0).getBoolean("seeAds", false));
    }
}
