/*
 * Holds named int identifiers as public static final fields, in the same two forms as the other
 * classes in this package. Some are compile-time constants given in their declaration, and the
 * rest are blank finals set in the static block during class initialization. Read in declaration
 * order, the values ascend from 2131427328 to 2131427447.
 */
package app.resources;

public final class LayoutResources {

/**
 * A blank final whose value, 2131427328, comes from the static block. Reading it loads that value
 * at run time and first triggers class initialization.
 */
public static final int abc_action_bar_title_item;
/**
 * A constant variable: its value 2131427329 is compiled into callers. It falls between 2131427328
 * and 2131427330, which the static block assigns to the neighboring fields.
 */
public static final int abc_action_bar_up_container                    = 2131427329;
public static final int abc_action_menu_item_layout;
public static final int abc_action_menu_layout;
public static final int abc_action_mode_bar                            = 2131427332;
public static final int abc_action_mode_close_item_material;
public static final int abc_activity_chooser_view                      = 2131427334;
public static final int abc_activity_chooser_view_list_item            = 2131427335;
public static final int abc_alert_dialog_button_bar_material           = 2131427336;
public static final int abc_alert_dialog_material                      = 2131427337;
public static final int abc_alert_dialog_title_material                = 2131427338;
public static final int abc_cascading_menu_item_layout;
public static final int abc_dialog_title_material;
public static final int abc_expanded_menu_layout;
public static final int abc_list_menu_item_checkbox;
public static final int abc_list_menu_item_icon;
public static final int abc_list_menu_item_layout;
public static final int abc_list_menu_item_radio;
public static final int abc_popup_menu_header_item_layout;
public static final int abc_popup_menu_item_layout;
public static final int abc_screen_content_include                     = 2131427348;
public static final int abc_screen_simple;
public static final int abc_screen_simple_overlay_action_mode;
public static final int abc_screen_toolbar;
public static final int abc_search_dropdown_item_icons_2line;
public static final int abc_search_view;
public static final int abc_select_dialog_material                     = 2131427354;
public static final int abc_tooltip;
/**
 * The run breaks here, jumping from 2131427355 to 2131427367. The following values, such as
 * 2131427423, 2131427431 and 2131427436, also skip upward.
 */
public static final int custom_dialog                                  = 2131427367;
public static final int notification_action                            = 2131427423;
public static final int notification_action_tombstone                  = 2131427424;
public static final int notification_template_custom_big               = 2131427431;
public static final int notification_template_icon_group               = 2131427432;
public static final int notification_template_part_chronometer         = 2131427436;
public static final int notification_template_part_time                = 2131427437;
public static final int select_dialog_item_material                    = 2131427442;
public static final int select_dialog_multichoice_material             = 2131427443;
public static final int select_dialog_singlechoice_material            = 2131427444;
/**
 * The only blank final after the constant fields. Its value, 2131427447, is set last in the static
 * block and is the largest in the class.
 */
public static final int support_simple_spinner_dropdown_item;

    static {
        // Assigns each of the twenty blank finals exactly once, in ascending value order. Callers
        // see these values only after this block has run during class initialization.
        abc_action_bar_title_item                  = 2131427328;
        abc_action_menu_item_layout                = 2131427330;
        abc_action_menu_layout                     = 2131427331;
        abc_action_mode_close_item_material        = 2131427333;
        abc_cascading_menu_item_layout             = 2131427339;
        abc_dialog_title_material                  = 2131427340;
        abc_expanded_menu_layout                   = 2131427341;
        abc_list_menu_item_checkbox                = 2131427342;
        abc_list_menu_item_icon                    = 2131427343;
        abc_list_menu_item_layout                  = 2131427344;
        abc_list_menu_item_radio                   = 2131427345;
        abc_popup_menu_header_item_layout          = 2131427346;
        abc_popup_menu_item_layout                 = 2131427347;
        abc_screen_simple                          = 2131427349;
        abc_screen_simple_overlay_action_mode      = 2131427350;
        abc_screen_toolbar                         = 2131427351;
        abc_search_dropdown_item_icons_2line       = 2131427352;
        abc_search_view                            = 2131427353;
        abc_tooltip                                = 2131427355;
        support_simple_spinner_dropdown_item       = 2131427447;
    }
}
