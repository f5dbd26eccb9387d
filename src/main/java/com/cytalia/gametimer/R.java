package com.cytalia.gametimer;

public final class R {
    public static final class add_person_dialog {
        public static final int button_cancel = 0x7f090001;
        public static final int button_ok = 0x7f090002;
        public static final int edit_box = 0x7f090000;
    }
    public static final class attr {
        public static final int min = 0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050004;
        public static final int activity_vertical_margin = 0x7f050005;
        public static final int ambilwarna_hsvHeight = 0x7f050000;
        public static final int ambilwarna_hsvWidth = 0x7f050001;
        public static final int ambilwarna_hueWidth = 0x7f050002;
        public static final int ambilwarna_spacer = 0x7f050003;
        /** 
     pause menu text sizes
     */
        public static final int pause_font_size = 0x7f050006;
        public static final int player_time_font_size = 0x7f050007;
    }
    public static final class drawable {
        public static final int ambilwarna_arrow_down = 0x7f020000;
        public static final int ambilwarna_arrow_right = 0x7f020001;
        public static final int ambilwarna_cursor = 0x7f020002;
        public static final int ambilwarna_hue = 0x7f020003;
        public static final int ambilwarna_target = 0x7f020004;
        public static final int arrow = 0x7f020005;
        public static final int ic_launcher = 0x7f020006;
        public static final int settings = 0x7f020007;
    }
    public static final class id {
        public static final int action_settings = 0x7f0a0031;
        public static final int ambilwarna_cursor = 0x7f0a0004;
        public static final int ambilwarna_dialogView = 0x7f0a0000;
        public static final int ambilwarna_state = 0x7f0a0006;
        public static final int ambilwarna_target = 0x7f0a0005;
        public static final int ambilwarna_viewContainer = 0x7f0a0001;
        public static final int ambilwarna_viewHue = 0x7f0a0003;
        public static final int ambilwarna_viewSatBri = 0x7f0a0002;
        public static final int ambilwarna_warnaBaru = 0x7f0a0008;
        public static final int ambilwarna_warnaLama = 0x7f0a0007;
        public static final int arrowImageView = 0x7f0a0009;
        public static final int color_background_activity_view = 0x7f0a0021;
        public static final int color_background_view = 0x7f0a002a;
        public static final int editModeButton = 0x7f0a0029;
        public static final int edit_players = 0x7f0a001e;
        public static final int hours_old = 0x7f0a0017;
        public static final int hours_picker = 0x7f0a0012;
        public static final int hours_textview = 0x7f0a0013;
        public static final int imageView1 = 0x7f0a0028;
        public static final int imageView2 = 0x7f0a0011;
        public static final int left_side = 0x7f0a000b;
        public static final int linearLayout1 = 0x7f0a000c;
        public static final int minutes_old = 0x7f0a0018;
        public static final int minutes_picker = 0x7f0a0014;
        public static final int minutes_textview = 0x7f0a0015;
        public static final int number_picker = 0x7f0a0020;
        public static final int pauseButton = 0x7f0a001a;
        public static final int pauseButton2 = 0x7f0a001b;
        public static final int pause_list_view = 0x7f0a001d;
        public static final int player1 = 0x7f0a002b;
        public static final int player2 = 0x7f0a002d;
        public static final int player3 = 0x7f0a002c;
        public static final int player4 = 0x7f0a002e;
        public static final int player5 = 0x7f0a002f;
        public static final int player6 = 0x7f0a0030;
        public static final int player_five = 0x7f0a0026;
        public static final int player_four = 0x7f0a0025;
        public static final int player_one = 0x7f0a0022;
        public static final int player_six = 0x7f0a0027;
        public static final int player_three = 0x7f0a0023;
        public static final int player_two = 0x7f0a0024;
        public static final int right_side = 0x7f0a000a;
        public static final int seconds_old = 0x7f0a0019;
        public static final int seconds_picker = 0x7f0a0016;
        public static final int start = 0x7f0a000f;
        public static final int textView = 0x7f0a001c;
        public static final int text_dialog_message = 0x7f0a001f;
        public static final int timeTextView = 0x7f0a000d;
        public static final int topView = 0x7f0a0010;
        public static final int totalTimeTextView = 0x7f0a000e;
        public static final int edit_box = 0x7f0a0032;
        public static final int button_ok = 0x7f0a0033;
        public static final int button_cancel = 0x7f0a0034;
    }
    public static final class layout {
        public static final int add_person_dialog = 0x7f030000;
        public static final int ambilwarna_dialog = 0x7f030001;
        public static final int drag_menu = 0x7f030002;
        public static final int main_menu_tabview = 0x7f030003;
        public static final int main_tab_host = 0x7f030004;
        public static final int number_picker = 0x7f030005;
        public static final int number_picker_old = 0x7f030006;
        public static final int per_turn_activity = 0x7f030007;
        public static final int per_turn_menu = 0x7f030008;
        public static final int preference_number_picker_dialog = 0x7f030009;
        public static final int preference_number_picker_dialog_old = 0x7f03000a;
        public static final int seconds_picker = 0x7f03000b;
        public static final int time_bank_activity = 0x7f03000c;
        public static final int time_bank_menu = 0x7f03000d;
    }
    public static final class main_menu {
        public static final int tabview = 0x7f0b0000;
    }
    public static final class menu {
        public static final int main = 0x7f080000;
    }
    public static final class string {
        public static final int accept = 0x7f060010;
        public static final int action_settings = 0x7f060001;
        public static final int add_player = 0x7f060038;
        /** 
     key to get saved admob_id from resources
     */
        public static final int admob_id = 0x7f060002;
        public static final int app_name = 0x7f060000;
        public static final int cancel = 0x7f060033;
        public static final int clicked = 0x7f06004b;
        public static final int complete = 0x7f060032;
        public static final int edit_list = 0x7f060034;
        public static final int edit_mode = 0x7f060044;
        public static final int edit_player = 0x7f060037;
        public static final int elimination_mode_summary = 0x7f060022;
        public static final int elimination_mode_title = 0x7f060021;
        public static final int exit_game = 0x7f06000c;
        public static final int game_over = 0x7f06004c;
        public static final int hours = 0x7f060003;
        public static final int key_color_player = 0x7f06002c;
        public static final int key_current_first_player = 0x7f06002b;
        public static final int key_per_turn_default_time = 0x7f060012;
        public static final int key_player_playing = 0x7f06002e;
        public static final int key_six_color_player = 0x7f06002d;
        public static final int key_six_player_playing = 0x7f06002f;
        public static final int key_time_bank_default_time = 0x7f060014;
        public static final int key_time_bank_elimination_mode = 0x7f060013;
        public static final int key_time_bank_six_player_mode = 0x7f06001c;
        public static final int key_time_bank_sound = 0x7f060017;
        public static final int key_time_bank_sound_on = 0x7f060016;
        public static final int key_time_bank_vibrate = 0x7f060015;
        public static final int key_warning_seconds = 0x7f06001a;
        public static final int key_warning_seconds_title = 0x7f06001b;
        public static final int key_warning_sound = 0x7f060019;
        public static final int key_warning_sound_on = 0x7f060018;
        public static final int later = 0x7f060046;
        public static final int minutes = 0x7f060004;
        public static final int new_player_hint = 0x7f060039;
        public static final int no = 0x7f06000f;
        public static final int no_more_players = 0x7f06004d;
        public static final int no_one = 0x7f06003d;
        public static final int only_one_player = 0x7f06004e;
        public static final int out = 0x7f06003e;
        public static final int out_of_time = 0x7f06003f;
        public static final int pause = 0x7f060041;
        public static final int per_turn = 0x7f06000b;
        /** 
     main menu tabs
     */
        public static final int per_turn_mode = 0x7f060008;
        public static final int play = 0x7f060040;
        public static final int player = 0x7f06004a;
        public static final int player_edit_title = 0x7f060036;
        public static final int player_list = 0x7f06003c;
        public static final int rate_it = 0x7f060045;
        public static final int rate_message = 0x7f060048;
        public static final int rate_title = 0x7f060047;
        public static final int really_exit_game = 0x7f06000d;
        public static final int remove_player = 0x7f06003a;
        public static final int seconds = 0x7f060005;
        public static final int sound_notification_on_title = 0x7f060029;
        public static final int sound_notification_summary = 0x7f06002a;
        public static final int sound_notification_title = 0x7f060025;
        public static final int sound_per_turn_notification_summary = 0x7f06001e;
        public static final int start = 0x7f06003b;
        public static final int time_bank_mode = 0x7f060009;
        public static final int time_bank_six_player_summary = 0x7f060020;
        public static final int time_bank_six_player_title = 0x7f06001f;
        public static final int time_expired = 0x7f060011;
        public static final int time_place_holder = 0x7f060006;
        public static final int total = 0x7f06000a;
        public static final int total_time_place_holder = 0x7f060007;
        public static final int uncheck_all = 0x7f060035;
        public static final int vibrate_notification_summary = 0x7f060024;
        public static final int vibrate_notification_title = 0x7f060023;
        public static final int vibrate_per_turn_notification_summary = 0x7f06001d;
        public static final int violation = 0x7f060043;
        public static final int violation_title = 0x7f060042;
        public static final int warning_need_more_players = 0x7f060031;
        public static final int warning_no_time_set = 0x7f060030;
        public static final int warning_notification_summary = 0x7f060027;
        public static final int warning_notification_title = 0x7f060026;
        public static final int warning_notification_to_play_title = 0x7f060028;
        public static final int winner = 0x7f060049;
        public static final int yes = 0x7f06000e;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070001;
        public static final int AppBaseThemeNoTitle = 0x7f070005;
        public static final int AppDarkTheme = 0x7f070004;
        public static final int AppDarkTheme2 = 0x7f070000;
        public static final int AppTheme = 0x7f070002;
        public static final int borderlessButtons = 0x7f070003;
    }
    public static final class styleable {
        /** Attributes that can be used with a NumberPickerDialogPreference.
        	<p>Includes the following attributes:</p>
        	<table>
        	<colgroup align="left" />
        	<colgroup align="left" />
        	<tr><th>Attribute</th><th>Description</th></tr>
        	<tr><td><code>{@link #NumberPickerDialogPreference_android_max android:max}</code></td><td></td></tr>
        	<tr><td><code>{@link #NumberPickerDialogPreference_min com.cytalia.gametimer:min}</code></td><td></td></tr>
        	</table>
        	@see #NumberPickerDialogPreference_android_max
        	@see #NumberPickerDialogPreference_min
         */
        public static final int[] NumberPickerDialogPreference = {
            0x01010136, 0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#max}
          attribute's value can be found in the {@link #NumberPickerDialogPreference} array.

          @attr name android:max
        */
        public static final int NumberPickerDialogPreference_android_max = 0;
        /**
          <p>This symbol is the offset where the {@link com.cytalia.gametimer.R.attr#min}
          attribute's value can be found in the {@link #NumberPickerDialogPreference} array.

          @attr name com.cytalia.gametimer:min
        */
        public static final int NumberPickerDialogPreference_min = 1;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
}
