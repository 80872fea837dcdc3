// Stand-in for the dispatch server's data: in-memory state seeded from stubs/backend/data.json.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.DispatchServer.Fail;

final class State {
    private static final List<String> ACTIVE = Arrays.asList("OnRoute", "Arrived", "InProgress");
    private static final List<String> INTERNAL = Arrays.asList("DriverId", "Expenses", "Rating", "PassengerCallbacks",
            "JourneyStart", "BiddingEnds", "Bids", "ArchivedBy");
    private static final Pattern POSTCODE = Pattern.compile("[A-Z]{1,2}\\d[A-Z\\d]? ?\\d[A-Z]{2}");
    private final JsonObject data;
    private final JsonObject tariff;
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private final long tokenLifetime;
    private int nextId = 9000;

    State(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        data = Json.resolveTimes(JsonParser.parseString(text), System.currentTimeMillis()).getAsJsonObject();
        tokenLifetime = (long) Json.num(data, "tokenLifetimeSeconds") * 1000;
        tariff = data.getAsJsonObject("tariff");
        for (JsonObject d : all("drivers")) {
            Date start = Json.parse(Json.str(d, "ShiftStart"));
            if (start != null) {
                d.addProperty("ShiftStart", shiftTime(start));
            }
        }
    }

    /* Shift starts carry seven fraction digits, as the app's pre-26 parser expects. */
    private static String shiftTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private List<JsonObject> all(String key) {
        return Json.list(data, key);
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            if (value != null && value.equalsIgnoreCase(Json.str(o, field))) {
                return o;
            }
        }
        return null;
    }

    private String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    private static String now() {
        return Json.iso(new Date());
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /* A copy without the server's own bookkeeping fields. */
    private static JsonObject view(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String k : INTERNAL) {
            copy.remove(k);
        }
        return copy;
    }

    // ---- login, tokens, driver state

    synchronized JsonObject login(String user, String password, String grantType) {
        if (!"password".equals(grantType)) {
            throw new Fail(400, Json.obj("error", "unsupported_grant_type", "error_description", "The grant type is not supported."));
        }
        JsonObject d = find(all("drivers"), "Username", user);
        if (d == null || !Json.str(d, "Password").equals(password)) {
            throw new Fail(400, Json.obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + tokenLifetime;
        tokens.put(token, new Object[]{d, expires});
        JsonObject p = d.getAsJsonObject("Profile");
        return Json.obj("access_token", token, "token_type", "bearer", "expires_in", tokenLifetime / 1000,
                "expires", Json.iso(new Date(expires)), "DriverId", Json.str(d, "Id"),
                "Name", Json.str(p, "Firstname") + " " + Json.str(p, "Surname"), "GoogleApiKey", Json.str(data, "googleApiKey"));
    }

    synchronized JsonObject driverFor(String authorization) {
        Object[] t = authorization == null ? null : tokens.get(authorization.replaceFirst("(?i)^bearer\\s+", "").trim());
        if (t == null) {
            throw new Fail(401, "Authorization has been denied for this request.");
        }
        if ((Long) t[1] < System.currentTimeMillis()) {
            throw new Fail(401, "The access token has expired.");
        }
        return (JsonObject) t[0];
    }

    /** Finds the driver by the user name or e-mail typed in the field (the app sends it as "email"). */
    synchronized void forgotPassword(String email) {
        for (JsonObject d : all("drivers")) {
            if (email != null && (email.trim().equalsIgnoreCase(Json.str(d, "Username"))
                    || email.trim().equalsIgnoreCase(Json.str(d.getAsJsonObject("Profile"), "Email")))) {
                return;
            }
        }
        throw new Fail(404, "No driver account is registered with " + email + ".");
    }

    private JsonObject activeBooking(JsonObject d) {
        for (JsonObject b : mine(d)) {
            if (ACTIVE.contains(Json.str(b, "BookingStatus"))) {
                return b;
            }
        }
        return null;
    }

    synchronized JsonObject mobileState(JsonObject d) {
        String status = Json.str(d, "DriverStatus");
        JsonObject shift = null;
        if (!"Offline".equals(status)) {
            Date start = Json.parse(Json.str(d, "ShiftStart"));
            double earnings = 0;
            int count = 0;
            for (JsonObject b : mine(d)) {
                Date cleared = Json.parse(Json.str(b, "JobClearDateTime"));
                if ("Completed".equals(Json.str(b, "BookingStatus")) && cleared != null && start != null && !cleared.before(start)) {
                    earnings += Json.num(b, "ActualCost") + Json.num(b, "WaitingTotal");
                    count++;
                }
            }
            shift = Json.obj("ShiftStart", Json.str(d, "ShiftStart"), "Stats", Json.obj("Earnings", round2(earnings), "BookingCount", count));
        }
        JsonObject b = activeBooking(d);
        return Json.obj("DriverStatus", status, "CurrentShift", shift,
                "CurrentBooking", b == null ? null : Json.obj("Id", Json.str(b, "Id"), "BookingStatus", Json.str(b, "BookingStatus")),
                "TenantFlagDownConfig", Json.bool(data, "tenantFlagDownConfig"),
                "CanDriverHandback", Json.bool(d, "CanDriverHandback"), "CanDriverCOA", Json.bool(d, "CanDriverCOA"),
                "CanDriverStartWaiting", Json.bool(d, "CanDriverStartWaiting"), "DriverConnect", Json.bool(d, "DriverConnect"));
    }

    synchronized void setStatus(JsonObject d, JsonObject body) {
        String status = Json.str(body, "Status");
        if (!Arrays.asList("Available", "OnBreak", "Offline").contains(status)) {
            throw new Fail(400, "Unknown driver status " + status + ".");
        }
        if (activeBooking(d) != null) {
            throw new Fail(400, "The driver is on a job.");
        }
        if ("Offline".equals(status)) {
            d.add("ShiftStart", null);
        } else if ("Offline".equals(Json.str(d, "DriverStatus"))) {
            d.addProperty("ShiftStart", shiftTime(new Date()));
        }
        d.addProperty("DriverStatus", status);
    }

    synchronized String registerDevice(JsonObject d, JsonObject params) {
        if (!d.has("Devices")) {
            d.add("Devices", new JsonArray());
        }
        JsonObject known = find(Json.list(d, "Devices"), "FcmToken", Json.str(params, "FcmToken"));
        if (known != null) {
            return Json.str(known, "Id");
        }
        JsonObject device = params.deepCopy();
        device.addProperty("Id", newId("dev"));
        d.getAsJsonArray("Devices").add(device);
        return Json.str(device, "Id");
    }

    // ---- profile, vehicles, cards

    synchronized JsonObject profile(JsonObject d, String host) {
        JsonObject p = d.getAsJsonObject("Profile").deepCopy();
        String url = Json.str(p, "ImageUrl");
        if (url != null && url.startsWith("/")) {
            p.addProperty("ImageUrl", "http://" + host + url);
        }
        return p;
    }

    synchronized void changePassword(JsonObject d, JsonObject body) {
        String current = Json.str(body, "CurrentPassword");
        String next = Json.str(body, "NewPassword");
        if (!Json.str(d, "Password").equals(current)) {
            throw new Fail(400, "The current password is incorrect.");
        }
        if (next == null || next.length() < 6) {
            throw new Fail(400, "The new password must have at least 6 characters.");
        }
        d.addProperty("Password", next);
    }

    synchronized JsonElement vehicles(JsonObject d) {
        return d.get("Vehicles").deepCopy();
    }

    synchronized void setVehicle(JsonObject d, JsonObject body) {
        JsonObject v = find(Json.list(d, "Vehicles"), "Id", Json.str(body, "VehicleId"));
        if (v == null) {
            throw new Fail(404, "The vehicle is not assigned to this driver.");
        }
        if (!"Offline".equals(Json.str(d, "DriverStatus"))) {
            throw new Fail(400, "Go offline before changing the vehicle.");
        }
        for (JsonObject o : Json.list(d, "Vehicles")) {
            o.addProperty("IsActive", o == v);
        }
    }

    synchronized JsonElement cards(JsonObject d) {
        return d.get("Cards").deepCopy();
    }

    synchronized JsonObject addCard(JsonObject d, JsonObject body) {
        String number = String.valueOf(Json.str(body, "CardNumber")).replaceAll("[ -]", "");
        int month = (int) Json.num(body, "ExpiryMonth");
        int year = (int) Json.num(body, "ExpiryYear");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            throw new Fail(400, "The card number is not valid.");
        }
        String yearMonth = String.format(Locale.UK, "%04d-%02d", year < 100 ? 2000 + year : year, month);
        if (month < 1 || month > 12 || yearMonth.compareTo(now().substring(0, 7)) < 0) {
            throw new Fail(400, "The card has expired.");
        }
        String cvc = Json.str(body, "Cvc");
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new Fail(400, "The security code is not valid.");
        }
        String type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "Mastercard" : number.startsWith("3") ? "Amex" : "Card";
        JsonObject card = Json.obj("Id", newId("card"), "NameOnCard", Json.str(body, "NameOnCard"), "CardType", type,
                "LastFour", number.substring(number.length() - 4), "ExpiryMonth", month, "ExpiryYear", year,
                "IsDefault", Json.list(d, "Cards").isEmpty());
        d.getAsJsonArray("Cards").add(card);
        return card.deepCopy();
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int digit = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private JsonObject card(JsonObject d, String id) {
        JsonObject c = find(Json.list(d, "Cards"), "Id", id);
        if (c == null) {
            throw new Fail(404, "Unknown card.");
        }
        return c;
    }

    synchronized void setDefaultCard(JsonObject d, String id) {
        JsonObject c = card(d, id);
        for (JsonObject o : Json.list(d, "Cards")) {
            o.addProperty("IsDefault", o == c);
        }
    }

    synchronized void deleteCard(JsonObject d, String id) {
        JsonObject c = card(d, id);
        d.getAsJsonArray("Cards").remove(c);
        List<JsonObject> left = Json.list(d, "Cards");
        if (Json.bool(c, "IsDefault") && !left.isEmpty()) {
            left.get(0).addProperty("IsDefault", true);
        }
    }

    // ---- bookings

    private List<JsonObject> mine(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : all("bookings")) {
            if (Json.str(d, "Id").equals(Json.str(b, "DriverId"))) {
                out.add(b);
            }
        }
        return out;
    }

    /* The driver's booking, or one offered to the driver. */
    private JsonObject booking(JsonObject d, String id) {
        JsonObject b = find(all("bookings"), "Id", id);
        boolean offered = false;
        for (JsonObject o : all("offers")) {
            offered |= id.equals(Json.str(o, "BookingId")) && Json.str(d, "Id").equals(Json.str(o, "DriverId"));
        }
        if (b == null || !(offered || Json.str(d, "Id").equals(Json.str(b, "DriverId")))) {
            throw new Fail(404, "Booking " + id + " not found.");
        }
        return b;
    }

    private JsonObject myBooking(JsonObject d, String id, String... states) {
        JsonObject b = booking(d, id);
        if (!Json.str(d, "Id").equals(Json.str(b, "DriverId")) || !Arrays.asList(states).contains(Json.str(b, "BookingStatus"))) {
            throw new Fail(400, "Incorrect booking state");
        }
        return b;
    }

    synchronized JsonObject bookingDetails(JsonObject d, String id) {
        JsonObject b = booking(d, id);
        if (Json.bool(b, "AsDirected") && "InProgress".equals(Json.str(b, "BookingStatus"))) {
            b.addProperty("ActualCost", asDirectedFare(b));
        }
        return view(b);
    }

    synchronized JsonElement upcoming(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : mine(d)) {
            if ("Allocated".equals(Json.str(b, "BookingStatus")) || ACTIVE.contains(Json.str(b, "BookingStatus"))) {
                out.add(view(b));
            }
        }
        out.sort(Comparator.comparing(b -> Json.str(b, "BookedDateTime")));
        return Json.arr(out);
    }

    synchronized void updateStatus(JsonObject d, String id, JsonObject body) {
        String step = String.valueOf(Json.str(body, "Status"));
        JsonObject b;
        switch (step) {
            case "EnRoute To Passenger":
                b = myBooking(d, id, "Allocated");
                if (!onDuty(d)) {
                    throw new Fail(400, "Go online to start the booking.");
                }
                JsonObject other = activeBooking(d);
                if (other != null) {
                    throw new Fail(400, "The driver is already on booking " + Json.str(other, "Id") + ".");
                }
                b.addProperty("BookingStatus", "OnRoute");
                d.addProperty("DriverStatus", "OnJob");
                break;
            case "Awaiting Passenger":
                myBooking(d, id, "OnRoute").addProperty("BookingStatus", "Arrived");
                break;
            case "Journey In progress":
                b = myBooking(d, id, "Arrived");
                b.addProperty("BookingStatus", "InProgress");
                b.addProperty("NextStop", Math.min(1, Json.list(b, "BookingStops").size() - 1));
                b.addProperty("JourneyStart", System.currentTimeMillis());
                break;
            case "Completed":
                b = myBooking(d, id, "InProgress");
                if (Json.bool(b, "AsDirected")) {
                    b.addProperty("ActualCost", asDirectedFare(b));
                }
                finish(d, b, "Completed");
                break;
            default:
                throw new Fail(400, "Unknown booking status " + step + ".");
        }
    }

    private static boolean onDuty(JsonObject d) {
        return !"Offline".equals(Json.str(d, "DriverStatus")) && !"OnBreak".equals(Json.str(d, "DriverStatus"));
    }

    private void finish(JsonObject d, JsonObject b, String status) {
        b.addProperty("BookingStatus", status);
        b.addProperty("JobClearDateTime", now());
        d.addProperty("DriverStatus", "Available");
    }

    synchronized void nextStop(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "InProgress");
        int index = (int) Json.num(body, "StopIndex");
        if (index < 1 || index >= Json.list(b, "BookingStops").size()) {
            throw new Fail(400, "The booking has no stop " + index + ".");
        }
        b.addProperty("NextStop", index);
    }

    synchronized JsonObject waitingTime(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "Arrived", "InProgress");
        int minutes = Integer.parseInt(String.valueOf(Json.str(body, "Minutes")).trim());
        if (minutes < 0) {
            throw new Fail(400, "The waiting time cannot be negative.");
        }
        int total = (int) Json.num(b, "WaitingTime") + minutes;
        b.addProperty("WaitingTime", total);
        b.addProperty("WaitingTotal", round2(total * Json.num(tariff, "WaitingPerMinute")));
        return bookingDetails(d, id);
    }

    synchronized void offerAction(JsonObject d, String offerId, JsonObject body) {
        JsonObject o = find(all("offers"), "Id", offerId);
        if (o == null || !Json.str(d, "Id").equals(Json.str(o, "DriverId"))) {
            throw new Fail(404, "Offer " + offerId + " not found.");
        }
        String action = String.valueOf(Json.str(body, "Action")).toLowerCase(Locale.UK);
        String status = Json.str(o, "Status");
        if (!"Offered".equals(status) && !"Read".equals(status)) {
            throw new Fail(400, "The offer is no longer open.");
        }
        if (Json.parse(Json.str(o, "Expires")).before(new Date())) {
            o.addProperty("Status", "Expired");
            throw new Fail(410, "The offer has expired.");
        }
        if (action.contains("accept")) {
            JsonObject b = find(all("bookings"), "Id", Json.str(o, "BookingId"));
            b.addProperty("DriverId", Json.str(d, "Id"));
            b.addProperty("BookingStatus", "Allocated");
            if (Json.bool(b, "BookingEnRouteAfterAccept") && onDuty(d) && activeBooking(d) == null) {
                b.addProperty("BookingStatus", "OnRoute");
                d.addProperty("DriverStatus", "OnJob");
            }
            o.addProperty("Status", "Accepted");
        } else if (action.contains("reject")) {
            o.addProperty("Status", "Rejected");
        } else if (action.contains("read")) {
            o.addProperty("Status", "Read");
        } else {
            throw new Fail(400, "Unknown offer action " + action + ".");
        }
    }

    synchronized boolean canStart(JsonObject d, String id) {
        JsonObject b = booking(d, id);
        long booked = Json.parse(Json.str(b, "BookedDateTime")).getTime();
        return "Allocated".equals(Json.str(b, "BookingStatus")) && onDuty(d) && activeBooking(d) == null
                && System.currentTimeMillis() >= booked - (long) Json.num(data, "startWindowMinutes") * 60000;
    }

    synchronized void acknowledge(JsonObject d, String id) {
        myBooking(d, id, "Allocated", "OnRoute", "Arrived", "InProgress").addProperty("DriverAck", true);
    }

    private static JsonObject stop(String id, int order, JsonObject body, String prefix) {
        String summary = Json.str(body, prefix + "StopSummary");
        Matcher m = POSTCODE.matcher(summary == null ? "" : summary.toUpperCase(Locale.UK));
        return Json.obj("Id", id, "StopOrder", order, "StopSummary", summary,
                "Address1", summary == null ? "" : summary.split(",")[0].trim(), "Postcode", m.find() ? m.group() : "",
                "Latitude", Json.num(body, prefix + "Latitude"), "Longitude", Json.num(body, prefix + "Longitude"));
    }

    private static void measure(JsonObject b) {
        List<JsonObject> stops = Json.list(b, "BookingStops");
        double metres = 0;
        for (int i = 1; i < stops.size(); i++) {
            metres += Geo.metres(Json.num(stops.get(i - 1), "Latitude"), Json.num(stops.get(i - 1), "Longitude"),
                    Json.num(stops.get(i), "Latitude"), Json.num(stops.get(i), "Longitude"));
        }
        b.addProperty("EstimatedDistance", round2(metres / 1609.344));
    }

    synchronized void amendStop(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "Allocated", "OnRoute", "Arrived", "InProgress");
        JsonArray stops = b.getAsJsonArray("BookingStops");
        JsonObject old = find(Json.list(b, "BookingStops"), "Id", Json.str(body, "Id"));
        if (old == null) {
            throw new Fail(404, "The booking has no such stop.");
        }
        stops.set(Json.list(b, "BookingStops").indexOf(old), stop(Json.str(old, "Id"), (int) Json.num(old, "StopOrder"), body, ""));
        measure(b);
    }

    synchronized void addStop(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "Allocated", "OnRoute", "Arrived", "InProgress");
        int order = 0;
        for (JsonObject s : Json.list(b, "BookingStops")) {
            order = Math.max(order, (int) Json.num(s, "StopOrder") + 1);
        }
        b.getAsJsonArray("BookingStops").add(stop(newId("s"), order, body, ""));
        measure(b);
    }

    synchronized JsonElement expenses(JsonObject d, String id) {
        JsonObject b = booking(d, id);
        return b.has("Expenses") ? b.get("Expenses").deepCopy() : new JsonArray();
    }

    synchronized void addExpense(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "Completed");
        JsonObject type = find(all("expenseTypes"), "Id", Json.str(body, "ExpenseTypeId"));
        if (type == null) {
            throw new Fail(400, "Unknown expense type.");
        }
        if (Json.num(body, "Amount") <= 0) {
            throw new Fail(400, "The amount must be more than zero.");
        }
        if (!b.has("Expenses")) {
            b.add("Expenses", new JsonArray());
        }
        b.getAsJsonArray("Expenses").add(Json.obj("Id", newId("exp"), "ExpenseType", Json.str(type, "Name"),
                "Amount", round2(Json.num(body, "Amount")), "Notes", Json.str(body, "Notes")));
    }

    synchronized JsonElement expenseTypes() {
        return data.get("expenseTypes").deepCopy();
    }

    synchronized String uploadSignature(JsonObject d, String id, JsonObject body, String host) {
        JsonObject b = myBooking(d, id, "InProgress", "Completed");
        byte[] png = Base64.getDecoder().decode(String.valueOf(Json.str(body, "Signature")));
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            throw new Fail(400, "The signature is not a PNG image.");
        }
        signatures.put(id, png);
        String url = "http://" + host + "/signatures/" + id + ".png";
        b.addProperty("PassengerSignatureImageUrl", url);
        return url;
    }

    synchronized byte[] signature(String id) {
        byte[] png = signatures.get(id);
        if (png == null) {
            throw new Fail(404, "No signature for " + id + ".");
        }
        return png;
    }

    synchronized void rate(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "InProgress", "Completed");
        int rating = (int) Json.num(body, "Rating");
        if (rating < 1 || rating > 5) {
            throw new Fail(400, "The rating must be from 1 to 5.");
        }
        b.addProperty("Rating", rating);
    }

    synchronized String createFlagDown(JsonObject d, JsonObject params) {
        if (!Json.bool(data, "tenantFlagDownConfig")) {
            throw new Fail(400, "Flag-down bookings are not enabled.");
        }
        if (!onDuty(d) || activeBooking(d) != null) {
            throw new Fail(400, "The driver must be available to start a flag-down booking.");
        }
        String id = newId("fd");
        // The app sends the pickup only: a flag-down starts as directed.
        JsonArray stops = new JsonArray();
        stops.add(stop(newId("s"), 0, params, "Pickup"));
        int localId = 0;
        for (JsonObject b : all("bookings")) {
            localId = Math.max(localId, (int) Json.num(b, "LocalId") + 1);
        }
        JsonObject b = Json.obj("Id", id, "DriverId", Json.str(d, "Id"), "ActualCost", Json.num(tariff, "Base"),
                "AsDirected", true, "BookedDateTime", now(), "BookingStatus", "InProgress", "BookingStops", stops,
                "DriverNotes", null, "DriverCommission", 0.0, "EstimatedDistance", 0.0, "FlightInfo", null, "ImageUrl", null,
                "JobClearDateTime", null, "LocalId", localId, "SignatureRequired", false, "PaymentMethod", "Cash",
                "TenantId", Json.str(data, "tenantId"), "NextStop", 0, "PassengerSignatureImageUrl", null,
                "Passenger", Json.obj("Firstname", "Flag-down", "Surname", "Passenger"), "PassengerNotificationPhone", null,
                "FlagDown", true, "BookingEnRouteAfterAccept", false, "Adjustments", new JsonArray(), "WaitingTotal", 0.0,
                "Extras", new JsonArray(), "WaitingTime", 0, "Pax", 1, "Bax", 0, "VehicleType", "Saloon", "ClientName", "Flag-down",
                "DoesDriverHardAcknowledge", false, "DriverAck", true, "JourneyStart", System.currentTimeMillis());
        data.getAsJsonArray("bookings").add(b);
        d.addProperty("DriverStatus", "OnJob");
        return id;
    }

    private JsonObject flagDown(JsonObject d, String id) {
        JsonObject b = myBooking(d, id, "InProgress");
        if (!Json.bool(b, "FlagDown")) {
            throw new Fail(400, "Booking " + id + " is not a flag-down booking.");
        }
        return b;
    }

    private void setDrop(JsonObject b, JsonObject params) {
        if (Json.str(params, "DropStopSummary") == null) {
            return;
        }
        JsonArray stops = b.getAsJsonArray("BookingStops");
        while (stops.size() > 1) {
            stops.remove(1);
        }
        stops.add(stop(newId("s"), 1, params, "Drop"));
        b.addProperty("NextStop", 1);
        measure(b);
    }

    synchronized JsonObject completeFlagDown(JsonObject d, String id, JsonObject params) {
        JsonObject b = flagDown(d, id);
        boolean asDirected = Json.get(params, "AsDirected") != null ? Json.bool(params, "AsDirected") : Json.bool(b, "AsDirected");
        setDrop(b, params);
        b.addProperty("ActualCost", asDirected ? asDirectedFare(b)
                : round2(Json.num(tariff, "Base") + Json.num(tariff, "PerMile") * Json.num(b, "EstimatedDistance")));
        finish(d, b, "Completed");
        return Json.obj("Id", id, "ActualCost", Json.num(b, "ActualCost"));
    }

    /* As-directed (hourly hire) fares run on time since the passenger boarded. */
    private double asDirectedFare(JsonObject b) {
        double minutes = (System.currentTimeMillis() - Json.num(b, "JourneyStart")) / 60000.0;
        return round2(Math.max(Json.num(b, "ActualCost"), Json.num(tariff, "Base") + Json.num(tariff, "PerMinute") * minutes));
    }

    synchronized void completeAsDirected(JsonObject d, String id, JsonObject body) {
        JsonObject b = myBooking(d, id, "InProgress");
        if (!Json.bool(b, "AsDirected")) {
            throw new Fail(400, "Booking " + id + " is not an as-directed booking.");
        }
        JsonObject drop = Json.obj("StopSummary", "Dropped at " + Json.num(body, "Latitude") + "," + Json.num(body, "Longitude"),
                "Latitude", Json.num(body, "Latitude"), "Longitude", Json.num(body, "Longitude"));
        b.getAsJsonArray("BookingStops").add(stop(newId("s"), Json.list(b, "BookingStops").size(), drop, ""));
        measure(b);
        b.addProperty("ActualCost", asDirectedFare(b));
        finish(d, b, "Completed");
    }

    synchronized void coa(JsonObject d, String id) {
        JsonObject b = myBooking(d, id, "Arrived");
        if (!Json.bool(d, "CanDriverCOA")) {
            throw new Fail(400, "The driver may not mark this booking as no show.");
        }
        finish(d, b, "COA");
    }

    synchronized void handBack(JsonObject d, String id) {
        JsonObject b = myBooking(d, id, "Allocated", "OnRoute", "Arrived");
        if (!Json.bool(d, "CanDriverHandback")) {
            throw new Fail(400, "The driver may not hand back bookings.");
        }
        b.addProperty("BookingStatus", "HandedBack");
        b.add("DriverId", null);
        if (activeBooking(d) == null && "OnJob".equals(Json.str(d, "DriverStatus"))) {
            d.addProperty("DriverStatus", "Available");
        }
    }

    synchronized void passengerCallback(JsonObject d, String id) {
        JsonObject b = myBooking(d, id, "Allocated", "OnRoute", "Arrived", "InProgress");
        if (!Json.bool(d, "DriverConnect")) {
            throw new Fail(400, "Driver Connect is not enabled.");
        }
        b.addProperty("PassengerCallbacks", Json.num(b, "PassengerCallbacks") + 1);
    }

    // ---- job pool

    private boolean open(JsonObject j) {
        return Json.parse(Json.str(j, "BiddingEnds")).after(new Date());
    }

    private static boolean archived(JsonObject d, JsonObject j) {
        return j.has("ArchivedBy") && j.getAsJsonArray("ArchivedBy").contains(d.get("Id"));
    }

    private static boolean bidded(JsonObject d, JsonObject j) {
        return j.has("Bids") && j.getAsJsonObject("Bids").has(Json.str(d, "Id"));
    }

    private JsonElement page(List<JsonObject> items, int page, int records, String start, String end) {
        List<JsonObject> in = new ArrayList<>();
        Date from = start == null ? null : Json.parse(start);
        Date to = end == null ? null : Json.parse(end);
        for (JsonObject j : items) {
            Date booked = Json.parse(Json.str(j, "BookedDateTime"));
            if ((from == null || !booked.before(from)) && (to == null || !booked.after(to))) {
                in.add(j);
            }
        }
        in.sort(Comparator.comparing(j -> Json.str(j, "BookedDateTime")));
        int first = Math.max(0, (page - 1) * records);
        return Json.arr(in.subList(Math.min(first, in.size()), Math.min(first + records, in.size())));
    }

    synchronized JsonElement jobPool(JsonObject d, int page, int records, String start, String end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : all("jobPool")) {
            if (open(j) && !archived(d, j) && !bidded(d, j)) {
                out.add(view(j));
            }
        }
        return page(out, page, records, start, end);
    }

    synchronized JsonElement offered(JsonObject d, JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : all("jobPool")) {
            if (bidded(d, j)) {
                JsonObject v = view(j);
                v.add("Amount", j.getAsJsonObject("Bids").get(Json.str(d, "Id")));
                out.add(v);
            }
        }
        return page(out, (int) Json.num(params, "PageNumber"), (int) Json.num(params, "Records"),
                Json.str(params, "StartDate"), Json.str(params, "EndDate"));
    }

    synchronized JsonElement archivedList(JsonObject d, JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : all("jobPool")) {
            if (archived(d, j)) {
                out.add(view(j));
            }
        }
        return page(out, (int) Json.num(params, "PageNumber"), (int) Json.num(params, "Records"),
                Json.str(params, "StartDate"), Json.str(params, "EndDate"));
    }

    private JsonObject poolBooking(String id) {
        JsonObject j = find(all("jobPool"), "Id", id);
        if (j == null) {
            throw new Fail(404, "Booking " + id + " is not in the job pool.");
        }
        return j;
    }

    synchronized void bid(JsonObject d, String id, JsonObject body) {
        JsonObject j = poolBooking(id);
        if (!open(j)) {
            throw new Fail(400, "Bidding has closed for this booking.");
        }
        double amount = Json.bool(j, "IsAuctionBooking") ? Json.num(body, "Amount") : Json.num(j, "Amount");
        if (amount <= 0) {
            throw new Fail(400, "Enter a bid amount.");
        }
        if (!j.has("Bids")) {
            j.add("Bids", new JsonObject());
        }
        j.getAsJsonObject("Bids").addProperty(Json.str(d, "Id"), round2(amount));
        if (archived(d, j)) {
            j.getAsJsonArray("ArchivedBy").remove(d.get("Id"));
        }
    }

    synchronized void archive(JsonObject d, String id) {
        JsonObject j = poolBooking(id);
        if (!j.has("ArchivedBy")) {
            j.add("ArchivedBy", new JsonArray());
        }
        if (!archived(d, j)) {
            j.getAsJsonArray("ArchivedBy").add(Json.str(d, "Id"));
        }
    }

    synchronized boolean available(JsonObject d, String id) {
        return open(poolBooking(id));
    }

    // ---- Google places stand-in

    private JsonObject keyCheck(String key, String listName) {
        if (key == null || !key.equals(Json.str(data, "googleApiKey"))) {
            return Json.obj("error_message", "The provided API key is invalid.", listName, new JsonArray(),
                    "status", "REQUEST_DENIED");
        }
        return null;
    }

    /**
     * Matches by plain case-insensitive substring against the fixed places list and returns the
     * matches in list order, unlike Google's autocomplete, which ranks predictions from its own
     * place index; every prediction here has the single type geocode.
     */
    synchronized JsonObject predictions(String input, String key) {
        JsonObject denied = keyCheck(key, "predictions");
        if (denied != null) {
            return denied;
        }
        List<JsonObject> out = new ArrayList<>();
        String needle = input == null ? "" : input.trim().toLowerCase(Locale.UK);
        for (JsonObject p : all("places")) {
            String description = Json.str(p, "description");
            if (!needle.isEmpty() && description.toLowerCase(Locale.UK).contains(needle)) {
                int comma = description.indexOf(", ");
                out.add(Json.obj("description", description, "place_id", Json.str(p, "place_id"),
                        "structured_formatting", Json.obj("main_text", comma < 0 ? description : description.substring(0, comma),
                                "secondary_text", comma < 0 ? "" : description.substring(comma + 2)),
                        "types", new String[]{"geocode"}));
            }
        }
        return Json.obj("predictions", Json.arr(out), "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /**
     * Every result is marked ROOFTOP with the stored coordinates, the description as the address
     * and the type street_address, whereas Google sets location_type and types by what each result
     * actually is.
     */
    synchronized JsonObject geocode(String placeId, String key) {
        JsonObject denied = keyCheck(key, "results");
        if (denied != null) {
            return denied;
        }
        JsonObject p = find(all("places"), "place_id", placeId);
        if (p == null) {
            return Json.obj("results", new JsonArray(), "status", "ZERO_RESULTS");
        }
        List<JsonObject> out = new ArrayList<>();
        out.add(Json.obj("formatted_address", Json.str(p, "description"), "place_id", placeId,
                "geometry", Json.obj("location", Json.obj("lat", Json.num(p, "lat"), "lng", Json.num(p, "lng")),
                        "location_type", "ROOFTOP"),
                "types", new String[]{"street_address"}));
        return Json.obj("results", Json.arr(out), "status", "OK");
    }
}
