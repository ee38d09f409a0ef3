/*
 * Runs a hidden-word puzzle: a draft image from the assets is shown in a zoomable view and the
 * player types a word into an input field. A match loads the solved image from the assets. The
 * static main-thread handler then cross-fades from the draft to the solved image, swaps the word
 * panel for a back button and records the draft as solved in DraftStore. A wrong word shows a
 * message that the handler hides again two seconds later. A zoom reset button follows the scale of
 * either image, and onDestroy recycles the loaded bitmaps.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiddenWordDraftActivity extends androidx.appcompat.app.AppCompatActivity {
	// For evoking view updates.
	private static Handler handler;

	/**
	 * Shows the draft bitmap; after a correct answer it is reset, left under the fading-in solved
	 * image and finally set to GONE.
	 */
	private ImageViewWithZoomPan primaryImage;
	/**
	 * Shows the solved bitmap; it stays hidden until the solve sequence in the handler sets it up
	 * and makes it visible.
	 */
	private ImageViewWithZoomPan secondaryImage;

	/**
	 * Both bitmaps are recycled in onDestroy; solvedBitmap stays null unless a correct word has
	 * loaded it.
	 */
	private Bitmap draftBitmap;
	private Bitmap solvedBitmap;

	/**
	 * Button backgrounds from the resource loader, kept so onDestroy can recycle them; entries 0
	 * to 3 of the loaded array go to zoom in, zoom out, hint and zoom reset in that order.
	 */
	private Bitmap firstBackground;
	private Bitmap secondBackground;
	private Bitmap thirdBackground;
	private Bitmap fourthBackground;

	/**
	 * draftId keys the solved-levels map in DraftStore; position is sent back as the pos extra of
	 * the solved broadcast.
	 */
	private String draftId;
	private int position;

	static {
		// Built on the main looper so every step below touches views on the UI thread. Each
		// message carries its activity in obj; what 0 runs the solve sequence and what 1 fades out
		// the wrong-word text.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message message) {
				final HiddenWordDraftActivity activity = (HiddenWordDraftActivity) message.obj;
				switch (message.what) {
					case 0:
						// The whole solve sequence waits for the draft's reset animation to end
						// before anything else changes.
						activity.primaryImage.animateReset(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Show the solved bitmap in the secondary image.
								activity.secondaryImage.setupImageViewWithZoomPan(activity.solvedBitmap);
								activity.secondaryImage.setVisibility(View.VISIBLE);
								activity.secondaryImage.stop();
								// The remaining steps wait until the secondary view has finished
								// its setup with the solved bitmap; the listener is cleared at the
								// end of onPostSetup so it fires only once.
								activity.secondaryImage.setOnPostSetupListener(new ImageViewWithZoomPan.OnPostSetupListener() {
									@Override
									public void onPostSetup() {
										// The draft is reset and both views play while the solved
										// image fades in over the draft.
										activity.primaryImage.reset();
										activity.primaryImage.play();
										activity.secondaryImage.play();

										final View backButton = activity.findViewById(ViewIds.backButton);
										// wordPanel fades out, and backButton is faded in after
										// that only if it exists. Passing an anchor of 0 below
										// removes the ABOVE rule from contentFrame's layout.
										final View wordPanel = activity.findViewById(ViewIds.wordPanel);
										((RelativeLayout.LayoutParams) activity.findViewById(ViewIds.contentFrame).getLayoutParams()).addRule(RelativeLayout.ABOVE,
												0);

										// Fade out the previous view.
										Animation a = new AlphaAnimation(1.0f, 0.0f);
										// The word panel fades for 500 ms and the back button then
										// takes another 500 ms, so the button is in place at about
										// 1 s, while the 2000 ms fade of the solved image is still
										// running.
										a.setDuration(500L);
										a.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												// Bring in the back button.
												if (backButton != null) {
													wordPanel.setVisibility(View.INVISIBLE);

													Animation a = new AlphaAnimation(0.0f, 1.0f);
													a.setDuration(500L);
													a.setAnimationListener(new Animation.AnimationListener() {
														@Override
														public void onAnimationStart(Animation animation) {
														}
														@Override
														public void onAnimationEnd(Animation animation) {
															backButton.setVisibility(View.VISIBLE);
														}
														@Override
														public void onAnimationRepeat(Animation animation) {
														}
													});
													backButton.startAnimation(a);
												}
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
											}
										});
										wordPanel.startAnimation(a);

										// Fade in the solved image.
										Animation solvedFadeIn = new AlphaAnimation(0.0f, 1.0f);
										// When this ends, the draft view is hidden for good, the
										// completion text fades in and, on a first solve only, the
										// badge does too.
										solvedFadeIn.setDuration(2000L);
										solvedFadeIn.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												activity.primaryImage.setAnimation(null);
												activity.primaryImage.setVisibility(View.GONE);
												activity.secondaryImage.stop();

												// Bring in the completion view.
												Animation a = new AlphaAnimation(0.0f, 1.0f);
												a.setDuration(500L);
												a.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														activity.findViewById(ViewIds.solvedText).setVisibility(View.VISIBLE);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {
													}
												});
												activity.findViewById(ViewIds.solvedText).startAnimation(a);

												// A draft counts as solved when its list in this map
												// contains 0; the list is created on first use so
												// the contains and add calls below never meet a null
												// list.
												Map<String, List<Integer>> solvedLevels = DraftStore.getInstance().getSolvedLevels();
												if (solvedLevels.get(activity.draftId) == null) {
													solvedLevels.put(activity.draftId, new ArrayList<Integer>());
												}

												// Only the first solve of a draft shows the badge,
												// sends the broadcast and adds 0, so solving it
												// again does none of these.
												if (!solvedLevels.get(activity.draftId).contains(0)) {
													// Bring in the view shown on the first solve only.
													Animation badgeFadeIn = new AlphaAnimation(0.0f, 1.0f);
													badgeFadeIn.setDuration(500L);
													badgeFadeIn.setAnimationListener(new Animation.AnimationListener() {
														@Override
														public void onAnimationStart(Animation animation) {
														}

														@Override
														public void onAnimationEnd(Animation animation) {
															activity.findViewById(ViewIds.firstSolveBadge).setVisibility(View.VISIBLE);
														}

														@Override
														public void onAnimationRepeat(Animation animation) {
														}
													});

													View badge = activity.findViewById(ViewIds.firstSolveBadge);
													badge.setVisibility(View.INVISIBLE);
													badge.startAnimation(badgeFadeIn);

													// Broadcast that the draft was solved.
													Intent intent = new Intent(activity.getString(StringIds.draftSolvedAction));
													intent.putExtra("pos", activity.position);
													activity.sendBroadcast(intent);

													DraftStore.getInstance().getSolvedLevels().get(activity.draftId).add(0);
												}
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
											}
										});
										activity.secondaryImage.startAnimation(solvedFadeIn);
										activity.secondaryImage.setOnPostSetupListener(null);
									}
								});
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						break;
					case 1:
						// Sent two seconds after the wrong-word text has finished fading in; it
						// fades the text out over 500 ms and then hides it.
						Animation a = new AlphaAnimation(1.0f, 0.0f);
						a.setDuration(500L);
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								activity.findViewById(ViewIds.wrongWordText).setVisibility(View.INVISIBLE);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						activity.findViewById(ViewIds.wrongWordText).startAnimation(a);
						break;
				}
			}
		};
	}

	// Used to animate and hide the zoom reset button.
	private void fadeOutButton() {
		// Disabled at once so the button ignores clicks while it fades; only fadeInButton enables
		// it again.
		findViewById(ViewIds.zoomResetButton).setEnabled(false);

		Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setDuration(500L);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(ViewIds.zoomResetButton).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		findViewById(ViewIds.zoomResetButton).startAnimation(a);
	}

	// Fade out only if visible or animating.
	private void fadeOutButtonIfVisible() {
		// This also catches a button that is still running its fade-in, because that view stays
		// INVISIBLE, and so reports isShown false, until the fade-in ends.
		if (findViewById(ViewIds.zoomResetButton).isShown() || findViewById(ViewIds.zoomResetButton).getAnimation() != null) {
			fadeOutButton();
		}
	}

	// Used to bring in the zoom reset button again.
	private void fadeInButton() {
		// An already visible button needs nothing; the scale listeners also check that no
		// animation is attached before calling this.
		if (findViewById(ViewIds.zoomResetButton).isShown()) {
			return;
		}

		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(500L);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(ViewIds.zoomResetButton).setVisibility(View.VISIBLE);
				findViewById(ViewIds.zoomResetButton).setEnabled(true);
				// Clearing the animation lets the getAnimation() == null checks in the scale
				// listeners treat the button as idle again.
				findViewById(ViewIds.zoomResetButton).setAnimation(null);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		findViewById(ViewIds.zoomResetButton).startAnimation(a);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting the layout of this activity.
		setContentView(LayoutIds.activityHiddenWord);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Retrieving the assets.
		AssetManager assets = getAssets();

		// position defaults to 0 when the intent has no pos extra.
		position = getIntent().getIntExtra("pos", 0);
		String file = getIntent().getStringExtra("file");
		draftId = getIntent().getStringExtra("id");
		final String hiddenWord = getIntent().getStringExtra("hidden_word");

		try {
			// Draft images are read from the drafts asset folder. If open throws, the catch below
			// skips all the view wiring that follows in this block.
			String path = "drafts" + File.separator + file;

			// Load in the draft bitmap.
			BitmapLoadTask loadTask = new BitmapLoadTask();
			// The listener reads primaryImage, which is assigned only after execute below, so the
			// result must arrive after onCreate has run that assignment.
			loadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					draftBitmap = bitmap;
					primaryImage.setupImageViewWithZoomPan(draftBitmap);
					primaryImage.stop();
				}
			});
			loadTask.execute(assets.open(path));

			primaryImage = (ImageViewWithZoomPan) findViewById(ViewIds.puzzleView);
			// A scale of exactly 1,1 means the view is back at its unzoomed state and hides the
			// reset button; any other scale shows it unless it is already shown or is
			// mid-animation.
			primaryImage.setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
				@Override
				public void onScaleChanged(float x, float y) {
					if (x == 1.0f && y == 1.0f) {
						fadeOutButtonIfVisible();
					} else
					// Fade in only when the button is hidden and not animating.
					if (!findViewById(ViewIds.zoomResetButton).isShown() && findViewById(ViewIds.zoomResetButton).getAnimation() == null) {
						fadeInButton();
					}
				}
			});

			secondaryImage = (ImageViewWithZoomPan) findViewById(ViewIds.solvedImage);

			// The back button closes the activity.
			findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The same rule applies to the solved image, so the reset button tracks whichever view
			// is being zoomed.
			secondaryImage.setOnScaleChangedListener(new ImageViewWithZoomPan.OnScaleChangedListener() {
				@Override
				public void onScaleChanged(float x, float y) {
					if (x == 1.0f && y == 1.0f) {
						fadeOutButtonIfVisible();
					} else
					// Fade in only when the button is hidden and not animating.
					if (!findViewById(ViewIds.zoomResetButton).isShown() && findViewById(ViewIds.zoomResetButton).getAnimation() == null) {
						fadeInButton();
					}
				}
			});

			final View zoomInButton = findViewById(ViewIds.zoomInButton);
			final View zoomOutButton = findViewById(ViewIds.zoomOutButton);
			findViewById(ViewIds.resetButton);
			final View hintButton = findViewById(ViewIds.hintButton);
			final View zoomResetButton = findViewById(ViewIds.zoomResetButton);

			AsyncResourceBitmapLoader resourceBitmapLoader = new AsyncResourceBitmapLoader();
			resourceBitmapLoader.setResources(getResources());
			resourceBitmapLoader.setListener(new AsyncResourceBitmapLoader.BitmapsListener() {
				@Override
				public void onBitmapsLoaded(Bitmap[] bitmaps) {
					firstBackground = bitmaps[0];
					zoomInButton.setBackgroundDrawable(new BitmapDrawable(firstBackground));

					secondBackground = bitmaps[1];
					zoomOutButton.setBackgroundDrawable(new BitmapDrawable(secondBackground));

					thirdBackground = bitmaps[2];
					hintButton.setBackgroundDrawable(new BitmapDrawable(thirdBackground));

					fourthBackground = bitmaps[3];
					zoomResetButton.setBackgroundDrawable(new BitmapDrawable(fourthBackground));
				}
			});
			// The order of these ids fixes the array order seen in onBitmapsLoaded.
			resourceBitmapLoader.execute(DrawableIds.icTopic13, DrawableIds.icTopic14, DrawableIds.bgToggleSettings, DrawableIds.icTopic12);

			zoomInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AnimatedPressImageButton) v).playPressAnimation();

					// Both checks run, so while both views are shown, as during the cross-fade,
					// each one zooms.
					if (primaryImage.isShown()) {
						primaryImage.zoomIn();
					}
					if (secondaryImage.isShown()) {
						secondaryImage.zoomIn();
					}
				}
			});
			zoomOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AnimatedPressImageButton) v).playPressAnimation();

					if (primaryImage.isShown()) {
						primaryImage.zoomOut();
					}
					if (secondaryImage.isShown()) {
						secondaryImage.zoomOut();
					}
				}
			});
			// Example with hidden word cat: clicks fill in c, then ca, then ca on every later
			// click, so the full word is never filled in; for a one-letter word each click leaves
			// the field empty.
			hintButton.setOnClickListener(new View.OnClickListener() {
				// Length of revealed hidden word, initially one. Further clicks increase the revealed word length
				// up to one less than the full word.
				// NOTE: this code is only safe on a single thread.
				private int revealedCount = 1;

				@Override
				public void onClick(View v) {
					((AnimatedPressImageButton) v).playPressAnimation();

					EditText w = (EditText) findViewById(ViewIds.wordInput);
					int currentRevealedCount = 0;
					if (revealedCount < hiddenWord.length()) {
						currentRevealedCount = revealedCount;
						++revealedCount;
					} else {
						currentRevealedCount = revealedCount - 1;
					}
					String currentRevealedWord = hiddenWord.substring(0, currentRevealedCount);
					// NOTE: setText method does not properly move the cursor to the very end of the revealed text.
					w.setText("");
					w.append(currentRevealedWord);
				}
			});
			zoomResetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AnimatedPressImageButton) v).playPressAnimation();

					// Stays disabled until a later zoom brings the button back through
					// fadeInButton.
					findViewById(ViewIds.zoomResetButton).setEnabled(false);

					// Once the solved image is shown it is the one reset; otherwise the draft is.
					// The view plays during the reset animation and stops after it.
					if (secondaryImage.isShown()) {
						secondaryImage.animateReset(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								secondaryImage.play();
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								fadeOutButtonIfVisible();
								secondaryImage.stop();
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					} else {
						primaryImage.animateReset(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								primaryImage.play();
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								fadeOutButtonIfVisible();
								primaryImage.stop();
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}
				}
			});
		} catch (IOException e) {
		}

		((TextView) findViewById(ViewIds.wordInput)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				// Runs for any editor action from the input field; returning false below leaves
				// the event to default handling too.
				v.requestFocus();

				EditText editText = (EditText) findViewById(ViewIds.wordInput);
				Editable hiddenWordText = editText.getText();

				Map<String, List<Integer>> solvedLevels = DraftStore.getInstance().getSolvedLevels();

				// Only the typed text is lowercased, so a match needs hiddenWord itself in lower
				// case; for example typed Cat matches cat.
				if (hiddenWordText.toString().toLowerCase().equals(hiddenWord)) {
					fadeOutButtonIfVisible();

					try {
						// The solved image uses the draft's file name in the drafts_solved asset
						// folder.
						InputStream stream = v.getContext().getAssets().open("drafts_solved" + File.separator + file);

						BitmapLoadTask loadTask = new BitmapLoadTask();
						loadTask.setListener(new BitmapLoadTask.BitmapLoadListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								solvedBitmap = bitmap;

								Message message = handler.obtainMessage(0, HiddenWordDraftActivity.this);
								// The solve sequence runs through the handler as message 0 about
								// 10 ms later, with this activity as obj.
								handler.sendMessageDelayed(message, 10L);
							}
						});
						loadTask.execute(stream);
					} catch (Exception e) {
						// Draft solution cannot be loaded, so simply return to previous activity.
						Toast.makeText(HiddenWordDraftActivity.this, StringIds.solvedText, Toast.LENGTH_LONG).show();

						// Even without a solution image the draft is recorded as solved.
						if (solvedLevels.get(HiddenWordDraftActivity.this.draftId) == null) {
							solvedLevels.put(HiddenWordDraftActivity.this.draftId, new ArrayList<Integer>());
						}

						if (!solvedLevels.get(HiddenWordDraftActivity.this.draftId).contains(0)) {
							// Broadcast that the draft was solved.
							Intent intent = new Intent(HiddenWordDraftActivity.this.getString(StringIds.draftSolvedAction));
							intent.putExtra("pos", HiddenWordDraftActivity.this.position);
							HiddenWordDraftActivity.this.sendBroadcast(intent);

							DraftStore.getInstance().getSolvedLevels().get(HiddenWordDraftActivity.this.draftId).add(0);
						}

						// In this path the activity closes instead of running the cross-fade,
						// after still recording the solve.
						finish();
					}
				} else {
					// Bringing in invalid solution message.
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setDuration(500L);
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							findViewById(ViewIds.wrongWordText).setVisibility(View.VISIBLE);

							// After the 500 ms fade-in the text stays for 2000 ms before message 1
							// fades it out.
							Message message = handler.obtainMessage(1, HiddenWordDraftActivity.this);
							handler.sendMessageDelayed(message, 2000L);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					findViewById(ViewIds.wrongWordText).startAnimation(a);
				}

				return false;
			}
		});

		// With no ads and a package name not ending in deepdrafts, the bottom padding of wordPanel
		// and the back button's bottom margin are removed; in every other case a banner is placed
		// in wordPanel.
		if (!getPackageName().endsWith("deepdrafts") && AdManager.noAds) {
			findViewById(ViewIds.wordPanel).setPadding(0, 0, 0, 0);

			final View backButton = findViewById(ViewIds.backButton);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
			params.bottomMargin = 0;
			backButton.setLayoutParams(params);
		} else {
			AdManager.showBanner(this, findViewById(ViewIds.wordPanel));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each bitmap may still be null, for example solvedBitmap when no correct word was
		// entered, or a background when the loader has not delivered yet.
		if (draftBitmap != null) {
			draftBitmap.recycle();
		}
		if (solvedBitmap != null) {
			solvedBitmap.recycle();
		}
		if (firstBackground != null) {
			firstBackground.recycle();
		}
		if (secondBackground != null) {
			secondBackground.recycle();
		}
		if (thirdBackground != null) {
			thirdBackground.recycle();
		}
		if (fourthBackground != null) {
			fourthBackground.recycle();
		}
	}
}
