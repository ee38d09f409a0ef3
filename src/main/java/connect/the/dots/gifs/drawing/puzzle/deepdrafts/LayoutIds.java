/*
 * Gathers the layout resource ids the app inflates, under names used in code.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * Layout ids are kept in static, non-final fields.
 */
public abstract class LayoutIds {
    /**
     * The three activity fields hold actionbar_fullscreen, banner and banner_bottom; the layout
     * used is the one named in R, whatever the field name says.
     */
    public static int activityHiddenFigure = R.layout.actionbar_fullscreen;
    public static int activityHiddenWord = R.layout.banner;
    public static int activityGifCreator = R.layout.banner_bottom;
    public static int bannerTop = R.layout.banner_top;
    public static int borderlessNativeAd = R.layout.borderless_native_ad;
    public static int dialogExitWebSite = R.layout.dialog_exit_web_site;
    public static int choiceDialog = R.layout.dialog_maps_no;
    public static int gifViewholder = R.layout.gif_viewholder;
    public static int gifViewholderGrid = R.layout.gif_viewholder_grid;
    public static int gifCreatorSlide = R.layout.menu_library;
    public static int gifCreatorBlock = R.layout.menu_library_item;
    public static int menuText = R.layout.menu_text;
    public static int menuTextItem = R.layout.menu_text_item;
    /**
     * These dialog fields and solvedImage point at the native_ad, native_ad_custom and photo_alert
     * layouts.
     */
    public static int messageDialog = R.layout.native_ad;
    public static int settingsDialog = R.layout.native_ad_custom;
    public static int textDialog = R.layout.photo_alert;
    public static int statusDialog = R.layout.photo_alert_no;
    public static int solvedImage = R.layout.photo_alert_yes;
    public static int activityLauncher = R.layout.activity_launcher;
    /**
     * Two draft list item layouts; the second is the draft_list_item_no_ads variant.
     */
    public static int draftListItem = R.layout.draft_list_item;
    public static int draftListItemNoAds = R.layout.draft_list_item_no_ads;
}
