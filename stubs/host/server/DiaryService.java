package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Replacement for the app's food server (food-db.example), the food-diary part: the day's
 * food logs (GET /diary/logs?date=yyyy-MM-dd -> {"logs": [...]}, DELETE /diary/logs/<id>),
 * the snack-bar food records (GET /diary/snackbar -> {"foods": [...]}) and their images
 * (GET /media/<name> -> a small grey PNG). Data: the "diary" key of stubs/server/foods.json;
 * a log there without "date" was logged on the day the server started, its "time" is the
 * clock time that day. The offline food logs TrackingServices takes are added ({@link #add})
 * and listed only for the member (GET /diary/logs?date=&uid=) that sent them. Deletions are
 * kept for the rest of the run.
 */
public class DiaryService implements ReplacementServer.Service {

    public final List<JsonObject> logs = new ArrayList<>();
    private final JsonArray snackBar;

    DiaryService(String foodsJson) {
        JsonObject diary = JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonObject("diary");
        String today = LocalDate.now().toString();
        for (JsonElement e : diary.getAsJsonArray("logs")) {
            JsonObject log = e.getAsJsonObject().deepCopy();
            if (!log.has("date")) {
                log.addProperty("date", today);
            }
            log.addProperty("time", log.get("date").getAsString() + "T" + log.get("time").getAsString());
            logs.add(log);
        }
        snackBar = diary.getAsJsonArray("snackbar");
    }

    /**
     * Adds the rows of one posted food log ({uid, _id, foodLog: a JSON array or its text}), each
     * as a day's log of that member, dated by the row's own time.
     */
    void add(JsonObject foodLog) {
        JsonElement rows = foodLog.get("foodLog");
        JsonArray items = rows.isJsonArray() ? rows.getAsJsonArray() : JsonParser.parseString(rows.getAsString()).getAsJsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject log = items.get(i).getAsJsonObject().deepCopy();
            for (String[] name : new String[][]{{"fat", "totalFat"}, {"cholestrol", "cholesterol"}, {"carbohydrate", "totalCarbs"}, {"fiber", "dietaryFiber"}}) {
                if (log.has(name[0])) {
                    log.add(name[1], log.remove(name[0]));
                }
            }
            OffsetDateTime time = OffsetDateTime.parse(log.get("time").getAsString());
            log.addProperty("id", foodLog.get("_id").getAsString() + "-" + i);
            log.addProperty("uid", foodLog.get("uid").getAsString());
            log.addProperty("date", time.toLocalDate().toString());
            log.addProperty("time", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
            synchronized (logs) {
                logs.add(log);
            }
        }
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.host.equals("food-db.example")) {
            return false;
        }
        if (request.path.equals("/diary/logs") && request.method.equals("GET")) {
            String date = request.query.replaceAll(".*date=([0-9-]+).*", "$1");
            String uid = FoodServer.params(request.query).getOrDefault("uid", "");
            JsonArray day = new JsonArray();
            synchronized (logs) {
                for (JsonObject log : logs) {
                    if (log.get("date").getAsString().equals(date) && (!log.has("uid") || log.get("uid").getAsString().equals(uid))) {
                        day.add(log);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("logs", day);
            request.json(200, answer.toString());
        } else if (request.path.startsWith("/diary/logs/") && request.method.equals("DELETE")) {
            String id = request.path.substring("/diary/logs/".length());
            boolean removed;
            synchronized (logs) {
                removed = logs.removeIf(log -> log.get("id").getAsString().equals(id));
            }
            request.answer(removed ? 204 : 404, "text/plain", "");
        } else if (request.path.equals("/diary/snackbar")) {
            JsonObject answer = new JsonObject();
            answer.add("foods", snackBar);
            request.json(200, answer.toString());
        } else if (request.path.startsWith("/media/")) {
            byte[] png = png(64, 0xBD);
            request.exchange.getResponseHeaders().set("Content-Type", "image/png");
            request.exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = request.exchange.getResponseBody()) {
                out.write(png);
            }
        } else {
            return false;
        }
        return true;
    }

    /** A size x size grey PNG. */
    static byte[] png(int size, int grey) throws IOException {
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = i % (size * 3 + 1) == 0 ? 0 : (byte) grey;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typed = new byte[4 + data.length];
        System.arraycopy(type.getBytes("US-ASCII"), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, data.length);
        out.write(typed);
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
