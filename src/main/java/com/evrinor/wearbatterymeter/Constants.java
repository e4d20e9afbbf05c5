/*
 * Shared string constants: five fragment tag strings and four preference-related strings,
 * referenced by name from elsewhere, so each value acts as a fixed identifier.
 */
package com.evrinor.wearbatterymeter;

public class Constants {
    public static final String DETAILS_GRAPH_FRAGMENT_TAG = "DetailsFragment";
    public static final String SIMPLE_GRAPH_FRAGMENT_TAG = "SimpleGraph";
    public static final String ADVANCE_GRAPH_FRAGMENT_TAG = "AdvancedGraph";
    public static final String SETUP_FRAGMENT_TAG = "SetupFragment";
    public static final String ABOUT_FRAGMENT_TAG = "AboutFragment";

    public static final String APP_PREFERENCES = "AppPreferences";
    public static final String MODE_PREFERENCE = "Mode";
    public static final String RANGE_PREFERENCE = "RangePreference";
    public static final String FIRST_RUN_PREFERENCE = "FirstRunPreference";

}
