package com.telreno.ww.smartfoodscale.IDUtils;

import android.content.Context;
import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the app's one JSON file in the private files folder. Its root object holds the
 * "recent", "offlineData" and "smartcounter" keys; callers edit the text and save it whole.
 */
public final class JSONFileManager {

    private static final String FILE_NAME = "smartchef_data.json";

    private JSONFileManager() {
    }

    /** The file's whole text, or "{}" when it does not exist yet, is empty or cannot be read. */
    public static String getData(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return "{}";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? "{}" : text;
        } catch (IOException e) {
            Log.d(Constant.TEXT_LOG, "JSONFileManager read: " + e.getMessage());
            return "{}";
        }
    }

    /** Replaces the file's content with data. */
    public static void saveData(Context context, String data) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.d(Constant.TEXT_LOG, "JSONFileManager write: " + e.getMessage());
        }
    }
}
