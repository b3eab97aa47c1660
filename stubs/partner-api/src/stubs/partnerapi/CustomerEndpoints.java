/*
 * Stand-in for the Partner API server: the customer endpoints (search, create, update, check-in,
 * visits, notes, verification).
 */
package stubs.partnerapi;

import static stubs.partnerapi.PartnerApiServer.err;
import static stubs.partnerapi.PartnerApiServer.intOf;
import static stubs.partnerapi.PartnerApiServer.ok;
import static stubs.partnerapi.PartnerApiServer.pub;
import static stubs.partnerapi.PartnerApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.partnerapi.PartnerApiServer.Auth;
import stubs.partnerapi.PartnerApiServer.Reply;
import stubs.partnerapi.PartnerApiServer.Req;

/**
 * Customers in the CCCustomer key format; the stand-in keeps its own _points, _password, _notes
 * and _visits beside them. Searches answer 65 when nobody matches.
 */
class CustomerEndpoints implements PartnerApiServer.Endpoints {

    /** Keys a create or update copies from the request, as CCCustomer names them. */
    private static final String[] FIELDS = {"firstName", "lastName", "email", "phone", "dob", "external_id",
            "loyalty_id", "address1", "address2", "zipCode", "referral_source", "add_source", "email_optedin", "sms_optedin"};
    private static final int PAGE_SIZE = 20;

    @Override
    public void register(PartnerApiServer s) {
        s.route("GET", "/search_customers", Auth.POST, r -> {
            Reply denied = checkMerchant(r, r.query.get("external_id"));
            if (denied != null)
                return denied;
            String token = r.query.get("search_token");
            if (token == null || token.trim().isEmpty())
                return err(400, "search_token is required");
            try {
                JsonElement t = new JsonParser().parse(token);
                if (t.isJsonObject() && t.getAsJsonObject().has("cc_search_token"))
                    token = text(t.getAsJsonObject().get("cc_search_token"));
            } catch (Exception notJson) {
                // a plain search value
            }
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("customers"))
                if (matchesSearch(e.getAsJsonObject(), token.trim()))
                    found.add(pub(e.getAsJsonObject()));
            return page(found, r.query.get("page"), 65, "No customers found");
        });
        s.route("POST", "/customers", Auth.POST, r -> {
            Reply denied = checkMerchant(r, r.str("external_id"));
            if (denied != null)
                return denied;
            String today = now().substring(0, 10);
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("customers"))
                for (JsonElement v : visits(e.getAsJsonObject()))
                    if (v.getAsString().startsWith(today)) {
                        found.add(pub(e.getAsJsonObject()));
                        break;
                    }
            return page(found, r.str("page"), 65, "No customers checked in today");
        });
        s.route("POST", "/customer", Auth.POST, r -> {
            String email = r.str("email"), phone = r.str("phone");
            if (isEmpty(email) && digits(phone).isEmpty())
                return err(400, "An email or a phone number is required");
            JsonObject existing = findByEmail(s, email);
            if (existing == null)
                existing = findByPhone(s, phone);
            if (existing != null)
                return ok(customerReply(existing, false));
            JsonObject c = newCustomer(s, r);
            c.addProperty("_added_by", r.str("added_by"));
            c.addProperty("_referred_by", r.str("referred_by"));
            return ok(customerReply(c, true));
        });
        s.route("POST", "/customer/kiosk_create", Auth.POST, r -> {
            if (isEmpty(r.str("email")) || isEmpty(r.str("password")))
                return err(400, "Email and password are required");
            if (findByEmail(s, r.str("email")) != null || findByPhone(s, r.str("phone")) != null)
                return err(409, "A customer with this email or phone already exists");
            JsonObject c = newCustomer(s, r);
            c.add("email_optedin", optIn(r.str("allow_marketing_emails")));
            c.add("sms_optedin", optIn(r.str("allow_marketing_sms")));
            c.addProperty("_password", r.str("password"));
            return ok("Customer created");
        });
        s.route("PUT", "/customer", Auth.POST, r -> {
            JsonObject c = s.find("customers", "id", r.str("id"));
            if (c == null)
                return err(404, "Customer not found");
            JsonObject byEmail = findByEmail(s, r.str("email")), byPhone = findByPhone(s, r.str("phone"));
            if ((byEmail != null && byEmail != c) || (byPhone != null && byPhone != c))
                return err(409, "The email or phone belongs to another customer");
            copyFields(r, c);
            return ok(customerReply(c, false));
        });
        s.route("PUT", "/customer/update/externalIds", Auth.POST, r -> {
            if (!r.body.isJsonArray())
                return err(400, "Expected an array of {id, external_id}");
            int processed = 0, created = 0;
            for (JsonElement e : r.body.getAsJsonArray()) {
                JsonObject c = s.find("customers", "id", text(e.getAsJsonObject().get("id")));
                if (c == null)
                    continue;
                if (isEmpty(text(c.get("external_id"))))
                    created++;
                c.add("external_id", e.getAsJsonObject().get("external_id"));
                processed++;
            }
            JsonObject resp = new JsonObject();
            resp.addProperty("processed", processed);
            resp.addProperty("created", created);
            return ok(resp);
        });
        s.route("GET", "/customer/id/{id}", Auth.POST, r -> one(s.find("customers", "id", r.path.get("id"))));
        s.route("GET", "/customer/email/{email}", Auth.POST, r -> one(findByEmail(s, r.path.get("email"))));
        s.route("GET", "/customer/verify/email/{email}/password/{password}", Auth.POST, r -> {
            JsonObject c = findByEmail(s, r.path.get("email"));
            if (c == null)
                return err(404, "Customer not found");
            if (!r.path.get("password").equals(text(c.get("_password"))))
                return err(23, "Incorrect email/password");
            return ok("Customer verified");
        });
        s.route("GET", "/customer/notes/{id}", Auth.POST, r -> {
            JsonObject c = s.find("customers", "id", r.path.get("id"));
            return c == null ? err(404, "Customer not found") : ok(c.has("_notes") ? text(c.get("_notes")) : "");
        });
        s.route("PUT", "/customer/notes", Auth.POST, r -> {
            JsonObject c = s.find("customers", "id", r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            c.addProperty("_notes", r.str("notes") == null ? "" : r.str("notes"));
            return ok("Notes updated");
        });
        s.route("POST", "/customer/resend/activation", Auth.POST, r -> {
            JsonObject c = findByEmail(s, r.str("email"));
            if (c == null)
                return err(404, "Customer not found");
            if ("Verified".equalsIgnoreCase(text(c.get("email_status"))))
                return err(400, "Email already verified");
            JsonObject mail = new JsonObject();
            mail.addProperty("to_email", text(c.get("email")));
            mail.addProperty("subject", "Activate your account");
            mail.addProperty("_sent", now());
            s.list("sent_emails").add(mail);
            return ok("Activation email sent to " + text(c.get("email")));
        });
        s.route("POST", "/customer/record_visit", Auth.POST, r -> {
            JsonObject c = s.find("customers", "id", r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            recordVisit(c);
            return ok("Visit recorded");
        });
        s.route("POST", "/customer/kiosk_checkin", Auth.POST, r -> {
            JsonObject c = s.find("customers", "id", r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            recordVisit(c);
            int earned = intOf(r.account.get("per_visit_points"), 0);
            int balance = addPoints(c, earned);
            String pointsName = isEmpty(text(r.account.get("points_name"))) ? "points" : text(r.account.get("points_name"));
            JsonObject resp = new JsonObject();
            resp.addProperty("message", "Thanks for checking in, " + text(c.get("firstName")) + "! You earned " + earned + " "
                    + pointsName + " and now have " + balance + ".");
            resp.addProperty("banner", "Welcome to " + text(r.account.get("display_name")));
            return ok(resp);
        });
    }

    /** Finds a customer by id, or else by external_id (the SDK passes either). */
    static JsonObject findCustomer(PartnerApiServer s, String idOrExternalId) {
        JsonObject c = s.find("customers", "id", idOrExternalId);
        return c != null || isEmpty(idOrExternalId) ? c : s.find("customers", "external_id", idOrExternalId);
    }

    static int points(JsonObject c) {
        return intOf(c.get("_points"), 0);
    }

    /** Adds (or, negative, removes) points and returns the new balance. */
    static int addPoints(JsonObject c, int delta) {
        int balance = points(c) + delta;
        c.addProperty("_points", balance);
        return balance;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty() || v.equals("null");
    }

    private static String digits(String v) {
        return v == null ? "" : v.replaceAll("[^0-9]", "");
    }

    private static Reply checkMerchant(Req r, String externalId) {
        return text(r.account.get("external_id")).equals(externalId) ? null
                : err(403, "external_id does not match the signed-in account");
    }

    private static boolean matchesSearch(JsonObject c, String token) {
        if (token.contains("@"))
            return token.equalsIgnoreCase(text(c.get("email")));
        String d = digits(token);
        return !d.isEmpty() && d.equals(digits(text(c.get("phone"))));
    }

    private static JsonObject findByEmail(PartnerApiServer s, String email) {
        if (isEmpty(email))
            return null;
        for (JsonElement e : s.list("customers"))
            if (email.trim().equalsIgnoreCase(text(e.getAsJsonObject().get("email"))))
                return e.getAsJsonObject();
        return null;
    }

    private static JsonObject findByPhone(PartnerApiServer s, String phone) {
        String d = digits(phone);
        if (d.isEmpty())
            return null;
        for (JsonElement e : s.list("customers"))
            if (d.equals(digits(text(e.getAsJsonObject().get("phone")))))
                return e.getAsJsonObject();
        return null;
    }

    private static Reply one(JsonObject c) {
        return c == null ? err(404, "Customer not found") : ok(pub(c));
    }

    private static Reply page(JsonArray all, String page, int noneCode, String none) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (Exception ignored) {
        }
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(all.size(), p * PAGE_SIZE); i++)
            out.add(all.get(i));
        return out.size() == 0 ? err(noneCode, none) : ok(out);
    }

    private static JsonObject newCustomer(PartnerApiServer s, Req r) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(Math.max(1001, s.nextId("customers"))));
        for (String f : FIELDS) {
            if (f.endsWith("_optedin"))
                c.addProperty(f, 0);
            else
                c.addProperty(f, "");
        }
        c.addProperty("email_status", "Unverified");
        c.addProperty("last_visit_date", "");
        c.addProperty("profilePic", "");
        c.addProperty("_points", 0);
        copyFields(r, c);
        s.list("customers").add(c);
        return c;
    }

    private static void copyFields(Req r, JsonObject c) {
        for (String f : FIELDS) {
            if (!r.body.getAsJsonObject().has(f))
                continue;
            String v = r.str(f);
            if (f.endsWith("_optedin"))
                c.add(f, optIn(v));
            else
                c.addProperty(f, v == null ? "" : v);
        }
    }

    private static JsonPrimitive optIn(String v) {
        return new JsonPrimitive("1".equals(v) ? 1 : 0);
    }

    private static JsonArray visits(JsonObject c) {
        if (!c.has("_visits"))
            c.add("_visits", new JsonArray());
        return c.getAsJsonArray("_visits");
    }

    private static void recordVisit(JsonObject c) {
        String now = now();
        visits(c).add(now);
        c.addProperty("last_visit_date", now);
    }

    private static JsonObject customerReply(JsonObject c, boolean created) {
        JsonObject resp = new JsonObject();
        resp.addProperty("new_customer", created);
        JsonObject pts = new JsonObject();
        pts.addProperty("balance", points(c));
        resp.add("points", pts);
        resp.addProperty("lastVisit", text(c.get("last_visit_date")) == null ? "" : text(c.get("last_visit_date")));
        resp.add("customer", pub(c));
        return resp;
    }
}
