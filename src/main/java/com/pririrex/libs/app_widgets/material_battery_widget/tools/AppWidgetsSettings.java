package com.pririrex.libs.app_widgets.material_battery_widget.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pririrex.libs.app_widgets.material_battery_widget.R;

/**
 * The settings of each battery App-Widget. They live in the shared preferences
 * {@link #PREFERENCES}, under a key plus the widget's ID (e.g. {@code app_shortcut_5}); a missing
 * value reads as its default, which draws a readable widget.
 */
public final class AppWidgetsSettings {

    /**
     * Name of the shared preferences holding the settings.
     */
    public static final String PREFERENCES = "mbw_31f102d8__app_widgets_settings";

    /**
     * Key prefix of the app shortcut, a flattened {@link ComponentName} (String).
     */
    public static final String KEY_APP_SHORTCUT = "app_shortcut_";

    /**
     * Key prefix of whether the settings button is shown (boolean).
     */
    public static final String KEY_BUTTON_SETTINGS_SHOWN = "button_settings_shown_";

    /**
     * Key prefixes of the sizes, as parts of the widget's size (float).
     */
    public static final String KEY_BORDER_SIZE_RATIO = "border_size_ratio_",
            KEY_PROGRESS_SIZE_RATIO = "progress_size_ratio_", KEY_TEXT_SIZE_RATIO = "text_size_ratio_";

    /**
     * Key prefixes of the colours at low and full battery (int).
     */
    public static final String KEY_BACKGROUND_COLOR_LOW = "background_color_low_",
            KEY_BACKGROUND_COLOR_FULL = "background_color_full_", KEY_BORDER_COLOR_LOW = "border_color_low_",
            KEY_BORDER_COLOR_FULL = "border_color_full_", KEY_PROGRESS_COLOR_LOW = "progress_color_low_",
            KEY_PROGRESS_COLOR_FULL = "progress_color_full_", KEY_TEXT_COLOR_LOW = "text_color_low_",
            KEY_TEXT_COLOR_FULL = "text_color_full_";

    private AppWidgetsSettings() {
    }

    /**
     * @return the app to launch on a tap, or {@code null}: the tap opens the settings.
     */
    @Nullable
    public static ComponentName getAppShortcut(@NonNull Context context, int appWidgetId) {
        final String shortcut = getPreferences(context).getString(KEY_APP_SHORTCUT + appWidgetId, null);
        return shortcut == null ? null : ComponentName.unflattenFromString(shortcut);
    }

    /**
     * @return whether the settings button is shown (default: yes).
     */
    public static boolean isButtonSettingsShown(@NonNull Context context, int appWidgetId) {
        return getPreferences(context).getBoolean(KEY_BUTTON_SETTINGS_SHOWN + appWidgetId, true);
    }

    /**
     * @return the border's thickness, as a part of the widget's size.
     */
    public static float getBorderSizeRatio(@NonNull Context context, int appWidgetId) {
        return getPreferences(context).getFloat(KEY_BORDER_SIZE_RATIO + appWidgetId, .04f);
    }

    /**
     * @return the progress' thickness, as a part of the widget's size.
     */
    public static float getProgressSizeRatio(@NonNull Context context, int appWidgetId) {
        return getPreferences(context).getFloat(KEY_PROGRESS_SIZE_RATIO + appWidgetId, .24f);
    }

    /**
     * @return the width of the percent's digits, as a part of the widget's size.
     */
    public static float getTextSizeRatio(@NonNull Context context, int appWidgetId) {
        return getPreferences(context).getFloat(KEY_TEXT_SIZE_RATIO + appWidgetId, .18f);
    }

    /**
     * @return the background's colour at low battery.
     */
    public static int getBackgroundColorLow(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_BACKGROUND_COLOR_LOW, appWidgetId, R.color.mbw_31f102d8__background_low);
    }

    /**
     * @return the background's colour at full battery.
     */
    public static int getBackgroundColorFull(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_BACKGROUND_COLOR_FULL, appWidgetId, R.color.mbw_31f102d8__background_full);
    }

    /**
     * @return the border's colour at low battery.
     */
    public static int getBorderColorLow(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_BORDER_COLOR_LOW, appWidgetId, R.color.mbw_31f102d8__border_low);
    }

    /**
     * @return the border's colour at full battery.
     */
    public static int getBorderColorFull(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_BORDER_COLOR_FULL, appWidgetId, R.color.mbw_31f102d8__border_full);
    }

    /**
     * @return the progress' colour at low battery.
     */
    public static int getProgressColorLow(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_PROGRESS_COLOR_LOW, appWidgetId, R.color.mbw_31f102d8__progress_low);
    }

    /**
     * @return the progress' colour at full battery.
     */
    public static int getProgressColorFull(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_PROGRESS_COLOR_FULL, appWidgetId, R.color.mbw_31f102d8__progress_full);
    }

    /**
     * @return the text's colour at low battery.
     */
    public static int getTextColorLow(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_TEXT_COLOR_LOW, appWidgetId, R.color.mbw_31f102d8__text_low);
    }

    /**
     * @return the text's colour at full battery.
     */
    public static int getTextColorFull(@NonNull Context context, int appWidgetId) {
        return getColor(context, KEY_TEXT_COLOR_FULL, appWidgetId, R.color.mbw_31f102d8__text_full);
    }

    private static int getColor(Context context, String key, int appWidgetId, int defaultColorRes) {
        return getPreferences(context).getInt(key + appWidgetId, ContextCompat.getColor(context, defaultColorRes));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
