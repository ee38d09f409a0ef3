/*
 * Sets up and drives the Robolectric environment that the draft tests share. install resets the
 * shared DraftStore singleton, so state from one test cannot reach the next. start builds an
 * activity and runs its queued work. advance moves the paused main looper forward in frame-sized
 * steps. The remaining helpers build touch events and draft Intents, and fetch the latest dialog.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Hashtable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Robolectric's host does for the tests: a fresh install (INTERNET granted, no progress),
 * background tasks run in place, and the clock moved on.
 */
final class Host {
    /**
     * Static helpers only, never instantiated.
     */
    private Host() {}

    static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // AsyncTasks run synchronously on the calling thread, so background loading finishes
        // inside setup or a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // DraftStore is a singleton, so love and solved or saved tables would otherwise carry over
        // from earlier tests.
        DraftStore.getInstance().setLoveAmount(0);
        DraftStore.getInstance().setSolvedLevels(new Hashtable());
        DraftStore.getInstance().setSavedData(new Hashtable());
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // main-looper messages already due.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on by ms, running what falls due on the way. */
    static void advance(long ms) {
        // Runs in 16 ms steps, and a duration that is not a multiple of 16 rounds up. For example,
        // advance(50) runs 4 steps, 64 ms, and advance(100) runs 7 steps, 112 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, with meta state 0, so each event
        // stands on its own.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Builds the extras a draft activity reads (id, asset file name, list position) without going
     * through the launcher.
     */
    static Intent draft(String id, String file, int pos) {
        return new Intent().putExtra("id", id).putExtra("file", file).putExtra("pos", pos);
    }
}
