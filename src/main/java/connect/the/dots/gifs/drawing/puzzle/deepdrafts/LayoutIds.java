package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * Layout ids are kept in static, non-final fields. The numbering only follows the alphabetical
 * order of the layout names.
 */
public abstract class LayoutIds {
    public static int layoutId1 = R.layout.actionbar_fullscreen;
    public static int layoutId2 = R.layout.banner;
    public static int layoutId3 = R.layout.banner_bottom;
    public static int layoutId4 = R.layout.banner_top;
    public static int layoutId5 = R.layout.borderless_native_ad;
    public static int layoutId6 = R.layout.dialog_exit_web_site;
    public static int layoutId7 = R.layout.dialog_maps_no;
    public static int layoutId8 = R.layout.gif_viewholder;
    public static int layoutId9 = R.layout.gif_viewholder_grid;
    public static int layoutId10 = R.layout.menu_library;
    public static int layoutId11 = R.layout.menu_library_item;
    public static int layoutId12 = R.layout.menu_text;
    public static int layoutId13 = R.layout.menu_text_item;
    public static int layoutId14 = R.layout.native_ad;
    public static int layoutId15 = R.layout.native_ad_custom;
    public static int layoutId16 = R.layout.photo_alert;
    public static int layoutId17 = R.layout.photo_alert_no;
    public static int layoutId18 = R.layout.photo_alert_yes;
    public static int activityLauncher = R.layout.activity_launcher;
    public static int draftListItem = R.layout.draft_list_item;
    public static int draftListItemNoAds = R.layout.draft_list_item_no_ads;
}
