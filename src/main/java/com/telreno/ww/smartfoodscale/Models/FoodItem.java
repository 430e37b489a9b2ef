/*
 * Holds one weighed food as plain mutable data. Three nested records each carry a set of nutrient
 * numbers, and the outer fields carry the unit and weight of the reading. No method here computes
 * or converts anything, so callers read and write the public fields directly and must keep the
 * records and weight fields consistent themselves. The nested classes are inner, not static, so
 * each instance needs an enclosing FoodItem. The field initializers at the end create one of each,
 * so a new FoodItem never starts with null records.
 */
package com.telreno.ww.smartfoodscale.Models;

public class FoodItem {
    /**
     * Richest of the three records: besides nutrients it carries identifiers, brand, category,
     * source, picture and a unit string. Because it is an inner class, code outside a FoodItem
     * instance can only build one as item.new FoodType(), never with a bare new FoodType().
     */
    public class FoodType {
        public String picSource;

        public int recentCount;

        public String source;

        public String category;

        public String versionID;

        public String brand;

        public String foodID;

        public String foodName;

        /**
         * Nothing in this class derives unit80kcal from calorie or weight, so it stays 0 until a
         * caller sets it.
         */
        public float unit80kcal;

        public String fitbitFoodID;
        public String barcode;
        /**
         * This is a boxed Boolean, not a boolean, so it starts as null. Testing it in an if or
         * assigning it to a boolean unboxes null and throws NullPointerException unless a value
         * was assigned first.
         */
        public Boolean is100gMFP;
        public String wwFoodId;
        /**
         * The explicit = 0 initializers match Java's default, so floats without one, such as
         * vitaminC below, also start at 0. A zero here cannot be told apart from a value that was
         * never set.
         */
        public float calorie = 0;

        public float spv = 0;

        public float ratio = 0;

        public float phe = 0;

        public float iron = 0;

        public float calcium = 0;

        public float potassium = 0;

        public float carbs = 0;

        public float protein = 0;

        public float fat = 0;

        public float fatSat = 0;

        public float fatTrans = 0;

        public float cholestrol = 0;
        public float vitaminC;
        public float vitaminA;
        public float alcohol;
        public float vitaminE;
        public float sodium = 0;

        public float fiber = 0;

        public float sugar = 0;

        /**
         * sugarAlcohol is a float, while every nutrient from the next line on is a double. Mixing
         * the two widens to double, and storing a double result back into a float field needs a
         * cast and loses precision. Sugar_Alcohols below is a separate field with no link to this
         * one.
         */
        public float sugarAlcohol;
        public double Acetic_Acid;
        public double Added_Sugars;
        public double Alanine;
        /**
         * AlcoholEthyl is independent of the float alcohol above; setting one leaves the other
         * unchanged.
         */
        public double AlcoholEthyl;
        public double Arginine;
        public double Ash;
        public double AsparticAcid;
        public double Beta_sitosterol;
        public double Betaine;
        public double Biotin;
        public double Caffeine;
        public double Campesterol;
        public double Carotene_Alpha;
        public double Carotene_Beta;
        public double Carotene_Beta_Equivalent;
        public double Choline;
        public double Cooking_Oil;
        public double Copper;
        public double Cryptoxanthin_Beta;
        public double Cystine;
        public double Dihydrophylloquinone;
        public double Fiber_insoluble;
        public double Fiber_soluble;
        public double Fluoride;
        public double Folate_DFE;
        public double Folate_Total;
        public double Folate_food;
        public double Folic_Acid;
        public double Fructose;
        public double Galactose;
        public double Glucose_Dextrose;
        public double GlutamicAcid;
        public double Glycine;
        public double Histidine;
        public double Hydroxyproline;
        public double Iodine;
        public double Isoleucine;
        public double Lactose;
        public double Leucine;
        public double Lutein_zeaxanthin;
        public double Lycopene;
        public double Lysine;
        public double Magnesium;
        public double Maltose;
        public double Manganese;
        public double Menaquinone4;
        public double Methionine;
        public double Molybdenum;
        public double MonoSaturated;
        public double Monosaccharide_Equivalent;
        /**
         * MonoSaturated and Monounsaturated, like PolySaturated and Polyunsaturated, are
         * independent fields; this class copies no value between them.
         */
        public double Monounsaturated;
        public double Niacin;
        public double Nitrate_Ion;
        public double Organic_Acid;
        public double Pantothenic_Acid;
        public double Phenylalanine;
        public double Phosphorus;
        public double Phytosterols;
        public double PolySaturated;
        public double Polyphenol;
        public double Polyunsaturated;
        public double Proline;
        public double Protein_Amino_Acid;
        public double Retinol;
        public double Retinol_Equivalent;
        public double Riboflavin;
        public double Salt_Equivalent;
        public double Selenium;
        public double Serine;
        public double Starch;
        public double Stigmasterol;
        public double Sucrose;
        public double Sugar_Alcohols;
        public double Tannin;
        public double Theobromine;
        public double Thiamin;
        public double Threonine;
        public double Tocopherol_Alpha;
        public double Tocopherol_Beta;
        public double Tocopherol_Delta;
        public double Tocopherol_Gamma;
        public double Tocotrienol_Alpha;
        public double Tocotrienol_Beta;
        public double Tocotrienol_Delta;
        public double Tocotrienol_Gamma;
        public double Trans_monoenoic;
        public double Trans_polyenoic;
        public double Triacylglycerol_Equivalent;
        public double Tryptophan;
        public double Tyrosine;
        public double Valine;
        public double VitaminA_RAE;
        public double VitaminB1;
        public double VitaminB12;
        public double VitaminB12_Added;
        public double VitaminB2;
        public double VitaminB6;
        public double VitaminD;
        public double VitaminD2_Ergocalciferol;
        public double VitaminD3_Cholecalciferol;
        public double VitaminD_D2_D3;
        public double VitaminE_Added;
        public double VitaminE_Alpha_tocopherol;
        public double VitaminK;
        public double VitaminK_Phylloquinone;
        public double Wastage_Rate;
        public double Water;
        public double Zinc;
        /**
         * unitID is a String here, while DefaultFoodType keeps an int unit ID and a String
         * currentUnit; nothing in this file maps one to the other.
         */
        public String unitID;

    }

    /**
     * Second record with the basic nutrients as floats and the same extended doubles as FoodType,
     * plus names, a picture, a unit string and an int unit ID. It has no brand, category, source,
     * barcode or version fields. Its values are not linked to foodType, so a caller filling both
     * must copy each field itself.
     */
    public class DefaultFoodType {
        public String fitbitFoodID;
        public String wwFoodId;
        /**
         * Independent of the outer FoodItem.currentUnit; both start null and neither updates the
         * other.
         */
        public String currentUnit;
        /**
         * As a primitive int it reads 0 when never set, so 0 cannot be told apart from an assigned
         * ID of 0.
         */
        public int fitbitUnitID;
        public String foodID;
        /**
         * name and foodName are separate Strings, so code reading one does not see a value written
         * to the other.
         */
        public String name;
        public float fatTrans;
        public float cholestrol;
        public String picSource;
        public float phe, iron, calcium, potassium;
        public float unit80kcal;
        /**
         * Unlike in FoodType, none of these floats has an explicit initializer, but Java still
         * starts each at 0, so the two records match on creation.
         */
        public float spv, ratio, calorie, carbs, protein, fat, fatSat;
        public float vitaminC, vitaminA, vitaminE;
        public float sodium, fiber, sugar, alcohol, sugarAlcohol;
        public String foodName;


        /**
         * These extended doubles use the same names and order as FoodType's. A field-by-field copy
         * between the two can therefore follow one list, but no shared supertype or interface ties
         * them, so a field added to one record is not added to the other.
         */
        public double Acetic_Acid;
        public double Added_Sugars;
        public double Alanine;
        public double AlcoholEthyl;
        public double Arginine;
        public double Ash;
        public double AsparticAcid;
        public double Beta_sitosterol;
        public double Betaine;
        public double Biotin;
        public double Caffeine;
        public double Campesterol;
        public double Carotene_Alpha;
        public double Carotene_Beta;
        public double Carotene_Beta_Equivalent;
        public double Choline;
        public double Cooking_Oil;
        public double Copper;
        public double Cryptoxanthin_Beta;
        public double Cystine;
        public double Dihydrophylloquinone;
        public double Fiber_insoluble;
        public double Fiber_soluble;
        public double Fluoride;
        public double Folate_DFE;
        public double Folate_Total;
        public double Folate_food;
        public double Folic_Acid;
        public double Fructose;
        public double Galactose;
        public double Glucose_Dextrose;
        public double GlutamicAcid;
        public double Glycine;
        public double Histidine;
        public double Hydroxyproline;
        public double Iodine;
        public double Isoleucine;
        public double Lactose;
        public double Leucine;
        public double Lutein_zeaxanthin;
        public double Lycopene;
        public double Lysine;
        public double Magnesium;
        public double Maltose;
        public double Manganese;
        public double Menaquinone4;
        public double Methionine;
        public double Molybdenum;
        public double MonoSaturated;
        public double Monosaccharide_Equivalent;
        public double Monounsaturated;
        public double Niacin;
        public double Nitrate_Ion;
        public double Organic_Acid;
        public double Pantothenic_Acid;
        public double Phenylalanine;
        public double Phosphorus;
        public double Phytosterols;
        public double PolySaturated;
        public double Polyphenol;
        public double Polyunsaturated;
        public double Proline;
        public double Protein_Amino_Acid;
        public double Retinol;
        public double Retinol_Equivalent;
        public double Riboflavin;
        public double Salt_Equivalent;
        public double Selenium;
        public double Serine;
        public double Starch;
        public double Stigmasterol;
        public double Sucrose;
        public double Sugar_Alcohols;
        public double Tannin;
        public double Theobromine;
        public double Thiamin;
        public double Threonine;
        public double Tocopherol_Alpha;
        public double Tocopherol_Beta;
        public double Tocopherol_Delta;
        public double Tocopherol_Gamma;
        public double Tocotrienol_Alpha;
        public double Tocotrienol_Beta;
        public double Tocotrienol_Delta;
        public double Tocotrienol_Gamma;
        public double Trans_monoenoic;
        public double Trans_polyenoic;
        public double Triacylglycerol_Equivalent;
        public double Tryptophan;
        public double Tyrosine;
        public double Valine;
        public double VitaminA_RAE;
        public double VitaminB1;
        public double VitaminB12;
        public double VitaminB12_Added;
        public double VitaminB2;
        public double VitaminB6;
        public double VitaminD;
        public double VitaminD2_Ergocalciferol;
        public double VitaminD3_Cholecalciferol;
        public double VitaminD_D2_D3;
        public double VitaminE_Added;
        public double VitaminE_Alpha_tocopherol;
        public double VitaminK;
        public double VitaminK_Phylloquinone;
        public double Wastage_Rate;
        public double Water;
        public double Zinc;
    }

    /**
     * Third record: the basic nutrients as floats and the same extended doubles, with wwFoodId as
     * its only identifier and no name, unit, picture or barcode fields. Nothing in this class
     * scales its values against foodType or the outer weight; callers must do that.
     */
    public class FoodType100g {
        public double Acetic_Acid;
        public String wwFoodId;
        /**
         * This one declaration makes 22 float fields, all starting at 0. Their order differs from
         * FoodType, so copying by position instead of by name would pair the wrong fields.
         */
        public float protein, fat, fatSat, fatTrans, carbs, sugar, fiber, sodium,
                potassium, cholestrol, ratio, spv, phe, iron, calcium, calorie, vitaminA, vitaminC, vitaminE, alcohol, unit80kcal, sugarAlcohol;
        public double Added_Sugars;
        public double Alanine;
        public double AlcoholEthyl;
        public double Arginine;
        public double Ash;
        public double AsparticAcid;
        public double Beta_sitosterol;
        public double Betaine;
        public double Biotin;
        public double Caffeine;
        public double Campesterol;
        public double Carotene_Alpha;
        public double Carotene_Beta;
        public double Carotene_Beta_Equivalent;
        public double Choline;
        public double Cooking_Oil;
        public double Copper;
        public double Cryptoxanthin_Beta;
        public double Cystine;
        public double Dihydrophylloquinone;
        public double Fiber_insoluble;
        public double Fiber_soluble;
        public double Fluoride;
        public double Folate_DFE;
        public double Folate_Total;
        public double Folate_food;
        public double Folic_Acid;
        public double Fructose;
        public double Galactose;
        public double Glucose_Dextrose;
        public double GlutamicAcid;
        public double Glycine;
        public double Histidine;
        public double Hydroxyproline;
        public double Iodine;
        public double Isoleucine;
        public double Lactose;
        public double Leucine;
        public double Lutein_zeaxanthin;
        public double Lycopene;
        public double Lysine;
        public double Magnesium;
        public double Maltose;
        public double Manganese;
        public double Menaquinone4;
        public double Methionine;
        public double Molybdenum;
        public double MonoSaturated;
        public double Monosaccharide_Equivalent;
        public double Monounsaturated;
        public double Niacin;
        public double Nitrate_Ion;
        public double Organic_Acid;
        public double Pantothenic_Acid;
        public double Phenylalanine;
        public double Phosphorus;
        public double Phytosterols;
        public double PolySaturated;
        public double Polyphenol;
        public double Polyunsaturated;
        public double Proline;
        public double Protein_Amino_Acid;
        public double Retinol;
        public double Retinol_Equivalent;
        public double Riboflavin;
        public double Salt_Equivalent;
        public double Selenium;
        public double Serine;
        public double Starch;
        public double Stigmasterol;
        public double Sucrose;
        public double Sugar_Alcohols;
        public double Tannin;
        public double Theobromine;
        public double Thiamin;
        public double Threonine;
        public double Tocopherol_Alpha;
        public double Tocopherol_Beta;
        public double Tocopherol_Delta;
        public double Tocopherol_Gamma;
        public double Tocotrienol_Alpha;
        public double Tocotrienol_Beta;
        public double Tocotrienol_Delta;
        public double Tocotrienol_Gamma;
        public double Trans_monoenoic;
        public double Trans_polyenoic;
        public double Triacylglycerol_Equivalent;
        public double Tryptophan;
        public double Tyrosine;
        public double Valine;
        public double VitaminA_RAE;
        public double VitaminB1;
        public double VitaminB12;
        public double VitaminB12_Added;
        public double VitaminB2;
        public double VitaminB6;
        public double VitaminD;
        public double VitaminD2_Ergocalciferol;
        public double VitaminD3_Cholecalciferol;
        public double VitaminD_D2_D3;
        public double VitaminE_Added;
        public double VitaminE_Alpha_tocopherol;
        public double VitaminK;
        public double VitaminK_Phylloquinone;
        public double Wastage_Rate;
        public double Water;
        public double Zinc;
    }

    /**
     * Each record is created together with its FoodItem, so these three fields are non-null right
     * after construction. They are public and not final, so a caller can still replace one with
     * null or with a record built for another FoodItem.
     */
    public FoodType foodType = new FoodType();
    public DefaultFoodType defaultFoodType = new DefaultFoodType();
    public FoodType100g foodType100g = new FoodType100g();

    /**
     * This outer unit string is separate from defaultFoodType.currentUnit and foodType.unitID, so
     * a caller changing units must update each one it relies on.
     */
    public String currentUnit;
    /**
     * No constants for this int exist here, so its values are set only by callers; it starts at 0.
     */
    public int weightUnitType;
    /**
     * weight and weightInGrams are two independent floats that both start at 0. Assigning one
     * leaves the other unchanged, so a reading is consistent only after the caller writes both.
     */
    public float weight;
    public float weightInGrams;
}
