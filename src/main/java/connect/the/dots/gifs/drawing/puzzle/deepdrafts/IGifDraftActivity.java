/*
 * Shows one draft GIF from the assets' drafts folder over a checkerboard background, and records
 * the draft as solved the first time it succeeds. onCreate reads pos, id and file from the
 * launching intent and passes the asset stream to the IGifImageView. It loads the checkerboard
 * bitmap in the background and sets up the listeners. On success, the back button fades in, and
 * the shared static fadeHandler fades the controls out two seconds later. On the first success for
 * the level it also shows the next button, broadcasts pos and adds 0 to the level's solved list.
 * onDestroy frees the GIF frames and the background bitmap.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IGifDraftActivity extends AppCompatActivity {

    /**
     * Static handler on the main looper, so msg.obj must carry the activity whose controls it
     * fades. It runs a 500 ms fade-out on gif_back_btn and, if next_btn is on screen, on next_btn
     * as well.
     */
    private static Handler fadeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            final AppCompatActivity activity = (AppCompatActivity) msg.obj;
            Animation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The back button becomes INVISIBLE and keeps its layout space, while next_btn
                    // becomes GONE. next_btn is checked again here, so it is removed only if it is
                    // still shown when the fade ends.
                    activity.findViewById(R.id.gif_back_btn).setVisibility(View.INVISIBLE);
                    View nextLevelBtn = activity.findViewById(R.id.next_btn);
                    if (nextLevelBtn.isShown()) {
                        nextLevelBtn.setVisibility(View.GONE);
                    }
                }
            });
            activity.findViewById(R.id.gif_back_btn).startAnimation(alphaAnimation);
            // One AlphaAnimation instance is started on both views, so they share its timing and
            // its single end callback.
            View nextLevelBtn = activity.findViewById(R.id.next_btn);
            if (nextLevelBtn.isShown())
                nextLevelBtn.startAnimation(alphaAnimation);
        }

    };

    private IGifImageView gifView;
    /**
     * Kept so onDestroy can recycle it; it stays null until the loader's callback has run.
     */
    private Bitmap backgroundBitmap;
    private ImageView backgroundView;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_contributions);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // pos defaults to 0 when the extra is missing; its only use is the broadcast on first
        // solve.
        final int pos = getIntent().getIntExtra("pos", 0);
        // levelId is the key into the solved-levels map used in the success callback.
        final String levelId = getIntent().getStringExtra("id");
        String file = getIntent().getStringExtra("file");

        try {

            findViewById(R.id.gif_back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // If opening the asset throws, the rest of this block is skipped, so gifView keeps its
            // null value, which onDestroy checks.
            InputStream gifStream = getAssets().open("drafts" +
                    File.separator + file);

            gifView = (IGifImageView) findViewById(R.id.gifimageview);
            // Decoding runs on a background task; the first frame is shown when it finishes.
            gifView.loadStream(gifStream);
            
            backgroundView = (ImageView) findViewById(R.id.background_view);
            
            // Only one drawable id is passed to execute, so the callback reads bitmaps[0].
            AsyncResourceBitmapLoader task = new AsyncResourceBitmapLoader();
            task.setResources(getResources());
            task.setListener(new AsyncResourceBitmapLoader.BitmapsListener() {
                @Override
                public void onBitmapsLoaded(Bitmap[] bitmaps) {
                    backgroundBitmap = bitmaps[0];
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
                }
            });

            task.execute(R.drawable.checkerboard);

            // The background's click handler casts the view to AnimatedPressImageButton, so
            // background_view in the layout must be of that type. After the press animation, a 500
            // ms fade leaves it INVISIBLE and asks the GIF view to fade out. onResume makes it
            // visible again.
            backgroundView.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {
                    AnimatedPressImageButton button = (AnimatedPressImageButton) view;

                    button.playPressAnimationWithListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                            // The view stays disabled from the start of the press animation until
                            // the fade-out ends, so another tap cannot start the sequence again.
                            view.setEnabled(false);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            Animation alphaAnimation = new AlphaAnimation(1f, 0f);
                            alphaAnimation.setDuration(500);
                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    view.setVisibility(View.INVISIBLE);
                                    // Sends the GIF handler a what 0 message for the GIF view.
                                    gifView.requestFadeOut();
                                    view.setEnabled(true);
                                }
                            });
                            view.startAnimation(alphaAnimation);
                        }
                    });
                }
            });

            gifView.setOnSuccessListener(new IGifImageView.OnSuccessListener() {

                public void onSuccess() {
                    // Map from level id to a list of solved indices, read from the DraftStore
                    // singleton and changed in place below.
                    Map<String, List<Integer>> levels = DraftStore.getInstance().getSolvedLevels();

                    Animation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.gif_back_btn).setVisibility(View.VISIBLE);
                        }
                    });

                    findViewById(R.id.gif_back_btn).startAnimation(alphaAnimation);

                    // obj is this activity, so the static handler knows which views to fade. The
                    // fade starts 2000 ms later, well after the 500 ms fade-in above has ended.
                    Message msg = fadeHandler.obtainMessage(0, IGifDraftActivity.this);
                    fadeHandler.sendMessageDelayed(msg, 2000);

                    // A level id seen for the first time gets an empty list, so the contains check
                    // below never reads a null entry.
                    if (levels.get(levelId) == null) {
                        levels.put(levelId, new ArrayList<Integer>());
                    }

                    // 0 in the level's list marks it solved. The next button, the broadcast and
                    // the marking happen only on the first success; a later success only fades the
                    // back button in and out.
                    if (!levels.get(levelId).contains(0)) {

                        Animation anim = new AlphaAnimation(0f, 1f);
                        anim.setDuration(500);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                findViewById(R.id.next_btn).setVisibility(View.VISIBLE);
                            }
                        });
                        findViewById(R.id.next_btn).setVisibility(View.INVISIBLE);
                        findViewById(R.id.next_btn).startAnimation(anim);

                        // The action string comes from a resource and the intent carries pos, so a
                        // receiver registered for that action learns which position was solved.
                        Intent broadcastIntent = new Intent(getString(R.string.broadcast_action));
                        broadcastIntent.putExtra("pos", pos);
                        sendBroadcast(broadcastIntent);


                        // Adds 0 to the list that getSolvedLevels() holds for levelId, which is
                        // the marker the contains(0) check above tests for.
                        DraftStore.getInstance().getSolvedLevels().get(levelId).add(0);
                    }
                }

            });
        } catch (IOException e) {}

        View adView = findViewById(R.id.adBanner);
        // The banner is shown when the package name ends with "deepdrafts" or when
        // AdManager.noAds is false. Otherwise the banner is detached from its parent.
        if (getPackageName().endsWith("deepdrafts") || !AdManager.noAds) {
            AdManager.showBanner(this, adView);
        } else {
            // Removing the view, rather than hiding it, gives its space back to the parent layout.
            ViewGroup parent = (ViewGroup) adView.getParent();
            parent.removeView(adView);
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // gifView is still null if the asset could not be opened.
        if (gifView != null) {
            gifView.onDestroy();
        }
        
        // Null when the background loader never delivered a bitmap.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings back the background, which its click fade leaves INVISIBLE. It stays null if the
        // asset failed to open.
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }
}
