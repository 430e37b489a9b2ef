package com.telreno.ww.smartfoodscale.LanguagePicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.telreno.ww.smartfoodscale.Constant;

import java.util.Locale;

/**
 * Looks up strings in the language the user picked (stored under Constant.PREF_LANG_CODE) and
 * applies that language to the app's resources.
 */
public final class LocalizationHelper {

    private LocalizationHelper() {
    }

    /**
     * The string resource in the saved language; without a saved language, from the context's own
     * resources.
     */
    public static String getLocalizedString(Context context, int resId) {
        SharedPreferences prefs = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        String code = prefs.getString(Constant.PREF_LANG_CODE, null);
        if (code == null || code.isEmpty()) {
            return context.getResources().getString(resId);
        }
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(toLocale(code));
        return context.createConfigurationContext(conf).getResources().getString(resId);
    }

    /**
     * Applies code ("de", "zh_CN", ...) to the resources of the context and of the application.
     * The JVM's default locale stays as it is, so numbers the app formats for servers and SQL keep
     * their '.' decimals. The code is not stored here; the caller saves it.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String code) {
        if (code == null || code.isEmpty()) {
            return;
        }
        Locale locale = toLocale(code);
        applyLocale(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != context.getResources()) {
            applyLocale(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.setLocale(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /** "de" gives language de; "zh_CN" gives language zh, country CN. */
    @SuppressWarnings("deprecation")
    private static Locale toLocale(String code) {
        int separator = code.indexOf('_');
        if (separator < 0) {
            return new Locale(code);
        }
        return new Locale(code.substring(0, separator), code.substring(separator + 1));
    }
}
