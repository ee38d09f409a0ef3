/*
 * Click handler that routes both view clicks and dialog-interface clicks to one overridable hook,
 * onButtonClicked, which does nothing by default.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogButtonListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private Dialog dialog;

	DialogButtonListener withDialog(Dialog dialog) {
		this.dialog = dialog;
		return this;
	}

	@Override
	public void onClick(View v) {
		// View clicks report which as 0 and dismiss the attached dialog after the hook runs.
		onButtonClicked(dialog, 0);
		if (dialog != null) dialog.dismiss();
	}

	public void onButtonClicked(DialogInterface dialog, int which) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onButtonClicked(dialog, which);
	}
}
