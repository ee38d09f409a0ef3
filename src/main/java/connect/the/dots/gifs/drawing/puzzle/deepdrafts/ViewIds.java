package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

/**
 * View ids are kept in static, non-final fields. The field numbers say nothing about the views.
 */
public abstract class ViewIds {
    public static int viewId1 = R.id.menu_library;
    public static int viewId2 = R.id.menu_text;
    public static int viewId3 = R.id.menu_library_item;
    public static int viewId4 = R.id.menu_text_item;
    public static int viewId5 = R.id.row;
    public static int viewId6 = R.id.row_grid;
    public static int viewId7 = R.id.emote_home;
    public static int viewId8 = R.id.emote_image;
    public static int viewId9 = R.id.device_toggle;
    public static int viewId10 = R.id.donate_toggle;
    public static int viewId11 = R.id.eula_toggle;
    public static int viewId12 = R.id.language_toggle;
    /**
     * NativeAdContainer.destroyAd looks up the ad view by this id.
     */
    public static int viewId13 = R.id.native_ad_view;
    public static int viewId14 = R.id.settings_subtitle;
    public static int viewId15 = R.id.text_caption;
    /**
     * This is a plain integer rather than an R field, so it does not change when R is regenerated.
     */
    public static int viewId16 = 2131362490;
    public static int viewId17 = R.id.menu_library_item_canada;
    /**
     * Like viewId16, this is a fixed integer and not an R reference.
     */
    public static int viewId18 = 2131362513;
    public static int viewId19 = R.id.toggle_container;
    public static int viewId20 = R.id.adView;
    public static int viewId21 = R.id.banner_content;
    public static int viewId22 = R.id.text_cancel;
    public static int viewId23 = R.id.txt_ad;
    public static int viewId24 = R.id.vipBadge;
    public static int viewId25 = R.id.btn_cancel;
    public static int viewId26 = R.id.btn_save;
    public static int viewId27 = R.id.app_ad_image;
    public static int viewId28 = R.id.btn_share;
    public static int viewId29 = R.id.app_ad_text;
    public static int viewId30 = R.id.toolbar_approve;
    public static int viewId31 = R.id.appod_image;
    public static int viewId32 = R.id.appod_image_small;
    public static int viewId33 = R.id.call_to_action;
    public static int viewId34 = R.id.button_continue;
    public static int viewId35 = R.id.icon;
    public static int viewId36 = R.id.icon_small;
    public static int viewId37 = R.id.animalbg;
    public static int viewId38 = R.id.clothesbg;
    public static int viewId39 = R.id.canada_image_view;
    public static int viewId40 = R.id.emotionbg;
    public static int viewId41 = R.id.americabg;
    public static int viewId42 = R.id.flagbg;
    public static int viewId43 = R.id.campfirebg;
    public static int viewId44 = R.id.objectsbg;
    public static int viewId45 = R.id.button_unlock;
    public static int viewId46 = R.id.menu_list_uses;
    public static int viewId47 = R.id.menu_list_preview;
    public static int viewId48 = R.id.full_view;
    public static int viewId49 = R.id.menu_color_palette;
    public static int viewId50 = R.id.menu_color_color;
    public static int viewId51 = R.id.menu_color_preview;
    public static int viewId52 = R.id.menu_language_preview;
    public static int viewId53 = R.id.menu_container;
    public static int viewId54 = R.id.menu_header;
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
