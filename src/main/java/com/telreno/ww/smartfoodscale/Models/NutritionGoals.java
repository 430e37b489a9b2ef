/*
 * Stores every goal, including the three percentages, as a String that callers must parse before
 * arithmetic; only isRatio is a primitive, starting false.
 */
package com.telreno.ww.smartfoodscale.Models;

public class NutritionGoals {
    public String Calories;
    public String Carbs;
    public String Protein;
    public String Fat;
    public String Fiber;
    public String Sugar;
    public String Sodium;
    public String Potassium;
    public String Carbs_Percentage;
    public String Protein_Percentage;
    public String Fat_Percentage;
    public boolean isRatio;
}
