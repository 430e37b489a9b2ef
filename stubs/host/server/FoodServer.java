package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the app's own food server (https://food-db.example/), answering from the
 * "searchFoods" list in stubs/server/foods.json (values per serving of servingSize units):
 * - GET /solr/foods?q=&page=&rows=&sort=  the foods whose name or brand holds q, sorted by the
 *   "field asc|desc" list in sort (fields foodName, brandName, calories, protein, totalFat,
 *   totalCarbs), the given page of rows: a JSON array of {foodID, foodName, brand, unitID, unit,
 *   servingSize, calories, source}. An empty array means no (more) foods.
 * - GET /api/foods/detail?foodID=  a JSON array holding the food's nutrients per 100 of its unit,
 *   or an empty array when it is unknown or its nutrients are only on Fitbit (source "fitbit").
 */
public class FoodServer implements ReplacementServer.Service {

    static final String[] NUTRIENTS = {"calories", "totalFat", "saturatedFat", "transFat", "cholesterol",
            "sodium", "potassium", "totalCarbs", "dietaryFiber", "sugars", "protein"};

    final List<JsonObject> foods = new ArrayList<>();

    public FoodServer(String foodsJson) {
        for (JsonElement food : JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonArray("searchFoods")) {
            foods.add(food.getAsJsonObject());
        }
    }

    /** The query string's parameters, decoded. */
    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The foods whose name or brand holds the keyword, in the data's order. */
    List<JsonObject> matching(String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject food : foods) {
            String text = (food.get("foodName").getAsString() + " " + food.get("brand").getAsString()).toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && text.contains(key)) {
                found.add(food);
            }
        }
        return found;
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.host.equals("food-db.example") || !request.method.equals("GET")) {
            return false;
        }
        Map<String, String> params = params(request.query);
        if (request.path.equals("/solr/foods")) {
            List<JsonObject> found = matching(params.getOrDefault("q", ""));
            Comparator<JsonObject> order = null;
            for (String part : params.getOrDefault("sort", "").split(",")) {
                String[] fieldDir = part.trim().split(" ");
                if (fieldDir[0].isEmpty()) {
                    continue;
                }
                String field = fieldDir[0].equals("brandName") ? "brand" : fieldDir[0];
                Comparator<JsonObject> by = field.equals("foodName") || field.equals("brand")
                        ? Comparator.comparing(f -> f.get(field).getAsString().toLowerCase(Locale.ROOT))
                        : Comparator.comparingDouble(f -> f.get(field).getAsDouble());
                if (fieldDir.length > 1 && fieldDir[1].equals("desc")) {
                    by = by.reversed();
                }
                order = order == null ? by : order.thenComparing(by);
            }
            if (order != null) {
                found.sort(order);
            }
            int rows = Integer.parseInt(params.getOrDefault("rows", "10"));
            int from = Integer.parseInt(params.getOrDefault("page", "0")) * rows;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + rows, found.size()); i++) {
                JsonObject food = found.get(i), row = new JsonObject();
                for (String key : new String[]{"foodID", "foodName", "brand", "unitID", "unit", "servingSize", "calories", "source"}) {
                    row.add(key, food.get(key));
                }
                page.add(row);
            }
            request.json(200, page.toString());
            return true;
        }
        if (request.path.equals("/api/foods/detail")) {
            JsonArray answer = new JsonArray();
            for (JsonObject food : foods) {
                if (food.get("foodID").getAsString().equals(params.get("foodID")) && !food.get("source").getAsString().equals("fitbit")) {
                    JsonObject detail = new JsonObject();
                    for (String key : new String[]{"foodID", "foodName", "unit", "unitID"}) {
                        detail.addProperty(key, food.get(key).getAsString());
                    }
                    double per100 = 100 / food.get("servingSize").getAsDouble();
                    for (String nutrient : NUTRIENTS) {
                        detail.addProperty(nutrient, String.valueOf(food.get(nutrient).getAsDouble() * per100));
                    }
                    answer.add(detail);
                }
            }
            request.json(200, answer.toString());
            return true;
        }
        return false;
    }
}
