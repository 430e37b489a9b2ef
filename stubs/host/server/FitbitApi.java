/*
 * Reshapes each loaded food whose lowercased name holds the query, or whose barcode equals it,
 * into a Fitbit search result; an empty query finds none.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

/**
 * Replacement for Fitbit's web API (https://api.fitbit.com), answering from the "searchFoods"
 * list in stubs/server/foods.json:
 * - GET /1/foods/search.json?query=  {"foods": [...]} with each food whose name holds the query
 *   (or whose barcode it is),
 *   as Fitbit's food search gives it: foodId, name, brand, calories per defaultServingSize of
 *   defaultUnit {id, name, plural}, units.
 */
public class FitbitApi implements ReplacementServer.Service {

    final FoodServer data;

    public FitbitApi(String foodsJson) {
        data = new FoodServer(foodsJson);
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        // No Authorization header is checked, unlike Fitbit's API, which requires an OAuth access
        // token.
        if (!request.host.equals("api.fitbit.com") || !request.path.equals("/1/foods/search.json")) {
            return false;
        }
        String query = FoodServer.params(request.query).getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray foods = new JsonArray();
        for (JsonObject food : data.foods) {
            boolean barcode = food.has("barcode") && food.get("barcode").getAsString().equals(query);
            if (!query.isEmpty() && (barcode || food.get("foodName").getAsString().toLowerCase(Locale.ROOT).contains(query))) {
                String unit = food.get("unit").getAsString();
                JsonObject defaultUnit = new JsonObject();
                defaultUnit.addProperty("id", food.get("unitID").getAsInt());
                defaultUnit.addProperty("name", unit.equals("g") ? "gram" : unit);
                defaultUnit.addProperty("plural", unit.equals("g") ? "grams" : unit);
                JsonObject found = new JsonObject();
                found.addProperty("accessLevel", "PUBLIC");
                found.addProperty("foodId", food.get("foodID").getAsLong());
                found.addProperty("name", food.get("foodName").getAsString());
                found.addProperty("brand", food.get("brand").getAsString());
                found.add("calories", food.get("calories"));
                found.add("defaultServingSize", food.get("servingSize"));
                found.add("defaultUnit", defaultUnit);
                JsonArray units = new JsonArray();
                units.add(food.get("unitID").getAsInt());
                found.add("units", units);
                foods.add(found);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("foods", foods);
        request.json(200, answer.toString());
        return true;
    }
}
