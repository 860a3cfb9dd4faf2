/*
 * Lists integer identifiers for drawables as public static int fields, one per drawable name, for
 * other code to read by name. The class is abstract and has no methods, so it cannot be
 * instantiated directly and only serves as a holder for these values. Because the fields are not
 * final, they are not compile-time constants. Readers fetch the current value at run time, the
 * fields cannot appear as switch case labels, and a write from any code replaces the value for
 * every reader.
 */
package f;

/**
 * Drawable resources of the lib.
 */
public abstract class DrawableResources {

  /**
   * Fields are listed in alphabetical order of their names, and the values ascend down the list in
   * the same order. For example, abc_ab_share_pack_mtrl_alpha at 2131231064 comes before
   * tooltip_frame_light at 2131236181, so a name sorted later here has a larger value.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 2131231064;
  /**
   * Each field holds a distinct number. Nothing checks for uniqueness, so a new entry must not
   * reuse a value already listed, or two names would compare equal.
   */
  public static int abc_action_bar_item_background_material = 2131231065;
  /**
   * No field here takes 2131231066, the value between this entry and the one above. Values are
   * therefore not guaranteed to be consecutive, and one field's value must not be derived by
   * adding an offset to another's.
   */
  public static int abc_btn_borderless_material = 2131231067;
  public static int abc_btn_check_material = 2131231068;
  public static int abc_btn_check_material_anim = 2131231069;
  public static int abc_btn_check_to_on_mtrl_000 = 2131231070;
  public static int abc_btn_check_to_on_mtrl_015 = 2131231071;
  public static int abc_btn_colored_material = 2131231072;
  public static int abc_btn_default_mtrl_shape = 2131231073;
  public static int abc_btn_radio_material = 2131231074;
  public static int abc_btn_radio_material_anim = 2131231075;
  public static int abc_btn_radio_to_on_mtrl_000 = 2131231076;
  public static int abc_btn_radio_to_on_mtrl_015 = 2131231077;
  public static int abc_btn_switch_to_on_mtrl_00001 = 2131231078;
  public static int abc_btn_switch_to_on_mtrl_00012 = 2131231079;
  public static int abc_cab_background_internal_bg = 2131231080;
  public static int abc_cab_background_top_material = 2131231081;
  public static int abc_cab_background_top_mtrl_alpha = 2131231082;
  public static int abc_control_background_material = 2131231083;
  public static int abc_dialog_material_background = 2131231084;
  public static int abc_edit_text_material = 2131231085;
  public static int abc_ic_ab_back_material = 2131231086;
  public static int abc_ic_arrow_drop_right_black_24dp = 2131231087;
  public static int abc_ic_clear_material = 2131231088;
  public static int abc_ic_commit_search_api_mtrl_alpha = 2131231089;
  public static int abc_ic_go_search_api_material = 2131231090;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 2131231091;
  public static int abc_ic_menu_cut_mtrl_alpha = 2131231092;
  public static int abc_ic_menu_overflow_material = 2131231093;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 2131231094;
  public static int abc_ic_menu_selectall_mtrl_alpha = 2131231095;
  public static int abc_ic_menu_share_mtrl_alpha = 2131231096;
  public static int abc_ic_search_api_material = 2131231097;
  public static int abc_ic_voice_search_api_material = 2131231098;
  public static int abc_item_background_holo_dark = 2131231099;
  public static int abc_item_background_holo_light = 2131231100;
  public static int abc_list_divider_material = 2131231101;
  public static int abc_list_divider_mtrl_alpha = 2131231102;
  public static int abc_list_focused_holo = 2131231103;
  public static int abc_list_longpressed_holo = 2131231104;
  public static int abc_list_pressed_holo_dark = 2131231105;
  public static int abc_list_pressed_holo_light = 2131231106;
  public static int abc_list_selector_background_transition_holo_dark = 2131231107;
  public static int abc_list_selector_background_transition_holo_light = 2131231108;
  public static int abc_list_selector_disabled_holo_dark = 2131231109;
  public static int abc_list_selector_disabled_holo_light = 2131231110;
  public static int abc_list_selector_holo_dark = 2131231111;
  public static int abc_list_selector_holo_light = 2131231112;
  public static int abc_menu_hardkey_panel_mtrl_mult = 2131231113;
  public static int abc_popup_background_mtrl_mult = 2131231114;
  public static int abc_ratingbar_indicator_material = 2131231115;
  public static int abc_ratingbar_material = 2131231116;
  public static int abc_ratingbar_small_material = 2131231117;
  public static int abc_scrubber_control_off_mtrl_alpha = 2131231118;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131231119;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131231120;
  public static int abc_scrubber_primary_mtrl_alpha = 2131231121;
  public static int abc_scrubber_track_mtrl_alpha = 2131231122;
  public static int abc_seekbar_thumb_material = 2131231123;
  public static int abc_seekbar_tick_mark_material = 2131231124;
  public static int abc_seekbar_track_material = 2131231125;
  public static int abc_spinner_mtrl_am_alpha = 2131231126;
  public static int abc_spinner_textfield_background_material = 2131231127;
  public static int abc_star_black_48dp = 2131231128;
  public static int abc_star_half_black_48dp = 2131231129;
  public static int abc_switch_thumb_material = 2131231130;
  public static int abc_switch_track_mtrl_alpha = 2131231131;
  public static int abc_tab_indicator_material = 2131231132;
  public static int abc_tab_indicator_mtrl_alpha = 2131231133;
  public static int abc_text_cursor_material = 2131231134;
  public static int abc_text_select_handle_left_mtrl = 2131231135;
  public static int abc_text_select_handle_middle_mtrl = 2131231136;
  public static int abc_text_select_handle_right_mtrl = 2131231137;
  public static int abc_textfield_activated_mtrl_alpha = 2131231138;
  public static int abc_textfield_default_mtrl_alpha = 2131231139;
  public static int abc_textfield_search_activated_mtrl_alpha = 2131231140;
  public static int abc_textfield_search_default_mtrl_alpha = 2131231141;
  public static int abc_textfield_search_material = 2131231142;
  /**
   * The btn_ group starts at 2131231859, which is 717 above the last abc_ entry at 2131231142. The
   * two groups do not share one contiguous numeric range, although each is contiguous within
   * itself, running from 2131231859 to 2131231866 here.
   */
  public static int btn_checkbox_checked_mtrl = 2131231859;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231860;
  public static int btn_checkbox_unchecked_mtrl = 2131231861;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231862;
  public static int btn_radio_off_mtrl = 2131231863;
  public static int btn_radio_off_to_on_mtrl_animation = 2131231864;
  public static int btn_radio_on_mtrl = 2131231865;
  public static int btn_radio_on_to_off_mtrl_animation = 2131231866;
  /**
   * test_level_drawable stands apart at 2131236065. The two tooltip frames that follow take the
   * adjacent values 2131236180 and 2131236181, one for the dark variant and one for the light
   * variant.
   */
  public static int test_level_drawable = 2131236065;
  public static int tooltip_frame_dark = 2131236180;
  public static int tooltip_frame_light = 2131236181;

}
