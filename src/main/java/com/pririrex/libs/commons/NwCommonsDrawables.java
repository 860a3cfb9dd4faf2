/*
 * Republishes drawable resource IDs from this package's generated R class as public static int
 * fields, one field per drawable with the same name. Each field is read from R.drawable once, when
 * the class is first initialized, so readers get the value copied at that moment.
 */
package com.pririrex.libs.commons;

/**
 * Declared abstract though it has no abstract members, so it cannot be instantiated directly and
 * only its static fields are used.
 */
public abstract class NwCommonsDrawables {

    /**
     * Fields are not final, so any caller may reassign one, and every later read then sees the new
     * ID instead of the R.drawable value.
     */
    public static int nw_commons__aosp__progress_indeterminate_horizontal_holo = R.drawable.nw_commons__aosp__progress_indeterminate_horizontal_holo;
    /**
     * Suffixes run 1 through 8 across eight fields, and each name must exist in R.drawable or this
     * class fails to compile.
     */
    public static int nw_commons__aosp__progressbar_indeterminate_holo1 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo1;
    public static int nw_commons__aosp__progressbar_indeterminate_holo2 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo2;
    public static int nw_commons__aosp__progressbar_indeterminate_holo3 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo3;
    public static int nw_commons__aosp__progressbar_indeterminate_holo4 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo4;
    public static int nw_commons__aosp__progressbar_indeterminate_holo5 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo5;
    public static int nw_commons__aosp__progressbar_indeterminate_holo6 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo6;
    public static int nw_commons__aosp__progressbar_indeterminate_holo7 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo7;
    public static int nw_commons__aosp__progressbar_indeterminate_holo8 = R.drawable.nw_commons__aosp__progressbar_indeterminate_holo8;
    public static int nw_commons__app_widget_settings__bgr__action_bar = R.drawable.nw_commons__app_widget_settings__bgr__action_bar;
    public static int nw_commons__background__clickable_view__dark = R.drawable.nw_commons__background__clickable_view__dark;
    public static int nw_commons__bgr__checker_board = R.drawable.nw_commons__bgr__checker_board;
    public static int nw_commons__checker = R.drawable.nw_commons__checker;
    public static int nw_commons__ic__action__done__light = R.drawable.nw_commons__ic__action__done__light;
    /**
     * Only link and restore appear in both __dark and __light forms, while the other icon fields
     * have a single variant.
     */
    public static int nw_commons__ic__action__link__dark = R.drawable.nw_commons__ic__action__link__dark;
    public static int nw_commons__ic__action__link__light = R.drawable.nw_commons__ic__action__link__light;
    public static int nw_commons__ic__action__refresh__light = R.drawable.nw_commons__ic__action__refresh__light;
    public static int nw_commons__ic__action__restore__dark = R.drawable.nw_commons__ic__action__restore__dark;
    public static int nw_commons__ic__action__restore__light = R.drawable.nw_commons__ic__action__restore__light;
    public static int nw_commons__ic__action__tune__light = R.drawable.nw_commons__ic__action__tune__light;
    public static int nw_commons__ic_action_search__light = R.drawable.nw_commons__ic_action_search__light;
}
