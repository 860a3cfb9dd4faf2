/*
 * Holds integer identifiers for app widget preview images and settings icons as public static
 * fields that other code reads by name; the abstract class declares no methods and cannot be
 * instantiated directly.
 */
package com.pririrex.libs.app_widgets.digital_clock;

/**
 * Contains resources of {@code android.appwidget.AppWidgetProviderInfo} components.
 */
public abstract class WidgetResources {

    /**
     * Preview values run consecutively from 2131234681 to 2131234689, and the settings-icon group
     * continues at 2131234690. The fields are not final, so an assignment anywhere changes the
     * value every reader then sees.
     */
    public static int nw__digital_clock_app_widget__app_widget_preview = 2131234681;
    public static int nw__digital_clock_app_widget__app_widget_preview__alt = 2131234682;
    public static int nw__digital_clock_app_widget__app_widget_preview__black = 2131234683;
    public static int nw__digital_clock_app_widget__app_widget_preview__material = 2131234684;
    public static int nw__digital_clock_app_widget__app_widget_preview__piptec_amber = 2131234685;
    public static int nw__digital_clock_app_widget__app_widget_preview__piptec_blue = 2131234686;
    public static int nw__digital_clock_app_widget__app_widget_preview__piptec_green__fo3 = 2131234687;
    public static int nw__digital_clock_app_widget__app_widget_preview__piptec_green__fo4 = 2131234688;
    public static int nw__digital_clock_app_widget__app_widget_preview__white = 2131234689;

    public static int nw__digital_clock_app_widget__ic_app_widget_settings__black = 2131234690;
    public static int nw__digital_clock_app_widget__ic_app_widget_settings__blue = 2131234691;
    public static int nw__digital_clock_app_widget__ic_app_widget_settings__white = 2131234692;

}
