/*
 * Maps field names used in code to R.id view ids, which are read with findViewById; for example,
 * NativeAdContainer.destroyAd looks up nativeAdView.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * View ids are kept in static, non-final fields.
 */
public abstract class ViewIds {
    /**
     * Many fields here hold ids whose resource names differ from the field name; for example,
     * contentFrame is R.id.menu_text. When tracing a view, follow the R reference, not the field
     * name.
     */
    public static int menuLibrary = R.id.menu_library;
    public static int contentFrame = R.id.menu_text;
    public static int blockDelay = R.id.menu_library_item;
    public static int slideBlocks = R.id.menu_text_item;
    public static int row = R.id.row;
    public static int firstSolveBadge = R.id.row_grid;
    public static int moveImageLineFactorBar = R.id.emote_home;
    public static int emoteImage = R.id.emote_image;
    public static int deviceToggle = R.id.device_toggle;
    public static int donateToggle = R.id.donate_toggle;
    public static int eulaToggle = R.id.eula_toggle;
    public static int languageToggle = R.id.language_toggle;
    /**
     * NativeAdContainer.destroyAd finds the ad view by this id, so a different value changes which
     * view it destroys.
     */
    public static int nativeAdView = R.id.native_ad_view;
    public static int dialogContentRoot = R.id.settings_subtitle;
    public static int textCaption = R.id.text_caption;
    public static int settingsDefaults = 2131362490;
    public static int resetButton = R.id.menu_library_item_canada;
    /**
     * Like settingsDefaults, this is a fixed integer and not an R reference.
     */
    public static int viewId18 = 2131362513;
    public static int backButton = R.id.toggle_container;
    /**
     * solvedImage also exists in LayoutIds, where it holds a layout; the two are separate fields
     * with separate values.
     */
    public static int solvedImage = R.id.adView;
    public static int solvedText = R.id.banner_content;
    public static int zoomResetButton = R.id.text_cancel;
    public static int txtAd = R.id.txt_ad;
    public static int vipBadge = R.id.vipBadge;
    /**
     * The toggle, text and zoom fields in this run point at button and toolbar ids: btn_cancel,
     * btn_save, btn_share and toolbar_approve.
     */
    public static int vibrateToggle = R.id.btn_cancel;
    public static int wrongWordText = R.id.btn_save;
    public static int appAdImage = R.id.app_ad_image;
    public static int zoomInButton = R.id.btn_share;
    public static int appAdText = R.id.app_ad_text;
    public static int zoomOutButton = R.id.toolbar_approve;
    public static int appodImage = R.id.appod_image;
    public static int appodImageSmall = R.id.appod_image_small;
    public static int callToAction = R.id.call_to_action;
    public static int buttonContinue = R.id.button_continue;
    public static int icon = R.id.icon;
    public static int iconSmall = R.id.icon_small;
    /**
     * frameDelay and the dialog fields below point at ids whose names end in bg, except
     * dialogClose, which holds canada_image_view.
     */
    public static int frameDelay = R.id.animalbg;
    public static int dialogButton = R.id.clothesbg;
    public static int dialogClose = R.id.canada_image_view;
    public static int dialogText = R.id.emotionbg;
    public static int dialogSecondButton = R.id.americabg;
    public static int dialogFirstButton = R.id.flagbg;
    public static int dialogSecondText = R.id.campfirebg;
    public static int dialogTitle = R.id.objectsbg;
    public static int buttonUnlock = R.id.button_unlock;
    /**
     * The puzzle, frame, hint, word and slide fields here reuse menu_* ids and full_view.
     */
    public static int puzzleView = R.id.menu_list_uses;
    public static int nextFrame = R.id.menu_list_preview;
    public static int blockDisposal = R.id.full_view;
    public static int hintButton = R.id.menu_color_palette;
    public static int wordInput = R.id.menu_color_color;
    public static int wordPanel = R.id.menu_color_preview;
    public static int slideImage = R.id.menu_language_preview;
    public static int slideName = R.id.menu_container;
    public static int slidesContainer = R.id.menu_header;
    /**
     * From here on, the field names match the resource names.
     */
    public static int toolbar = R.id.toolbar;
    public static int draftList = R.id.draft_list;
    public static int draftImage = R.id.draft_image;
    public static int draftTitle = R.id.draft_title;
    public static int searchEdit = R.id.search_edit;
    public static int loveCount = R.id.love_count;
    public static int menuAbout = R.id.menu_about;
    public static int menuSettings = R.id.menu_settings;
    public static int menuInfo = R.id.menu_info;
    public static int menuStatus = R.id.menu_status;
}
