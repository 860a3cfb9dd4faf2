package com.pririrex.libs.app_widgets.material_battery_widget.tools;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pririrex.libs.app_widgets.material_battery_widget.R;
import com.pririrex.libs.app_widgets.material_battery_widget.receivers.MaterialBatteryAppWidgetProvider;

/**
 * The look of a battery App-Widget. Each provider has its own theme, and the themes
 * cover the six styles that the updater draws.
 */
public class AppWidgetTheme {

    /**
     * Initial colour of the paint.
     */
    public int baseColor = Color.WHITE;

    /**
     * Asset path of the font; empty: the bold font shared by the widgets.
     */
    public String assetFont;

    /**
     * 0: circle; 1, 2, 3: rectangles (filled, outline, notched); 4: custom circle; 5: custom
     * rectangle.
     */
    public int appWidgetStyle;

    /**
     * Whether a background is drawn under the battery.
     */
    public boolean hasBackground;

    /**
     * Whether the battery has a border.
     */
    public boolean hasBorder;

    /**
     * Whether the percent is drawn (styles 0, 1, 3 and 4).
     */
    public boolean hasText;

    /**
     * Colour laid over a part of the background as its shadow.
     */
    public int backgroundShadowColor;

    /**
     * Circle: gap between the background's edge and the ring, as a part of the size.
     */
    public float backgroundPaddingRatio;

    /**
     * Rectangles: gap between the border and the progress, as a part of the size.
     */
    public float borderAndProgressPaddingRatio;

    /**
     * Rectangles: width of the top cap, as a part of the battery's width.
     */
    public float topCapWidthRatio;

    /**
     * Rectangles: height of the top cap, as a part of the battery's height.
     */
    public float topCapHeightRatio;

    /**
     * Rectangles: whether the background goes from its low to its full colour by the level.
     */
    public boolean supportRangeOfBackgroundColors;

    /**
     * Rectangles without a border: the text's outline, as a part of its size.
     */
    public float textStrokeRatio;

    /**
     * Moves the text right by this part of its size.
     */
    public float fontDx;

    /**
     * Moves the text's baseline down by this part of its size (0.35 centres the digits).
     */
    public float fontDy = .35f;

    /**
     * 0: the percent sign's top meets the digits' top; 1: centred; else on the digits' baseline.
     */
    public int percentSymbolVerticalGravity;

    /**
     * Icon of the settings button.
     */
    public int resIcAppWidgetSettings = R.drawable.mbw_31f102d8__ic_settings;

    /**
     * Custom styles: bitmap drawn as the background.
     */
    public int customBackgroundDrawableId;

    /**
     * Custom styles: bitmap of which the level's part is drawn.
     */
    public int customProgressDrawableId;

    /**
     * Custom circle: bitmap drawn at the progress' start.
     */
    public int customProgressStartDrawableId;

    /**
     * Custom circle: bitmap turned to the progress' end.
     */
    public int customProgressEndDrawableId;

    /**
     * @param context  context.
     * @param provider the App-Widget's provider.
     * @return the theme of that provider's widgets (style 0 for an unknown provider).
     */
    @NonNull
    public static AppWidgetTheme getInstance(@NonNull Context context, @NonNull ComponentName provider) {
        final AppWidgetTheme rc = new AppWidgetTheme();
        final Class<?>[] providers = MaterialBatteryAppWidgetProvider.ALL_APP_WIDGET_PROVIDER_CLASSES;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals(provider.getClassName())) rc.appWidgetStyle = i;
        }
        rc.backgroundShadowColor = ContextCompat.getColor(context, R.color.mbw_31f102d8__background_shadow);
        rc.hasText = true;
        rc.topCapWidthRatio = .4f;
        rc.topCapHeightRatio = .06f;

        switch (rc.appWidgetStyle) {
            case 0:
                rc.hasBackground = true;
                rc.hasBorder = true;
                rc.backgroundPaddingRatio = .06f;
                break;

            case 1:
                rc.hasBackground = true;
                rc.supportRangeOfBackgroundColors = true;
                rc.textStrokeRatio = .08f;
                rc.percentSymbolVerticalGravity = 2;
                break;

            case 2:
                rc.hasBorder = true;
                rc.borderAndProgressPaddingRatio = .03f;
                break;

            case 3:
                rc.hasBackground = true;
                rc.hasBorder = true;
                rc.borderAndProgressPaddingRatio = .02f;
                rc.percentSymbolVerticalGravity = 1;
                break;

            case 4:
                rc.customBackgroundDrawableId = R.drawable.mbw_31f102d8__custom_circle_background;
                rc.customProgressDrawableId = R.drawable.mbw_31f102d8__custom_circle_progress;
                rc.customProgressStartDrawableId = R.drawable.mbw_31f102d8__custom_circle_progress_start;
                rc.customProgressEndDrawableId = R.drawable.mbw_31f102d8__custom_circle_progress_end;
                break;

            case 5:
                rc.hasText = false;
                rc.customBackgroundDrawableId = R.drawable.mbw_31f102d8__custom_rectangle_background;
                rc.customProgressDrawableId = R.drawable.mbw_31f102d8__custom_rectangle_progress;
                break;
        }

        return rc;
    }
}
