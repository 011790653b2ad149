package dorraro.jordan;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771998;
        public static int fade_out = 2130771999;
        public static int slide_in_left = 2130772016;
        public static int slide_in_up = 2130772017;
        public static int slide_out_down = 2130772018;
        public static int slide_out_right = 2130772019;

        private anim() {
        }
    }

    public static final class color {
        public static int background = 2131034141;
        public static int black = 2131034146;
        public static int black_90 = 2131034147;
        public static int colorAccent = 2131034162;
        public static int colorAccentDark = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int gray = 2131034224;
        public static int grayDark = 2131034225;
        public static int mainlyBlue = 2131034663;
        public static int mainlyBlue_80 = 2131034664;
        public static int notePlayIconColor = 2131034925;
        public static int transparent = 2131034951;
        public static int white = 2131034952;
        public static int white_40 = 2131034953;
        public static int white_95 = 2131034954;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int margin_0 = 2131100203;
        public static int margin_10 = 2131100204;
        public static int margin_100 = 2131100205;
        public static int margin_12 = 2131100206;
        public static int margin_14 = 2131100207;
        public static int margin_15 = 2131100208;
        public static int margin_16 = 2131100209;
        public static int margin_20 = 2131100210;
        public static int margin_25 = 2131100211;
        public static int margin_30 = 2131100212;
        public static int margin_35 = 2131100213;
        public static int margin_40 = 2131100214;
        public static int margin_45 = 2131100215;
        public static int margin_50 = 2131100216;
        public static int margin_60 = 2131100217;
        public static int margin_70 = 2131100218;
        public static int margin_8 = 2131100219;
        public static int margin_80 = 2131100220;
        public static int margin_90 = 2131100221;
        public static int textsize_10 = 2131100533;
        public static int textsize_12 = 2131100534;
        public static int textsize_14 = 2131100535;
        public static int textsize_16 = 2131100536;
        public static int textsize_18 = 2131100537;
        public static int textsize_20 = 2131100538;
        public static int textsize_30 = 2131100539;
        public static int textsize_40 = 2131100540;
        public static int textsize_80 = 2131100541;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_button = 2131165307;
        public static int bg_image_border = 2131165308;
        public static int bg_login = 2131165309;
        public static int divider_drawable = 2131165383;
        public static int ic_alarm = 2131165386;
        public static int ic_baseline_play_arrow = 2131165388;
        public static int ic_baseline_playlist_play = 2131165389;
        public static int ic_checkbox_transparent = 2131165396;
        public static int ic_date_range = 2131165401;
        public static int ic_expand_less_white_32dp = 2131165402;
        public static int ic_expand_more_white_32dp = 2131165403;
        public static int ic_fav_border_24dp = 2131165404;
        public static int ic_fav_filled_24dp = 2131165405;
        public static int ic_feedback_32dp = 2131165406;
        public static int ic_filter_applied = 2131165407;
        public static int ic_filter_list_24dp = 2131165408;
        public static int ic_forward_30 = 2131165409;
        public static int ic_forward_30_white_64dp = 2131165410;
        public static int ic_forward_32dp = 2131165411;
        public static int ic_keyboard_arrow_down_24dp = 2131165412;
        public static int ic_keyboard_arrow_up_24dp = 2131165413;
        public static int ic_launcher_notification = 2131165415;
        public static int ic_logout_32 = 2131165416;
        public static int ic_main = 2131165420;
        public static int ic_main_shadow = 2131165421;
        public static int ic_message = 2131165422;
        public static int ic_music_note = 2131165427;
        public static int ic_pause_3x = 2131165428;
        public static int ic_pause_bars_32dp = 2131165429;
        public static int ic_pause_margin_45percent = 2131165430;
        public static int ic_pause_small = 2131165431;
        public static int ic_pause_white_32dp = 2131165432;
        public static int ic_play_3x = 2131165433;
        public static int ic_play_arrow_32dp = 2131165434;
        public static int ic_play_arrow_white_32dp = 2131165435;
        public static int ic_play_fix = 2131165436;
        public static int ic_play_gray_3x = 2131165437;
        public static int ic_play_margin_45percent = 2131165438;
        public static int ic_play_small = 2131165439;
        public static int ic_refresh_40dp = 2131165440;
        public static int ic_rewind_24dp = 2131165441;
        public static int ic_rewind_30 = 2131165442;
        public static int ic_rewind_32dp = 2131165443;
        public static int ic_search_white_24dp = 2131165445;
        public static int ic_sort = 2131165446;
        public static int ic_user_30dp = 2131165447;
        public static int login_edittext_selector = 2131165449;
        public static int ripple_accent = 2131165527;
        public static int shadow_drawable = 2131165528;
        public static int sorting_selector = 2131165529;
        public static int sorting_text_selector = 2131165530;
        public static int text_border = 2131165532;

        private drawable() {
        }
    }

    public static final class id {
        public static int addNoteBtn = 2131230789;
        public static int appbar = 2131230799;
        public static int audio_title = 2131230803;
        public static int btn_apply = 2131230815;
        public static int btn_login = 2131230816;
        public static int buffer_progress = 2131230817;
        public static int buffer_progress_bg = 2131230818;
        public static int collapsing_toolbar = 2131230839;
        public static int contListeningLayout = 2131230851;
        public static int contents = 2131230855;
        public static int controls = 2131230857;
        public static int data_input = 2131230866;
        public static int date = 2131230867;
        public static int dateText = 2131230868;
        public static int delete = 2131230874;
        public static int desc = 2131230876;
        public static int detail_container = 2131230882;
        public static int done = 2131230890;
        public static int download_progress = 2131230891;
        public static int drag_parent = 2131230898;
        public static int duration_value = 2131230900;
        public static int edit = 2131230905;
        public static int emptyNotes = 2131230910;
        public static int empty_filter_view = 2131230911;
        public static int empty_view = 2131230912;
        public static int expand = 2131230920;
        public static int expand_more = 2131230922;
        public static int fab = 2131230925;
        public static int favorite_checkBox = 2131230927;
        public static int feedback = 2131230928;
        public static int filter = 2131230933;
        public static int forward = 2131230943;
        public static int fragment_container = 2131230944;
        public static int header = 2131230955;
        public static int ic_favourite = 2131230964;
        public static int icon = 2131230965;
        public static int input_pass = 2131230974;
        public static int input_uname = 2131230975;
        public static int location = 2131230993;
        public static int locationCB = 2131230994;
        public static int location_value = 2131230995;
        public static int logout = 2131230996;
        public static int mini_player = 2131231058;
        public static int noAccountLayout = 2131231098;
        public static int noteET = 2131231102;
        public static int noteText = 2131231103;
        public static int noteTime = 2131231104;
        public static int noteslLayout = 2131231105;
        public static int offline_checkBox = 2131231110;
        public static int offline_desc = 2131231111;
        public static int offline_switch = 2131231112;
        public static int offline_title = 2131231113;
        public static int pass_layout = 2131231137;
        public static int play = 2131231144;
        public static int play_circle = 2131231145;
        public static int play_pause = 2131231146;
        public static int playback_recycler = 2131231147;
        public static int player_content = 2131231148;
        public static int player_details = 2131231149;
        public static int player_progress = 2131231150;
        public static int playing = 2131231151;
        public static int position = 2131231152;
        public static int progress = 2131231155;
        public static int recordedCB = 2131231160;
        public static int recorded_value = 2131231161;
        public static int recycler = 2131231163;
        public static int refresh_button = 2131231164;
        public static int reset_filter = 2131231166;
        public static int reset_filter_btn = 2131231167;
        public static int rewind = 2131231169;
        public static int root_layout = 2131231174;
        public static int scrubber = 2131231187;
        public static int search = 2131231188;
        public static int seekBar = 2131231199;
        public static int sep_1 = 2131231203;
        public static int sep_2 = 2131231204;
        public static int sliding_layout = 2131231212;
        public static int sortByDate = 2131231217;
        public static int sortByTimestamp = 2131231218;
        public static int sortNoteBtn = 2131231219;
        public static int speaker = 2131231221;
        public static int speaker_value = 2131231222;
        public static int swipe_refresh_layout = 2131231244;
        public static int teaching_count = 2131231259;
        public static int teaching_selector = 2131231260;
        public static int text = 2131231261;
        public static int thumbnail = 2131231277;
        public static int thumbnail_frame = 2131231278;
        public static int title = 2131231280;
        public static int titleCB = 2131231281;
        public static int toolbar = 2131231285;
        public static int total_time = 2131231288;
        public static int tvContinueLabel = 2131231301;
        public static int tvFilter = 2131231302;
        public static int tvSort = 2131231303;
        public static int txt_forget_pass = 2131231304;
        public static int uname_layout = 2131231305;
        public static int updated = 2131231310;
        public static int version = 2131231312;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_base = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int fragment_account = 2131427377;
        public static int fragment_filter = 2131427378;
        public static int fragment_library = 2131427379;
        public static int fragment_login = 2131427380;
        public static int fragment_note_details = 2131427381;
        public static int fragment_teaching = 2131427382;
        public static int list_item_library = 2131427385;
        public static int note_filter = 2131427454;
        public static int note_item = 2131427455;
        public static int notification_active = 2131427458;
        public static int notification_inactive = 2131427459;
        public static int playback_card_item = 2131427473;
        public static int player_details = 2131427474;
        public static int player_mini = 2131427475;
        public static int toolbar_always = 2131427480;
        public static int toolbar_clear = 2131427481;
        public static int toolbar_scroll = 2131427482;

        private layout() {
        }
    }

    public static final class menu {
        public static int filter_menu = 2131558400;
        public static int library_menu = 2131558401;
        public static int note_menu = 2131558402;
        public static int teaching_menu = 2131558403;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int account = 2131755035;
        public static int account_desc = 2131755036;
        public static int add_personal_note = 2131755037;
        public static int app_name = 2131755039;
        public static int apply = 2131755041;
        public static int audio_filtered_out = 2131755042;
        public static int audio_timestamp = 2131755043;
        public static int authorizing = 2131755044;
        public static int available_offline = 2131755045;
        public static int available_offline_desc = 2131755046;
        public static int cancel = 2131755060;
        public static int com_crashlytics_android_build_id = 2131755065;
        public static int continue_listening = 2131755089;
        public static int date = 2131755090;
        public static int date_recorded = 2131755091;
        public static int default_web_client_id = 2131755092;
        public static int delete = 2131755093;
        public static int done = 2131755094;
        public static int dont_have_account = 2131755095;
        public static int dotString = 2131755096;
        public static int download = 2131755097;
        public static int download_desc = 2131755098;
        public static int downloading = 2131755099;
        public static int duration = 2131755100;
        public static int edit_time = 2131755101;
        public static int error_empty_password = 2131755103;
        public static int error_empty_username = 2131755104;
        public static int favorite = 2131755109;
        public static int feedback = 2131755111;
        public static int filter = 2131755112;
        public static int filter_title = 2131755113;
        public static int firebase_database_url = 2131755114;
        public static int forget_pass = 2131755115;
        public static int gcm_defaultSenderId = 2131755116;
        public static int google_api_key = 2131755118;
        public static int google_app_id = 2131755119;
        public static int google_crash_reporting_api_key = 2131755120;
        public static int google_storage_bucket = 2131755121;
        public static int library = 2131755125;
        public static int library_empty_text = 2131755126;
        public static int location = 2131755127;
        public static int login = 2131755128;
        public static int logout = 2131755129;
        public static int no_network = 2131755271;
        public static int no_notes = 2131755272;
        public static int no_notes_msg = 2131755273;
        public static int note = 2131755274;
        public static int password = 2131755275;
        public static int playing = 2131755281;
        public static int preparing = 2131755282;
        public static int preparing_desc = 2131755283;
        public static int project_id = 2131755284;
        public static int refresh = 2131755285;
        public static int reset = 2131755286;
        public static int reset_filters = 2131755287;
        public static int search = 2131755288;
        public static int sign_up = 2131755295;
        public static int something_went_wrong = 2131755296;
        public static int sort = 2131755297;
        public static int sort_note_by = 2131755298;
        public static int speaker = 2131755299;
        public static int storage_permission_msg = 2131755301;
        public static int teaching = 2131755302;
        public static int teaching_count = 2131755303;
        public static int teaching_counts = 2131755304;
        public static int time = 2131755305;
        public static int title = 2131755306;
        public static int unknown = 2131755307;
        public static int username = 2131755308;

        private string() {
        }
    }

    public static final class style {
        public static int ActionBarTitle = 2131820544;
        public static int AlertDialogStyle = 2131820547;
        public static int AppTheme = 2131820557;
        public static int AppTheme_AppBarOverlay = 2131820558;
        public static int AppTheme_NoActionBar = 2131820559;
        public static int AppTheme_PopupOverlay = 2131820560;
        public static int Button = 2131820837;
        public static int Card = 2131820838;
        public static int Card_Light = 2131820839;
        public static int Card_Light_App = 2131820840;
        public static int CustomFontFamily = 2131820844;
        public static int EditText = 2131820845;
        public static int Input = 2131820846;
        public static int InputTextAppearance = 2131820848;
        public static int Input_Login = 2131820847;
        public static int LoginButton = 2131820849;
        public static int LoginEditTextTheme = 2131820850;
        public static int PlayerControlImage = 2131820885;
        public static int PlayerSelectedItemBG = 2131820886;
        public static int Recycler = 2131820887;
        public static int Text = 2131820967;
        public static int Text_Empty = 2131820968;
        public static int Text_FilterCheckBox = 2131820969;
        public static int Text_Header = 2131820970;
        public static int Text_Header_List = 2131820971;
        public static int Text_Large = 2131820972;
        public static int Text_Medium = 2131820973;
        public static int Text_Medium_ChartItem = 2131820974;
        public static int Text_Small = 2131820975;
        public static int Text_Small_Bold = 2131820976;
        public static int Text_VerySmall = 2131820977;
        public static int Toolbar = 2131821322;
        public static int ToolbarTheme = 2131821325;
        public static int Toolbar_Clear = 2131821323;
        public static int Toolbar_NoElevation = 2131821324;
        public static int View_Line_1_DP = 2131821326;
        public static int View_Line_Point5_DP = 2131821327;
        public static int coordinator = 2131821714;

        private style() {
        }
    }

    public static final class transition {
        public static int change_bounds = 2131951616;

        private transition() {
        }
    }

    private R() {
    }
}
