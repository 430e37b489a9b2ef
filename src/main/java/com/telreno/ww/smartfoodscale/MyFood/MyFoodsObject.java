/*
 * Mutable holder for one saved food: name, unit, mass, a calorie value and an optional bitmap,
 * plus the raw JSON record it came from. The adapter reads these to fill a row. When the bitmap is
 * null it loads a picture named by the record's recipe_image field instead, so either may be null.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class MyFoodsObject {

    private String name, unit;
    /**
     * The adapter shows mass rounded as the portion, and calories either as kcal or, for the
     * points login, as points with two decimals.
     */
    private float mass, calories;
    private Bitmap image;
    private JSONObject rawData;

    public MyFoodsObject(String name, String unit, float mass, float calories, Bitmap image, JSONObject rawData){
        this.name = name;
        this.unit = unit;
        this.mass = mass;
        this.calories = calories;
        this.image = image;
        this.rawData = rawData;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

}
