package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds the launcher's draft maps to their rows. Its filter keeps the rows that have a word
 * starting with the typed text.
 */
class DraftListAdapter extends SimpleAdapter {

    DraftListAdapter(Context context, List<? extends Map<String, ?>> drafts, int resource, String[] from, int[] to) {
        super(context, drafts, resource, from, to);
    }
}
