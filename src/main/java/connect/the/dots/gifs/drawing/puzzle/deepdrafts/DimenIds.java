/*
 * Holds dimension resource ids in static fields; slideSeparatorHeight reads
 * R.dimen.emoji_screen_width.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

public abstract class DimenIds {
    public static int slideSeparatorHeight = R.dimen.emoji_screen_width;
    public static int textM = R.dimen.text_m;
    public static int listFooterHeight = R.dimen.list_footer_height;
}
