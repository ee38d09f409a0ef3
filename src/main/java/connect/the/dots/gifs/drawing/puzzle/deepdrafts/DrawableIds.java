package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * Drawable ids are kept in static, non-final fields for lookup by name.
 */
public abstract class DrawableIds {
    public static int drawableId1 = R.drawable.ic_save_menu;
    public static int drawableId2 = R.drawable.bg_toggle_settings;
    public static int drawableId3 = R.drawable.bg_toggle_settings_disabled;
    /**
     * The topic icons follow the string order of their names. drawableId5 is ic_topic10, not
     * ic_topic2, so code picking them by number must follow this order.
     */
    public static int drawableId4 = R.drawable.ic_topic1;
    public static int drawableId5 = R.drawable.ic_topic10;
    public static int drawableId6 = R.drawable.ic_topic11;
    public static int drawableId7 = R.drawable.ic_topic12;
    public static int drawableId8 = R.drawable.ic_topic13;
    public static int drawableId9 = R.drawable.ic_topic14;
    public static int drawableId10 = R.drawable.ic_topic2;
    public static int drawableId11 = R.drawable.ic_topic3;
    public static int drawableId12 = R.drawable.ic_topic4;
    public static int drawableId13 = R.drawable.ic_topic5;
    public static int drawableId14 = R.drawable.ic_topic6;
    public static int drawableId15 = R.drawable.ic_topic7;
    public static int drawableId16 = R.drawable.ic_topic8;
    public static int drawableId17 = R.drawable.ic_topic9;
    public static int drawableId18 = R.drawable.ic_topic01;
    public static int drawableId19 = R.drawable.ic_topic02;
    public static int drawableId20 = R.drawable.ic_topic03;
    public static int drawableId21 = R.drawable.ic_topic04;
    public static int drawableId22 = R.drawable.ic_topic05;
    public static int drawableId23 = R.drawable.ic_topic06;
    public static int drawableId24 = R.drawable.ic_topic07;
    public static int drawableId25 = R.drawable.ic_topic08;
    public static int drawableId26 = R.drawable.ic_topic09;
    /**
     * This is a plain integer rather than an R field, so it does not change when R is regenerated.
     */
    public static int drawableId27 = 2131231216;
}
