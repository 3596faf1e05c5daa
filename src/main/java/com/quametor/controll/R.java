package com.quametor.controll;

public final class R {

    public static final class anim {
        public static final int init_in = 2130968582;
        public static final int init_out = 2130968583;
        public static final int slide_up_left = 2130968585;
        public static final int slide_up_right = 2130968586;
    }

    public static final class array {
        public static final int app_sql_delete = 2131558403;
        public static final int appconfig_sql = 2131558401;
        public static final int appconfig_sql_upgrade = 2131558402;
        public static final int article_list_name = 2131558404;
        public static final int article_wb_list_name_sa = 2131558405;
        public static final int second_names = 2131558400;
    }

    public static final class bool {
        public static final int article_hastitle = 2131427336;
        public static final int hashome = 2131427335;
        public static final int offline = 2131427334;
        public static final int time_tip = 2131427337;
    }

    public static final class dimen {
        public static final int image_detail_pager_margin = 2131165206;
        public static final int image_home_size = 2131165203;
        public static final int image_thumbnail_size = 2131165204;
        public static final int image_thumbnail_spacing = 2131165205;
    }

    public static final class drawable {
        public static final int back_btn = 2130837627;
        public static final int back_btn_h = 2130837628;
        public static final int back_btn_n = 2130837629;
        public static final int banner = 2130837631;
        public static final int ic_action_search = 2130837679;
        public static final int ic_launcher = 2130837681;
        public static final int ic_pulltorefresh_arrow = 2130837682;
        public static final int ic_push = 2130837683;
        public static final int imocha_icon0 = 2130837685;
        public static final int imocha_icon1 = 2130837686;
        public static final int imocha_icon2 = 2130837687;
        public static final int imocha_icon3 = 2130837688;
        public static final int imocha_icon4 = 2130837689;
        public static final int imocha_icon5 = 2130837690;
        public static final int imocha_icon6 = 2130837691;
        public static final int imocha_icon7 = 2130837692;
        public static final int listhead_title_bg = 2130837722;
        public static final int loading_icon = 2130837723;
        public static final int send_btn = 2130837754;
        public static final int send_h = 2130837755;
        public static final int send_n = 2130837756;
    }

    public static final class id {
        public static final int adfiexdview = 2131362070;
        public static final int articl_big_image = 2131362024;
        public static final int article_pb = 2131362023;
        public static final int article_webvew = 2131362027;
        public static final int footer_pb;
        public static final int footer_text;
        public static final int frameLayout = 2131362036;
        public static final int head_arrowImageView;
        public static final int head_contentLayout = 2131362061;
        public static final int head_icon = 2131362071;
        public static final int head_lastUpdatedTextView;
        public static final int head_progressBar;
        public static final int head_rootLayout = 2131362060;
        public static final int head_tipsTextView;
        public static final int head_title = 2131362072;
        public static final int headerview = 2131362135;
        public static final int ids_close = 2131361808;
        public static final int imageView;
        public static final int image_info = 2131362025;
        public static final int imageview = 2131362067;
        public static final int info = 2131362039;
        public static final int list_id_list;
        public static final int listitem_date = 2131362100;
        public static final int listitem_des = 2131362109;
        public static final int listitem_icon = 2131362101;
        public static final int listitem_title = 2131362102;
        public static final int loading;
        public static final int loading_text = 2131361954;
        public static final int mainroot = 2131361893;
        public static final int move_items;
        public static final int nodatadefault;
        public static final int nodatadefault_icon = 2131361946;
        public static final int nodatadefault_txt = 2131361947;
        public static final int part_content = 2131362026;
        public static final int pop_title = 2131362068;
        public static final int processbar = 2131362066;
        public static final int progressBar = 2131362037;
        public static final int seccond_allitem;
        public static final int second_content;
        public static final int second_items;
        public static final int second_layout;
        public static final int second_left;
        public static final int second_rigth;
        public static final int secondscroll;
        public static final int title = 2131361908;
        public static final int titlebar = 2131361882;
        public static final int web = 2131362142;
        public static final int webview;
        public static final int xlistview_footer_content;
        public static final int xlistview_footer_hint_textview;
        public static final int xlistview_footer_progressbar;
        public static final int xlistview_header_arrow;
        public static final int xlistview_header_content;
        public static final int xlistview_header_hint_textview;
        public static final int xlistview_header_progressbar;
        public static final int xlistview_header_text = 2131362152;
        public static final int xlistview_header_time;

        static {
            imageView = 2131362038;
            footer_text = 2131362041;
            footer_pb = 2131362040;
            nodatadefault = 2131361945;
            loading = 2131361953;
            list_id_list = 2131362069;
            secondscroll = 2131362133;
            second_layout = 2131362134;
            second_content = 2131362136;
            second_rigth = 2131362137;
            second_left = 2131362138;
            seccond_allitem = 2131362139;
            move_items = 2131362140;
            second_items = 2131362141;
            webview = 2131362144;
            xlistview_footer_content = 2131362146;
            xlistview_footer_progressbar = 2131362147;
            xlistview_footer_hint_textview = 2131362148;
            xlistview_header_content = 2131362149;
            xlistview_header_arrow = 2131362150;
            xlistview_header_progressbar = 2131362151;
            xlistview_header_hint_textview = 2131362153;
            xlistview_header_time = 2131362154;
            head_arrowImageView = 2131362062;
            head_progressBar = 2131362063;
            head_tipsTextView = 2131362064;
            head_lastUpdatedTextView = 2131362065;
        }
    }

    public static final class integer {
        public static final int config_slide_time = 2131492865;
        public static final int mleng;

        static {
            mleng = 2131492866;
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903075;
        public static final int article_bigimage = 2130903095;
        public static final int article_fragment = 2130903096;
        public static final int draw_detail_fragment = 2130903098;
        public static final int footer;
        public static final int head;
        public static final int image = 2130903105;
        public static final int list_loadmoresinglerlist;
        public static final int list_singlerlist;
        public static final int listhead = 2130903108;
        public static final int listitem_singlerlist = 2130903129;
        public static final int loading_layout = 2130903135;
        public static final int second_content;
        public static final int second_text = 2130903139;
        public static final int secondscroll;
        public static final int showwebinfo;
        public static final int xlistview_footer;
        public static final int xlistview_header;

        static {
            head = 2130903104;
            footer = 2130903099;
            second_content = 2130903138;
            secondscroll = 2130903140;
            list_loadmoresinglerlist = 2130903106;
            list_singlerlist = 2130903107;
            showwebinfo = 2130903143;
            xlistview_header = 2130903145;
            xlistview_footer = 2130903144;
        }
    }

    public static final class string {
        public static final int alarm_des = 2131230785;
        public static final int app_name = 2131230720;
        public static final int article_url = 2131230739;
        public static final int bind_tuijian = 2131230772;
        public static final int cache_dir = 2131230748;
        public static final int cancel = 2131230766;
        public static final int checkupdate_getnew = 2131230757;
        public static final int checkupdate_hasnew = 2131230756;
        public static final int comment_list_no = 2131230773;
        public static final int data_type_error;
        public static final int done = 2131230765;
        public static final int draw_content_url = 2131230743;
        public static final int draw_list = 2131230742;
        public static final int draw_load_down = 2131230783;
        public static final int draw_load_toast = 2131230782;
        public static final int exit = 2131230758;
        public static final int exit_message = 2131230759;
        public static final int fail_to_weixin_quan = 2131230784;
        public static final int home = 2131230740;
        public static final int list_url = 2131230741;
        public static final int loading;
        public static final int loading_n;
        public static final int main = 2131230738;
        public static final int network_error;
        public static final int no_data;
        public static final int no_data_comments = 2131230764;
        public static final int no_data_fav = 2131230763;
        public static final int not_null_tip = 2131230770;
        public static final int pid = 2131230747;
        public static final int pinglun_url = 2131230746;
        public static final int pull_to_refresh_pull_label = 2131230749;
        public static final int pull_to_refresh_refreshing_label;
        public static final int pull_to_refresh_release_label;
        public static final int pull_to_refresh_tap_label;
        public static final int pull_to_refresh_update;
        public static final int review_url = 2131230744;
        public static final int server_error = 2131230761;
        public static final int share_bind_tip = 2131230768;
        public static final int share_success_tip = 2131230769;
        public static final int share_text_tip = 2131230767;
        public static final int suggest_url = 2131230745;
        public static final int too_long_tip = 2131230771;
        public static final int wx_app_id = 2131230774;
        public static final int xlistview_footer_hint_normal;
        public static final int xlistview_footer_hint_ready;
        public static final int xlistview_header_hint_loading;
        public static final int xlistview_header_hint_normal;
        public static final int xlistview_header_hint_ready;
        public static final int xlistview_header_last_time = 2131230779;

        static {
            loading = 2131230754;
            loading_n = 2131230755;
            network_error = 2131230760;
            no_data = 2131230762;
            data_type_error = 2131230775;
            pull_to_refresh_refreshing_label = 2131230751;
            pull_to_refresh_release_label = 2131230750;
            pull_to_refresh_tap_label = 2131230752;
            pull_to_refresh_update = 2131230753;
            xlistview_footer_hint_ready = 2131230781;
            xlistview_footer_hint_normal = 2131230780;
            xlistview_header_hint_normal = 2131230776;
            xlistview_header_hint_ready = 2131230777;
            xlistview_header_hint_loading = 2131230778;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int Theme_AppCompat_Light = 2131296347;
        public static final int button_style = 2131296351;
        public static final int c_dialog = 2131296348;
        public static final int listitem_date = 2131296353;
        public static final int listitem_des = 2131296354;
        public static final int listitem_title = 2131296352;
        public static final int loading_pb = 2131296350;
        public static final int loading_text = 2131296349;
        public static final int second_text_style = 2131296355;
        public static final int setting_title = 2131296356;
    }
}
