/*
 * Stand-in for the Partner API server: the endpoints the Store Kiosk reaches besides the customer
 * ones (kiosk login, current account, reward catalog, promotions, gift-card definitions, error log).
 */
package stubs.partnerapi;

import static stubs.partnerapi.PartnerApiServer.err;
import static stubs.partnerapi.PartnerApiServer.ok;
import static stubs.partnerapi.PartnerApiServer.pub;
import static stubs.partnerapi.PartnerApiServer.status;
import static stubs.partnerapi.PartnerApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.partnerapi.PartnerApiServer.Auth;

/**
 * Kiosk login, GET /account, the reward catalog, promotions and gift-card definitions (110 when a
 * list is empty), and POST /logerror.
 */
class KioskEndpoints implements PartnerApiServer.Endpoints {

    @Override
    public void register(PartnerApiServer s) {
        s.route("POST", "/kiosk/authenticate", Auth.NONE, r -> {
            JsonObject acc = s.find("accounts", "email", r.str("email"));
            String password = r.str("password");
            if (acc == null || password == null || password.isEmpty()
                    || !(password.equals(text(acc.get("_password"))) || password.equals(text(acc.get("pin")))))
                return status(400, 23, "Invalid email/password");
            if (!posTypeAccepted(acc, r.str("pos_type")))
                return status(400, 23, "POS type not accepted for this account");
            JsonObject resp = new JsonObject();
            resp.addProperty("access_token", s.issueToken(text(acc.get("external_id"))));
            resp.addProperty("external_id", text(acc.get("external_id")));
            return ok(resp);
        });
        s.route("GET", "/account", Auth.POST, r -> ok(pub(r.account)));
        s.route("GET", "/reward/catalog/0", Auth.POST, r -> listOr110(s.list("rewards"), "No rewards found"));
        s.route("GET", "/promotions", Auth.POST, r -> listOr110(s.list("promotions"), "No active promotions"));
        s.route("GET", "/giftcards", Auth.POST, r -> listOr110(s.list("giftcards"), "No gift cards found"));
        s.route("POST", "/logerror", Auth.PRE, r -> {
            JsonObject entry = r.body.isJsonObject() ? r.body.getAsJsonObject().deepCopy() : new JsonObject();
            entry.addProperty("_received", CustomerEndpoints.now());
            s.list("error_logs").add(entry);
            return ok("logged");
        });
    }

    static boolean posTypeAccepted(JsonObject acc, String posType) {
        if (posType == null)
            return false;
        for (JsonElement e : acc.has("_pos_types") ? acc.getAsJsonArray("_pos_types") : new JsonArray())
            if (posType.equalsIgnoreCase(e.getAsString()))
                return true;
        return false;
    }

    static PartnerApiServer.Reply listOr110(JsonArray list, String none) {
        return list.size() == 0 ? err(110, none) : ok(pub(list));
    }
}
