/*
 * Drives the hidden-word draft screen end to end under Robolectric. Each test starts the launcher
 * and taps the title in list row 1 to open the draft. It then types into the word field, presses
 * buttons and moves the clock with Host.advance before checking what is shown. setUp calls
 * Host.install, so each test starts with zero love and no solved drafts. open must run before
 * guess, because it sets the activity and word fields that guess and the assertions read.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenWordTest {
    /**
     * Set by open: the draft activity started from the launcher's recorded Intent.
     */
    private HiddenWordDraftActivity activity;
    private EditText word;

    @Before
    public void setUp() {
        Host.install();
    }

    /**
     * Row 1 is the cat draft, so every test here works against the hidden word "cat".
     */
    private void open(AndroidLauncher launcher) {
        ListView list = launcher.findViewById(ViewIds.draftList);
        list.getChildAt(1).findViewById(ViewIds.draftTitle).performClick();
        // Under Robolectric the title click only records the Intent. getNextStartedActivity takes
        // that Intent and Host.start builds the activity from it, so the activity receives the
        // extras the launcher put there.
        activity = Host.start(HiddenWordDraftActivity.class, shadowOf(launcher).getNextStartedActivity()).get();
        word = activity.findViewById(ViewIds.wordInput);
    }

    private void guess(String text) {
        // IME_ACTION_DONE submits the text as the keyboard's Done key would, with no keyboard
        // needed.
        word.setText(text);
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void typingTheWordInAnyCaseSolvesTheDraft() {
        AndroidLauncher launcher = Host.start(AndroidLauncher.class, null).get();
        open(launcher);
        // The mixed case "CaT" checks that the guess is compared with "cat" regardless of case.
        guess("CaT");
        // 3500 ms lets the delayed steps that follow a correct guess run before the screen is
        // checked.
        Host.advance(3500);

        assertTrue(activity.findViewById(ViewIds.solvedImage).isShown());
        assertFalse(activity.findViewById(ViewIds.puzzleView).isShown());
        assertTrue(activity.findViewById(ViewIds.firstSolveBadge).isShown());
        assertTrue(DraftStore.getInstance().getSolvedLevels().get("cat").contains(0));
        // The launcher is still alive behind the draft, and its love counter already reads 1.
        assertEquals("1", ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString());
    }

    @Test
    public void wrongWordShowsAMessageForAboutTwoSecondsAndHintsShowTheStart() {
        open(Host.start(AndroidLauncher.class, null).get());
        guess("dog");
        // The wrong-word text shows at 600 ms and again at 1500 ms, but is gone by 3200 ms.
        Host.advance(600);
        assertTrue(activity.findViewById(ViewIds.wrongWordText).isShown());
        Host.advance(900);
        assertTrue(activity.findViewById(ViewIds.wrongWordText).isShown());
        Host.advance(1700);
        assertFalse(activity.findViewById(ViewIds.wrongWordText).isShown());
        assertNull(DraftStore.getInstance().getSolvedLevels().get("cat"));

        // Each click reveals one more letter of "cat", but the third click still gives "ca", so
        // the hint stops before the last letter.
        String[] hints = {"c", "ca", "ca"};
        for (String hint : hints) {
            activity.findViewById(ViewIds.hintButton).performClick();
            assertEquals(hint, word.getText().toString());
        }
    }

    @Test
    public void zoomButtonsScaleTheShownImage() {
        open(Host.start(AndroidLauncher.class, null).get());
        ImageViewWithZoomPan image = activity.findViewById(ViewIds.puzzleView);
        activity.findViewById(ViewIds.zoomInButton).performClick();
        // One zoom-in multiplies the scale by 1.25.
        assertEquals(1.25f, image.getScale().x, 0.001f);
        Host.advance(600);
        assertTrue(activity.findViewById(ViewIds.zoomResetButton).isShown());
        activity.findViewById(ViewIds.zoomOutButton).performClick();
        activity.findViewById(ViewIds.zoomOutButton).performClick();
        // Two zoom-outs from 1.25 divide by 1.25 twice: 1.25 to 1.0, then 1.0 to 0.8.
        assertEquals(0.8f, image.getScale().x, 0.001f);
        activity.findViewById(ViewIds.zoomResetButton).performClick();
        // 1200 ms lets the reset run to scale 1, after which the reset button is hidden again.
        Host.advance(1200);
        assertEquals(1f, image.getScale().x, 0.001f);
        assertFalse(activity.findViewById(ViewIds.zoomResetButton).isShown());
    }
}
