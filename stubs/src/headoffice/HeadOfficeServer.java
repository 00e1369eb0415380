package headoffice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the head office's REST server (api.base) on machines that can't reach it. It serves
 * the paths that RestConsumer calls from a JSON data file, shaped as stubs/headoffice-data.json:
 * per store id under "stores", its "products", "promotions", "stockscans" and "deliveries", and
 * under "itoborders" the ITOB orders, each with its "details" lines.
 *
 * login checks the user and password that the server was started with and hands out a token;
 * any other call without that token as its bearer token gets 401. "products" gives a store only
 * the products that it has not fetched before; "fullproducts", "allProducts" and
 * "getCignalFullCatalog" give it all. What is posted is kept (see received) and printed. A stock
 * scan or a delivery that was answered, and an ITOB order marked processed, is not served again;
 * answering a stock scan or marking an order that the server doesn't hold fails ("success": false).
 *
 * Start: java headoffice.HeadOfficeServer PORT DATA-FILE USER PASSWORD (the README's command).
 */
public class HeadOfficeServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode data;
    private final String user;
    private final String password;
    private final HttpServer server;
    private final String token = UUID.randomUUID().toString();
    private final Map<String, Set<String>> fetchedProducts = new HashMap<>();
    private final Set<String> answered = new HashSet<>();
    private final List<Map.Entry<String, JsonNode>> received = new ArrayList<>();
    private int closeCashCount;

    public HeadOfficeServer(int port, String dataFile, String user, String password) throws IOException {
        this.data = MAPPER.readTree(Paths.get(dataFile).toFile());
        this.user = user;
        this.password = password;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws IOException {
        HeadOfficeServer s = new HeadOfficeServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("Head office stand-in listening on http://localhost:" + s.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies posted to the given path, oldest first: JSON as parsed, a form as an object of
     * its fields, a GET that changes state as an object of its path parameter.
     */
    public synchronized List<JsonNode> received(String path) {
        List<JsonNode> result = new ArrayList<>();
        for (Map.Entry<String, JsonNode> r : received) {
            if (r.getKey().equals(path)) {
                result.add(r.getValue());
            }
        }
        return result;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path[0].equals("login")) {
                JsonNode login = MAPPER.readTree(body);
                if (user.equals(login.path("username").asText()) && password.equals(login.path("password").asText())) {
                    ObjectNode res = MAPPER.createObjectNode().put("token", token);
                    res.putObject("user").put("username", user);
                    send(ex, 200, res);
                } else {
                    send(ex, 401, MAPPER.createObjectNode().put("message", "wrong user or password"));
                }
                return;
            }
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, MAPPER.createObjectNode().put("message", "not signed in"));
                return;
            }
            JsonNode answer = route(path, body, ex.getRequestHeaders().getFirst("Content-Type"));
            if (answer == null) {
                send(ex, 404, MAPPER.createObjectNode().put("message", "no such path"));
            } else {
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 500, MAPPER.createObjectNode().put("message", String.valueOf(e)));
        }
    }

    private JsonNode route(String[] path, String body, String contentType) throws IOException {
        String first = path[0];
        if (first.equals("stores") && path.length == 3) {
            JsonNode store = data.path("stores").path(path[1]);
            switch (path[2]) {
                case "cignallpromos":
                    return store.path("promotions");
                case "fullproducts":
                case "allProducts":
                case "getCignalFullCatalog":
                    return store.path("products");
                case "products":
                    Set<String> fetched = fetchedProducts.computeIfAbsent(path[1], k -> new HashSet<>());
                    return select(store.path("products"), p -> fetched.add(p.path("id").asText()));
                default:
                    return null;
            }
        }
        if (first.equals("getStockScanProducts") && path.length == 2) {
            return select(data.path("stores").path(path[1]).path("stockscans"),
                    s -> !answered.contains("scan-" + s.path("stockscanid").asText()));
        }
        if (first.equals("getIntrastoreScanProducts") && path.length == 2) {
            return select(data.path("stores").path(path[1]).path("deliveries"),
                    d -> !answered.contains("delivery-" + d.path("id").asText()));
        }
        if (first.equals("itob") && path.length >= 2) {
            if (path[1].equals("getItobOrders")) {
                return select(data.path("itoborders"), o -> !answered.contains("itob-" + o.path("entity_id").asText()));
            }
            if (path.length == 3 && path[1].equals("getItobOrderDetail")) {
                for (JsonNode o : data.path("itoborders")) {
                    if (o.path("increment_id").asText().equals(path[2])) {
                        return o.path("details");
                    }
                }
                return MAPPER.createArrayNode();
            }
            if (path.length == 3 && path[1].equals("updateItobOrderStatus")) {
                keep("itob/updateItobOrderStatus", MAPPER.createObjectNode().put("entity_id", path[2]));
                return answer(data.path("itoborders"), "entity_id", path[2], "itob-");
            }
            return null;
        }
        switch (first) {
            case "addTransaction": {
                JsonNode req = keep(first, MAPPER.readTree(body));
                ArrayNode res = MAPPER.createArrayNode();
                for (JsonNode t : req.path("transactions")) {
                    res.addObject().put("transid", t.path("transid").asText()).put("success", true);
                }
                return res;
            }
            case "addTempCloseCash": {
                if (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded")) {
                    return null;
                }
                JsonNode form = keep(first, parseForm(body));
                return MAPPER.createObjectNode()
                        .put("amount", form.path("amount").asText())
                        .put("customercount", form.path("customerCount").asText())
                        .put("storeid", form.path("storeId").asText())
                        .put("date", form.path("date").asText())
                        .put("wsamount", form.path("wsamount").asText())
                        .put("osamount", form.path("osamount").asText())
                        .put("ssamount", form.path("ssamount").asText())
                        .put("eftpos_amount", form.path("eftposAmount").asText())
                        .put("isProcessedByPortal", 0)
                        .put("tempid", String.valueOf(++closeCashCount));
            }
            case "sendHead":
                keep(first, MAPPER.readTree(body));
                return success(true);
            case "stockScanResponse": {
                String scan = keep(first, MAPPER.readTree(body)).path("stockscanid").asText();
                ArrayNode scans = MAPPER.createArrayNode();
                data.path("stores").forEach(store -> store.path("stockscans").forEach(scans::add));
                return answer(scans, "stockscanid", scan, "scan-");
            }
            case "storeDeliveryResponse":
                answered.add("delivery-" + keep(first, MAPPER.readTree(body)).path("deliveryid").asText());
                return success(true);
            default:
                return null;
        }
    }

    private ArrayNode select(JsonNode items, Predicate<JsonNode> serve) {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode item : items) {
            if (serve.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private JsonNode keep(String path, JsonNode body) {
        received.add(new AbstractMap.SimpleEntry<>(path, body));
        System.out.println("Head office stand-in received " + path + ": " + body);
        return body;
    }

    /** Marks the item of items whose idField is id as answered; fails when there is none. */
    private ObjectNode answer(JsonNode items, String idField, String id, String prefix) {
        for (JsonNode item : items) {
            if (item.path(idField).asText().equals(id)) {
                answered.add(prefix + id);
                return success(true);
            }
        }
        return success(false);
    }

    private static ObjectNode success(boolean success) {
        return MAPPER.createObjectNode().put("success", success);
    }

    private static ObjectNode parseForm(String body) {
        ObjectNode form = MAPPER.createObjectNode();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
