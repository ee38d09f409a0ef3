/*
 * Builds and shows the game's custom dialogs from layout, view and string resource ids. Each
 * builder inflates a layout, strips the platform title with removeTitle, fills the title and text
 * views, and wires a close view to a plain DialogButtonListener that only dismisses. Action
 * buttons take caller-supplied DialogButtonListener subclasses, which run their hook and then
 * dismiss. The settings dialog reads and writes the "prefs" preference file and pushes defaults
 * into ImageViewWithZoomPanHiddenFig.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class DialogHelper {
	private Dialog currentDialog;

	/**
	 * Expects two or three string ids: title, text, and an optional second text shown only when
	 * exactly three are given. The dialog is returned unshown so callers can adjust it first.
	 */
	public static Dialog createMessageDialog(Context context, int[] stringResIds, DialogButtonListener dialogButtonListener, DialogInterface.OnDismissListener onDismissListener) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(LayoutIds.messageDialog);
		removeTitle(dialog);
		TextView titleTextView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
		titleTextView.setText(stringResIds[0]);
		titleTextView.setVisibility(View.VISIBLE);
		TextView textFirst = (TextView) dialog.findViewById(ViewIds.dialogText);
		textFirst.setText(stringResIds[1]);
		int lastIndex = stringResIds.length - 1;
		if (lastIndex == 2) {
			TextView textSecond = (TextView) dialog.findViewById(ViewIds.dialogSecondText);
			textSecond.setVisibility(View.VISIBLE);
			textSecond.setText(stringResIds[2]);
		}
		// Without a listener the action button keeps the visibility the layout gives it; with one,
		// that listener object is bound to this dialog, so reusing it across dialogs rebinds it to
		// the newest.
		if (dialogButtonListener != null) {
			Button buttonA = (Button) dialog.findViewById(ViewIds.dialogButton);
			buttonA.setVisibility(View.VISIBLE);
			buttonA.setOnClickListener(dialogButtonListener.withDialog(dialog));
		}
		View buttonB = dialog.findViewById(ViewIds.dialogClose);
		// The close view always gets a fresh listener whose hook is empty, so it only dismisses.
		buttonB.setOnClickListener(new DialogButtonListener().withDialog(dialog));
		if (onDismissListener != null) dialog.setOnDismissListener(onDismissListener);
		return dialog;
	}


	/**
	 * Same close wiring as the message dialog but with a literal text string, and shown at once.
	 */
	public static void showMessageDialog(Context context, int titleId, String text) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(LayoutIds.textDialog);
		removeTitle(dialog);
		TextView titleTextView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
		titleTextView.setText(titleId);
		TextView textView = (TextView) dialog.findViewById(ViewIds.dialogText);
		textView.setText(text);
		View buttonB = dialog.findViewById(ViewIds.dialogClose);
		buttonB.setOnClickListener(new DialogButtonListener().withDialog(dialog));
		dialog.show();
	}

	/**
	 * Needs four string ids (title, text, first and second button labels) and two
	 * DialogButtonListener instances in buttonListeners; any other element type fails the cast.
	 * With cancelable false, back and outside taps do not close it.
	 */
	public static void showChoiceDialog(Context context, int[] stringResIds, Object[] buttonListeners, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.setCancelable(cancelable);
		dialog.setContentView(LayoutIds.choiceDialog);
		removeTitle(dialog);
		TextView titleTextView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
		titleTextView.setText(stringResIds[0]);
		TextView textView = (TextView) dialog.findViewById(ViewIds.dialogText);
		textView.setText(stringResIds[1]);
		Button buttonA = (Button) dialog.findViewById(ViewIds.dialogFirstButton);
		buttonA.setText(stringResIds[2]);
		buttonA.setOnClickListener(((DialogButtonListener) buttonListeners[0]).withDialog(dialog));
		Button buttonB = (Button) dialog.findViewById(ViewIds.dialogSecondButton);
		buttonB.setText(stringResIds[3]);
		buttonB.setOnClickListener(((DialogButtonListener) buttonListeners[1]).withDialog(dialog));
		dialog.show();
	}

	public static void showStatusDialog(Activity activity, int titleId, int textId) {
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(LayoutIds.statusDialog);
		removeTitle(dialog);
		TextView titleTextView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
		titleTextView.setText(titleId);
		TextView textView = (TextView) dialog.findViewById(ViewIds.dialogText);
		textView.setText(textId);
		View buttonB = dialog.findViewById(ViewIds.dialogClose);
		buttonB.setOnClickListener(new DialogButtonListener().withDialog(dialog));
		dialog.show();
	}

	public static void showAppDialog(final Activity activity, DialogButtonListener buttonListener, DialogInterface.OnDismissListener onDismissListener) {
		int[] stringResIds;

		// A package name ending in "deepdrafts" gets the premium strings and keeps the action
		// listener; any other package gets the other strings and no listener, so no action button
		// is made visible.
		if (activity.getPackageName().endsWith("deepdrafts")) {
			stringResIds = new int[]{StringIds.premiumTitleId, StringIds.premiumBodyId, StringIds.premiumFooterId};
		} else {
			stringResIds = new int[]{StringIds.otherTitleId, StringIds.otherBodyId, StringIds.otherFooterId};
			buttonListener = null;
		}

		Dialog dialog =
			DialogHelper.createMessageDialog
				(
					activity,
					stringResIds,
					buttonListener,
					onDismissListener
				);

		// Any exception from showing is ignored and the dialog is simply not shown.
		try {
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {}
	}

	/**
	 * Edits two settings stored in the "prefs" file, separate from the package-named file
	 * BusRegistry uses: the move-image-line factor as a seek bar at ten steps per unit, and
	 * vibration.
	 */
	public static void showSettingsDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(LayoutIds.settingsDialog);
		removeTitle(dialog);
		TextView textView = (TextView) dialog.findViewById(ViewIds.dialogTitle);
		textView.setText(StringIds.settingsTitleId);
		textView.setVisibility(View.VISIBLE);
		DialogButtonListener dialogButtonListener = new DialogButtonListener();
		View buttonB = dialog.findViewById(ViewIds.dialogClose);
		buttonB.setOnClickListener(dialogButtonListener.withDialog(dialog));
		final SeekBar seekBar = (SeekBar) dialog.findViewById(ViewIds.moveImageLineFactorBar);
		final ToggleButton vibrateToggle = (ToggleButton) dialog.findViewById(ViewIds.vibrateToggle);
		View defaultButton = dialog.findViewById(ViewIds.settingsDefaults);
		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float moveImgLineFactorDefault = ImageViewWithZoomPanHiddenFig.getMoveImgLineFactorDefault();
				// Progress is the factor times ten, truncated, so a default of 1.5 gives 15; this
				// handler does not store the factor preference itself.
				seekBar.setProgress((int) (moveImgLineFactorDefault * 10));
				ImageViewWithZoomPanHiddenFig.setMoveImgLineFactor(moveImgLineFactorDefault);
				vibrateToggle.setChecked(true);
				ImageViewWithZoomPanHiddenFig.setVibrate(true);
				SharedPreferences preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				preferences.edit().putBoolean("vibrate", true).apply();
			}
		});
		SharedPreferences preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// A missing factor reads as 0 and puts the bar at 0; a missing vibrate flag reads as true.
		float moveImgLineFactor = preferences.getFloat("moveImageLineFactor", 0f);
		boolean vibrate = preferences.getBoolean("vibrate", true);
		seekBar.setProgress((int) (10 * moveImgLineFactor));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SharedPreferences preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				// Stores progress / 10, so 15 becomes 1.5; it does not update
				// ImageViewWithZoomPanHiddenFig directly.
				preferences.edit().putFloat("moveImageLineFactor", progress / 10f).apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		vibrateToggle.setChecked(vibrate);
		vibrateToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				// Only the preference changes here; in this dialog setVibrate is called only by
				// the defaults button.
				preferences.edit().putBoolean("vibrate", ((ToggleButton) v).isChecked()).apply();
			}
		});
		dialog.show();
	}

	static void removeTitle(Dialog dialog) {
		// Removes the platform-supplied title view if present, so only the layout's own title
		// shows.
		TextView actionBarTitle = (TextView) dialog.findViewById(android.R.id.title);
		if (actionBarTitle != null) {
			((ViewGroup) actionBarTitle.getParent()).removeView(actionBarTitle);
		}
	}

	public void refreshDialogLayout() {
		// Does nothing while currentDialog is null; otherwise asks its content root to lay out
		// again.
		if (currentDialog != null) {
			View contentRoot = currentDialog.findViewById(ViewIds.dialogContentRoot);
			contentRoot.requestLayout();
		}
	}
}
