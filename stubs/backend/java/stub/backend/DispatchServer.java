// Stand-in for the company's dispatch server (driver API, login gateway), the routing host the ride
// screen asks for directions, and Google's places autocomplete and place-id geocoding.
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves JSON over HTTP on the loopback address, with each request handled on a cached thread pool
 * and all handlers sharing one State loaded from the data file. serve reads a request into a Req
 * and find picks the first registered route whose regex matches the whole raw path and whose
 * method matches; it answers 405 when only the method differs and 404 otherwise. Registration
 * order therefore matters: bookings/upcoming is added before bookings/([^/]+), so it wins. Routes
 * added with on turn the Authorization header into the driver through State.driverFor, while
 * routes added with open skip that step. A byte array result goes out as PNG, another non-null
 * result as JSON and null as an empty body; a Fail sets its own status and any other runtime
 * exception gives 400, as when a missing pageNumber makes Integer.parseInt fail.
 */
public class DispatchServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final List<Route> routes = new ArrayList<>();

    interface Handler {
        Object handle(Req q);
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            this(status, Json.obj("Message", message));
        }

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static final class Req {
        String method;
        String path;
        String query;
        String body;
        Matcher m;
        String host;
        JsonObject driver;

        String p(int i) {
            return m.group(i);
        }

        String q(String name) {
            List<String> v = Json.all(query, name);
            return v.isEmpty() ? null : v.get(0);
        }

        Map<String, String> form() {
            return Json.form(body);
        }

        JsonObject obj() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private DispatchServer(int port, Path dataFile) throws IOException {
        state = new State(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        routes();
    }

    public static DispatchServer start(int port, Path dataFile) {
        try {
            DispatchServer s = new DispatchServer(port, dataFile);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Whether the token is one this server issued and is still valid (the realtime stand-in's check). */
    public boolean validToken(String token) {
        try {
            state.driverFor(token);
            return true;
        } catch (Fail e) {
            return false;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json");
        DispatchServer s = start(port, data);
        System.out.println("Dispatch stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    private void on(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, true, h));
    }

    private void open(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, false, h));
    }

    private void routes() {
        String a = ".*/";
        String id = "([^/]+)";
        // Login gateway (no token).
        open("POST", a + "token", q -> state.login(q.form().get("username"), q.form().get("password"), q.form().get("grant_type")));
        open("POST", a + "account/forgot-password", q -> {
            state.forgotPassword(q.form().get("email"));
            return null;
        });
        // Driver, shift and profile.
        on("GET", a + "driver/mobile-state", q -> state.mobileState(q.driver));
        on("POST", a + "driver/devices", q -> state.registerDevice(q.driver, q.obj()));
        on("PUT", a + "driver/status", q -> {
            state.setStatus(q.driver, q.obj());
            return null;
        });
        on("GET", a + "driver/profile", q -> state.profile(q.driver, q.host));
        on("PUT", a + "driver/password", q -> {
            state.changePassword(q.driver, q.obj());
            return null;
        });
        on("GET", a + "driver/vehicles", q -> state.vehicles(q.driver));
        on("PUT", a + "driver/vehicle", q -> {
            state.setVehicle(q.driver, q.obj());
            return null;
        });
        on("GET", a + "driver/cards", q -> state.cards(q.driver));
        on("POST", a + "driver/cards", q -> state.addCard(q.driver, q.obj()));
        on("PUT", a + "driver/cards/" + id + "/default", q -> {
            state.setDefaultCard(q.driver, q.p(1));
            return null;
        });
        on("DELETE", a + "driver/cards/" + id, q -> {
            state.deleteCard(q.driver, q.p(1));
            return null;
        });
        // Bookings and the ride.
        on("GET", a + "bookings/upcoming", q -> state.upcoming(q.driver));
        on("GET", a + "bookings/" + id, q -> state.bookingDetails(q.driver, q.p(1)));
        on("PUT", a + "bookings/" + id + "/status", q -> {
            state.updateStatus(q.driver, q.p(1), q.obj());
            return null;
        });
        on("PUT", a + "bookings/" + id + "/next-stop", q -> {
            state.nextStop(q.driver, q.p(1), q.obj());
            return null;
        });
        on("PUT", a + "bookings/" + id + "/waiting-time", q -> state.waitingTime(q.driver, q.p(1), q.obj()));
        on("PUT", a + "offers/" + id, q -> {
            state.offerAction(q.driver, q.p(1), q.obj());
            return null;
        });
        on("GET", a + "bookings/" + id + "/can-start", q -> state.canStart(q.driver, q.p(1)));
        on("PUT", a + "bookings/" + id + "/acknowledge", q -> {
            state.acknowledge(q.driver, q.p(1));
            return null;
        });
        on("PUT", a + "bookings/" + id + "/stops", q -> {
            state.amendStop(q.driver, q.p(1), q.obj());
            return null;
        });
        on("POST", a + "bookings/" + id + "/stops", q -> {
            state.addStop(q.driver, q.p(1), q.obj());
            return null;
        });
        on("GET", a + "bookings/" + id + "/expenses", q -> state.expenses(q.driver, q.p(1)));
        on("POST", a + "bookings/" + id + "/expenses", q -> {
            state.addExpense(q.driver, q.p(1), q.obj());
            return null;
        });
        on("GET", a + "expense-types", q -> state.expenseTypes());
        on("POST", a + "bookings/" + id + "/signature", q -> state.uploadSignature(q.driver, q.p(1), q.obj(), q.host));
        on("POST", a + "bookings/" + id + "/rating", q -> {
            state.rate(q.driver, q.p(1), q.obj());
            return null;
        });
        on("POST", a + "flagdown-bookings", q -> state.createFlagDown(q.driver, q.obj()));
        on("PUT", a + "flagdown-bookings/" + id + "/complete", q -> state.completeFlagDown(q.driver, q.p(1), q.obj()));
        on("PUT", a + "bookings/" + id + "/complete-as-directed", q -> {
            state.completeAsDirected(q.driver, q.p(1), q.obj());
            return null;
        });
        on("PUT", a + "bookings/" + id + "/coa", q -> {
            state.coa(q.driver, q.p(1));
            return null;
        });
        on("PUT", a + "bookings/" + id + "/handback", q -> {
            state.handBack(q.driver, q.p(1));
            return null;
        });
        on("POST", a + "bookings/" + id + "/passenger-callback", q -> {
            state.passengerCallback(q.driver, q.p(1));
            return null;
        });
        // Job pool.
        on("GET", a + "jobpool", q -> state.jobPool(q.driver, Integer.parseInt(q.q("pageNumber")),
                Integer.parseInt(q.q("records")), q.q("startDate"), q.q("endDate")));
        on("POST", a + "jobpool/offered", q -> state.offered(q.driver, q.obj()));
        on("POST", a + "jobpool/archived", q -> state.archivedList(q.driver, q.obj()));
        on("POST", a + "jobpool/" + id + "/bids", q -> {
            state.bid(q.driver, q.p(1), q.obj());
            return null;
        });
        on("PUT", a + "jobpool/" + id + "/archive", q -> {
            state.archive(q.driver, q.p(1));
            return null;
        });
        on("GET", a + "jobpool/" + id + "/available", q -> state.available(q.driver, q.p(1)));
        // Images the app loads with Picasso (no token): signatures and profile photos.
        open("GET", "/signatures/" + id + "\\.png", q -> state.signature(q.p(1)));
        open("GET", "/images/" + id + "\\.png", q -> avatar(q.p(1)));
        // Routing host (GraphHopper-style GET /route?point=lat,lng&point=lat,lng...).
        open("GET", a + "route", Geo::route);
        // Google Places autocomplete and geocoding by place id.
        open("GET", a + "place/autocomplete/json", q -> state.predictions(q.q("input"), q.q("key")));
        open("GET", a + "geocode/json", q -> state.geocode(q.q("place_id"), q.q("key")));
    }

    /* A plain coloured square as a driver's photo. */
    private static byte[] avatar(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getRawPath();
        q.query = ex.getRequestURI().getRawQuery();
        q.host = ex.getRequestHeaders().getFirst("Host");
        q.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes = new byte[0];
        try {
            Route r = find(q);
            if (r.auth) {
                q.driver = state.driverFor(ex.getRequestHeaders().getFirst("Authorization"));
            }
            Object result = r.handler.handle(q);
            if (result instanceof byte[]) {
                type = "image/png";
                bytes = (byte[]) result;
            } else if (result != null) {
                bytes = Json.GSON.toJson(Json.tree(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            bytes = Json.GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            bytes = Json.GSON.toJson(Json.obj("Message", "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(q.method + " " + q.path + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Route find(Req q) {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(q.path);
            if (m.matches()) {
                pathKnown = true;
                if (r.method.equals(q.method)) {
                    q.m = m;
                    return r;
                }
            }
        }
        throw new Fail(pathKnown ? 405 : 404, "No route for " + q.method + " " + q.path);
    }
}
