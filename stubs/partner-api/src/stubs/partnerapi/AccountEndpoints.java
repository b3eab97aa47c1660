/*
 * Stand-in for the Partner API server: register (employee) authentication and the store-account
 * endpoints (save, auth token, look-ups, status, kiosk flag, device registration, partner keys,
 * billing plans, countries). Billing plans are a billing stand-in: they are listed, nothing is paid.
 */
package stubs.partnerapi;

import static stubs.partnerapi.CustomerEndpoints.isEmpty;
import static stubs.partnerapi.CustomerEndpoints.now;
import static stubs.partnerapi.PartnerApiServer.err;
import static stubs.partnerapi.PartnerApiServer.intOf;
import static stubs.partnerapi.PartnerApiServer.ok;
import static stubs.partnerapi.PartnerApiServer.pub;
import static stubs.partnerapi.PartnerApiServer.status;
import static stubs.partnerapi.PartnerApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubs.partnerapi.PartnerApiServer.Auth;

/**
 * Accounts carry the CCAccount keys plus the stand-in's _password, _pos_types and _status
 * (1 active, 0 not activated yet, -1 deactivated).
 */
class AccountEndpoints implements PartnerApiServer.Endpoints {

    @Override
    public void register(PartnerApiServer s) {
        s.route("POST", "/employee/authenticate", Auth.PRE, r -> {
            JsonObject acc = r.str("email") != null ? s.find("accounts", "email", r.str("email"))
                    : s.find("accounts", "external_id", r.str("external_id"));
            if (acc == null)
                return status(404, 404, "No account found");
            int st = intOf(acc.get("_status"), 1);
            if (st == 0)
                return status(400, 22, "Account not activated");
            if (st < 0)
                return status(400, 24, "Account deactivated");
            if (!passwordMatches(s, acc, r.str("password")))
                return status(400, 23, "Incorrect email/pin");
            JsonObject login = new JsonObject();
            for (String k : new String[] {"app_version", "app_id", "billing_status", "pricing_tier"})
                login.addProperty(k, r.str(k));
            login.addProperty("time", now());
            acc.add("_last_register_login", login);
            JsonObject resp = new JsonObject();
            resp.addProperty("access_token", s.issueToken(text(acc.get("external_id"))));
            resp.addProperty("external_id", text(acc.get("external_id")));
            return ok(resp);
        });
        s.route("POST", "/account", Auth.PRE, r -> {
            if (!r.body.isJsonObject() || isEmpty(r.str("email")))
                return err(400, "Account email is required");
            JsonObject acc = isEmpty(r.str("external_id")) ? null : s.find("accounts", "external_id", r.str("external_id"));
            if (acc == null)
                acc = s.find("accounts", "email", r.str("email"));
            boolean created = acc == null;
            if (created) {
                acc = new JsonObject();
                long id = s.nextId("accounts");
                acc.addProperty("id", id);
                acc.addProperty("external_id", "M" + (1000 + id));
                JsonObject first = s.list("accounts").size() > 0 ? s.list("accounts").get(0).getAsJsonObject() : null;
                acc.add("_pos_types", first != null && first.has("_pos_types") ? first.get("_pos_types").deepCopy() : new JsonArray());
                acc.addProperty("_status", 1);
                s.list("accounts").add(acc);
            }
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet())
                if (!e.getKey().equals("id") && !e.getKey().startsWith("_") && !(e.getKey().equals("external_id") && created))
                    acc.add(e.getKey(), e.getValue());
            JsonObject employee = new JsonObject();
            employee.addProperty("id", "1");
            employee.addProperty("external_id", text(acc.get("external_id")) + "-E1");
            employee.addProperty("name", text(acc.get("name")));
            employee.addProperty("pin", text(acc.get("pin")));
            employee.addProperty("sort_order", 0);
            employee.add("services", new JsonArray());
            JsonObject resp = new JsonObject();
            resp.addProperty("account_created", created);
            resp.addProperty("account_restored", false);
            resp.addProperty("account_tier", "Basic");
            resp.add("account", pub(acc));
            resp.add("employee", employee);
            return ok(resp);
        });
        s.route("POST", "/account/auth_token", Auth.PRE, r -> {
            JsonObject acc = s.find("accounts", "external_id", r.str("external_id"));
            if (acc == null)
                return err(404, "Account not found");
            if (isEmpty(r.str("partner_auth_token")))
                return err(400, "partner_auth_token is required");
            acc.addProperty("_partner_auth_token", r.str("partner_auth_token"));
            return ok("Auth token updated");
        });
        s.route("GET", "/account/externalid/{id}", Auth.PRE, r -> {
            JsonObject acc = s.find("accounts", "external_id", r.path.get("id"));
            return acc == null ? err(404, "Account not found") : ok(pub(acc));
        });
        s.route("GET", "/account/status/{id}", Auth.PRE, r -> {
            JsonObject acc = s.find("accounts", "external_id", r.path.get("id"));
            if (acc == null)
                return err(404, "Account not found");
            JsonObject resp = new JsonObject();
            resp.addProperty("account_status", intOf(acc.get("_status"), 1));
            return ok(resp);
        });
        s.route("PUT", "/account/set_has_kiosk", Auth.POST, r -> {
            if (!text(r.account.get("id")).equals(r.str("account_id")))
                return err(403, "account_id does not match the signed-in account");
            r.account.addProperty("_has_kiosk", "1".equals(r.str("has_kiosk")));
            r.account.addProperty("_kiosk_app_id", r.str("kiosk_app_id"));
            r.account.addProperty("_kiosk_auth_token", r.str("kiosk_auth_token"));
            return ok("Kiosk flag updated");
        });
        s.route("POST", "/device/register", Auth.POST, r -> {
            if (!text(r.account.get("id")).equals(r.str("account_id")))
                return err(403, "account_id does not match the signed-in account");
            if (isEmpty(r.str("current_token")))
                return err(400, "current_token is required");
            JsonObject device = s.find("devices", "current_token", r.str("old_token"));
            if (device == null && !isEmpty(r.str("device_id")))
                device = s.find("devices", "device_id", r.str("device_id"));
            if (device == null) {
                device = new JsonObject();
                s.list("devices").add(device);
            }
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet())
                device.add(e.getKey(), e.getValue());
            device.remove("old_token");
            return ok("Device registered");
        });
        s.route("POST", "/partner/keys", Auth.OPEN, r -> {
            JsonObject p = s.find("partners", "partner_name", r.str("partner_name"));
            if (p == null)
                return err(404, "Unknown partner");
            return ok(pub(p));
        });
        s.route("GET", "/billing_plans/{appId}", Auth.OPEN, r -> {
            for (JsonElement e : s.list("billing_plans")) {
                JsonObject plan = e.getAsJsonObject();
                if (r.path.get("appId").equals(text(plan.getAsJsonObject("app").get("app_id"))))
                    return ok(plan);
            }
            return err(404, "No billing plans for this application");
        });
        s.route("GET", "/countries", Auth.PRE, r -> {
            JsonObject resp = new JsonObject();
            resp.add("countries", s.list("countries"));
            resp.add("zones", s.list("zones"));
            return ok(resp);
        });
    }

    /** The account's password or PIN, or the PIN of one of its employees. */
    private static boolean passwordMatches(PartnerApiServer s, JsonObject acc, String password) {
        if (isEmpty(password))
            return false;
        if (password.equals(text(acc.get("_password"))) || password.equals(text(acc.get("pin"))))
            return true;
        for (JsonElement e : s.filter("employees", "_account", text(acc.get("external_id"))))
            if (password.equals(text(e.getAsJsonObject().get("pin"))))
                return true;
        return false;
    }
}
