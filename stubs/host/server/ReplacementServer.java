package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the web services the app calls, which can't be had here: one server on this
 * machine, HTTPS on 127.0.0.1:443 and HTTP on :80. The runs map the services' host names to
 * 127.0.0.1 (-Djdk.net.hosts.file=stubs/server/hosts) and trust its certificate
 * (-Djavax.net.ssl.trustStore=stubs/server/truststore.p12), so the app's own URLs reach it.
 * Each service answers from stubs/server/foods.json in the shapes the app parses, and keeps what
 * is posted to it, so a run can read it back.
 */
public class ReplacementServer {

    /** One service: answers the requests it knows, by host and path. */
    public interface Service {
        boolean handle(Request request) throws IOException;
    }

    /** A request as a service sees it, with the means to answer. */
    public static class Request {
        public final String host, method, path, query, body;
        public final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            this.host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            try (InputStream in = exchange.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void answer(int status, String contentType, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void json(int status, String json) throws IOException {
            answer(status, "application/json", json);
        }
    }

    private static ReplacementServer running;
    private final List<Service> services = new ArrayList<>();
    /**
     * Services a run takes down, as "host/path?query" prefixes: such a request's connection is
     * closed unanswered, as when the service can't be reached. A run clears what it adds.
     */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    public final String foodsJson;

    private ReplacementServer() throws IOException {
        foodsJson = new String(Files.readAllBytes(Paths.get("stubs/server/foods.json")), StandardCharsets.UTF_8);
        // the services, one line each
        DiaryService diary = new DiaryService(foodsJson);
        FitbitLogService fitbitLog = new FitbitLogService(foodsJson);
        services.add(new TrackingServices(foodsJson, fitbitLog, diary));
        services.add(new MyFoodsService(foodsJson));
        services.add(new BarcodeServices(foodsJson));
        services.add(diary);
        services.add(fitbitLog);
        services.add(new FoodServer(foodsJson));
        services.add(new FitbitApi(foodsJson));
        services.add(new UspsApi());
    }

    /** The server of this run, started on first use. */
    public static synchronized ReplacementServer get() {
        if (running == null) {
            try {
                ReplacementServer server = new ReplacementServer();
                server.listen();
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("replacement server could not start", e);
            }
        }
        return running;
    }

    /** The running service of that class, to read back what it kept. */
    public synchronized <T extends Service> T service(Class<T> type) {
        for (Service service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::dispatch);
            server.start();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        for (String prefix : down) {
            if ((request.host + request.path + "?" + request.query).startsWith(prefix)) {
                exchange.close();
                return;
            }
        }
        List<Service> all;
        synchronized (this) {
            all = new ArrayList<>(services);
        }
        try {
            for (Service service : all) {
                if (service.handle(request)) {
                    return;
                }
            }
            request.answer(404, "text/plain", "no such service: " + request.host + request.path);
        } catch (RuntimeException e) {
            request.answer(500, "text/plain", String.valueOf(e));
        }
    }
}
