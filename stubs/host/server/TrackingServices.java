package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the services the plate is tracked to (part of the replacement server): the
 * Fitbit food log (POST api.fitbit.com/1/user/-/foods/log.json, fields in the query or a form
 * body), the WW tracked foods and recipes (POST /api/v3/cmx/members/~/trackedFoods/<date> and
 * .../custom-foods/recipes on every cmx.* region host) and the food server's offline food logs
 * (POST food-db.example/api/foodlogs). Fitbit and WW take only the Bearer tokens listed under
 * "tracking" in foods.json (401 otherwise) and answer 201 with a JSON object; everything taken is
 * kept in {@link #kept}. Fitbit logs and offline food logs also go to the food logs the diary
 * reads ({@link FitbitLogService}, {@link DiaryService}).
 */
public class TrackingServices implements ReplacementServer.Service {

    /** One request a service took. */
    public static class Kept {
        public final String host, path;
        public final Map<String, String> params;
        public final JsonElement body;

        Kept(String host, String path, Map<String, String> params, JsonElement body) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    public final List<Kept> kept = Collections.synchronizedList(new ArrayList<>());
    private final List<String> fitbitTokens = new ArrayList<>(), wwTokens = new ArrayList<>();

    private final FitbitLogService fitbitLog;
    private final DiaryService diary;

    public TrackingServices(String foodsJson, FitbitLogService fitbitLog, DiaryService diary) {
        this.fitbitLog = fitbitLog;
        this.diary = diary;
        JsonObject tracking = JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonObject("tracking");
        tracking.getAsJsonArray("fitbitTokens").forEach(t -> fitbitTokens.add(t.getAsString()));
        tracking.getAsJsonArray("wwTokens").forEach(t -> wwTokens.add(t.getAsString()));
    }

    /** What was taken on that path (or path prefix). */
    public List<Kept> kept(String pathPrefix) {
        List<Kept> found = new ArrayList<>();
        synchronized (kept) {
            for (Kept k : kept) {
                if (k.path.startsWith(pathPrefix)) {
                    found.add(k);
                }
            }
        }
        return found;
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            return false;
        }
        if (request.host.equals("api.fitbit.com") && request.path.equals("/1/user/-/foods/log.json")) {
            fitbitFoodLog(request);
        } else if (request.host.startsWith("cmx.") && request.path.matches("/api/v3/cmx/members/~/trackedFoods/\\d{4}-\\d{2}-\\d{2}")) {
            ww(request, "name", "points", "timeOfDay");
        } else if (request.host.startsWith("cmx.") && request.path.equals("/api/v3/cmx/members/~/custom-foods/recipes")) {
            ww(request, "name", "ingredients");
        } else if (request.host.equals("food-db.example") && request.path.equals("/api/foodlogs")) {
            foodLogs(request);
        } else {
            return false;
        }
        return true;
    }

    private boolean authorized(ReplacementServer.Request request, List<String> tokens) throws IOException {
        String auth = request.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7))) {
            return true;
        }
        request.json(401, "{\"errors\":[{\"errorType\":\"invalid_token\",\"message\":\"Access token invalid or missing\"}]}");
        return false;
    }

    /**
     * Fitbit: the log's fields come in the query or a form body; foodId, unitId, amount and
     * mealTypeId must be numbers, and the food and unit known.
     */
    private void fitbitFoodLog(ReplacementServer.Request request) throws IOException {
        if (!authorized(request, fitbitTokens)) {
            return;
        }
        Map<String, String> params = FoodServer.params(request.query);
        params.putAll(FoodServer.params(request.body));
        for (String field : new String[]{"foodId", "unitId", "amount", "mealTypeId"}) {
            if (!params.getOrDefault(field, "").matches("\\d+(\\.\\d+)?")) {
                request.json(400, "{\"errors\":[{\"errorType\":\"validation\",\"fieldName\":\"" + field + "\",\"message\":\"Invalid " + field + "\"}]}");
                return;
            }
        }
        if (!params.getOrDefault("date", "").matches("\\d{4}-\\d{2}-\\d{2}")) {
            request.json(400, "{\"errors\":[{\"errorType\":\"validation\",\"fieldName\":\"date\",\"message\":\"Invalid date\"}]}");
            return;
        }
        JsonObject logged = fitbitLog.add(request.header("Authorization").substring(7), params);
        if (logged == null) {
            request.json(400, "{\"errors\":[{\"errorType\":\"validation\",\"fieldName\":\"foodId\",\"message\":\"Unknown food or unit\"}]}");
            return;
        }
        kept.add(new Kept(request.host, request.path, params, null));
        JsonObject food = new JsonObject();
        food.addProperty("foodId", Long.parseLong(params.get("foodId")));
        food.addProperty("unitId", Long.parseLong(params.get("unitId")));
        food.addProperty("amount", Double.parseDouble(params.get("amount")));
        food.addProperty("mealTypeId", Integer.parseInt(params.get("mealTypeId")));
        JsonObject log = new JsonObject();
        log.addProperty("logId", logged.get("logId").getAsLong());
        log.addProperty("logDate", params.get("date"));
        log.add("loggedFood", food);
        JsonObject answer = new JsonObject();
        answer.add("foodLog", log);
        request.json(201, answer.toString());
    }

    /** WW: a JSON object body with the named fields, kept with the host it went to. */
    private void ww(ReplacementServer.Request request, String... fields) throws IOException {
        if (!authorized(request, wwTokens)) {
            return;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.body).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        for (String field : fields) {
            if (!body.has(field)) {
                request.json(400, "{\"errorCode\":\"INVALID_REQUEST\",\"message\":\"missing " + field + "\"}");
                return;
            }
        }
        kept.add(new Kept(request.host, request.path, Collections.emptyMap(), body));
        JsonObject answer = body.deepCopy();
        answer.addProperty("id", "id-" + kept.size());
        request.json(201, answer.toString());
    }

    /** The food server: the JSON file's "offlineData" entries, each {"date", "data"}. */
    private void foodLogs(ReplacementServer.Request request) throws IOException {
        JsonArray entries;
        try {
            entries = JsonParser.parseString(request.body).getAsJsonArray();
        } catch (RuntimeException e) {
            request.json(400, "{\"error\":\"a JSON array of food logs is expected\"}");
            return;
        }
        for (JsonElement entry : entries) {
            kept.add(new Kept(request.host, request.path, Collections.emptyMap(), entry));
            diary.add(entry.getAsJsonObject().getAsJsonObject("data"));
        }
        request.json(201, "{\"saved\":" + entries.size() + "}");
    }
}
