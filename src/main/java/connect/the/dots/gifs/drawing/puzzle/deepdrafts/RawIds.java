package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * Raw resource ids are kept in static, non-final fields and read through this class.
 */
public abstract class RawIds {
    public static int helpEntries = R.raw.help_entries;
    public static int helpEntryNotes = R.raw.help_entry_notes;
}
