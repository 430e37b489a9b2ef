package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the Fitbit food log (api.fitbit.com): reads a day's logged foods
 * (GET /1/user/-/foods/log/date/<yyyy-MM-dd>.json -> {"foods": [{"logId", "loggedFood",
 * "food": {"servings", "nutritionalValues"}}]}) and deletes one
 * (DELETE /1/user/-/foods/log/<logId>.json). Both want "Authorization: Bearer <token>" with a
 * token listed under "diary"/"fitbitTokens" in stubs/server/foods.json, and answer 401 otherwise.
 * Data: "diary"/"fitbitLogs"; a log without "date" was logged on the day the server started.
 * The foods TrackingServices logs for a token are added ({@link #add}) and listed for that token
 * only. Deletions are kept for the rest of the run.
 */
public class FitbitLogService implements ReplacementServer.Service {

    private static final String LOG = "/1/user/-/foods/log/";
    public final List<JsonObject> logs = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private final FoodServer foods;
    private long nextLogId = 2001;
    /** Fitbit's unit ids the app logs in, by name; and grams per unit of each unit name. */
    private static final Map<String, String> UNITS = Map.of("147", "gram", "389", "kg", "180", "lb", "226", "oz", "128", "floz", "27", "floz");
    private static final Map<String, Double> GRAMS = Map.of("gram", 1.0, "g", 1.0, "kg", 1000.0, "lb", 453.59237, "oz", 28.349523, "floz", 29.5735);
    private static final Map<String, String> MEALS = Map.of("1", "Breakfast", "2", "Morning Snack", "3", "Lunch", "4", "Afternoon Snack", "5", "Dinner", "7", "Anytime");

    FitbitLogService(String foodsJson) {
        JsonObject diary = JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonObject("diary");
        String today = LocalDate.now().toString();
        for (JsonElement e : diary.getAsJsonArray("fitbitLogs")) {
            JsonObject log = e.getAsJsonObject().deepCopy();
            if (!log.has("date")) {
                log.addProperty("date", today);
            }
            logs.add(log);
        }
        for (JsonElement e : diary.getAsJsonArray("fitbitTokens")) {
            tokens.add(e.getAsString());
        }
        foods = new FoodServer(foodsJson);
    }

    /**
     * Logs a food of the food search's data for token (foodId, unitId, amount, mealTypeId, date),
     * with its nutrients per gram as Fitbit gives them; null when the food or unit is unknown.
     */
    synchronized JsonObject add(String token, Map<String, String> params) {
        String unit = UNITS.get(params.get("unitId"));
        for (JsonObject food : foods.foods) {
            if (unit != null && food.get("foodID").getAsString().equals(params.get("foodId"))) {
                double perGram = 1 / (food.get("servingSize").getAsDouble() * GRAMS.get(food.get("unit").getAsString()));
                JsonObject values = new JsonObject();
                for (String key : FoodServer.NUTRIENTS) {
                    values.addProperty(key.equals("totalCarbs") ? "totalCarbohydrate" : key, food.get(key).getAsDouble() * perGram);
                }
                double amount = Double.parseDouble(params.get("amount"));
                JsonObject logged = new JsonObject();
                logged.addProperty("name", food.get("foodName").getAsString());
                logged.addProperty("brand", food.get("brand").getAsString());
                logged.addProperty("mealType", MEALS.getOrDefault(params.get("mealTypeId"), "Anytime"));
                logged.addProperty("calories", String.valueOf(Math.round(food.get("calories").getAsDouble() * perGram * amount * GRAMS.get(unit))));
                logged.addProperty("amount", params.get("amount"));
                logged.addProperty("unitName", unit);
                JsonObject multiplier = new JsonObject();
                multiplier.addProperty("multiplier", String.valueOf(GRAMS.get(unit)));
                JsonObject servings = new JsonObject();
                servings.add(unit, multiplier);
                JsonObject nutrition = new JsonObject();
                nutrition.add("servings", servings);
                nutrition.add("nutritionalValues", values);
                JsonObject log = new JsonObject();
                log.addProperty("logId", String.valueOf(nextLogId++));
                log.addProperty("date", params.get("date"));
                log.addProperty("token", token);
                log.add("loggedFood", logged);
                log.add("food", nutrition);
                synchronized (logs) {
                    logs.add(log);
                }
                return log;
            }
        }
        return null;
    }

    /** A log of the data file, or one logged with this token. */
    private static boolean owns(JsonObject log, String token) {
        return !log.has("token") || log.get("token").getAsString().equals(token);
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.host.equals("api.fitbit.com") || !request.path.startsWith(LOG) || !request.path.endsWith(".json")) {
            return false;
        }
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            request.json(401, "{\"errors\":[{\"errorType\":\"invalid_token\",\"message\":\"Access token invalid\"}],\"success\":false}");
            return true;
        }
        String rest = request.path.substring(LOG.length(), request.path.length() - ".json".length());
        if (rest.startsWith("date/") && request.method.equals("GET")) {
            JsonArray day = new JsonArray();
            synchronized (logs) {
                for (JsonObject log : logs) {
                    if (log.get("date").getAsString().equals(rest.substring(5)) && owns(log, auth.substring(7))) {
                        day.add(log);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("foods", day);
            request.json(200, answer.toString());
        } else if (request.method.equals("DELETE")) {
            boolean removed;
            synchronized (logs) {
                removed = logs.removeIf(log -> log.get("logId").getAsString().equals(rest) && owns(log, auth.substring(7)));
            }
            request.answer(removed ? 204 : 404, "text/plain", "");
        } else {
            return false;
        }
        return true;
    }
}
