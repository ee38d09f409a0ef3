/*
 * Holds drawable resource ids under names used in code. None of the fields is final, so every read
 * goes through the field, and any code can reassign them at runtime.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

public abstract class DrawableIds {
    public static int icSaveMenu = R.drawable.ic_save_menu;
    public static int bgToggleSettings = R.drawable.bg_toggle_settings;
    /**
     * loadingPlaceholder holds the disabled toggle background, bg_toggle_settings_disabled.
     */
    public static int loadingPlaceholder = R.drawable.bg_toggle_settings_disabled;
    /**
     * icTopic1 to icTopic14 and icTopic01 to icTopic09 are separate drawables; icTopic1 and
     * icTopic01 are different resources.
     */
    public static int icTopic1 = R.drawable.ic_topic1;
    public static int icTopic10 = R.drawable.ic_topic10;
    public static int icTopic11 = R.drawable.ic_topic11;
    public static int icTopic12 = R.drawable.ic_topic12;
    public static int icTopic13 = R.drawable.ic_topic13;
    public static int icTopic14 = R.drawable.ic_topic14;
    public static int icTopic2 = R.drawable.ic_topic2;
    public static int icTopic3 = R.drawable.ic_topic3;
    public static int icTopic4 = R.drawable.ic_topic4;
    public static int icTopic5 = R.drawable.ic_topic5;
    public static int icTopic6 = R.drawable.ic_topic6;
    public static int icTopic7 = R.drawable.ic_topic7;
    public static int icTopic8 = R.drawable.ic_topic8;
    public static int icTopic9 = R.drawable.ic_topic9;
    public static int icTopic01 = R.drawable.ic_topic01;
    public static int icTopic02 = R.drawable.ic_topic02;
    public static int icTopic03 = R.drawable.ic_topic03;
    public static int icTopic04 = R.drawable.ic_topic04;
    public static int icTopic05 = R.drawable.ic_topic05;
    public static int icTopic06 = R.drawable.ic_topic06;
    public static int icTopic07 = R.drawable.ic_topic07;
    public static int icTopic08 = R.drawable.ic_topic08;
    public static int icTopic09 = R.drawable.ic_topic09;
    /**
     * tileArrowTop is set from an integer literal instead of an R field.
     */
    public static int tileArrowTop = 2131231216;
}
