package server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the USPS rate service (production.shippingapis.com, RateV4 over HTTP). It
 * reads the package from the XML in the query, works out the zone from the two ZIP codes and
 * the rate from its own small tables, and answers a RateV4Response (Zone, MailService, Rate),
 * or an Error with a Description for a bad ZIP code, no weight or an unknown service. Each
 * package asked about is kept (packages), by its element names.
 */
public class UspsApi implements ReplacementServer.Service {

    /** Zone by the distance between the first digits of the ZIP codes; the same 3-digit area is zone 1. */
    static final int[] ZONE_BY_DISTANCE = {2, 4, 5, 6, 6, 7, 7, 8, 8, 8};
    /** Rate in USD for the first pound by zone 1-8, and for each further pound. */
    static final double[] PRIORITY = {7.75, 7.95, 8.20, 8.45, 8.80, 9.25, 9.70, 10.40};
    static final double[] PRIORITY_POUND = {0.60, 0.70, 0.90, 1.20, 1.60, 2.00, 2.50, 3.00};
    static final double[] EXPRESS = {26.35, 27.10, 28.40, 30.05, 32.20, 34.10, 36.30, 39.85};
    static final double[] EXPRESS_POUND = {1.50, 1.70, 2.10, 2.60, 3.20, 3.80, 4.50, 5.20};
    /** Cubic inches a billed pound stands for in a Large package. */
    static final double DIM_DIVISOR = 166;

    public final List<Map<String, String>> packages = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean handle(ReplacementServer.Request request) throws IOException {
        if (!request.host.equals("production.shippingapis.com") || !request.path.equals("/ShippingApi.dll")) {
            return false;
        }
        String query = URLDecoder.decode(request.query, StandardCharsets.UTF_8);
        int xmlAt = query.indexOf("XML=");
        if (!query.contains("API=RateV4") || xmlAt < 0) {
            request.answer(200, "text/xml", error("API Authorization failure. The API is not known."));
            return true;
        }
        Map<String, String> pack = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(query.substring(xmlAt + 4));
        while (m.find()) {
            pack.put(m.group(1), m.group(2).trim());
        }
        packages.add(pack);
        request.answer(200, "text/xml", rate(pack));
        return true;
    }

    static String rate(Map<String, String> pack) {
        String from = pack.getOrDefault("ZipOrigination", ""), to = pack.getOrDefault("ZipDestination", "");
        if (!from.matches("\\d{5}") || !to.matches("\\d{5}")) {
            return error("Please enter a valid ZIP Code for the sender and the recipient.");
        }
        double pounds = number(pack.get("Pounds")) + number(pack.get("Ounces")) / 16;
        if (pounds <= 0) {
            return error("Please enter the package weight.");
        }
        String service = pack.getOrDefault("Service", "");
        boolean express = service.contains("EXPRESS");
        if (!express && !service.contains("PRIORITY")) {
            return error("Please enter a valid mail service.");
        }
        int zone = from.substring(0, 3).equals(to.substring(0, 3)) ? 1
                : ZONE_BY_DISTANCE[Math.abs(from.charAt(0) - to.charAt(0))];
        double billed = Math.ceil(pounds);
        if ("Large".equals(pack.get("Size"))) {
            double cubic = number(pack.get("Length")) * number(pack.get("Width")) * number(pack.get("Height"));
            billed = Math.max(billed, Math.ceil(cubic / DIM_DIVISOR));
        }
        double rate = express ? EXPRESS[zone - 1] + EXPRESS_POUND[zone - 1] * (billed - 1)
                : PRIORITY[zone - 1] + PRIORITY_POUND[zone - 1] * (billed - 1);
        return String.format(java.util.Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RateV4Response><Package ID=\"0\">"
                        + "<ZipOrigination>%s</ZipOrigination><ZipDestination>%s</ZipDestination><Zone>%d</Zone>"
                        + "<Postage CLASSID=\"%d\"><MailService>%s</MailService><Rate>%.2f</Rate></Postage>"
                        + "</Package></RateV4Response>",
                from, to, zone, express ? 3 : 1, express ? "Priority Mail Express" : "Priority Mail", rate);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String error(String description) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Number>-2147219401</Number>"
                + "<Source>RateV4</Source><Description>" + description + "</Description></Error>";
    }
}
