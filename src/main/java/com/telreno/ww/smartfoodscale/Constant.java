/*
 * Gathers the string constants the screens share, so each key or text is written once. Changing a
 * preference key's text leaves values already saved under the old key unread. Changing
 * SMARTCHEF_PREF points every screen at a different, empty preferences file.
 */
package com.telreno.ww.smartfoodscale;

/**
 * App-wide constants: the SharedPreferences file name and its keys, alert texts, the log tag and
 * the theme colour of each login type.
 */
public final class Constant {

    /**
     * Private and never called, so no instance of this holder exists; every member is a static
     * final String.
     */
    private Constant() {
    }

    /** Name of the SharedPreferences file every screen reads and writes. */
    public static final String SMARTCHEF_PREF = "SMARTCHEF_PREF";

    // Preference keys
    public static final String PREF_LOGIN = "PREF_LOGIN";
    public static final String PREF_COUNTRY = "PREF_COUNTRY";
    public static final String PREF_LANG = "PREF_LANG";
    public static final String PREF_LANG_CODE = "PREF_LANG_CODE";
    public static final String PREF_PREVENTAUTOLOCK = "PREF_PREVENTAUTOLOCK";
    public static final String WW_TOKEN = "WW_TOKEN";
    public static final String WW_Region = "WW_Region";
    /**
     * The keyword search sends this value as a Bearer token to Fitbit's food search; when nothing
     * is stored it sends an empty token.
     */
    public static final String FITBIT_ACCESS_TOKEN = "FITBIT_ACCESS_TOKEN";
    public static final String AUTH_GOOGLEFIT = "AUTH_GOOGLEFIT";
    public static final String Nutrition_Goals = "Nutrition_Goals";
    public static final String Nutrition_Goals_SnackBar = "Nutrition_Goals_SnackBar";
    public static final String Nutrition_Goals_Nutri123 = "Nutrition_Goals_Nutri123";
    public static final String NUTRI123_FOOD_DATABASE = "NUTRI123_FOOD_DATABASE";
    public static final String SmartChef_EnergyUnit = "SmartChef_EnergyUnit";
    public static final String SmartChef_DefaultUnit = "SmartChef_DefaultUnit";
    /**
     * Stores a JSON object from the sort screen. The keyword search reads a true/false switch per
     * field, with a missing switch meaning on. It also reads a direction number per field, where
     * -1 gives descending and anything else ascending.
     */
    public static final String SEL_SORTFUNCTION = "SEL_SORTFUNCTION";
    public static final String AUTO_ICON_SORT = "AUTO_ICON_SORT";
    public static final String VOICE_GENDER = "VOICE_GENDER";
    public static final String VOICE_SPEED = "VOICE_SPEED";
    public static final String SMARTLOG_LOGIN = "SMARTLOG_LOGIN";
    public static final String SMARTLOG_MASS = "SMARTLOG_MASS";
    public static final String SMARTLOG_UNIT = "SMARTLOG_UNIT";
    public static final String SELECT_RECIPE = "SELECT_RECIPE";
    public static final String SELECT_SAMPLE_MASS = "SELECT_SAMPLE_MASS";

    // Alert titles and messages
    public static final String MSG_ATTENTION = "Attention";
    public static final String MSG_WARNING = "Warning";
    public static final String MSG_ERROR = "Error";
    public static final String MSG_SUCCESS = "Success";
    /**
     * These are plain English literals, not string resources, so they are not translated with the
     * app's resources.
     */
    public static final String MSG_PUTFOODITEMFIRST = "Please add a food item to the plate first.";
    public static final String MSG_TELLFOODITEMISFIRST = "Please tell us what the food item is first.";
    public static final String MSG_CHOOSEMEALTIME = "Choose a meal time";
    public static final String TEXT_COMING_SOON = "Coming soon";
    public static final String Alert_TRACKINGOK = "Tracking Successful";
    public static final String Alert_FOODITEMLOGINTOFitbit = "The food item(s) is now logged into your Fitbit account.";
    public static final String Alert_FOODITEMLOGINTOWW = "The food item(s) is now logged into your WW account.";

    // Meal names. Callers offer them as list items and send the list position, not the text.
    public static final String MSG_BREAKFAST = "Breakfast";
    public static final String MSG_MORNING = "Morning Snack";
    public static final String MSG_LUNCH = "Lunch";
    public static final String MSG_AFTERNOON = "Afternoon Snack";
    public static final String MSG_DINNER = "Dinner";
    public static final String MSG_AFTERDINNER = "After Dinner";
    public static final String MSG_ANYTIME = "Anytime";
    public static final String MSG_SNACKS = "Snacks";

    /** Tag for Log calls. */
    public static final String TEXT_LOG = "SmartFoodScale";

    // Theme colours per login type, "#RRGGBB", dark enough for white text
    public static final String ColorTheme_SmartChef = "#00875A";
    /**
     * The keyword search picks this colour when PREF_LOGIN holds "fitbit".
     */
    public static final String ColorTheme_Fitbit = "#00838F";
    public static final String ColorTheme_HowMuchPHE = "#6A1B9A";
    /**
     * The keyword search picks this colour when PREF_LOGIN holds "ww".
     */
    public static final String ColorTheme_WeightWatchers = "#283593";
    public static final String ColorTheme_SuperTracker = "#C62828";
    public static final String ColorTheme_BakingRatios = "#795548";
}
