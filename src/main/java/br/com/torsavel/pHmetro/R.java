package br.com.torsavel.pHmetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class animator {
		public static final int entrar_a_direita = 0x7f040000;
		public static final int sair_a_esquerda = 0x7f040001;
	}

	public static final class array {
		public static final int cal_points = 0x7f070000;
		public static final int calibration_opts = 0x7f070001;
		public static final int decimal_place_values = 0x7f070002;
		public static final int decimal_places = 0x7f070003;
		public static final int fontsizeValues = 0x7f070004;
		public static final int fontsizes = 0x7f070005;
		public static final int graph_line = 0x7f070006;
		public static final int theme = 0x7f070007;
		public static final int themeValues = 0x7f070008;
	}

	public static final class attr {
		public static final int circleCrop = 0x7f01000b;
		public static final int endValue = 0x7f010007;
		public static final int gaugeColor = 0x7f010000;
		public static final int gaugePosition = 0x7f010008;
		public static final int gaugeWidth = 0x7f010002;
		public static final int imageAspectRatio = 0x7f01000a;
		public static final int imageAspectRatioAdjust = 0x7f010009;
		public static final int pointWidth = 0x7f010003;
		public static final int pointerColor = 0x7f010001;
		public static final int startAngle = 0x7f010004;
		public static final int startValue = 0x7f010006;
		public static final int sweepAngle = 0x7f010005;
		public static final int yAxisFontSize = 0x7f01000c;
	}

	public static final class color {
		public static final int common_action_bar_splitter = 0x7f0a0000;
		public static final int common_signin_btn_dark_text_default = 0x7f0a0001;
		public static final int common_signin_btn_dark_text_disabled = 0x7f0a0002;
		public static final int common_signin_btn_dark_text_focused = 0x7f0a0003;
		public static final int common_signin_btn_dark_text_pressed = 0x7f0a0004;
		public static final int common_signin_btn_default_background = 0x7f0a0005;
		public static final int common_signin_btn_light_text_default = 0x7f0a0006;
		public static final int common_signin_btn_light_text_disabled = 0x7f0a0007;
		public static final int common_signin_btn_light_text_focused = 0x7f0a0008;
		public static final int common_signin_btn_light_text_pressed = 0x7f0a0009;
		public static final int common_signin_btn_text_dark = 0x7f0a000a;
		public static final int common_signin_btn_text_light = 0x7f0a000b;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
		public static final int text_margin = 0x7f090002;
	}

	public static final class drawable {
		public static final int botao = 0x7f020000;
		public static final int botao_d = 0x7f020001;
		public static final int common_full_open_on_phone = 0x7f020002;
		public static final int common_ic_googleplayservices = 0x7f020003;
		public static final int comum_btn = 0x7f020004;
		public static final int gradient = 0x7f020005;
		public static final int ic_av_timer_grey600_36dp = 0x7f020006;
		public static final int ic_chart_line_grey600_36dp = 0x7f020007;
		public static final int ic_info_red1_36dp = 0x7f020008;
		public static final int ic_information_grey600_36dp = 0x7f020009;
		public static final int ic_launcher = 0x7f02000a;
		public static final int ic_play_circle_grey600_36dp = 0x7f02000b;
		public static final int ic_settings_grey600_36dp = 0x7f02000c;
		public static final int ic_stop_grey600_36dp = 0x7f02000d;
		public static final int ic_view_list_grey600_36dp = 0x7f02000e;
		public static final int logo = 0x7f02000f;
		public static final int minus = 0x7f020010;
		public static final int minus_btn = 0x7f020011;
		public static final int minus_d = 0x7f020012;
		public static final int plus = 0x7f020013;
		public static final int plus_btn = 0x7f020014;
		public static final int plus_d = 0x7f020015;
		public static final int senso = 0x7f020016;
		public static final int status1 = 0x7f020017;
		public static final int status2 = 0x7f020018;
		public static final int tog = 0x7f020019;
		public static final int tog9_dark = 0x7f02001a;
		public static final int tog_d = 0x7f02001b;
		public static final int tog_s = 0x7f02001c;
		public static final int toggle_btn = 0x7f02001d;
	}

	public static final class id {
		public static final int LinearLayout1 = 0x7f0d0006;
		public static final int RelativeLayout1 = 0x7f0d0017;
		public static final int action_delete_all = 0x7f0d002f;
		public static final int action_settings = 0x7f0d002e;
		public static final int adjust_height = 0x7f0d0000;
		public static final int adjust_width = 0x7f0d0001;
		public static final int bCalCancel = 0x7f0d0013;
		public static final int bCalOK = 0x7f0d0014;
		public static final int bOK = 0x7f0d0005;
		public static final int botaoCal = 0x7f0d0026;
		public static final int botaoOnOff = 0x7f0d0025;
		public static final int botaoTemp = 0x7f0d0027;
		public static final int btnZeroTeste = 0x7f0d0016;
		public static final int cal_caption = 0x7f0d000f;
		public static final int cancel = 0x7f0d000b;
		public static final int dialog = 0x7f0d0009;
		public static final int displayPH = 0x7f0d0019;
		public static final int displayTemp = 0x7f0d001e;
		public static final int displaymV = 0x7f0d001a;
		public static final int displaymVCal = 0x7f0d001f;
		public static final int down_digit = 0x7f0d002d;
		public static final int edit_cal_ph = 0x7f0d0011;
		public static final int edit_temp = 0x7f0d0008;
		public static final int gauge2 = 0x7f0d0018;
		public static final int gauge3 = 0x7f0d001d;
		public static final int gauge_cal_mV = 0x7f0d0010;
		public static final int graphIcon = 0x7f0d0023;
		public static final int iconStatus = 0x7f0d0020;
		public static final int imageView1 = 0x7f0d001c;
		public static final int infoView = 0x7f0d0004;
		public static final int linearLayout1 = 0x7f0d0012;
		public static final int listIcon = 0x7f0d0021;
		public static final int listheader = 0x7f0d0029;
		public static final int logoview = 0x7f0d000d;
		public static final int none = 0x7f0d0002;
		public static final int ok = 0x7f0d000c;
		public static final int playIcon = 0x7f0d0022;
		public static final int slope = 0x7f0d0015;
		public static final int textView1 = 0x7f0d0003;
		public static final int textView2 = 0x7f0d002a;
		public static final int textView3 = 0x7f0d000a;
		public static final int textView4 = 0x7f0d001b;
		public static final int text_cal_mv = 0x7f0d0007;
		public static final int text_digit = 0x7f0d002c;
		public static final int timerIcon = 0x7f0d0024;
		public static final int trend = 0x7f0d0028;
		public static final int trend2 = 0x7f0d000e;
		public static final int up_digit = 0x7f0d002b;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0000;
	}

	public static final class layout {
		public static final int dialog_info = 0x7f030000;
		public static final int dialog_temp = 0x7f030001;
		public static final int fragment_graph = 0x7f030002;
		public static final int layout_calib = 0x7f030003;
		public static final int layout_main = 0x7f030004;
		public static final int ph_list_footer = 0x7f030005;
		public static final int ph_list_header = 0x7f030006;
		public static final int ph_list_item = 0x7f030007;
		public static final int spin_digit = 0x7f030008;
	}

	public static final class menu {
		public static final int main = 0x7f0c0000;
	}

	public static final class string {
		public static final int action_clear_measures = 0x7f06001e;
		public static final int action_email_csv = 0x7f06001f;
		public static final int action_export_csv = 0x7f060020;
		public static final int action_settings = 0x7f060021;
		public static final int all_deleted = 0x7f060022;
		public static final int app_name = 0x7f060023;
		public static final int are_you_sure = 0x7f060024;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f06004e;
		public static final int auth_google_play_services_client_google_display_name = 0x7f06004f;
		public static final int calibrate = 0x7f060025;
		public static final int calibration = 0x7f060026;
		public static final int calibration_date = 0x7f060027;
		public static final int calibration_done = 0x7f060028;
		public static final int calibration_fail = 0x7f060029;
		public static final int calibration_invalid = 0x7f06002a;
		public static final int calibration_slope = 0x7f06002b;
		public static final int calibration_to = 0x7f06002c;
		public static final int cancel = 0x7f06002d;
		public static final int comm_fail = 0x7f06002e;
		public static final int common_android_wear_notification_needs_update_text = 0x7f060000;
		public static final int common_android_wear_update_text = 0x7f060001;
		public static final int common_android_wear_update_title = 0x7f060002;
		public static final int common_google_play_services_api_unavailable_text = 0x7f060003;
		public static final int common_google_play_services_enable_button = 0x7f060004;
		public static final int common_google_play_services_enable_text = 0x7f060005;
		public static final int common_google_play_services_enable_title = 0x7f060006;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060007;
		public static final int common_google_play_services_install_button = 0x7f060008;
		public static final int common_google_play_services_install_text_phone = 0x7f060009;
		public static final int common_google_play_services_install_text_tablet = 0x7f06000a;
		public static final int common_google_play_services_install_title = 0x7f06000b;
		public static final int common_google_play_services_invalid_account_text = 0x7f06000c;
		public static final int common_google_play_services_invalid_account_title = 0x7f06000d;
		public static final int common_google_play_services_needs_enabling_title = 0x7f06000e;
		public static final int common_google_play_services_network_error_text = 0x7f06000f;
		public static final int common_google_play_services_network_error_title = 0x7f060010;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f060011;
		public static final int common_google_play_services_notification_ticker = 0x7f060012;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f060013;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f060014;
		public static final int common_google_play_services_unknown_issue = 0x7f060015;
		public static final int common_google_play_services_unsupported_text = 0x7f060016;
		public static final int common_google_play_services_unsupported_title = 0x7f060017;
		public static final int common_google_play_services_update_button = 0x7f060018;
		public static final int common_google_play_services_update_text = 0x7f060019;
		public static final int common_google_play_services_update_title = 0x7f06001a;
		public static final int common_google_play_services_updating_text = 0x7f06001b;
		public static final int common_google_play_services_updating_title = 0x7f06001c;
		public static final int common_open_on_phone = 0x7f06001d;
		public static final int configDateSummary = 0x7f06002f;
		public static final int configTimeSummary = 0x7f060030;
		public static final int config_decimal_places = 0x7f060031;
		public static final int connected = 0x7f060032;
		public static final int disconnected = 0x7f060033;
		public static final int email_detail = 0x7f060034;
		public static final int email_message = 0x7f060035;
		public static final int hello_blank_fragment = 0x7f060036;
		public static final int hello_world = 0x7f060037;
		public static final int measurement = 0x7f060038;
		public static final int no_calibration = 0x7f060039;
		public static final int no_sensor = 0x7f06003a;
		public static final int ok_calibration = 0x7f06003b;
		public static final int old_calibration = 0x7f06003c;
		public static final int on = 0x7f06003d;
		public static final int point_date_end = 0x7f06003e;
		public static final int point_date_ini = 0x7f06003f;
		public static final int point_header_date = 0x7f060040;
		public static final int point_header_mv = 0x7f060041;
		public static final int point_header_ph = 0x7f060042;
		public static final int point_header_temp = 0x7f060043;
		public static final int point_math_average = 0x7f060044;
		public static final int point_math_count = 0x7f060045;
		public static final int point_math_deviation = 0x7f060046;
		public static final int point_math_section = 0x7f060047;
		public static final int point_name = 0x7f060048;
		public static final int temperature = 0x7f060049;
		public static final int temperature_config = 0x7f06004a;
		public static final int temperature_unit = 0x7f06004b;
		public static final int title_activity_calibration = 0x7f06004c;
		public static final int uncalibrated = 0x7f06004d;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
	}

	public static final class styleable {
		public static final int[] Gauge = { 0x010100d6, 0x010100d7, 0x010100d8,
				0x010100d9, 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
		public static final int Gauge_android_paddingBottom = 3;
		public static final int Gauge_android_paddingLeft = 0;
		public static final int Gauge_android_paddingRight = 2;
		public static final int Gauge_android_paddingTop = 1;
		public static final int Gauge_endValue = 11;
		public static final int Gauge_gaugeColor = 4;
		public static final int Gauge_gaugePosition = 12;
		public static final int Gauge_gaugeWidth = 6;
		public static final int Gauge_pointWidth = 7;
		public static final int Gauge_pointerColor = 5;
		public static final int Gauge_startAngle = 8;
		public static final int Gauge_startValue = 10;
		public static final int Gauge_sweepAngle = 9;
		public static final int[] LoadingImageView = { 0x7f010009, 0x7f01000a,
				0x7f01000b };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] TrendView = { 0x7f01000c };
		public static final int TrendView_yAxisFontSize = 0;
	}

	public static final class xml {
		public static final int config = 0x7f050000;
	}
}
