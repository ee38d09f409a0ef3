package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * Menu ids are kept in static, non-final fields and read through this class.
 */
public abstract class MenuIds {
    public static int launcherMenu = R.menu.launcher;
}
