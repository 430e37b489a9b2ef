package com.telreno.ww.smartfoodscale.IDUtils.DBManager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single access point to the app's SQLite database, which holds the smart logs and the saved
 * recipes with their ingredients.
 */
public class DBManager {

    private static final String DATABASE_NAME = "smartchef.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_SMART_LOGS = "CREATE TABLE IF NOT EXISTS smartLogs ("
            + "logNameID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "logID INTEGER, "
            + "date TEXT, "
            + "time TEXT, "
            + "mass TEXT, "
            + "unit TEXT, "
            + "name TEXT, "
            + "logTo TEXT, "
            + "loggedDate TEXT, "
            + "image TEXT, "
            + "notes TEXT)";

    private static final String CREATE_RECIPE_NAME = "CREATE TABLE IF NOT EXISTS recipeName ("
            + "recipeNameID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "recipeID INTEGER, "
            + "name TEXT, "
            + "ingredientsID TEXT, "
            + "ingredientsName TEXT, "
            + "ingredientsNum INTEGER, "
            + "IngredientsCalorie TEXT, "
            + "weightInGram REAL, "
            + "image TEXT, "
            + "notes TEXT)";

    private static final String CREATE_RECIPE_INGREDIENTS = "CREATE TABLE IF NOT EXISTS recipeIngredients ("
            + "ingredientNameID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "ingredientID TEXT, "
            + "name TEXT, "
            + "weightInGram REAL, "
            + "calories REAL, "
            + "totalFat REAL, "
            + "saturatedFat REAL, "
            + "transFat REAL, "
            + "cholesterol REAL, "
            + "sodium REAL, "
            + "potassium REAL, "
            + "totalCarbs REAL, "
            + "dietaryFiber REAL, "
            + "sugars REAL, "
            + "protein REAL, "
            + "image TEXT)";

    private static DBManager instance;

    private final Context appContext;
    private final DatabaseHelper helper;

    private DBManager(Context appContext) {
        this.appContext = appContext;
        this.helper = new DatabaseHelper(appContext);
    }

    /**
     * The shared instance, bound to the application context. A different application context
     * (as between Robolectric tests) gets a fresh instance.
     */
    public static synchronized DBManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new DBManager(appContext);
        }
        return instance;
    }

    /** Runs one statement that returns no rows; false when SQLite rejects it. */
    public boolean executeQuery(String sql) {
        try {
            helper.getWritableDatabase().execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.d(Constant.TEXT_LOG, "DBManager executeQuery: " + e.getMessage());
            return false;
        }
    }

    /**
     * Runs a query and returns one map per row, column name to value as text (null for NULL).
     * A failing query gives an empty list. The element type is the raw HashMap because callers
     * assign the result to List&lt;HashMap&gt;, which ArrayList&lt;HashMap&lt;String, String&gt;&gt; is not.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList<HashMap> getDataFromDB(String sql) {
        ArrayList<HashMap> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(sql, null);
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            Log.d(Constant.TEXT_LOG, "DBManager getDataFromDB: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SMART_LOGS);
            db.execSQL(CREATE_RECIPE_NAME);
            db.execSQL(CREATE_RECIPE_INGREDIENTS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
