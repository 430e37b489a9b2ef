/*
 * Stand-in for Google Fit (a service that is not available here): the fields of a DataPoint,
 * and the nutrient keys used inside the nutrients field, as plain names.
 */
package com.google.android.gms.fitness.data;

public class Field {

    public static final Field FIELD_FOOD_ITEM = new Field("food_item");
    public static final Field FIELD_MEAL_TYPE = new Field("meal_type");
    public static final Field FIELD_NUTRIENTS = new Field("nutrients");

    public static final String NUTRIENT_CALORIES = "calories";
    public static final String NUTRIENT_TOTAL_FAT = "fat.total";
    public static final String NUTRIENT_UNSATURATED_FAT = "fat.unsaturated";
    public static final String NUTRIENT_SATURATED_FAT = "fat.saturated";
    public static final String NUTRIENT_CHOLESTEROL = "cholesterol";
    public static final String NUTRIENT_SODIUM = "sodium";
    public static final String NUTRIENT_POTASSIUM = "potassium";
    public static final String NUTRIENT_TOTAL_CARBS = "carbs.total";
    public static final String NUTRIENT_DIETARY_FIBER = "dietary_fiber";
    public static final String NUTRIENT_SUGAR = "sugar";
    public static final String NUTRIENT_PROTEIN = "protein";

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
