package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the Fitbit food log (api.fitbit.com): reads a day's logged foods
 * (GET /1/user/-/foods/log/date/<yyyy-MM-dd>.json -> {"foods": [{"logId", "loggedFood",
 * "food": {"servings", "nutritionalValues"}}]}) and deletes one
 * (DELETE /1/user/-/foods/log/<logId>.json). Both want "Authorization: Bearer <token>" with a
 * token listed under "diary"/"fitbitTokens" in stubs/server/foods.json, and answer 401 otherwise.
 * Data: "diary"/"fitbitLogs"; a log without "date" was logged on the day the server started.
 * Deletions are kept for the rest of the run.
 */
public class FitbitLogService implements ReplacementServer.Service {

    private static final String LOG = "/1/user/-/foods/log/";
    public final List<JsonObject> logs = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();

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
                    if (log.get("date").getAsString().equals(rest.substring(5))) {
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
                removed = logs.removeIf(log -> log.get("logId").getAsString().equals(rest));
            }
            request.answer(removed ? 204 : 404, "text/plain", "");
        } else {
            return false;
        }
        return true;
    }
}
