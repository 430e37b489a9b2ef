/*
 * Turns a barcode lookup answer into a FoodItem on the OkHttp thread. A body with errorCode goes
 * to WwErrorRunnable along with the HTTP status. Otherwise the first food of the list is read and
 * its first portion measured in grams or millilitres is chosen. That portion's nutrients and
 * points are divided by its weight to give per-100 g values. The item and the food list are then
 * posted to WwResultRunnable on the UI thread, while a parse error is only logged after the
 * progress dialog is hidden.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class WwBarcodeCallback implements Callback {

    final ScannerFragment fragment;

    WwBarcodeCallback(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // As for an error answer: the dialog goes and an alert gives the reason.
        fragment.activity.hidepDialog();
        fragment.activity.runOnUiThread(() -> IDUtilityManager.showOKAlert(fragment.activity, Constant.MSG_ERROR, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read once. The status is kept for WwErrorRunnable, which treats 401 apart
        // from other errors.
        final String responseString = response.body().string();
        final int code = response.code();

        try {
            FoodItem item = new FoodItem();
            JSONObject json_obj = new JSONObject(responseString);
            // The error case is picked by the errorCode key alone, whatever the status.
            if (json_obj.has("errorCode")) {
                fragment.activity.runOnUiThread(new WwErrorRunnable(this, code, json_obj));

            } else {
                // No food list at all counts as an empty one: the not-found dialog.
                JSONArray memberFoods = new JSONArray();
                if (json_obj.has("wwFoods")) {
                    memberFoods = json_obj.getJSONArray("wwFoods");
                }
                // If both keys are present, memberFoods wins because it is read second.
                if (json_obj.has("memberFoods")) {
                    memberFoods = json_obj.getJSONArray("memberFoods");
                }

                String str_Name = null;

                fragment.activity.hidepDialog();
                if (memberFoods.length() > 0) {
                    // Only the first food is used; any others in the list are ignored.
                    JSONObject memberFood = (JSONObject) memberFoods.get(0);
                    if (memberFood != null) {
                        str_Name = memberFood.getString("_displayName");
                        item.foodType.foodName = str_Name;
                        item.weight = Float.valueOf(fragment.weightReceive);
                        item.weightInGrams = Float.valueOf(fragment.weightReceive);
                        item.currentUnit = "g";

                        // portions is required, and each portion must have all five keys read
                        // below. Any missing one throws, and the catch drops the whole result
                        // without a dialog.
                        final JSONArray portions = memberFood.getJSONArray("portions");
                        ArrayList<String> listWeightType = new ArrayList<>();
                        ArrayList<String> listWeight = new ArrayList<>();
                        ArrayList<String> listPortion = new ArrayList<>();
                        ArrayList<String> listPoints = new ArrayList<>();
                        ArrayList<Object> listNutrition = new ArrayList<>();

                        String wType;
                        String portion;
                        String points;
                        JSONObject nutrition;

                        // The five lists stay index-aligned, one entry per portion, so selectedNo
                        // below indexes all of them and portions too.
                        for (int i = 0; i < portions.length(); i++) {

                            JSONObject food = portions.getJSONObject(i);

                            wType = food.getString("weightType");
                            portion = food.getString("weight");
                            // str_Name is reused for the portion name. The item's foodName was
                            // already set from the food and is not changed by this.
                            str_Name = food.getString("_displayName");
                            points = food.getString("pointsPrecise");
                            nutrition = food.getJSONObject("nutrition");

                            listWeightType.add(wType);
                            listPortion.add(str_Name);
                            listPoints.add(points);
                            listNutrition.add(nutrition);

                            // getString turns a JSON null into the text "null", which is stored as
                            // a Java null so the selection loop can tell that the weight is
                            // missing.
                            if (portion.equals("null")) {
                                listWeight.add(null);
                            } else {
                                listWeight.add(portion);
                            }

                        }

                        // When no portion qualifies, selectedNo stays -1 and the item keeps only
                        // its name, weights and unit.
                        float weightGrams = 0;
                        int selectedNo = -1;
                        JSONObject selectedNutrition;

                        // Pick the first portion measured in grams or millilitres; a missing weight counts as 1
                        for (int i = 0; i < listWeightType.size(); i++) {

                            wType = listWeightType.get(i);
                            str_Name = listPortion.get(i);
                            // The match is exact, so other spellings such as "ML" or "G" are not
                            // chosen.
                            if (wType.equals("gm") || wType.equals("GM") || wType.equals("ml") || wType.equals("g")) {
                                if (listWeight.get(i) != null) {
                                    weightGrams = Float.valueOf(listWeight.get(i));
                                } else {
                                    weightGrams = 1;
                                }

                                selectedNo = i;

                                break;
                            }
                        }

                        if (selectedNo != -1) {
                            selectedNutrition = (JSONObject) listNutrition.get(selectedNo);

                            // Each nutrient key is optional. A missing or JSON-null value leaves
                            // that field as FoodItem created it.
                            if (selectedNutrition.has("calories") && selectedNutrition.getString("calories") != null && !selectedNutrition.getString("calories").equals("null")) {

                                // Example: a 50 g portion with calories "150" gives 150 / 50 * 100
                                // = 300 per 100 g. A weightGrams of 0 yields infinity or NaN,
                                // which is set to 0, and a value Float.valueOf cannot parse throws
                                // into the catch.
                                float foodCalories = Float.valueOf(selectedNutrition.getString("calories")) / weightGrams;
                                if (Float.isInfinite(foodCalories) || Float.isNaN(foodCalories)) foodCalories = 0;
                                foodCalories *= 100;

                                item.foodType.calorie = foodCalories;
                                item.foodType100g.calorie = foodCalories;
                            }
                            // The portion's points per 100 g, and at the weighed grams.
                            item.foodType100g.spv = Float.valueOf(listPoints.get(selectedNo)) / weightGrams * 100;
                            // Example: pointsPrecise "2" on a 50 g portion gives 2 / 50 * 100 = 4
                            // per 100 g. With weightInGrams 150 that becomes 4 / 100 * 150 = 6.
                            item.foodType.spv = item.foodType100g.spv / 100 * item.weightInGrams;

                            //Get FoodId & wwFoodId
                            item.foodType.foodID = ((JSONObject) portions.get(selectedNo)).getString("_id");
                            item.foodType.wwFoodId = ((JSONObject) portions.get(selectedNo)).getString("_id");

                            // alcohol follows the same rule as the other nutrients: it is skipped
                            // when absent or JSON null, otherwise divided by weightGrams, zeroed
                            // on infinity or NaN, and multiplied by 100.
                            if (selectedNutrition.has("alcohol")) {
                                String fieldValue = selectedNutrition.getString("alcohol");
                                if (fieldValue != null && !fieldValue.equals("null")) {

                                    float foodAlcohol = Float.valueOf(selectedNutrition.getString("alcohol")) / weightGrams;
                                    if (Float.isInfinite(foodAlcohol) || Float.isNaN(foodAlcohol))
                                        foodAlcohol = 0;
                                    foodAlcohol *= 100;
                                    item.foodType.alcohol = foodAlcohol;
                                    item.foodType100g.alcohol = foodAlcohol;
                                }
                            }

                            if (selectedNutrition.has("carbs") && selectedNutrition.getString("carbs") != null && !selectedNutrition.getString("carbs").equals("null")) {
                                float foodCarbs = Float.valueOf(selectedNutrition.getString("carbs")) / weightGrams;
                                if (Float.isInfinite(foodCarbs) || Float.isNaN(foodCarbs)) foodCarbs = 0;
                                foodCarbs *= 100;

                                item.foodType.carbs = foodCarbs;
                                item.foodType100g.carbs = foodCarbs;
                            }
                            if (selectedNutrition.has("fat") && selectedNutrition.getString("fat") != null && !selectedNutrition.getString("fat").equals("null")) {

                                float foodFat = Float.valueOf(selectedNutrition.getString("fat")) / weightGrams;
                                if (Float.isInfinite(foodFat) || Float.isNaN(foodFat)) foodFat = 0;
                                foodFat *= 100;
                                item.foodType.fat = foodFat;
                                item.foodType100g.fat = foodFat;
                            }
                            if (selectedNutrition.has("saturatedFat") && selectedNutrition.getString("saturatedFat") != null && !selectedNutrition.getString("saturatedFat").equals("null")) {

                                float foodSatFat = Float.valueOf(selectedNutrition.getString("saturatedFat")) / weightGrams;
                                if (Float.isInfinite(foodSatFat) || Float.isNaN(foodSatFat))
                                    foodSatFat = 0;
                                foodSatFat *= 100;
                                item.foodType.fatSat = foodSatFat;
                                item.foodType100g.fatSat = foodSatFat;
                            }
                            if (selectedNutrition.has("fiber") && selectedNutrition.getString("fiber") != null && !selectedNutrition.getString("fiber").equals("null")) {

                                float foodFiber = Float.valueOf(selectedNutrition.getString("fiber")) / weightGrams;
                                if (Float.isInfinite(foodFiber) || Float.isNaN(foodFiber))
                                    foodFiber = 0;
                                foodFiber *= 100;
                                item.foodType.fiber = foodFiber;
                                item.foodType100g.fiber = foodFiber;
                            }
                            if (selectedNutrition.has("protein") && selectedNutrition.getString("protein") != null && !selectedNutrition.getString("protein").equals("null")) {

                                float foodProtein = Float.valueOf(selectedNutrition.getString("protein")) / weightGrams;
                                if (Float.isInfinite(foodProtein) || Float.isNaN(foodProtein))
                                    foodProtein = 0;
                                foodProtein *= 100;
                                item.foodType.protein = foodProtein;
                                item.foodType100g.protein = foodProtein;
                            }

                            if (selectedNutrition.has("sugar") && selectedNutrition.getString("sugar") != null && !selectedNutrition.getString("sugar").equals("null")) {
                                float foodSugar = Float.valueOf(selectedNutrition.getString("sugar")) / weightGrams;
                                if (Float.isInfinite(foodSugar) || Float.isNaN(foodSugar))
                                    foodSugar = 0;
                                foodSugar *= 100;

                                // The sugar value also fills sugarAlcohol; no separate key is read
                                // for it.
                                item.foodType.sugarAlcohol = foodSugar;
                                item.foodType.sugar = foodSugar;
                                item.foodType100g.sugarAlcohol = foodSugar;
                                item.foodType100g.sugar = foodSugar;
                            }
                        }
                    }
                }
                // Also posted when a food was found but no portion matched. The result dialog then
                // shows the nutrient values FoodItem started with.
                fragment.activity.runOnUiThread(new WwResultRunnable(this, memberFoods, item));
            }
            // Hides the dialog on both branches. The non-error branch already did so before
            // reading the food.
            fragment.activity.hidepDialog();
        } catch (Exception ex) {
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "searchWWFoodItemByBarcode Error: " + ex.getMessage());
        }
    }
}
