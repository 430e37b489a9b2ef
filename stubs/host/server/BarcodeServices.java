package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the barcode lookups the scanner calls, from foods.json's "barcodes" key (one
 * list per service, each entry with its "barcode" and the fields of its service's reply):
 * - the app's barcode database, food-db.example: GET /barcode/v4/{code} answers an array of
 *   {foodName, _id, calories100g ... protein100g} ("v4", plus the foods posted to it);
 *   GET /barcode/{code} an array of {unit, foodName, foodID, weightID, versionId, calories,
 *   totalFat, ...} per 100 of unit ("restdb"); POST /barcode keeps a found food (its barcode,
 *   source and *100g fields), POST /barcode/notfound keeps a miss (barcode, source);
 * - SuperTracker, api.nal.usda.gov: /ndb/search ({list: {item: [{ndbno, name}]}} or {errors}),
 *   /ndb/V2/reports?ndbno= ({report: {foods: [{nutrients: [{nutrient, gm}]}]}}) ("supertracker");
 * - Tesco, dev.tescolabs.com /product/?gtin=: {products: [{description, calcNutrition:
 *   {calcNutrients: [{name, valuePer100}]}}]} ("tesco");
 * - Freshop, api.freshop.com /1/products?identifier=: {items: [{id, name, brand, nutritions: [..]}]},
 *   a miss has no "items" ("freshop");
 * - Walmart, api.walmartlabs.com /v1/items?upc=: {items: [{parentItemId, name}]}, a miss has
 *   {errors} ("walmart");
 * - Woolworths, www.woolworths.com.au /apis/ui/Search/products?searchTerm=: {Products:
 *   [{Products: [{Description, Stockcode}]}]}, a miss has Products null ("woolworths");
 * - WW member lookup, cmx.* /api/v3/cmx/members/~/barcodes/{code} with "Bearer" one of "wwTokens":
 *   {wwFoods: [{_displayName, portions: [{weightType, weight, _displayName, pointsPrecise,
 *   nutrition}]}]}; another token gets 401 {errorCode, message} ("ww");
 * - OpenFoodFacts, world.openfoodfacts.org /api/v0/product/{code}.json: {status: 1, product:
 *   {product_name, brands, nutriments}} or {status: 0} ("openfoodfacts").
 * Fitbit's food search, which the scanner asks with the barcode, is FitbitApi's.
 */
public class BarcodeServices implements ReplacementServer.Service {

    private final JsonObject data;
    /** What the app posted: foods found elsewhere, and misses. */
    public final List<JsonObject> saved = new ArrayList<>(), misses = new ArrayList<>();

    BarcodeServices(String foodsJson) {
        data = JsonParser.parseString(foodsJson).getAsJsonObject().getAsJsonObject("barcodes");
    }

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        String path = request.path;
        if (request.host.equals("food-db.example") && path.startsWith("/barcode")) {
            if (request.method.equals("POST")) {
                synchronized (this) {
                    (path.equals("/barcode/notfound") ? misses : saved).add(JsonParser.parseString(request.body).getAsJsonObject());
                }
                request.json(201, "{}");
            } else if (path.startsWith("/barcode/v4/")) {
                JsonArray found = find("v4", last(path));
                synchronized (this) {
                    for (JsonObject food : saved) {
                        if (food.get("barcode").getAsString().equals(last(path))) {
                            JsonObject copy = food.deepCopy();
                            copy.addProperty("_id", "saved-" + last(path));
                            found.add(copy);
                        }
                    }
                }
                request.json(200, found.toString());
            } else {
                request.json(200, find("restdb", last(path)).toString());
            }
        } else if (request.host.equals("api.nal.usda.gov") && path.equals("/ndb/search/")) {
            JsonArray found = find("supertracker", param(request, "q"));
            request.json(200, found.size() == 0 ? "{\"errors\":{\"error\":[{\"status\":400,\"message\":\"Your search resulted in zero results.\"}]}}"
                    : "{\"list\":{\"item\":" + found + "}}");
        } else if (request.host.equals("api.nal.usda.gov") && path.equals("/ndb/V2/reports")) {
            JsonArray foods = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("supertracker")) {
                if (e.getAsJsonObject().get("ndbno").getAsString().equals(param(request, "ndbno"))) {
                    foods.add(e);
                }
            }
            request.json(200, "{\"report\":{\"foods\":" + foods + "}}");
        } else if (request.host.equals("dev.tescolabs.com") && path.equals("/product/")) {
            request.json(200, "{\"products\":" + find("tesco", param(request, "gtin")) + "}");
        } else if (request.host.equals("api.freshop.com") && path.equals("/1/products")) {
            JsonArray found = find("freshop", param(request, "identifier"));
            request.json(200, found.size() == 0 ? "{\"total\":0}" : "{\"items\":" + found + "}");
        } else if (request.host.equals("api.walmartlabs.com") && path.equals("/v1/items")) {
            JsonArray found = find("walmart", param(request, "upc"));
            request.json(200, found.size() == 0 ? "{\"errors\":[{\"code\":4002,\"message\":\"Invalid UPC\"}]}" : "{\"items\":" + found + "}");
        } else if (request.host.equals("www.woolworths.com.au") && path.equals("/apis/ui/Search/products")) {
            JsonArray found = find("woolworths", param(request, "searchTerm"));
            request.json(200, found.size() == 0 ? "{\"Products\":null}" : "{\"Products\":[{\"Products\":" + found + "}]}");
        } else if (request.host.startsWith("cmx.") && path.startsWith("/api/v3/cmx/members/~/barcodes/")) {
            String auth = request.header("Authorization");
            if (auth == null || !data.getAsJsonArray("wwTokens").contains(new Gson().toJsonTree(auth.replace("Bearer ", "")))) {
                request.json(401, "{\"errorCode\":\"UNAUTHORIZED\",\"message\":\"Unauthorized\"}");
            } else {
                request.json(200, "{\"wwFoods\":" + find("ww", last(path)) + "}");
            }
        } else if (request.host.equals("world.openfoodfacts.org") && path.startsWith("/api/v0/product/")) {
            JsonArray found = find("openfoodfacts", last(path).replace(".json", ""));
            request.json(200, found.size() == 0 ? "{\"status\":0}" : "{\"status\":1,\"product\":" + found.get(0) + "}");
        } else {
            return false;
        }
        return true;
    }

    /** The entries of one service's list with that barcode. */
    private JsonArray find(String service, String barcode) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(service)) {
            if (e.getAsJsonObject().get("barcode").getAsString().equals(barcode)) {
                found.add(e.deepCopy());
            }
        }
        return found;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String param(ReplacementServer.Request request, String name) {
        for (String pair : request.query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
