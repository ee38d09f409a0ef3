/*
 * Holds two public, reassignable static resource ids.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

public abstract class PremiumResIds {
	public static int premiumFirstResId  = 2131820550;
	public static int premiumSecondResId = 2131820551;

}
