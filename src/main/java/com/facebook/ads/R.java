package com.facebook.ads;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int adSize = 2130837538;
		public static final int adSizes = 2130837539;
		public static final int adUnitId = 2130837540;
		public static final int fastScrollEnabled = 2130837620;
		public static final int fastScrollHorizontalThumbDrawable = 2130837621;
		public static final int fastScrollHorizontalTrackDrawable = 2130837622;
		public static final int fastScrollVerticalThumbDrawable = 2130837623;
		public static final int fastScrollVerticalTrackDrawable = 2130837624;
		public static final int font = 2130837625;
		public static final int fontProviderAuthority = 2130837627;
		public static final int fontProviderCerts = 2130837628;
		public static final int fontProviderFetchStrategy = 2130837629;
		public static final int fontProviderFetchTimeout = 2130837630;
		public static final int fontProviderPackage = 2130837631;
		public static final int fontProviderQuery = 2130837632;
		public static final int fontStyle = 2130837633;
		public static final int fontWeight = 2130837634;
		public static final int layoutManager = 2130837652;
		public static final int reverseLayout = 2130837699;
		public static final int spanCount = 2130837715;
		public static final int stackFromEnd = 2130837721;
	}

	public static final class bool {
		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 2130903040;
	}

	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 2130968684;
		public static final int notification_icon_bg_color = 2130968685;
		public static final int notification_material_background_media_default_color = 2130968686;
		public static final int primary_text_default_material_dark = 2130968693;
		public static final int ripple_material_light = 2130968701;
		public static final int secondary_text_default_material_dark = 2130968702;
		public static final int secondary_text_default_material_light = 2130968703;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2131034190;
		public static final int compat_button_inset_vertical_material = 2131034191;
		public static final int compat_button_padding_horizontal_material = 2131034192;
		public static final int compat_button_padding_vertical_material = 2131034193;
		public static final int compat_control_corner_material = 2131034194;
		public static final int fastscroll_default_thickness = 2131034227;
		public static final int fastscroll_margin = 2131034228;
		public static final int fastscroll_minimum_range = 2131034229;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034237;
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131034238;
		public static final int item_touch_helper_swipe_escape_velocity = 2131034239;
		public static final int notification_action_icon_size = 2131034240;
		public static final int notification_action_text_size = 2131034241;
		public static final int notification_big_circle_margin = 2131034242;
		public static final int notification_content_margin_start = 2131034243;
		public static final int notification_large_icon_height = 2131034244;
		public static final int notification_large_icon_width = 2131034245;
		public static final int notification_main_column_padding_top = 2131034246;
		public static final int notification_media_narrow_margin = 2131034247;
		public static final int notification_right_icon_size = 2131034248;
		public static final int notification_right_side_padding_top = 2131034249;
		public static final int notification_small_icon_background_padding = 2131034250;
		public static final int notification_small_icon_size_as_large = 2131034251;
		public static final int notification_subtext_size = 2131034252;
		public static final int notification_top_pad = 2131034253;
		public static final int notification_top_pad_large_text = 2131034254;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int notification_action_background = 2131099846;
		public static final int notification_bg = 2131099847;
		public static final int notification_bg_low = 2131099848;
		public static final int notification_bg_low_normal = 2131099849;
		public static final int notification_bg_low_pressed = 2131099850;
		public static final int notification_bg_normal = 2131099851;
		public static final int notification_bg_normal_pressed = 2131099852;
		public static final int notification_icon_background = 2131099853;
		public static final int notification_template_icon_bg = 2131099854;
		public static final int notification_template_icon_low_bg = 2131099855;
		public static final int notification_tile_bg = 2131099856;
		public static final int notify_panel_notification_icon_bg = 2131099857;
	}

	public static final class id {
		private id() {
		}

		public static final int action0 = 2131230726;
		public static final int action_container = 2131230734;
		public static final int action_divider = 2131230736;
		public static final int action_image = 2131230737;
		public static final int action_text = 2131230743;
		public static final int actions = 2131230744;
		public static final int async = 2131230752;
		public static final int blocking = 2131230756;
		public static final int cancel_action = 2131230763;
		public static final int center = 2131230764;
		public static final int chronometer = 2131230768;
		public static final int end_padder = 2131230783;
		public static final int forever = 2131230855;
		public static final int icon = 2131230860;
		public static final int icon_group = 2131230861;
		public static final int icon_view = 2131230862;
		public static final int info = 2131230866;
		public static final int italic = 2131230867;
		public static final int item_touch_helper_previous_elevation = 2131230868;
		public static final int line1 = 2131230875;
		public static final int line3 = 2131230876;
		public static final int media_actions = 2131230879;
		public static final int none = 2131230891;
		public static final int normal = 2131230892;
		public static final int notification_background = 2131230893;
		public static final int notification_main_column = 2131230894;
		public static final int notification_main_column_container = 2131230895;
		public static final int radio = 2131230906;
		public static final int right_icon = 2131230909;
		public static final int right_side = 2131230910;
		public static final int status_bar_latest_event_content = 2131230949;
		public static final int text = 2131230954;
		public static final int text2 = 2131230955;
		public static final int time = 2131230958;
		public static final int title = 2131230959;
		public static final int wrap_content = 2131230972;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 2131296258;
		public static final int google_play_services_version = 2131296260;
		public static final int status_bar_notification_info_maxnum = 2131296261;
	}

	public static final class layout {
		private layout() {
		}

		public static final int notification_action = 2131361874;
		public static final int notification_action_tombstone = 2131361875;
		public static final int notification_media_action = 2131361876;
		public static final int notification_media_cancel_action = 2131361877;
		public static final int notification_template_big_media = 2131361878;
		public static final int notification_template_big_media_custom = 2131361879;
		public static final int notification_template_big_media_narrow = 2131361880;
		public static final int notification_template_big_media_narrow_custom = 2131361881;
		public static final int notification_template_custom_big = 2131361882;
		public static final int notification_template_icon_group = 2131361883;
		public static final int notification_template_lines_media = 2131361884;
		public static final int notification_template_media = 2131361885;
		public static final int notification_template_media_custom = 2131361886;
		public static final int notification_template_part_chronometer = 2131361887;
		public static final int notification_template_part_time = 2131361888;
	}

	public static final class string {
		private string() {
		}

		public static final int common_google_play_services_unknown_issue = 2131558434;
		public static final int status_bar_notification_info_overflow = 2131558506;
	}

	public static final class style {
		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 2131624171;
		public static final int TextAppearance_Compat_Notification_Info = 2131624172;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131624173;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624174;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624175;
		public static final int TextAppearance_Compat_Notification_Media = 2131624176;
		public static final int TextAppearance_Compat_Notification_Time = 2131624177;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131624178;
		public static final int TextAppearance_Compat_Notification_Title = 2131624179;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131624180;
		public static final int Theme_IAPTheme = 2131624205;
		public static final int Widget_Compat_NotificationActionContainer = 2131624285;
		public static final int Widget_Compat_NotificationActionText = 2131624286;
	}

	public static final class styleable {
		private styleable() {
		}

		 public static final int[] RecyclerView = { 16842948, 16842993, 2130837620, 2130837621, 2130837622, 2130837623, 2130837624, 2130837652, 2130837699, 2130837715, 2130837721 };
		 public static final int RecyclerView_android_orientation = 0;
		 public static final int RecyclerView_android_descendantFocusability = 1;
		 public static final int RecyclerView_fastScrollEnabled = 2;
		 public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
		 public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
		 public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
		 public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
		 public static final int RecyclerView_layoutManager = 7;
		 public static final int RecyclerView_reverseLayout = 8;
		 public static final int RecyclerView_spanCount = 9;
		 public static final int RecyclerView_stackFromEnd = 10;
		 public static final int[] AdsAttrs = { 2130837538, 2130837539, 2130837540 };
		 public static final int AdsAttrs_adSize = 0;
		 public static final int AdsAttrs_adSizes = 1;
		 public static final int AdsAttrs_adUnitId = 2;
		 public static final int[] FontFamily = { 2130837627, 2130837628, 2130837629, 2130837630, 2130837631, 2130837632 };
		 public static final int FontFamily_fontProviderAuthority = 0;
		 public static final int FontFamily_fontProviderCerts = 1;
		 public static final int FontFamily_fontProviderFetchStrategy = 2;
		 public static final int FontFamily_fontProviderFetchTimeout = 3;
		 public static final int FontFamily_fontProviderPackage = 4;
		 public static final int FontFamily_fontProviderQuery = 5;
		 public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130837625, 2130837633, 2130837634 };
		 public static final int FontFamilyFont_android_font = 0;
		 public static final int FontFamilyFont_android_fontWeight = 1;
		 public static final int FontFamilyFont_android_fontStyle = 2;
		 public static final int FontFamilyFont_font = 3;
		 public static final int FontFamilyFont_fontStyle = 4;
		 public static final int FontFamilyFont_fontWeight = 5;
	}
}
