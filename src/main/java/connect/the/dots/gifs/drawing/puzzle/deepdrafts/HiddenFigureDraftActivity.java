/*
 * Runs a line-drawing puzzle screen: it loads the image named by the "file" extra from the drafts
 * asset folder into the puzzle view, restores the lines saved for the "id" extra and applies the
 * stored gesture preferences. When the puzzle view reports completion, a finish listener inflates
 * a solved-image view into contentFrame, loads a matching picture from drafts_solved and
 * cross-fades to it. It then shows a result text and, on the first solve of that variant, a badge
 * and a broadcast carrying the "pos" extra. Zoom, hint, reset and zoom-reset buttons act on
 * whichever of the two views is present, and the zoom-reset button fades in only while the shown
 * view is scaled away from 1. The puzzleView and solvedView fields are shared by all these
 * callbacks; solvedView is null until the first finish and again after a confirmed reset removes
 * it. onDestroy saves the drawn lines under the same id and recycles the bitmaps held in fields.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiddenFigureDraftActivity extends AppCompatActivity {

    /**
     * Declared as PuzzleView but cast to View, ImageView and ImageViewWithZoomPan throughout, so
     * the view found under ViewIds.puzzleView must be all of these at once. It stays null if the
     * first asset open in onCreate fails, because it is only assigned after that open.
     */
    private PuzzleView puzzleView;
    /**
     * Null until the first finish callback inflates or finds the solved layout, and set back to
     * null when a confirmed reset removes the view from contentFrame; the finish callbacks and the
     * zoom, reset and zoom-reset handlers all branch on this null.
     */
    private ImageViewWithZoomPan solvedView;

    /**
     * Bound to the main looper, so any message posted to it makes the puzzle view visible on the
     * UI thread; the message content itself is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ((View) puzzleView).setVisibility(View.VISIBLE);
        }
    };

    /**
     * Set by the puzzle load callback and kept only so onDestroy can recycle it.
     */
    private Bitmap puzzleBitmap;
    /**
     * Holds only the most recent solved picture: each solved load recycles the previous one before
     * replacing it, a reset leaves it in place, and onDestroy recycles whatever is left.
     */
    private Bitmap solvedBitmap;
    /**
     * The five background fields are filled in order from the array the resource loader returns,
     * one per control button, and are recycled in onDestroy.
     */
    private Bitmap background1Bitmap;
    private Bitmap background2Bitmap;
    private Bitmap background3Bitmap;
    private Bitmap background4Bitmap;
    private Bitmap background5Bitmap;

    /**
     * The "id" extra; it keys the solution lookup, the saved and restored lines and this puzzle's
     * entry in the solved-levels map.
     */
    private String puzzleId;

    /**
     * Reads the private "prefs" store and passes both values to static setters, so they act on
     * ImageViewWithZoomPanHiddenFig as a whole rather than on one view. With nothing stored, the
     * line factor is 0 and vibration stays on. It is called from the puzzle load callback, so
     * changed preferences are read each time this screen loads a puzzle.
     */
    private static void applyPreferences(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        float moveImageLineFactor = pref.getFloat("moveImageLineFactor", 0);
        boolean vibrate = pref.getBoolean("vibrate", true);
        ImageViewWithZoomPanHiddenFig.setMoveImgLineFactor(moveImageLineFactor);
        ImageViewWithZoomPanHiddenFig.setVibrate(vibrate);
    }

    /**
     * Disables the zoom-reset button at once so it can't be tapped while fading, then fades it
     * from full to zero opacity over 500 ms and marks it INVISIBLE only when the fade ends.
     */
    private void fadeOutControls() {
        findViewById(ViewIds.zoomResetButton).setEnabled(false);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {

            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                findViewById(ViewIds.zoomResetButton).setVisibility(View.INVISIBLE);
            }
        });

        findViewById(ViewIds.zoomResetButton).startAnimation(anim);
    }

    /**
     * Fades the button out if it is visible or still has an animation attached; the second test
     * also catches a fade-in in progress, which has not yet set the button VISIBLE because
     * showControls only does that when its fade ends.
     */
    private void hideControls() {
        if (findViewById(ViewIds.zoomResetButton).isShown()
                || findViewById(ViewIds.zoomResetButton).getAnimation() != null)
            fadeOutControls();
    }

    /**
     * Returns early when the button is already shown, so repeated scale updates don't restart the
     * fade. Otherwise it fades the button in over 500 ms; the end callback makes it visible,
     * re-enables it after fadeOutControls or a zoom-reset tap disabled it, and clears the
     * animation so the scale listeners stop treating it as mid-fade.
     */
    private void showControls() {
        if (findViewById(ViewIds.zoomResetButton).isShown())
            return;

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                findViewById(ViewIds.zoomResetButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.zoomResetButton).setEnabled(true);
                findViewById(ViewIds.zoomResetButton).setAnimation(null);
            }
        });

        findViewById(ViewIds.zoomResetButton).startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityHiddenFigure);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final AssetManager assets = getAssets();
        // Defaults to 0 and is used only as the extra of the solved broadcast.
        final int pos = getIntent().getIntExtra("pos", 0);
        puzzleId = getIntent().getStringExtra("id");
        final String fileName = getIntent().getStringExtra("file");
        try {
            // With file "cat.jpg" and the "/" separator this is drafts/cat.jpg; a missing extra is
            // concatenated as the text null, so the open fails and the catch at the end of
            // onCreate is reached.
            String draftsDirName = "drafts" + File.separator + fileName;

            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            // The callback dereferences puzzleView, which is only assigned further down, so it
            // must not run before that assignment. It sets up the image first, then the solution
            // and the lines saved under puzzleId, stops the view and finally reads the
            // preferences.
            bitmapLoadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    puzzleBitmap = bitmap;
                    ((ImageViewWithZoomPan) puzzleView).setupImageViewWithZoomPan(bitmap);
                    // The solution is looked up by puzzleId together with the application package
                    // name; restoreLines reads back what onDestroy saved under the same id.
                    puzzleView.setSolution(puzzleId, getPackageName());
                    puzzleView.restoreLines(puzzleId);
                    puzzleView.stop();
                    applyPreferences(HiddenFigureDraftActivity.this);
                }
            });

            // A missing asset throws here, before puzzleView is assigned; otherwise the open
            // stream is handed to the loader, which produces the puzzle bitmap for the callback
            // above.
            bitmapLoadTask.execute(assets.open(draftsDirName));

            puzzleView = (PuzzleView) findViewById(ViewIds.puzzleView);

            ((ImageViewWithZoomPan) puzzleView).setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(float newScaleX, float newScaleY) {
                    // Exact float comparison: the button hides only when both axes are back at
                    // exactly 1.0. Any other scale, such as 1.5 by 1.5, shows it unless it is
                    // already visible or has an animation attached, which keeps a running fade-in
                    // from being restarted.
                    if (newScaleX == 1.0f && newScaleY == 1.0f) {
                        hideControls();
                    } else {
                        if (!findViewById(ViewIds.zoomResetButton).isShown()
                                && findViewById(ViewIds.zoomResetButton).getAnimation() == null)
                            showControls();
                    }
                }
            });

            // Fullscreen is requested on the same window after the content view has been set.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the screen leads to onDestroy, which saves the lines and recycles
                    // the bitmaps.
                    finish();
                }
            });

            puzzleView.setOnBeforeSolFoundListener(new PuzzleView.OnBeforeSolFoundListener() {
                @Override
                public void onBeforeSolFound() {
                    // The zoom-reset button is faded out as soon as the puzzle view signals that a
                    // solution is about to be found.
                    hideControls();

                }
            });

            // Three finish listeners are registered below in turn; they differ in the solved asset
            // loaded, the result text shown and the index recorded for puzzleId: 0 here, 1 for the
            // _extra picture and 2 for the _extra_2 picture.
            puzzleView.setOnFinishListener(new PuzzleView.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Inflates the solved layout into contentFrame only when no solved view exists
                    // yet; after a reset removes and nulls it, the next finish inflates a fresh
                    // one.
                    if (solvedView == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
                        ViewGroup container = findViewById(ViewIds.contentFrame);
                        layoutInflater.inflate(LayoutIds.solvedImage, container);
                    }

                    solvedView = findViewById(ViewIds.solvedImage);
                    // Same zoom-reset rule as for the puzzle view, now driven by the solved
                    // picture's scale.
                    solvedView.setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
                        @Override
                        public void onScaleChanged(float newScaleX, float newScaleY) {
                            if (newScaleX == 1.0f && newScaleY == 1.0f) {
                                hideControls();
                            } else {
                                if (!findViewById(ViewIds.zoomResetButton).isShown()
                                        && findViewById(ViewIds.zoomResetButton).getAnimation() == null)
                                    showControls();
                            }
                        }
                    });

                    // If the asset can't be opened the catch below ends this callback quietly, no
                    // solved picture appears and the puzzle view stays as it is.
                    try {
                        // Same file name as the puzzle, under drafts_solved: cat.jpg becomes
                        // drafts_solved/cat.jpg.
                        String draftsSolvedDirName = "drafts_solved" + File.separator + fileName;
                        InputStream inputStream = assets.open(draftsSolvedDirName);

                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
                        bitmapLoadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                // A picture left from an earlier solve is recycled before the
                                // field is overwritten, so at most one solved bitmap is held at a
                                // time.
                                if (solvedBitmap != null) {
                                    solvedBitmap.recycle();
                                }

                                solvedBitmap = bitmap;
                                // Setting up the view is what triggers the post-setup listener
                                // registered below; stop is called here and play in that listener.
                                solvedView.setupImageViewWithZoomPan(solvedBitmap);
                                solvedView.stop();
                            }
                        });

                        bitmapLoadTask.execute(inputStream);

                        // Registered right after the load is started; it must already be in place
                        // when the load callback sets up the view, or the transition never runs.
                        // It clears itself at the end, so a later setup of the same view does not
                        // replay the transition.
                        solvedView.setOnPostSetupListener(new ImageViewWithZoomPan.OnPostSetupListener() {
                            @Override
                            public void onPostSetup() {
                                solvedView.play();

                                // Reset and hint stay disabled through the cross-fade and are
                                // re-enabled only when the 2000 ms fade of the solved picture
                                // ends.
                                findViewById(ViewIds.resetButton).setEnabled(false);
                                findViewById(ViewIds.hintButton).setEnabled(false);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                alphaAnimation.setDuration(500);
                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        findViewById(ViewIds.backButton).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // The back button fades in over 500 ms and becomes VISIBLE when
                                // that fade ends, long before the 2000 ms solved fade finishes.
                                findViewById(ViewIds.backButton).startAnimation(alphaAnimation);

                                // Its end callback completes the transition: the puzzle view loses
                                // its animation and is removed from layout with GONE, both views
                                // are stopped, and the result text fades in, roughly 2.5 s after
                                // setup in total.
                                AlphaAnimation solvedFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                solvedFadeIn.setDuration(2000);
                                solvedFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ((View) puzzleView).setAnimation(null);
                                        ((View) puzzleView).setVisibility(View.GONE);
                                        if (puzzleView != null)
                                            puzzleView.stop();

                                        if (solvedView != null)
                                            solvedView.stop();
                                        // The result text becomes VISIBLE only when its own 500 ms
                                        // fade ends; its string is set just before the fade
                                        // starts.
                                        AlphaAnimation textFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                        textFadeIn.setDuration(500);
                                        textFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation anim) {
                                            }

                                            public void onAnimationRepeat(Animation anim) {
                                            }

                                            public void onAnimationEnd(Animation anim) {
                                                findViewById(ViewIds.solvedText).setVisibility(View.VISIBLE);
                                            }
                                        });
                                        ((TextView) findViewById(ViewIds.solvedText)).setText(StringIds.solvedText);
                                        findViewById(ViewIds.solvedText).startAnimation(textFadeIn);

                                        // The shared store maps each puzzle id to the variant
                                        // indices already solved; a missing entry is created empty
                                        // so the contains check and add below never meet null.
                                        Map<String, List<Integer>> solvedTiles = DraftStore.getInstance().getSolvedLevels();

                                        if (solvedTiles.get(puzzleId) == null) {
                                            solvedTiles.put(puzzleId, new ArrayList<Integer>());
                                        }

                                        // Only the first solve of variant 0 shows the badge, sends
                                        // the solved broadcast and records 0; for example, solving
                                        // the same puzzle again with 0 already in its list shows
                                        // just the result text.
                                        if (!solvedTiles.get(puzzleId).contains(0)) {
                                            AlphaAnimation badgeFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                            badgeFadeIn.setDuration(500);

                                            badgeFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {
                                                    findViewById(ViewIds.firstSolveBadge).setVisibility(View.VISIBLE);
                                                }
                                            });

                                            View v = findViewById(ViewIds.firstSolveBadge);

                                            // Set INVISIBLE before the fade so the badge appears
                                            // only through the animation and stays up once the end
                                            // callback makes it VISIBLE.
                                            v.setVisibility(View.INVISIBLE);
                                            v.startAnimation(badgeFadeIn);

                                            // The action string comes from resources and the
                                            // receiver gets the list position this screen was
                                            // opened with.
                                            Intent intent = new Intent(getString(StringIds.draftSolvedAction));
                                            intent.putExtra("pos", pos);
                                            sendBroadcast(intent);

                                            // Recording 0 is what makes a later solve of this
                                            // variant skip the badge and the broadcast.
                                            DraftStore.getInstance().getSolvedLevels().get(puzzleId).add(0);
                                        }

                                        // Re-enables the two buttons disabled at the start of the
                                        // post-setup callback.
                                        findViewById(ViewIds.resetButton).setEnabled(true);
                                        findViewById(ViewIds.hintButton).setEnabled(true);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // Any animation left on the solved view is cleared so the 2000 ms
                                // fade starts from zero opacity.
                                solvedView.setAnimation(null);
                                solvedView.startAnimation(solvedFadeIn);

                                solvedView.setVisibility(View.VISIBLE);

                                // Clearing the listener makes the transition run once per load.
                                solvedView.setOnPostSetupListener(null);
                            }
                        });

                    } catch (Exception e2) {

                    }
                }
            });

            // Same sequence as the listener above, but loading the _extra picture, showing
            // solvedTextSecond and recording index 1.
            puzzleView.setOnFinishListener(new PuzzleView.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (solvedView == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
                        ViewGroup container = findViewById(ViewIds.contentFrame);
                        layoutInflater.inflate(LayoutIds.solvedImage, container);

                    }

                    solvedView = findViewById(ViewIds.solvedImage);
                    solvedView.setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
                        @Override
                        public void onScaleChanged(float newScaleX, float newScaleY) {
                            if (newScaleX == 1.0f && newScaleY == 1.0f) {
                                hideControls();
                            } else {
                                if (!findViewById(ViewIds.zoomResetButton).isShown()
                                        && findViewById(ViewIds.zoomResetButton).getAnimation() == null)
                                    showControls();
                            }
                        }
                    });

                    try {
                        // String.replace removes every ".jpg" in the name, not only a suffix:
                        // "cat.jpg" becomes "cat", then "cat_extra", and
                        // drafts_solved/cat_extra.jpg is opened. A null file name throws here and
                        // the catch below absorbs it.
                        String draftsSolvedDirName = fileName.replace(".jpg", "");
                        draftsSolvedDirName += "_extra";
                        InputStream inputStream = assets.open("drafts_solved" + File.separator + draftsSolvedDirName + ".jpg");

                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
                        bitmapLoadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (solvedBitmap != null) {
                                    solvedBitmap.recycle();
                                }

                                solvedBitmap = bitmap;
                                solvedView.setupImageViewWithZoomPan(solvedBitmap);
                                solvedView.stop();
                            }
                        });

                        bitmapLoadTask.execute(inputStream);

                        solvedView.setOnPostSetupListener(new ImageViewWithZoomPan.OnPostSetupListener() {
                            @Override
                            public void onPostSetup() {
                                solvedView.play();

                                findViewById(ViewIds.resetButton).setEnabled(false);
                                findViewById(ViewIds.hintButton).setEnabled(false);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                alphaAnimation.setDuration(500);
                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        findViewById(ViewIds.backButton).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                findViewById(ViewIds.backButton).startAnimation(alphaAnimation);

                                AlphaAnimation solvedFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                solvedFadeIn.setDuration(2000);
                                solvedFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ((View) puzzleView).setAnimation(null);
                                        ((View) puzzleView).setVisibility(View.GONE);
                                        if (puzzleView != null)
                                            puzzleView.stop();

                                        if (solvedView != null)
                                            solvedView.stop();

                                        AlphaAnimation textFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                        textFadeIn.setDuration(500);
                                        textFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation anim) {
                                            }

                                            public void onAnimationRepeat(Animation anim) {
                                            }

                                            public void onAnimationEnd(Animation anim) {
                                                findViewById(ViewIds.solvedText).setVisibility(View.VISIBLE);
                                            }
                                        });
                                        ((TextView) findViewById(ViewIds.solvedText)).setText(StringIds.solvedTextSecond);
                                        findViewById(ViewIds.solvedText).startAnimation(textFadeIn);

                                        Map<String, List<Integer>> solvedTiles = DraftStore.getInstance().getSolvedLevels();

                                        if (solvedTiles.get(puzzleId) == null) {
                                            solvedTiles.put(puzzleId, new ArrayList<Integer>());
                                        }

                                        // Badge, broadcast and recording happen only while index 1
                                        // is absent from this puzzle's list.
                                        if (!solvedTiles.get(puzzleId).contains(1)) {
                                            AlphaAnimation badgeFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                            badgeFadeIn.setDuration(500);

                                            badgeFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {
                                                    findViewById(ViewIds.firstSolveBadge).setVisibility(View.VISIBLE);
                                                }
                                            });

                                            View v = findViewById(ViewIds.firstSolveBadge);

                                            v.setVisibility(View.INVISIBLE);
                                            v.startAnimation(badgeFadeIn);

                                            Intent intent = new Intent(getString(StringIds.draftSolvedAction));
                                            intent.putExtra("pos", pos);
                                            sendBroadcast(intent);

                                            DraftStore.getInstance().getSolvedLevels().get(puzzleId).add(1);
                                        }

                                        findViewById(ViewIds.resetButton).setEnabled(true);
                                        findViewById(ViewIds.hintButton).setEnabled(true);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                solvedView.setAnimation(null);
                                solvedView.startAnimation(solvedFadeIn);

                                solvedView.setVisibility(View.VISIBLE);

                                solvedView.setOnPostSetupListener(null);
                            }
                        });

                    } catch (Exception e2) {

                    }
                }
            });

            // Third variant: the _extra_2 picture, solvedTextThird and index 2. Unlike the two
            // above it leaves the reset and hint buttons enabled throughout and null-checks
            // puzzleView, solvedView and the badge before touching them.
            puzzleView.setOnFinishListener(new PuzzleView.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (solvedView == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
                        ViewGroup container = findViewById(ViewIds.contentFrame);
                        layoutInflater.inflate(LayoutIds.solvedImage, container);

                    }

                    solvedView = findViewById(ViewIds.solvedImage);
                    solvedView.setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
                        @Override
                        public void onScaleChanged(float newScaleX, float newScaleY) {
                            if (newScaleX == 1.0f && newScaleY == 1.0f) {
                                hideControls();
                            } else {
                                if (!findViewById(ViewIds.zoomResetButton).isShown()
                                        && findViewById(ViewIds.zoomResetButton).getAnimation() == null)
                                    showControls();
                            }
                        }
                    });

                    try {
                        String draftsSolvedDirName = fileName.replace(".jpg", "");
                        // "cat.jpg" gives drafts_solved/cat_extra_2.jpg.
                        draftsSolvedDirName += "_extra_2";
                        InputStream inputStream = assets.open("drafts_solved" + File.separator + draftsSolvedDirName + ".jpg");

                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
                        bitmapLoadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (solvedBitmap != null) {
                                    solvedBitmap.recycle();
                                }

                                solvedBitmap = bitmap;
                                solvedView.setupImageViewWithZoomPan(solvedBitmap);
                                solvedView.stop();
                            }
                        });

                        bitmapLoadTask.execute(inputStream);

                        solvedView.setOnPostSetupListener(new ImageViewWithZoomPan.OnPostSetupListener() {
                            @Override
                            public void onPostSetup() {
                                if (solvedView != null)
                                    solvedView.play();

                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                alphaAnimation.setDuration(500);
                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        findViewById(ViewIds.backButton).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                findViewById(ViewIds.backButton).startAnimation(alphaAnimation);

                                AlphaAnimation solvedFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                solvedFadeIn.setDuration(2000);
                                solvedFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (puzzleView != null) {
                                            ((View) puzzleView).setAnimation(null);
                                            ((View) puzzleView).setVisibility(View.GONE);
                                        }

                                        if (puzzleView != null)
                                            puzzleView.stop();

                                        if (solvedView != null)
                                            solvedView.stop();
                                        AlphaAnimation textFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                        textFadeIn.setDuration(500);
                                        textFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation anim) {
                                            }

                                            public void onAnimationRepeat(Animation anim) {
                                            }

                                            public void onAnimationEnd(Animation anim) {
                                                findViewById(ViewIds.solvedText).setVisibility(View.VISIBLE);
                                            }
                                        });
                                        ((TextView) findViewById(ViewIds.solvedText)).setText(StringIds.solvedTextThird);
                                        findViewById(ViewIds.solvedText).startAnimation(textFadeIn);

                                        Map<String, List<Integer>> solvedTiles = DraftStore.getInstance().getSolvedLevels();

                                        if (solvedTiles.get(puzzleId) == null) {
                                            solvedTiles.put(puzzleId, new ArrayList<Integer>());
                                        }

                                        // Index 2 marks this variant; badge, broadcast and
                                        // recording happen only while it is absent.
                                        if (!solvedTiles.get(puzzleId).contains(2)) {
                                            AlphaAnimation badgeFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                            badgeFadeIn.setDuration(500);

                                            badgeFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {
                                                    View v = findViewById(ViewIds.firstSolveBadge);
                                                    if (v != null)
                                                        v.setVisibility(View.VISIBLE);
                                                }
                                            });

                                            // The badge is null-checked both here and in the
                                            // fade's end callback, so a layout without it skips
                                            // the badge but still sends the broadcast and records
                                            // 2.
                                            View v = findViewById(ViewIds.firstSolveBadge);


                                            if (v != null) {
                                                v.setVisibility(View.INVISIBLE);
                                                v.startAnimation(badgeFadeIn);
                                            }

                                            Intent intent = new Intent(getString(StringIds.draftSolvedAction));
                                            intent.putExtra("pos", pos);
                                            sendBroadcast(intent);

                                            DraftStore.getInstance().getSolvedLevels().get(puzzleId).add(2);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // When the field is null all solved-view steps are skipped,
                                // including clearing this listener.
                                if (solvedView != null) {
                                    solvedView.setAnimation(null);
                                    solvedView.startAnimation(solvedFadeIn);
                                    solvedView.setVisibility(View.VISIBLE);
                                    solvedView.setOnPostSetupListener(null);
                                }
                            }
                        });

                    } catch (Exception e2) {

                    }
                }
            });

            // Kept in final locals so the loader callback and click listeners below can reach
            // them.
            final View zoomInButton = findViewById(ViewIds.zoomInButton);
            final View zoomOutButton = findViewById(ViewIds.zoomOutButton);
            final View resetButton = findViewById(ViewIds.resetButton);
            final View hintButton = findViewById(ViewIds.hintButton);
            final View zoomResetButton = findViewById(ViewIds.zoomResetButton);

            // Loads the five button images from the app resources; the callback assigns them by
            // position and keeps each in a field for onDestroy.
            AsyncResourceBitmapLoader bitmapsLoadTask = new AsyncResourceBitmapLoader();
            bitmapsLoadTask.setResources(getResources());
            bitmapsLoadTask.setListener(new AsyncResourceBitmapLoader.BitmapsListener() {
                @Override
                public void onBitmapsLoaded(Bitmap[] bitmaps) {
                    // The array must hold at least five bitmaps in the order the IDs are passed to
                    // execute: zoom in, zoom out, reset, hint, zoom reset. i runs from 0 to 4, and
                    // the last read leaves it unincremented.
                    int i = 0;
                    background1Bitmap = bitmaps[i++];
                    zoomInButton.setBackgroundDrawable(new BitmapDrawable(background1Bitmap));

                    background2Bitmap = bitmaps[i++];
                    zoomOutButton.setBackgroundDrawable(new BitmapDrawable(background2Bitmap));

                    background3Bitmap = bitmaps[i++];
                    resetButton.setBackgroundDrawable(new BitmapDrawable(background3Bitmap));

                    background4Bitmap = bitmaps[i++];
                    hintButton.setBackgroundDrawable(new BitmapDrawable(background4Bitmap));

                    background5Bitmap = bitmaps[i];
                    zoomResetButton.setBackgroundDrawable(new BitmapDrawable(background5Bitmap));
                }
            });

            // The order of these IDs decides which button gets which image.
            bitmapsLoadTask.execute(DrawableIds.icTopic13, DrawableIds.icTopic14, DrawableIds.icTopic11,
                    DrawableIds.bgToggleSettings, DrawableIds.icTopic12);

            // Acts on each view that is currently shown; during the cross-fade both can be, and
            // then both zoom.
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimatedPressImageButton) v).playPressAnimation();
                    if (((ImageView) puzzleView).isShown())
                        ((ImageViewWithZoomPan) puzzleView).zoomIn();

                    if (solvedView != null && solvedView.isShown())
                        solvedView.zoomIn();
                }
            });

            // Mirror of zoom in, scaling down whichever views are shown.
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimatedPressImageButton) v).playPressAnimation();
                    if (((ImageView) puzzleView).isShown())
                        ((ImageViewWithZoomPan) puzzleView).zoomOut();

                    if (solvedView != null && solvedView.isShown())
                        solvedView.zoomOut();
                }
            });

            // Asks for confirmation before any reset: strings holds the title, the message and two
            // button labels, and listeners holds the reset action first and a no-op second.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimatedPressImageButton) v).playPressAnimation();

                    int[] strings = new int[]{StringIds.resetTitle, StringIds.resetMessage,
                            StringIds.yes, StringIds.no};
                    Object[] listeners = new Object[]{
                            new DialogButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog, int which) {
                                    ((View) puzzleView).setVisibility(View.VISIBLE);
                                    findViewById(ViewIds.solvedText).setVisibility(View.INVISIBLE);
                                    puzzleView.reset();

                                    // With a solved picture present, its running fade is cancelled
                                    // and its zoom animated back; once that ends, the puzzle view
                                    // fades in on top and the solved view is removed.
                                    if (solvedView != null) {
                                        if (solvedView.getAnimation() != null) {
                                            solvedView.getAnimation().cancel();
                                        }

                                        solvedView.animateReset(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                solvedView.play();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Fades the puzzle back in over 500 ms; when it ends
                                                // the solved view is removed from contentFrame and
                                                // the field nulled, so the next finish inflates a
                                                // new one. solvedBitmap is not recycled here; the
                                                // next solved load or onDestroy does that.
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                                alphaAnimation.setDuration(500);
                                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        ((ViewGroup) findViewById(ViewIds.contentFrame)).removeView(solvedView);
                                                        solvedView = null;
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                ((View) puzzleView).setAnimation(null);
                                                ((View) puzzleView).setVisibility(View.VISIBLE);
                                                ((View) puzzleView).bringToFront();
                                                ((View) puzzleView).startAnimation(alphaAnimation);

                                                // One fade-out animation is started on the result
                                                // text, the back button and, if shown, the badge;
                                                // its single end callback hides all three, setting
                                                // the badge GONE only if it is still shown then.
                                                alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                alphaAnimation.setDuration(500);
                                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        findViewById(ViewIds.solvedText).setVisibility(View.INVISIBLE);
                                                        findViewById(ViewIds.backButton).setVisibility(View.INVISIBLE);

                                                        View v = findViewById(ViewIds.firstSolveBadge);
                                                        if (v.isShown())
                                                            v.setVisibility(View.GONE);

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                findViewById(ViewIds.solvedText).startAnimation(alphaAnimation);
                                                findViewById(ViewIds.backButton).startAnimation(alphaAnimation);

                                                View v = findViewById(ViewIds.firstSolveBadge);
                                                if (v.isShown())
                                                    v.startAnimation(alphaAnimation);


                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    } else {
                                        ((ImageViewWithZoomPan) puzzleView).animateReset(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Without a solved picture only the puzzle zoom is
                                                // animated back; reset runs a second time here,
                                                // after the one made when the dialog was confirmed,
                                                // and the view is then stopped.
                                                puzzleView.reset();
                                                puzzleView.stop();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    }
                                }
                            },
                            new DialogButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog, int which) {
                                }
                            }

                    };
                    DialogHelper.showChoiceDialog(HiddenFigureDraftActivity.this, strings, listeners, true);
                }
            });

            // Asks the puzzle view to animate a hint; afterwards the zoom-reset button is shown
            // again if the hint left the view scaled.
            hintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimatedPressImageButton) v).playPressAnimation();
                    puzzleView.showHint(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            PointF pointF = ((ImageViewWithZoomPan) puzzleView).getScale();
                            // Both axes must differ from 1: a scale of 2 by 2 shows the button, 2
                            // by 1 or 1 by 1 does not. showControls still returns early if the
                            // button is already shown.
                            if (pointF.x != 1.0f && pointF.y != 1.0f) {
                                showControls();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            // The button is disabled at once so a second tap can't start another reset, and
            // showControls re-enables it the next time a view is zoomed. The solved view is reset
            // whenever it exists, otherwise the puzzle view; each is played during the reset
            // animation and stopped, with the button faded out, when it ends.
            zoomResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimatedPressImageButton) v).playPressAnimation();
                    findViewById(ViewIds.zoomResetButton).setEnabled(false);
                    if (solvedView != null) {
                        solvedView.animateReset(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                solvedView.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hideControls();
                                solvedView.stop();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        ((ImageViewWithZoomPan) puzzleView).animateReset(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                puzzleView.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hideControls();
                                puzzleView.stop();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

            // The ad-free layout is used only when the application package name does not end in
            // "deepdrafts" and AdManager.noAds is set: contentFrame padding and the back button's
            // bottom margin are zeroed. In every other case, including any package ending in
            // deepdrafts, a banner is shown in contentFrame.
            if (!getPackageName().endsWith("deepdrafts") && AdManager.noAds) {
                findViewById(ViewIds.contentFrame).setPadding(0, 0, 0, 0);
                final View footerView = findViewById(ViewIds.backButton);
                // The cast requires the back button's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
                closeButtonParams.bottomMargin = 0;
                footerView.setLayoutParams(closeButtonParams);

            } else {
                AdManager.showBanner(this, findViewById(ViewIds.contentFrame));
            }
        } catch (IOException e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Lines are saved under puzzleId before puzzleView.onDestroy, so the next onCreate for the
        // same id can restore them. Both puzzleView calls are skipped when the first asset open
        // failed and the view was never assigned.
        super.onDestroy();

        if (puzzleView != null) puzzleView.saveLines(puzzleId);
        BusRegistry.getInstance().save(this);
        if (puzzleView != null) puzzleView.onDestroy();

        // Each bitmap field is recycled only if set; a button image or solved picture that was
        // never loaded stays null and is skipped.
        if (puzzleBitmap != null) {
            puzzleBitmap.recycle();
        }

        if (solvedBitmap != null) {
            solvedBitmap.recycle();
        }

        if (background1Bitmap != null) {
            background1Bitmap.recycle();
        }

        if (background2Bitmap != null) {
            background2Bitmap.recycle();
        }

        if (background3Bitmap != null) {
            background3Bitmap.recycle();
        }

        if (background4Bitmap != null) {
            background4Bitmap.recycle();
        }

        if (background5Bitmap != null) {
            background5Bitmap.recycle();
        }

        // The banner is destroyed on every exit, including when the ad-free branch never showed
        // one.
        AdManager.destroyBanner();
    }

    /**
     * Adds nothing to the framework's pause handling; saving happens only in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
