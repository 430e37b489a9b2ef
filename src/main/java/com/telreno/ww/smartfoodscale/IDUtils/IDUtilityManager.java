package com.telreno.ww.smartfoodscale.IDUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;

import com.telreno.ww.smartfoodscale.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: alerts, keyboard, rounding, colouring, dates and files.
 */
public final class IDUtilityManager {

    private IDUtilityManager() {
    }

    /** Shows a dialog with the title, message and an OK button that only closes it. */
    public static void showOKAlert(Context context, String title, String msg) {
        showOKAlertWithAction(context, title, msg, null);
    }

    /** Like showOKAlert, with listener run when OK is pressed (null just closes the dialog). */
    public static void showOKAlertWithAction(Context context, String title, String msg,
                                             DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", listener);
        builder.create().show();
    }

    /** Hides the soft keyboard of the activity's window, if one is showing. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Rounds half up to the given number of decimals, e.g. round(2.5f, 0) is 3. */
    public static float round(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Tints the view's background with colorString ("#RRGGBB"), keeping its shape. A view without
     * a background gets the plain colour.
     */
    public static void colorDrawable(View view, String colorString) {
        int color = Color.parseColor(colorString);
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        Drawable wrapped = DrawableCompat.wrap(background).mutate();
        DrawableCompat.setTint(wrapped, color);
        view.setBackground(wrapped);
    }

    /**
     * Fills the button's background with colorString ("#RRGGBB"). A GradientDrawable keeps its
     * corners and stroke; a missing background becomes a rounded rectangle like the menu buttons.
     */
    public static void colorButtonDrawable(Button button, String colorString) {
        int color = Color.parseColor(colorString);
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background.mutate();
            drawable.setColor(color);
            button.setBackground(drawable);
        } else if (background == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(80);
            drawable.setColor(color);
            button.setBackground(drawable);
        } else {
            colorDrawable(button, colorString);
        }
    }

    /** True when the device has an active, connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Index of the first entry equal to value, or -1 when absent. */
    public static int getIndexOf(String[] array, String value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The date in UTC as ISO-8601, e.g. "2024-03-01T14:05:09Z". */
    public static String getUTCPosixFormateDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Whole seconds from start to end; negative when end is earlier. */
    public static long secondsBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 1000;
    }

    /** Parses typed text such as "12.5" or "12,5"; empty or unreadable text gives 0. */
    public static float floatFromString(String text) {
        if (text == null) {
            return 0;
        }
        String trimmed = text.trim().replace(',', '.');
        if (trimmed.isEmpty()) {
            return 0;
        }
        try {
            float value = Float.parseFloat(trimmed);
            return Float.isNaN(value) || Float.isInfinite(value) ? 0 : value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when running on an emulator rather than a real device. */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Folder for exported files, "&lt;external storage&gt;/SmartChef/", created if missing. Ends
     * with File.separator so a file name can be appended directly.
     */
    @SuppressWarnings("deprecation")
    public static String getSmartchefFolderPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "SmartChef");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + File.separator;
    }
}
