/*
 * Tests AndroidLauncher as a user would reach it. It covers the draft rows and their image paths
 * for each state, the ads consent dialog, the INTERNET permission result, search and the love
 * price of locked rows. It also covers the ad-gated row, love and solved drafts that survive a
 * restart, the menu dialogs and settings, and GIF playback. Most tests call start() first and read
 * rows through list() and rows(). solved() stands in for finishing a draft: it writes DraftStore
 * and sends the app's broadcast so the launcher refreshes. The last test checks the GIF encoder,
 * decoder and frame handler directly.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 900dp screen height lets the ListView lay out all six rows, so getChildAt(5) returns a row
 * view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class LauncherTest {
    /**
     * Set by start(); tests restart the launcher by destroying this controller and calling start()
     * again.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void setUp() {
        Host.install();
    }

    private void start() {
        controller = Host.start(AndroidLauncher.class, null);
        launcher = controller.get();
    }

    private ListView list() {
        return launcher.findViewById(ViewIds.draftList);
    }

    private ListAdapter rows() {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it gives the rows themselves,
        // so counts and getItem exclude any header or footer entries.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /**
     * Each row item is a Map, and its "image" key holds the asset path for the row's current
     * state.
     */
    private Object image(int row) {
        return ((Map) rows().getItem(row)).get("image");
    }

    private String love() {
        return ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString();
    }

    /**
     * Marks the draft solved at position 0, then broadcasts with the row position so the launcher
     * updates that row and the love count. idle delivers the broadcast before returning.
     */
    private void solved(String id, int pos) {
        DraftStore.getInstance().getSolvedLevels().put(id, new ArrayList<>(java.util.List.of(0)));
        launcher.sendBroadcast(new Intent(launcher.getString(R.string.broadcast_action)).putExtra("pos", pos));
        Host.idle();
    }

    /**
     * Returns the Intent the click started, or null when the click started nothing.
     */
    private Intent click(int row, int viewId) {
        list().getChildAt(row).findViewById(viewId).performClick();
        Host.idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void startListsTheDraftsAndAcceptingAdsShowsTheBanner() {
        start();
        assertEquals("0", love());
        String[] texts = {"House - Connect the dots", "Cat - Guess the hidden word", "Wave - Tap to play",
                "Maker - Create an interactive GIF", "Kite - Connect the dots after an ad", "Tree - Unlocks with one love"};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((TextView) list().getChildAt(i).findViewById(ViewIds.draftTitle)).getText().toString());
        }
        // Image folders follow the row state: drafts_preview for open rows, drafts_preview_with_ad
        // for the ad-gated row and drafts_locked for a row not yet paid for.
        assertEquals("drafts_preview/01_house.png", image(0));
        assertEquals("drafts_preview_with_ad/05_kite.png", image(4));
        assertEquals("drafts_locked/06_tree.png", image(5));

        Dialog consent = Host.latestDialog();
        assertTrue(consent.isShowing());
        // The first button accepts the consent; the banner is then the last child added to the
        // content frame, a TextView reading "Ad".
        consent.findViewById(ViewIds.dialogFirstButton).performClick();
        Host.idle();
        ViewGroup content = launcher.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());

        controller.pause().stop().destroy();
        // Restarting opens no new dialog, so the accepted consent is remembered across launcher
        // instances.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decliningAdsClosesTheLauncher() {
        start();
        Host.latestDialog().findViewById(ViewIds.dialogSecondButton).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutInternetTheListWaitsForThePermission() {
        // With INTERNET denied, no list is inflated until the permission result arrives; a granted
        // result builds all six rows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        start();
        assertNull(launcher.findViewById(ViewIds.draftList));
        launcher.onRequestPermissionsResult(0, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idle();
        assertEquals(6, rows().getCount());

        // A denied result finishes the launcher.
        launcher.onRequestPermissionsResult(0, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void searchKeepsTheRowsWithAMatchingWord() throws InterruptedException {
        start();
        ((EditText) launcher.findViewById(ViewIds.searchEdit)).setText("kit");
        // The filtered rows arrive asynchronously, so the loop sleeps and idles up to 200 times,
        // about 2 s, until one row is left.
        for (int i = 0; i < 200 && rows().getCount() != 1; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals(1, rows().getCount());
        // "kit" matches only the row whose id is "kite".
        assertEquals("kite", ((Map) rows().getItem(0)).get("id"));
    }

    @Test
    public void rowsOpenTheirDraftOnceTheLoveReachesItsPrice() {
        start();
        // Tapping the image of the cat row starts the hidden-word draft with the word and its
        // asset file as extras.
        Intent intent = click(1, ViewIds.draftImage);
        assertEquals(HiddenWordDraftActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cat", intent.getStringExtra("hidden_word"));
        assertEquals("02_cat.png", intent.getStringExtra("file"));
        // No animation is left on the tapped image.
        assertNull(list().getChildAt(1).findViewById(ViewIds.draftImage).getAnimation());
        // Pause and resume bring the launcher back, which lets the next row click start an
        // activity again.
        controller.pause().resume();

        // The tree row costs one love and love is 0, so the click starts nothing.
        assertNull(click(5, ViewIds.draftTitle));
        // Solving "house" raises love to 1. The house row then shows its solved image and the tree
        // row moves from locked to its normal preview.
        solved("house", 0);
        assertEquals("1", love());
        assertEquals("drafts_preview_solved/01_house.png", image(0));
        assertEquals("drafts_preview/06_tree.png", image(5));
        intent = click(5, ViewIds.draftTitle);
        assertEquals(HiddenFigureDraftActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tree", intent.getStringExtra("id"));
        assertEquals(5, intent.getIntExtra("pos", -1));
        // A second tap before the launcher is back opens nothing more.
        assertNull(click(0, ViewIds.draftTitle));
    }

    @Test
    public void adGatedDraftOpensWhenTheInterstitialCloses() {
        start();
        // Appodeal.show calls onInterstitialShown and onInterstitialClosed at once, so the draft
        // Intent is started within the click.
        Intent intent = click(4, ViewIds.draftTitle);
        assertEquals(HiddenFigureDraftActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kite", intent.getStringExtra("id"));
        solved("kite", 4);
        // A solved ad-gated row uses the drafts_preview_with_ad_solved folder.
        assertEquals("drafts_preview_with_ad_solved/05_kite.png", image(4));
    }

    @Test
    public void loveAndSolvedDraftsComeBackAtTheNextStart() {
        start();
        solved("cat", 1);
        controller.pause().stop().destroy();
        // Clearing the in-memory store after destroy means the values read at the next start must
        // come from what the launcher stored.
        DraftStore.getInstance().setLoveAmount(0);
        DraftStore.getInstance().setSolvedLevels(new Hashtable());

        start();
        assertEquals("1", love());
        assertEquals("drafts_preview_solved/02_cat.png", image(1));
    }

    @Test
    public void menuDialogsShowTheirTextsAndSettingsAreKept() {
        start();
        shadowOf(launcher).clickMenuItem(ViewIds.menuAbout);
        String about = ((TextView) Host.latestDialog().findViewById(ViewIds.dialogText)).getText().toString();
        // The About text is the string resource followed by a help section appended after
        // "\n\nHelp:\n\n".
        assertTrue(about.startsWith(launcher.getString(StringIds.aboutText) + "\n\nHelp:\n\nPress on a dot"));
        assertTrue(about.contains("remove it.\nThe reset button removes all lines."));
        shadowOf(launcher).clickMenuItem(ViewIds.menuInfo);
        assertEquals(launcher.getString(StringIds.infoText), ((TextView) Host.latestDialog().findViewById(ViewIds.dialogText)).getText().toString());
        shadowOf(launcher).clickMenuItem(ViewIds.menuStatus);
        assertEquals(launcher.getString(StringIds.statusText), ((TextView) Host.latestDialog().findViewById(ViewIds.dialogText)).getText().toString());

        shadowOf(launcher).clickMenuItem(ViewIds.menuSettings);
        Dialog settings = Host.latestDialog();
        assertEquals("Settings", ((TextView) settings.findViewById(ViewIds.dialogTitle)).getText().toString());
        SharedPreferences prefs = launcher.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ((SeekBar) settings.findViewById(ViewIds.moveImageLineFactorBar)).setProgress(12);
        // Vibrate is on by default; one click stores false.
        settings.findViewById(ViewIds.vibrateToggle).performClick();
        assertEquals(1.2f, prefs.getFloat("moveImageLineFactor", 0), 0.001f);
        assertFalse(prefs.getBoolean("vibrate", true));
        // Defaults puts back the factor from ImageViewWithZoomPanHiddenFig and vibrate = true.
        settings.findViewById(ViewIds.settingsDefaults).performClick();
        assertEquals(ImageViewWithZoomPanHiddenFig.getMoveImgLineFactorDefault(), prefs.getFloat("moveImageLineFactor", 0), 0.001f);
        assertTrue(prefs.getBoolean("vibrate", false));
    }

    @Test
    public void gifRowsPlayTheirFrames() {
        start();
        // The wave row's image decodes to 3 frames.
        GifImageView wave = list().getChildAt(2).findViewById(ViewIds.draftImage);
        assertEquals(3, wave.getFrames().size());
        int shown = wave.getFramesIndex();
        // advance(520) runs 33 steps, 528 ms, which moves the index on by exactly one frame.
        Host.advance(520);
        assertEquals(shown + 1, wave.getFramesIndex());
        // Row 0 shows a PNG, yet its GifImageView still has a drawable.
        assertNotNull(((GifImageView) list().getChildAt(0).findViewById(ViewIds.draftImage)).getDrawable());
    }

    @Test
    public void onAndroid7ProgressGoesThroughTheSaveFile() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 7.0 (N) through reflection, and the finally block restores
        // it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            Context app = RuntimeEnvironment.getApplication();
            DraftStore.getInstance().setLoveAmount(3);
            DraftStore.getInstance().getSolvedLevels().put("cat", new ArrayList<>(List.of(0)));
            BusRegistry.getInstance().init(app);
            // Saves love 3 and cat solved. Host.install then wipes the store, so the values
            // checked after load come back through BusRegistry.load.
            BusRegistry.getInstance().save(app);
            Host.install();

            BusRegistry.getInstance().load(app);
            assertEquals(3, DraftStore.getInstance().getLoveAmount());
            assertEquals(List.of(0), DraftStore.getInstance().getSolvedLevels().get("cat"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aGifThatRepeatsOnceStopsAfterTwoPasses() throws Exception {
        GifEncoder encoder = new GifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.start(out);
        // Repeat 1 with two 4x4 frames of 100 ms each.
        encoder.setRepeat(1);
        encoder.setDefaultDelay(100);
        for (int i = 0; i < 2; i++) {
            GifFrame frame = new GifFrame();
            frame.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            encoder.addFrame(frame);
        }
        encoder.finish();
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));

        // Plays the decoded frames as GifImageView does, counting them.
        int[] shown = {0};
        // The target keeps its own frame index and pass count. shouldContinue always returns true,
        // so only the decoded loop count ends playback.
        FrameHandler.FrameTarget target = new FrameHandler.FrameTarget() {
            int index, loops;
            public boolean shouldContinue() { return true; }
            public void showFrame(GifFrame frame, int what) { shown[0]++; }
            public List getFrames() { return decoder.getFrames(); }
            public int getFramesIndex() { return index; }
            public int getLoopCount() { return decoder.loopCount; }
            public int getNumLoops() { return loops; }
            public void onSuccess() { }
            public void setFramesIndex(int value) { index = value; }
            public void setNumLoops(int value) { loops = value; }
        };
        // Message what = 0 carries the target; the handler then schedules each frame on the main
        // looper.
        new FrameHandler(Looper.getMainLooper()).obtainMessage(0, target).sendToTarget();
        Host.advance(2000);
        // Four frames shown means two passes of two frames: the first play plus one repeat.
        assertEquals(4, shown[0]);
    }
}
