package com.tornerel.ads.exchange;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int font = 0x7f02009a;
    public static final int fontProviderAuthority = 0x7f02009c;
    public static final int fontProviderCerts = 0x7f02009d;
    public static final int fontProviderFetchStrategy = 0x7f02009e;
    public static final int fontProviderFetchTimeout = 0x7f02009f;
    public static final int fontProviderPackage = 0x7f0200a0;
    public static final int fontProviderQuery = 0x7f0200a1;
    public static final int fontStyle = 0x7f0200a2;
    public static final int fontWeight = 0x7f0200a4;

    private attr() {
    }
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f030000;

    private bool() {
    }
  }

  public static final class color {
    public static final int choc_button_bg_color = 0x7f040036;
    public static final int choc_button_text_color = 0x7f040037;
    public static final int notification_action_color_filter = 0x7f04006f;
    public static final int notification_icon_bg_color = 0x7f040070;
    public static final int notification_material_background_media_default_color = 0x7f040071;
    public static final int primary_text_default_material_dark = 0x7f040076;
    public static final int ripple_material_light = 0x7f04007b;
    public static final int secondary_text_default_material_dark = 0x7f04007c;
    public static final int secondary_text_default_material_light = 0x7f04007d;

    private color() {
    }
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f050063;
    public static final int compat_button_inset_vertical_material = 0x7f050064;
    public static final int compat_button_padding_horizontal_material = 0x7f050065;
    public static final int compat_button_padding_vertical_material = 0x7f050066;
    public static final int compat_control_corner_material = 0x7f050067;
    public static final int notification_action_icon_size = 0x7f05007b;
    public static final int notification_action_text_size = 0x7f05007c;
    public static final int notification_big_circle_margin = 0x7f05007d;
    public static final int notification_content_margin_start = 0x7f05007e;
    public static final int notification_large_icon_height = 0x7f05007f;
    public static final int notification_large_icon_width = 0x7f050080;
    public static final int notification_main_column_padding_top = 0x7f050081;
    public static final int notification_media_narrow_margin = 0x7f050082;
    public static final int notification_right_icon_size = 0x7f050083;
    public static final int notification_right_side_padding_top = 0x7f050084;
    public static final int notification_small_icon_background_padding = 0x7f050085;
    public static final int notification_small_icon_size_as_large = 0x7f050086;
    public static final int notification_subtext_size = 0x7f050087;
    public static final int notification_top_pad = 0x7f050088;
    public static final int notification_top_pad_large_text = 0x7f050089;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int ic_tornerel_ads_exchange_close;
    public static final int ic_tornerel_ads_exchange_volume_off;
    public static final int ic_tornerel_ads_exchange_volume_on;
    public static final int notification_action_background = 0x7f0600b1;
    public static final int notification_bg = 0x7f0600b2;
    public static final int notification_bg_low = 0x7f0600b3;
    public static final int notification_bg_low_normal = 0x7f0600b4;
    public static final int notification_bg_low_pressed = 0x7f0600b5;
    public static final int notification_bg_normal = 0x7f0600b6;
    public static final int notification_bg_normal_pressed = 0x7f0600b7;
    public static final int notification_icon_background = 0x7f0600b8;
    public static final int notification_template_icon_bg = 0x7f0600b9;
    public static final int notification_template_icon_low_bg = 0x7f0600ba;
    public static final int notification_tile_bg = 0x7f0600bb;
    public static final int notify_panel_notification_icon_bg = 0x7f0600bc;
    public static final int tornerel_ads_exchange_volume_bg = 0x7f0600be;

    static {
      ic_tornerel_ads_exchange_close = 0x7f0600ac;
      ic_tornerel_ads_exchange_volume_off = 0x7f0600ad;
      ic_tornerel_ads_exchange_volume_on = 0x7f0600ae;
    }

    private drawable() {
    }
  }

  public static final class id {
    public static final int action0 = 0x7f070006;
    public static final int action_container = 0x7f07000e;
    public static final int action_divider = 0x7f070010;
    public static final int action_image = 0x7f070011;
    public static final int action_text = 0x7f070017;
    public static final int actions = 0x7f070018;
    public static final int async = 0x7f070028;
    public static final int blocking = 0x7f07002c;
    public static final int cancel_action = 0x7f070037;
    public static final int chronometer = 0x7f07003f;
    public static final int choc_close_ads;
    public static final int choc_count_down = 0x7f07003e;
    public static final int end_padder = 0x7f070059;
    public static final int forever = 0x7f070077;
    public static final int icon = 0x7f07007e;
    public static final int icon_group = 0x7f07007f;
    public static final int imageView_endCover;
    public static final int imageView_mute;
    public static final int imageview_close;
    public static final int info = 0x7f070087;
    public static final int italic = 0x7f070089;
    public static final int line1 = 0x7f070096;
    public static final int line3 = 0x7f070097;
    public static final int media_actions = 0x7f07009d;
    public static final int normal = 0x7f0700a4;
    public static final int notification_background = 0x7f0700a5;
    public static final int notification_main_column = 0x7f0700a6;
    public static final int notification_main_column_container = 0x7f0700a7;
    public static final int right_icon = 0x7f0700b2;
    public static final int right_side = 0x7f0700b3;
    public static final int roundProgressBar;
    public static final int status_bar_latest_event_content = 0x7f0700d1;
    public static final int text = 0x7f0700e6;
    public static final int text2 = 0x7f0700e7;
    public static final int time = 0x7f0700ec;
    public static final int title = 0x7f0700ed;
    public static final int textView_time;
    public static final int videoView;

    static {
      choc_close_ads = 0x7f07003d;
      imageView_endCover = 0x7f070084;
      imageView_mute = 0x7f070085;
      imageview_close = 0x7f070086;
      roundProgressBar = 0x7f0700b4;
      textView_time = 0x7f0700ea;
      videoView = 0x7f0700f6;
    }

    private id() {
    }
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f080002;
    public static final int status_bar_notification_info_maxnum = 0x7f080005;

    private integer() {
    }
  }

  public static final class layout {
    public static final int notification_action = 0x7f090030;
    public static final int notification_action_tombstone = 0x7f090031;
    public static final int notification_media_action = 0x7f090032;
    public static final int notification_media_cancel_action = 0x7f090033;
    public static final int notification_template_big_media = 0x7f090034;
    public static final int notification_template_big_media_custom = 0x7f090035;
    public static final int notification_template_big_media_narrow = 0x7f090036;
    public static final int notification_template_big_media_narrow_custom = 0x7f090037;
    public static final int notification_template_custom_big = 0x7f090038;
    public static final int notification_template_icon_group = 0x7f090039;
    public static final int notification_template_lines_media = 0x7f09003a;
    public static final int notification_template_media = 0x7f09003b;
    public static final int notification_template_media_custom = 0x7f09003c;
    public static final int notification_template_part_chronometer = 0x7f09003d;
    public static final int notification_template_part_time = 0x7f09003e;
    public static final int tornerel_ads_timer_layout;
    public static final int tornerel_ads_mute_layout;
    public static final int activity_tornerel_ads_exchange_vast;

    static {
      activity_tornerel_ads_exchange_vast = 0x7f09001b;
      tornerel_ads_mute_layout = 0x7f090047;
      tornerel_ads_timer_layout = 0x7f090052;
    }

    private layout() {
    }
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0b009f;

    private string() {
    }
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0c00ff;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0100;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0101;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0102;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0103;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0104;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0105;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0106;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0c0107;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c0108;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0175;
    public static final int Widget_Compat_NotificationActionText = 0x7f0c0176;

    private style() {
    }
  }

  public static final class styleable {
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamily = {
        0x7f02009c, 0x7f02009d, 0x7f02009e, 0x7f02009f,
        0x7f0200a0, 0x7f0200a1
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int[] FontFamilyFont = {
        0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
        0x01010570, 0x7f02009a, 0x7f0200a2, 0x7f0200a3,
        0x7f0200a4, 0x7f020151
    };

    private styleable() {
    }
  }
}
