/*
 * Read-only record of one search result after construction; every field is text except the Boolean
 * show-details flag.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

public class KeywordSearchObject {

    private String  calories;
    private String  foodID;
    private String  foodName;
    private String servSize;
    private String unitName;
    private String unitID;

    private String  source;

    private String brand;
    private Boolean isShowDetails;


    /**
     * Arguments come in the order name, id, brand, unit id, calories, serving size, unit name,
     * source, show-details, which differs from the field order; since most are Strings, swapped
     * arguments still compile.
     */
    public KeywordSearchObject(String name,String id,String brand,String unit_id,String cal,String serv,String unit,String source,Boolean isdetails)
    {
        foodName = name;
        foodID = id;

        this.brand = brand;

        unitID = unit_id;
        calories = cal;

        servSize = serv;
        unitName = unit;

        this.source = source;
        isShowDetails = isdetails;


    }

    public String getBrand() { return brand;}

    public String getCalories() {  return calories;}

    public String getFoodID() {  return foodID; }

    public String getFoodName() { return foodName;}

    public Boolean getIsShowDetails() {  return isShowDetails; }

    public String getServSize() { return servSize; }

    public String getSource() {return source; }

    public String getUnitID() { return unitID; }

    public String getUnitName() { return unitName; }



}
