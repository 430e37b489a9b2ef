package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the app's food server's saved foods and recipes (https://food-db.example/),
 * kept from foods.json's "myfoods" records (id, type "food" or "recipe", name, unit, mass,
 * calories, recipe_image):
 * GET /api/myfoods?type=food|recipe lists them as {"myfoods": [...]}; DELETE /api/myfoods/ID
 * removes one; POST /api/myfoods/ID/track logs the posted record (kept in tracked) and takes it
 * off the list. Both answer a JSON object, 404 for an unknown id.
 */
public class MyFoodsService implements ReplacementServer.Service {

    final List<JsonObject> myFoods = new ArrayList<>();
    public final List<JsonObject> tracked = new ArrayList<>();

    MyFoodsService(String foodsJson) {
        for (JsonElement food : JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonArray("myfoods")) {
            myFoods.add(food.getAsJsonObject());
        }
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.host.equals("food-db.example") || !request.path.startsWith("/api/myfoods")) {
            return false;
        }
        String[] parts = request.path.split("/");
        if (request.method.equals("GET") && parts.length == 3) {
            JsonArray list = new JsonArray();
            for (JsonObject food : myFoods) {
                if (request.query.equals("type=" + food.get("type").getAsString())) {
                    list.add(food);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("myfoods", list);
            request.json(200, answer.toString());
            return true;
        }
        JsonObject food = parts.length > 3 ? find(parts[3]) : null;
        if (food == null) {
            request.json(404, "{\"error\":\"no such food\"}");
        } else if (request.method.equals("DELETE") && parts.length == 4) {
            myFoods.remove(food);
            request.json(200, "{\"deleted\":\"" + parts[3] + "\"}");
        } else if (request.method.equals("POST") && parts.length == 5 && parts[4].equals("track")) {
            tracked.add(JsonParser.parseString(request.body).getAsJsonObject());
            myFoods.remove(food);
            request.json(200, "{\"tracked\":\"" + parts[3] + "\"}");
        } else {
            request.json(405, "{\"error\":\"not allowed\"}");
        }
        return true;
    }

    private JsonObject find(String id) {
        for (JsonObject food : myFoods) {
            if (food.get("id").getAsString().equals(id)) {
                return food;
            }
        }
        return null;
    }
}
