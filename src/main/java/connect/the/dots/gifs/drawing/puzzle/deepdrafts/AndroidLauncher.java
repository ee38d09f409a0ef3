/*
 * Shows the puzzle launcher. Once the internet permission is confirmed, it loads saved state and
 * builds a filterable list of draft previews from asset folders and per-draft integer and string
 * resources. Tapping an item starts the matching draft activity; every draft needs enough love,
 * and ad types first pass through an interstitial. A solved-draft broadcast adds one love,
 * re-picks the previews and queues a scroll to the next item for the next onResume. Previews load
 * on background tasks keyed by their view, and a launch flag blocks a second start until the
 * activity resumes.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appodeal.ads.InterstitialCallbacks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AndroidLauncher extends AppCompatActivity {

	/**
	 * Set once a draft activity is started and cleared in onResume, so taps and ad callbacks that
	 * arrive before returning start nothing more.
	 */
	private boolean launchPending;

	private ListView draftList;

	private DialogHelper helper;
	private DraftListAdapter adapter;

	/**
	 * Item maps backing the adapter, keyed by id, pos, type, love_to_unlock, image, title_desc,
	 * file and hidden_word; null if listing the assets fails before the loop in loadDraftList.
	 */
	private List drafts;
	/**
	 * Maps each preview view to its current load task, so rebinding a recycled view cancels the
	 * older load; created on the first bind.
	 */
	private Map loadingTasks;

	/**
	 * Set by the solved broadcast and run once at the next onResume, then cleared.
	 */
	private ResumeCallback pendingResume;

	/**
	 * Static, so it is not tied to one receiver call; each message carries the activity in obj and
	 * the solved position in arg1, and scrolls to the entry after it, e.g. solving position 3
	 * scrolls to 4.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AndroidLauncher act = (AndroidLauncher) msg.obj;
			int position = msg.arg1;
			act.draftList.smoothScrollToPosition(position + 1);
		}
	};

	private void loadMoveImageLineFactor() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Reads the activity-private preference, defaulting to 4.0, into the zoom/pan view's
		// shared static factor.
		ImageViewWithZoomPanHiddenFig.setMoveImgLineFactor(prefs.getFloat("moveImageLineFactor", 4.0F));
	}

	/**
	 * On first run asks for consent: accepting stores seeAds and shows the banner, declining
	 * closes the activity; later runs show the banner directly.
	 */
	private void showAdsPrompt() {
		if (!getPreferences(MODE_PRIVATE).getBoolean("seeAds", false)) {
			int[] buttons = new int[]{StringIds.adsConsentTitle, StringIds.adsConsentMessage, StringIds.adsConsentAccept, StringIds.adsConsentDecline};
			DialogHelper.showChoiceDialog(this, buttons, new Object[]{
					new DialogButtonListener() {
						@Override
						public void onButtonClicked(DialogInterface dialog, int id) {
							getPreferences(MODE_PRIVATE).edit().putBoolean("seeAds", true).apply();
							AdManager.showBanner(AndroidLauncher.this, draftList);
						}
					}, new DialogButtonListener() {
						@Override
						public void onButtonClicked(DialogInterface dialog, int id) {
							finish();
						}
					}
			}, false);
		} else {
			AdManager.showBanner(this, draftList);
		}
	}

	private void checkInternetPermission() {
		// Registry init and load must run before loadDraftList, because building items reads the
		// love amount and solved levels; without the permission, the list waits for
		// onRequestPermissionsResult with request code 0.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
			BusRegistry.getInstance().init(this);
			BusRegistry.getInstance().load(this);
			loadDraftList();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 0);
		}
	}

	/**
	 * Registered in loadDraftList and unregistered in onDestroy; it acts only on the solved-draft
	 * action and defers the scroll until the launcher resumes.
	 */
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getString(StringIds.draftSolvedAction))) {
				DraftStore.getInstance().addLove(1);
				refreshScoreText();
				updateDraftImages(drafts);
				adapter.notifyDataSetChanged();
				// Defaults to 0 when the extra is missing.
				final int commandPos = intent.getIntExtra("pos", 0);
				pendingResume = new ResumeCallback() {
					@Override
					public void onResume() {
						Message msg = mainHandler.obtainMessage(0, commandPos, 0, AndroidLauncher.this);
						mainHandler.sendMessage(msg);
					}
				};
			}
		}
	};

	/**
	 * Finds the first item whose value under key equals value; items without that key are
	 * passed over. If the love amount is below that draft's love_to_unlock, the click does
	 * nothing.
	 */
	private void unlockDraftIfAffordable(Activity activity, DraftListAdapter adapter, String key, Object value) {
		int count = adapter.getCount();
		int index;
		// The first match wins, so items with equal values resolve to the earliest one.
		for (index = 0; index < count; index++) {
			if (value.equals(((Map) adapter.getItem(index)).get(key))) {
				break;
			}
		}

		int loveToUnlock = (Integer) ((Map) adapter.getItem(index)).get("love_to_unlock");
		int loveAmount = DraftStore.getInstance().getLoveAmount();
		if (loveAmount >= loveToUnlock) {
			openDraftOrAd(activity, adapter, index);
		}
	}

	// types 4-6 are the ad-gated variants of types 0-2
	private Class getDraftActivityClass(int type) {
		if (type == 0) return HiddenFigureDraftActivity.class;
		if (type == 1) return HiddenWordDraftActivity.class;
		if (type == 2) return IGifDraftActivity.class;
		if (type == 3) return IGifCreatorActivity.class;
		if (type == 4) return HiddenFigureDraftActivity.class;
		if (type == 5) return HiddenWordDraftActivity.class;
		if (type == 6) return IGifDraftActivity.class;
		// Unknown types, including the -1 default for a draft with no type resource, give null,
		// and launchDraft then ignores the tap.
		return null;
	}

	/**
	 * Strips the first dot and the word characters after it, then returns the first listed asset
	 * that starts with the rest, e.g. 03_cat.gif gives 03_cat, which matches 03_cat_solved.png;
	 * returns null when nothing matches.
	 */
	private String findMatchingAsset(String fileName, String[] assets) {
		String baseName = fileName.replaceFirst("\\.[a-zA-Z_0-9]*", "");
		for (String asset : assets) {
			if (asset.startsWith(baseName)) {
				return asset;
			}
		}
		return null;
	}

	/**
	 * Pairs line i of the entries resource with line i of the notes resource, after removing each
	 * digits:digits prefix followed by a space, e.g. "12:30 Tap dots" becomes "Tap dots"; returns
	 * an empty string if reading fails.
	 */
	private String buildHelpText() {
		String helpText = "";
		try {
			InputStream entriesIn = getResources().openRawResource(RawIds.helpEntries);
			InputStream notesIn = getResources().openRawResource(RawIds.helpEntryNotes);

			byte[] entriesData = new byte[entriesIn.available()];
			byte[] notesData = new byte[notesIn.available()];
			entriesIn.read(entriesData);
			notesIn.read(notesData);
			entriesIn.close();
			notesIn.close();

			String entries = new String(entriesData);
			String notes = new String(notesData);

			entries = entries.replaceAll("[0-9]*:[0-9]* ", "");
			String[] entryLines = entries.split("\n");
			String[] noteLines = notes.split("\n");

			helpText = getString(StringIds.helpListTitle) + ":\n\n";
			for (int i = 0; i < entryLines.length; i++) {
				helpText += entryLines[i] + "\n" + noteLines[i] + "\n\n";
			}

		} catch (IOException ex) {
		}
		return helpText;
	}

	private boolean isSolvedDraft(String fileName) {
		// Removes the extension, then the first run of digits followed by an underscore, so
		// 03_cat.gif looks up cat; a name with no numeric prefix loses its first underscore
		// instead, e.g. cat_big.gif looks up catbig.
		String baseName = fileName.replaceFirst("\\.[a-zA-Z_0-9]*", "").replaceFirst("[0-9]*_", "");
		return DraftStore.getInstance().getSolvedLevels().containsKey(baseName);
	}

	private boolean isAdType(int type) {
		return type == 4 || type == 5 || type == 6;
	}

	private void launchDraft(DraftListAdapter adapter, Class cls, int position) {
		if (cls == null) {
			return;
		}
		// Both the direct tap path and the interstitial callbacks come through here, so at most
		// one activity starts per resume.
		if (launchPending) {
			return;
		}
		Intent intent = new Intent(this, cls);
		Map item = (Map) adapter.getItem(position);
		intent.putExtra("id", (String) item.get("id"));
		intent.putExtra("file", (String) item.get("file"));
		intent.putExtra("hidden_word", (String) item.get("hidden_word"));
		intent.putExtra("pos", (Integer) item.get("pos"));
		startActivity(intent);

		launchPending = true;
	}

	private void openDraftOrAd(Activity activity, DraftListAdapter adapter, int position) {
		// Positions past the end and empty slots are ignored.
		if (position >= adapter.getCount() || adapter.getItem(position) == null) {
			return;
		}
		int type = (Integer) ((Map) adapter.getItem(position)).get("type");
		Class cls = getDraftActivityClass(type);

		// The || joins two && groups, so non-ad types never see the interstitial; ad types see it
		// when the package name ends in deepdrafts or ads are on.
		if (isAdType(type) && activity.getPackageName().endsWith("deepdrafts") || isAdType(type) && !AdManager.noAds) {
			// Closing the interstitial, or failing to show it, launches the draft. The other
			// callbacks do nothing.
			AdManager.showInterstitial(this, new InterstitialCallbacks() {
				@Override
				public void onInterstitialShown() {
				}

				@Override
				public void onInterstitialShowFailed() {
					launchDraft(adapter, cls, position);
				}

				@Override
				public void onInterstitialLoaded(boolean arg0) {
				}

				@Override
				public void onInterstitialFailedToLoad() {
				}

				@Override
				public void onInterstitialExpired() {
				}

				@Override
				public void onInterstitialClosed() {
					launchDraft(adapter, cls, position);
				}

				@Override
				public void onInterstitialClicked() {
				}
			});
		} else {
			launchDraft(adapter, cls, position);
		}
	}

	/**
	 * Builds the whole screen: registers the solved receiver, sets the layout and toolbar, makes
	 * one item per file in drafts_preview, binds the items through the adapter and wires the
	 * search box.
	 */
	private void loadDraftList() {

		IntentFilter iff = new IntentFilter(getString(StringIds.draftSolvedAction));
		registerReceiver(unlockReceiver, iff);

		setContentView(LayoutIds.activityLauncher);
		Toolbar myToolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(myToolbar);
		try {
			AssetManager assets = getAssets();
			String[] fileNames = assets.list("drafts_preview");
			String[] lockedFileNames = assets.list("drafts_locked");
			String[] adFileNames = assets.list("drafts_preview_with_ad");
			String[] solvedFileNames = assets.list("drafts_preview_solved");
			String[] adSolvedFileNames = assets.list("drafts_preview_with_ad_solved");

			String path = "drafts_preview" + File.separator;
			String lockPath = "drafts_locked" + File.separator;
			String adPath = "drafts_preview_with_ad" + File.separator;
			String solvedPath = "drafts_preview_solved" + File.separator;
			String adSolvedPath = "drafts_preview_with_ad_solved" + File.separator;

			View footer = new View(this);
			footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(DimenIds.listFooterHeight)));

			draftList = (ListView) findViewById(ViewIds.draftList);

			drafts = new ArrayList();
			// Declared outside the loop, so a draft without a _type or _love_to_unlock resource
			// reuses the previous draft's value, which its item keeps too. For the first draft
			// those values are -1 and 0.
			int loveToUnlock = 0;
			// Ad previews are indexed by this separate counter, so the nth ad-type draft uses the
			// nth file in the ad folders.
			int adId = 0;
			int type = -1;
			int len = fileNames.length;

			for (int i = 0; i < len; i++) {
				Map item = new HashMap();
				// For example, 03_cat.png yields the id cat, which prefixes each resource name
				// looked up below: cat_type, cat_love_to_unlock, cat_title, cat_desc and
				// cat_hidden_word.
				String baseName = fileNames[i].replaceFirst("\\.[a-zA-Z_0-9]*", "").replaceFirst("[0-9]*_", "");
				item.put("id", baseName);
				item.put("pos", i);

				// getIdentifier returns 0 for a missing name, and getInteger(0) throws
				// NotFoundException; the catch is what leaves the carried-over value in place.
				final int typeId = getResources().getIdentifier(baseName + "_type", "integer", getPackageName());
				try {
					type = getResources().getInteger(typeId);
				} catch (Resources.NotFoundException ex) {
				}
				item.put("type", type);

				boolean solved = isSolvedDraft(fileNames[i]);

				final int loveToUnlockId = getResources().getIdentifier(baseName + "_love_to_unlock", "integer", getPackageName());
				try {
					loveToUnlock = getResources().getInteger(loveToUnlockId);
				} catch (Resources.NotFoundException ex) {
				}
				item.put("love_to_unlock", loveToUnlock);

				int loveAmount = DraftStore.getInstance().getLoveAmount();

				// An item opens once the stored love reaches its threshold; e.g. with 5 love, a
				// draft needing 5 is open and one needing 6 shows its locked preview.
				if (loveAmount >= loveToUnlock) {
					if (isAdType(type) && getPackageName().endsWith("deepdrafts") || isAdType(type) && !AdManager.noAds) {
						if (solved) {
							item.put("image", adSolvedPath + adSolvedFileNames[adId]);
						} else {
							item.put("image", adPath + adFileNames[adId]);
						}
					} else {
						// A solved draft falls back to its normal preview when no solved asset
						// shares its base name.
						if (solved) {
							String solvedFileName = findMatchingAsset(fileNames[i], solvedFileNames);
							if (solvedFileName != null) {
								item.put("image", solvedPath + solvedFileName);
							} else {
								item.put("image", path + fileNames[i]);
							}
						} else {
							item.put("image", path + fileNames[i]);
						}
					}
				} else {
					// If no locked asset matches, the item gets no image key.
					String lockedFileName = findMatchingAsset(fileNames[i], lockedFileNames);
					if (lockedFileName != null) {
						item.put("image", lockPath + lockedFileName);
					}
				}
				// Counted whether or not the item is unlocked, so ad-preview indexes stay in step
				// with draft order.
				if (isAdType(type)) {
					adId++;
				}

				final int titleId = getResources().getIdentifier(baseName + "_title", "string", getPackageName());
				final int descId = getResources().getIdentifier(baseName + "_desc", "string", getPackageName());
				try {
					// If either string is missing, the item gets no title_desc.
					item.put("title_desc", getString(titleId) + " - " + getString(descId));
				} catch (Resources.NotFoundException ex) {}

				item.put("file", fileNames[i]);
				final int hiddenWordId = getResources().getIdentifier(baseName + "_hidden_word", "string", getPackageName());
				try {
					item.put("hidden_word", getString(hiddenWordId));
				} catch (Resources.NotFoundException ex) {
				}

				drafts.add(item);
			}

			String[] from = new String[]{"image", "title_desc"};
			int[] to = new int[]{ViewIds.draftImage, ViewIds.draftTitle};
			// Ad layout when the package name ends in deepdrafts or ads are on; otherwise the
			// no-ads layout.
			if (getPackageName().endsWith("deepdrafts") || !AdManager.noAds) {
				adapter = new DraftListAdapter(this, drafts, LayoutIds.draftListItem, from, to);
			} else if (AdManager.noAds) {
				adapter = new DraftListAdapter(this, drafts, LayoutIds.draftListItemNoAds, from, to);
			}
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(final View view, final Object value, final String text) {
					if (view instanceof TextView) {
						TextView textView = (TextView) view;
						textView.setText(text);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								unlockDraftIfAffordable(AndroidLauncher.this, adapter, "title_desc", text);
							}
						});
					} else if (view instanceof ImageView) {
						if (value instanceof String) {
							// Posted so the load starts after the view is attached; a running task
							// for a recycled view is cancelled and its animation stopped before
							// the new asset loads.
							view.post(new Runnable() {
								@Override
								public void run() {
									if (loadingTasks == null) {
										loadingTasks = new Hashtable();
									}
									ImageLoadTask task = (ImageLoadTask) loadingTasks.get(view);
									if (task != null) {
										task.cancel(true);
										((GifImageView) view).stopAnimation();
									}
									task = new ImageLoadTask();
									loadingTasks.put(view, task);
									task.execute(view, value);
								}
							});
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((BaseImageView) v).resetState();
									unlockDraftIfAffordable(AndroidLauncher.this, adapter, "image", value);
								}
							});
						}
					} else {
						throw new IllegalStateException(view.getClass().getName() + " is not a " + " view that can be bound by this ViewBinder");
					}
					return true;
				}
			});
			EditText filterEdit = (EditText) findViewById(ViewIds.searchEdit);
			filterEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Added before setAdapter, which older platform versions require for footers.
			draftList.addFooterView(footer);
			draftList.setAdapter(adapter);
			draftList.requestFocus();
		} catch (IOException ex) {
			// Shows the failure message; the steps below still run, and drafts stays null if
			// listing failed before it was created.
			Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		showAdsPrompt();
		refreshScoreText();
		if (drafts != null) {
			updateDraftImages(drafts);
		}
		loadMoveImageLineFactor();
	}

	/**
	 * Re-picks each item's image from the current love amount and solved state, using the type and
	 * love_to_unlock stored when the item was built and the same rules as loadDraftList. It walks
	 * the names listed under drafts, indexing the item list in step. An IOException keeps the
	 * changes made up to that point.
	 */
	private void updateDraftImages(List drafts) {
		try {
			String path = "drafts_preview" + File.separator;
			String lockPath = "drafts_locked" + File.separator;
			String adPath = "drafts_preview_with_ad" + File.separator;
			String solvedPath = "drafts_preview_solved" + File.separator;
			String adSolvedPath = "drafts_preview_with_ad_solved" + File.separator;

			AssetManager assets = getAssets();
			String[] fileNames = assets.list("drafts");
			String[] lockedFileNames = assets.list("drafts_locked");
			String[] adFileNames = assets.list("drafts_preview_with_ad");
			String[] solvedFileNames = assets.list("drafts_preview_solved");
			String[] adSolvedFileNames = assets.list("drafts_preview_with_ad_solved");

			int len = fileNames.length;
			int adId = 0;
			for (int i = 0; i < len; i++) {
				Map item = (Map) drafts.get(i);
				boolean solved = isSolvedDraft(fileNames[i]);
				int type = (Integer) item.get("type");
				int loveToUnlock = (Integer) item.get("love_to_unlock");
				int loveAmount = DraftStore.getInstance().getLoveAmount();

				if (loveAmount >= loveToUnlock) {
					if (isAdType(type) && getPackageName().endsWith("deepdrafts") || isAdType(type) && !AdManager.noAds) {
						if (solved) {
							item.put("image", adSolvedPath + adSolvedFileNames[adId]);
						} else {
							item.put("image", adPath + adFileNames[adId]);
						}
					} else {
						if (solved) {
							String solvedFileName = findMatchingAsset(fileNames[i], solvedFileNames);
							if (solvedFileName != null) {
								item.put("image", solvedPath + solvedFileName);
							} else {
								item.put("image", path + fileNames[i]);
							}
						} else {
							item.put("image", path + fileNames[i]);
						}
					}
				} else {
					String lockedFileName = findMatchingAsset(fileNames[i], lockedFileNames);
					if (lockedFileName != null) {
						item.put("image", lockPath + lockedFileName);
					}
				}
				if (isAdType(type)) {
					adId++;
				}
			}
		} catch (IOException ex) {
		}
	}

	private void refreshScoreText() {
		TextView scoreText = (TextView) findViewById(ViewIds.loveCount);
		// Null-checked because it can run from the receiver or the permission callback before the
		// layout exists.
		if (scoreText != null) {
			scoreText.setText("" + DraftStore.getInstance().getLoveAmount());
		}
	}

	/**
	 * Tries the store app first; if no activity handles that package, clears it so that any app
	 * able to view the link opens it.
	 */
	void openPremiumStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=connect.the.dots.gifs.drawing.puzzle.deepdrafts.premium"));
		intent.setPackage("com.android.vending");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setPackage(null);
			startActivity(intent);
		}
	}

	/**
	 * The helper must exist before onResume calls refreshDialogLayout; layout and list are built
	 * only after the permission check passes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new DialogHelper();
		checkInternetPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.launcherMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregister failures are swallowed, e.g. when the list never loaded and the receiver was
		// never registered.
		try {
			unregisterReceiver(unlockReceiver);
		} catch (Exception ex) {}

		super.onDestroy();
		// Releases the GIF view of each visible row before the ad objects are destroyed.
		if (draftList != null) {
			int count = draftList.getChildCount();
			for (int i = 0; i < count; i++) {
				GifImageView img = (GifImageView) draftList.getChildAt(i).findViewById(ViewIds.draftImage);
				if (img != null) {
					img.onDestroy();
				}
			}
		}
		AdManager.destroyBanner();
		AdManager.destroyInterstitial();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.menuAbout) {
			// Joins the about text with the generated help list.
			String helpText = getString(StringIds.aboutText) + "\n\n" + buildHelpText();
			DialogHelper.showMessageDialog(this, StringIds.aboutTitle, helpText);
			return true;
		} else if (id == ViewIds.menuSettings) {
			DialogHelper.showSettingsDialog(this);
			return true;
		} else if (id == ViewIds.menuInfo) {
			DialogHelper.showMessageDialog(this, StringIds.infoTitle, getString(StringIds.infoText));
			return true;
		} else if (id == ViewIds.menuStatus) {
			DialogHelper.showStatusDialog(this, StringIds.statusTitle, StringIds.statusText);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saves the registry and writes the current noAds flag to the activity preferences on
		// every pause.
		BusRegistry.getInstance().save(this);
		SharedPreferences.Editor editor = getPreferences(0).edit();
		editor.putBoolean("noAds", AdManager.noAds);
		editor.apply();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0) {
			// Any denied result closes the activity, and an empty result array passes as granted;
			// after that, state is reloaded and the list is rebuilt from scratch, with old row
			// views cleared first.
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					finish();
					return;
				}
			}
			BusRegistry.getInstance().init(this);
			BusRegistry.getInstance().load(this);
			refreshScoreText();
			if (drafts != null) {
				updateDraftImages(drafts);
			}
			if (draftList != null) {
				draftList.removeAllViewsInLayout();
			}
			loadDraftList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the launch lock, restarts each visible row's animation and runs any queued scroll
		// from a solved draft.
		launchPending = false;
		if (draftList != null) {
			int count = draftList.getChildCount();
			for (int i = 0; i < count; i++) {
				GifImageView img = (GifImageView) draftList.getChildAt(i).findViewById(ViewIds.draftImage);
				if (img != null) {
					img.playAnimation();
				}
			}
		}
		helper.refreshDialogLayout();

		if (pendingResume != null) {
			pendingResume.onResume();
			pendingResume = null;
		}
		// Writes the moveImageLineFactor and vibrate defaults to the prefs file only when they are
		// absent, so saved settings are kept.
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		if (!prefs.contains("moveImageLineFactor")) {
			prefs.edit().putFloat("moveImageLineFactor", ImageViewWithZoomPanHiddenFig.getMoveImgLineFactorDefault()).apply();
		}
		if (!prefs.contains("vibrate")) {
			prefs.edit().putBoolean("vibrate", true).apply();
		}
		AdManager.resume(this);
	}

	/**
	 * Loads the asset on a background thread, then starts playback on the main thread; args are
	 * the GIF view and the asset path. A cancelled task skips onPostExecute, so a replaced load
	 * never starts playback.
	 */
	private class ImageLoadTask extends AsyncTask<Object, Void, Void> {
		private GifImageView view;

		@Override
		protected Void doInBackground(Object... args) {
			view = (GifImageView) args[0];
			view.loadAsset(getAssets(), (String) args[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}

		protected void finishLoad(Void result) {
			view.playAnimation();
		}
	}

	/**
	 * One-shot action stored by the receiver and run by onResume.
	 */
	private interface ResumeCallback {
		void onResume();
	}
}
