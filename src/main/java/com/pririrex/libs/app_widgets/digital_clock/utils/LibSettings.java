package com.pririrex.libs.app_widgets.digital_clock.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;

import com.pririrex.libs.app_widgets.digital_clock.R;
import com.pririrex.libs.app_widgets.digital_clock.WidgetResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import bratania.android.res.Font;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;

/**
 * The settings of the digital clock widgets, a {@link SimpleProvider} whose authority the
 * manifest declares.
 */
public class LibSettings extends SimpleProvider {

    /**
     * The settings table: one row per widget, a column per setting. A missing row or value gives
     * the setting's default. The app-wide settings (time and date format) are the row of
     * {@link AppWidgetManager#INVALID_APPWIDGET_ID}, which no widget has.
     */
    public static final class DigitalClockAppWidgets implements BaseColumns {

        public static final String COLUMN_APP_WIDGET_ID = "app_widget_id";
        public static final String COLUMN_THEME_INDEX = "theme_index";
        /** A flattened {@link ComponentName}. */
        public static final String COLUMN_APP_SHORTCUT = "app_shortcut";
        public static final String COLUMN_BUTTON_SETTINGS_SHOWN = "button_settings_shown";
        public static final String COLUMN_BACKGROUND_COLOR = "background_color";
        public static final String COLUMN_BACKGROUND_INDEX = "background_index";
        public static final String COLUMN_FONT_INDEX = "font_index";
        public static final String COLUMN_AMPM_FONT_INDEX = "ampm_font_index";
        public static final String COLUMN_DATE_FONT_INDEX = "date_font_index";
        /** A colour with zero alpha stands for the theme's text colour. */
        public static final String COLUMN_TEXT_COLOR = "text_color";
        public static final String COLUMN_HIGHLIGHT_DAY = "highlight_day";
        public static final String COLUMN_DATE_SHOWN = "date_shown";
        public static final String COLUMN_TIME_FORMAT_INDEX = "time_format_index";
        public static final String COLUMN_DATE_FORMAT_INDEX = "date_format_index";

        /**
         * The row of a widget. The columns have no type and the argument is bound as text, so it
         * is cast to match the integer that the row holds.
         */
        private static final String SELECTION = COLUMN_APP_WIDGET_ID + "=CAST(? AS INTEGER)";

        /** The one instance. */
        public static final DigitalClockAppWidgets i = new DigitalClockAppWidgets();

        private DigitalClockAppWidgets() {
        }

        /**
         * @return the operation that deletes the settings of <var>appWidgetId</var>.
         */
        public ContentProviderOperation getCpoToDeleteSettings(Context context, int appWidgetId) {
            return ContentProviderOperation.newDelete(getContentUri(context))
                    .withSelection(SELECTION, new String[]{String.valueOf(appWidgetId)})
                    .build();
        }

        /** @return the theme's index in {@link AppWidgets#getThemes}; default 0. */
        public int getThemeIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_THEME_INDEX, 0);
        }

        /** @return the activity that a tap starts, or {@code null} for the date settings. */
        public ComponentName getAppShortcut(Context context, int appWidgetId) {
            final Cursor cursor = query(context, appWidgetId, COLUMN_APP_SHORTCUT);
            try {
                return cursor.moveToFirst() && !cursor.isNull(0)
                        ? ComponentName.unflattenFromString(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        }

        /** @return whether the settings button shows; default {@code true}. */
        public boolean isButtonSettingsShown(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_BUTTON_SETTINGS_SHOWN, 1) != 0;
        }

        /** @return the background colour ({@link Color#TRANSPARENT}: none), else the default. */
        public int getBackgroundColor(Context context, int appWidgetId, int defaultColor) {
            return getInt(context, appWidgetId, COLUMN_BACKGROUND_COLOR, defaultColor);
        }

        /** @return the index of the theme's background drawable; default 0. */
        public int getBackgroundIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_BACKGROUND_INDEX, 0);
        }

        /** @return the index of the time's font in the theme's fonts; default 0. */
        public int getFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_FONT_INDEX, 0);
        }

        /** @return the index of the AM/PM font in the theme's fonts; default 0. */
        public int getAmpmFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_AMPM_FONT_INDEX, 0);
        }

        /** @return the index of the date's font in the theme's fonts; default 0. */
        public int getDateFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_DATE_FONT_INDEX, 0);
        }

        /** @return the text colour; default 0, the theme's colour. */
        public int getTextColor(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_TEXT_COLOR, Color.TRANSPARENT);
        }

        /** @return whether the day of month is in the highlight font; default {@code true}. */
        public boolean isHighlightDay(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_HIGHLIGHT_DAY, 1) != 0;
        }

        /** @return whether the date shows; default {@code true}. */
        public boolean isDateShown(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, COLUMN_DATE_SHOWN, 1) != 0;
        }

        /** @return the index in {@link AppWidgets.Theme#timeFormats}, app-wide; default 0. */
        public int getTimeFormatIndex(Context context) {
            return getInt(context, AppWidgetManager.INVALID_APPWIDGET_ID,
                    COLUMN_TIME_FORMAT_INDEX, 0);
        }

        /** @return the index in {@link AppWidgets.Theme#dateFormats}, app-wide; default 0. */
        public int getDateFormatIndex(Context context) {
            return getInt(context, AppWidgetManager.INVALID_APPWIDGET_ID,
                    COLUMN_DATE_FORMAT_INDEX, 0);
        }

        /** @return the URI of this table. */
        public static Uri getContentUri(Context context) {
            return SimpleContract.getContentUri(context, LibSettings.class,
                    DigitalClockAppWidgets.class);
        }

        private static Cursor query(Context context, int appWidgetId, String column) {
            return context.getContentResolver().query(getContentUri(context),
                    new String[]{column}, SELECTION, new String[]{String.valueOf(appWidgetId)},
                    null);
        }

        private static int getInt(Context context, int appWidgetId, String column,
                                  int defaultValue) {
            final Cursor cursor = query(context, appWidgetId, column);
            try {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0)
                        : defaultValue;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * A date drawn part by part: each pattern part is formatted on its own, and the part of
     * {@link Calendar#DAY_OF_MONTH} may be highlighted.
     */
    public static class DateFormat {

        /** {@link #patternFields} of a part that is no field, such as a gap. */
        public static final int NO_FIELD = -1;

        /** {@link SimpleDateFormat} patterns; a blank part leaves a gap of a space. */
        public final String[] patternParts;

        /** The {@link Calendar} field of each part. */
        public final int[] patternFields;

        public DateFormat(String[] patternParts, int[] patternFields) {
            this.patternParts = patternParts;
            this.patternFields = patternFields;
        }
    }

    /**
     * The themes of the widgets.
     */
    public static final class AppWidgets {

        private AppWidgets() {
        }

        /**
         * Normal themes: black (colour, rounded, upper half shadowed), white (colour, notched, no
         * shadow), blue (a drawable with padding, day in a highlight font). Alternate themes:
         * green (notched, lower half shadowed), amber (rounded, all shadowed).
         *
         * @param alternate whether the widget uses the alternate set.
         * @return the themes; a widget's theme index picks one.
         */
        public static Theme[] getThemes(Context context, boolean alternate) {
            final int icBlack =
                    WidgetResources.nw__digital_clock_app_widget__ic_app_widget_settings__black;
            final int icBlue =
                    WidgetResources.nw__digital_clock_app_widget__ic_app_widget_settings__blue;
            final int icWhite =
                    WidgetResources.nw__digital_clock_app_widget__ic_app_widget_settings__white;
            final Font roboto = new Font(context.getString(
                    R.string.nw_commons__asset_path__font__roboto_bold), Typeface.NORMAL);
            final Font mono = new Font(context.getString(
                    R.string.nw__digital_clock__asset_path__font__mono), Typeface.NORMAL);
            if (alternate)
                return new Theme[]{
                        new Theme(context, icWhite, R.color.nw__digital_clock__green__text,
                                new Font[]{mono}, new Font[]{new Font(mono.uri, Typeface.BOLD)})
                                .setBackground(context,
                                        R.color.nw__digital_clock__green__background,
                                        R.color.nw__digital_clock__green__shadow, 1, true),
                        new Theme(context, icBlue, R.color.nw__digital_clock__amber__text,
                                new Font[]{mono}, new Font[]{roboto})
                                .setBackground(context,
                                        R.color.nw__digital_clock__amber__background,
                                        R.color.nw__digital_clock__amber__shadow, 2, false)};

            final Theme blue = new Theme(context, icWhite, R.color.nw__digital_clock__blue__text,
                    new Font[]{new Font(null, Typeface.NORMAL)}, new Font[]{roboto});
            blue.backgroundDrawableResIds =
                    new int[]{R.drawable.nw__digital_clock_app_widget__background};
            return new Theme[]{
                    new Theme(context, icWhite, R.color.nw__digital_clock__black__text,
                            new Font[]{roboto}, null)
                            .setBackground(context, R.color.nw__digital_clock__black__background,
                                    R.color.nw__digital_clock__black__shadow, 0, false),
                    new Theme(context, icBlack, R.color.nw__digital_clock__white__text,
                            new Font[]{roboto}, null)
                            .setBackground(context, R.color.nw__digital_clock__white__background,
                                    0, 0, true),
                    blue};
        }

        /** The text colour of a theme. */
        public static class ColorScheme {

            /** The text colour. */
            public final int color;

            public ColorScheme(int color) {
                this.color = color;
            }
        }

        /**
         * A theme: its background (a colour or drawables), fonts, colours and formats.
         */
        public static class Theme {

            /** The settings button's icon. */
            public final int resIcAppWidgetSettings;

            /** Background drawables; {@code null} for a colour background. */
            public int[] backgroundDrawableResIds;

            /** The background colour, when there are no drawables. */
            public int backgroundColor;

            /** Whether the colour background has a square notch at each corner (else rounded). */
            public boolean backgroundThemecraftShape;

            /** The notch's side in px; 0 for a rounded background. */
            public float backgroundThemecraftShapeCornerRadius;

            /** The shadow over the colour background; {@link Color#TRANSPARENT}: none. */
            public int backgroundShadowColor;

            /** Where the shadow lies: 0 upper half, 1 lower half, else all. */
            public int backgroundShadowColorVerticalGravity;

            /** The fonts that the widget's font indexes pick. */
            public final Font[] fonts;

            /** The day-of-month fonts, by date font index; {@code null}: bold date font. */
            public final Font[] highlightFonts;

            public final ColorScheme colorScheme;

            /** Time formats: 24-hour, 12-hour with AM/PM after a space. */
            public final SimpleDateFormat[] timeFormats = {
                    new SimpleDateFormat("H:mm"), new SimpleDateFormat("h:mm a")};

            public final DateFormat[] dateFormats = {
                    new DateFormat(new String[]{"EEE", " ", "d", " ", "MMM"},
                            new int[]{Calendar.DAY_OF_WEEK, DateFormat.NO_FIELD,
                                    Calendar.DAY_OF_MONTH, DateFormat.NO_FIELD, Calendar.MONTH}),
                    new DateFormat(new String[]{"d", " ", "MMMM", " ", "yyyy"},
                            new int[]{Calendar.DAY_OF_MONTH, DateFormat.NO_FIELD,
                                    Calendar.MONTH, DateFormat.NO_FIELD, Calendar.YEAR})};

            public Theme(Context context, int resIcAppWidgetSettings, int textColorRes,
                         Font[] fonts, Font[] highlightFonts) {
                this.resIcAppWidgetSettings = resIcAppWidgetSettings;
                this.colorScheme = new ColorScheme(ContextCompat.getColor(context, textColorRes));
                this.fonts = fonts;
                this.highlightFonts = highlightFonts;
            }

            /**
             * Sets a colour background.
             *
             * @param shadowColorRes 0 for no shadow.
             */
            Theme setBackground(Context context, int colorRes, int shadowColorRes,
                                int shadowGravity, boolean notched) {
                backgroundColor = ContextCompat.getColor(context, colorRes);
                backgroundShadowColor = shadowColorRes == 0 ? Color.TRANSPARENT
                        : ContextCompat.getColor(context, shadowColorRes);
                backgroundShadowColorVerticalGravity = shadowGravity;
                backgroundThemecraftShape = notched;
                backgroundThemecraftShapeCornerRadius = notched ? context.getResources()
                        .getDimension(R.dimen.nw__digital_clock__notch) : 0;
                return this;
            }

            /**
             * @return the size of the date (and of AM/PM) for a time of <var>textSizeOfTime</var>.
             */
            public static float getTextSizeForDate(float textSizeOfTime) {
                return textSizeOfTime * 0.4f;
            }
        }
    }
}
