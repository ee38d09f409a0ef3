/*
 * Holds one public, reassignable static resource id.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

public abstract class MiscResIds {
	public static int miscResId = 2131623940;
}
