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
    public boolean handle(ReplacementServer.Request r) throws IOException {
        String p = r.path;
        if (r.host.equals("food-db.example") && p.startsWith("/barcode")) {
            if (r.method.equals("POST")) {
                synchronized (this) {
                    (p.equals("/barcode/notfound") ? misses : saved).add(JsonParser.parseString(r.body).getAsJsonObject());
                }
                r.json(201, "{}");
            } else if (p.startsWith("/barcode/v4/")) {
                JsonArray found = find("v4", last(p));
                synchronized (this) {
                    for (JsonObject food : saved) {
                        if (food.get("barcode").getAsString().equals(last(p))) {
                            JsonObject copy = food.deepCopy();
                            copy.addProperty("_id", "saved-" + last(p));
                            found.add(copy);
                        }
                    }
                }
                r.json(200, found.toString());
            } else {
                r.json(200, find("restdb", last(p)).toString());
            }
        } else if (r.host.equals("api.nal.usda.gov") && p.equals("/ndb/search/")) {
            JsonArray found = find("supertracker", param(r, "q"));
            r.json(200, found.size() == 0 ? "{\"errors\":{\"error\":[{\"status\":400,\"message\":\"Your search resulted in zero results.\"}]}}"
                    : "{\"list\":{\"item\":" + found + "}}");
        } else if (r.host.equals("api.nal.usda.gov") && p.equals("/ndb/V2/reports")) {
            JsonArray foods = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("supertracker")) {
                if (e.getAsJsonObject().get("ndbno").getAsString().equals(param(r, "ndbno"))) {
                    foods.add(e);
                }
            }
            r.json(200, "{\"report\":{\"foods\":" + foods + "}}");
        } else if (r.host.equals("dev.tescolabs.com") && p.equals("/product/")) {
            r.json(200, "{\"products\":" + find("tesco", param(r, "gtin")) + "}");
        } else if (r.host.equals("api.freshop.com") && p.equals("/1/products")) {
            JsonArray found = find("freshop", param(r, "identifier"));
            r.json(200, found.size() == 0 ? "{\"total\":0}" : "{\"items\":" + found + "}");
        } else if (r.host.equals("api.walmartlabs.com") && p.equals("/v1/items")) {
            JsonArray found = find("walmart", param(r, "upc"));
            r.json(200, found.size() == 0 ? "{\"errors\":[{\"code\":4002,\"message\":\"Invalid UPC\"}]}" : "{\"items\":" + found + "}");
        } else if (r.host.equals("www.woolworths.com.au") && p.equals("/apis/ui/Search/products")) {
            JsonArray found = find("woolworths", param(r, "searchTerm"));
            r.json(200, found.size() == 0 ? "{\"Products\":null}" : "{\"Products\":[{\"Products\":" + found + "}]}");
        } else if (r.host.startsWith("cmx.") && p.startsWith("/api/v3/cmx/members/~/barcodes/")) {
            String auth = r.header("Authorization");
            if (auth == null || !data.getAsJsonArray("wwTokens").contains(new Gson().toJsonTree(auth.replace("Bearer ", "")))) {
                r.json(401, "{\"errorCode\":\"UNAUTHORIZED\",\"message\":\"Unauthorized\"}");
            } else {
                r.json(200, "{\"wwFoods\":" + find("ww", last(p)) + "}");
            }
        } else if (r.host.equals("world.openfoodfacts.org") && p.startsWith("/api/v0/product/")) {
            JsonArray found = find("openfoodfacts", last(p).replace(".json", ""));
            r.json(200, found.size() == 0 ? "{\"status\":0}" : "{\"status\":1,\"product\":" + found.get(0) + "}");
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

    private static String param(ReplacementServer.Request r, String name) {
        for (String pair : r.query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
