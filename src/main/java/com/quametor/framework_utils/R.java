package com.quametor.framework_utils;

public final class R {

    public static final class array {
        public static final int app_sql_delete = 2131558403;
        public static final int appconfig_sql = 2131558401;
        public static final int appconfig_sql_upgrade = 2131558402;
        public static final int second_names = 2131558400;
    }

    public static final class bool {
        public static final int offline = 2131427334;
    }

    public static final class dimen {
        public static final int image_detail_pager_margin = 2131165206;
        public static final int image_home_size = 2131165203;
        public static final int image_thumbnail_size = 2131165204;
        public static final int image_thumbnail_spacing = 2131165205;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837679;
    }

    public static final class layout {
        public static final int activity_main = 2130903075;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int article_url = 2131230739;
        public static final int bind_tuijian = 2131230772;
        public static final int cache_dir = 2131230748;
        public static final int cancel = 2131230766;
        public static final int checkupdate_getnew = 2131230757;
        public static final int checkupdate_hasnew = 2131230756;
        public static final int comment_list_no = 2131230773;
        public static final int done = 2131230765;
        public static final int draw_content_url = 2131230743;
        public static final int draw_list = 2131230742;
        public static final int exit = 2131230758;
        public static final int exit_message = 2131230759;
        public static final int home = 2131230740;
        public static final int list_url = 2131230741;
        public static final int loading = 2131230754;
        public static final int loading_n = 2131230755;
        public static final int main = 2131230738;
        public static final int network_error = 2131230760;
        public static final int no_data = 2131230762;
        public static final int no_data_comments = 2131230764;
        public static final int no_data_fav = 2131230763;
        public static final int not_null_tip = 2131230770;
        public static final int pid = 2131230747;
        public static final int pinglun_url = 2131230746;
        public static final int pull_to_refresh_pull_label = 2131230749;
        public static final int pull_to_refresh_refreshing_label = 2131230751;
        public static final int pull_to_refresh_release_label = 2131230750;
        public static final int pull_to_refresh_tap_label = 2131230752;
        public static final int pull_to_refresh_update = 2131230753;
        public static final int review_url = 2131230744;
        public static final int server_error = 2131230761;
        public static final int share_bind_tip = 2131230768;
        public static final int share_success_tip = 2131230769;
        public static final int share_text_tip = 2131230767;
        public static final int suggest_url = 2131230745;
        public static final int too_long_tip = 2131230771;
    }

    public static final class style {
        public static final int AppTheme = 2131296257;
    }
}
