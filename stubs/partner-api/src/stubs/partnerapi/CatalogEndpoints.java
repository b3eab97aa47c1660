/*
 * Stand-in for the Partner API server: the product catalog (paged), its default images, the
 * restaurant location, predefined lists and sendEmail (the mail is kept, nothing is sent).
 */
package stubs.partnerapi;

import static stubs.partnerapi.CustomerEndpoints.isEmpty;
import static stubs.partnerapi.CustomerEndpoints.now;
import static stubs.partnerapi.KioskEndpoints.listOr110;
import static stubs.partnerapi.PartnerApiServer.account;
import static stubs.partnerapi.PartnerApiServer.err;
import static stubs.partnerapi.PartnerApiServer.ok;
import static stubs.partnerapi.PartnerApiServer.pub;
import static stubs.partnerapi.PartnerApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.partnerapi.PartnerApiServer.Auth;
import stubs.partnerapi.PartnerApiServer.Reply;
import stubs.partnerapi.PartnerApiServer.Req;

/**
 * Catalogs and locations are seeded per account external_id ("catalogs", "locations"); catalog
 * entries may carry _channels, and then are listed only for those channels (an empty channel
 * lists everything). Predefined lists carry _account.
 */
class CatalogEndpoints implements PartnerApiServer.Endpoints {

    @Override
    public void register(PartnerApiServer s) {
        s.route("GET", "/catalog/categories/{size}/{page}", Auth.POST, r -> page(s, r, "categories"));
        s.route("GET", "/catalog/items/{size}/{page}", Auth.POST, r -> page(s, r, "items"));
        s.route("GET", "/catalog/modifiers/{size}/{page}", Auth.POST, r -> page(s, r, "modifier_groups"));
        s.route("GET", "/catalog/default_images", Auth.POST, r -> {
            JsonObject catalog = catalog(s, account(r));
            return catalog.has("default_images") ? ok(catalog.get("default_images")) : err(110, "No default images");
        });
        s.route("GET", "/restaurant/location", Auth.POST, r -> {
            JsonObject locations = s.db.has("locations") ? s.db.getAsJsonObject("locations") : new JsonObject();
            return locations.has(account(r)) ? ok(locations.get(account(r))) : err(404, "No location for this account");
        });
        s.route("GET", "/predefined_lists/{type}", Auth.POST, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.filter("predefined_lists", "_account", account(r)))
                if (r.path.get("type").equals("all") || r.path.get("type").equals(text(e.getAsJsonObject().get("listType"))))
                    out.add(e);
            return listOr110(out, "No predefined lists");
        });
        s.route("POST", "/sendEmail", Auth.PRE, r -> {
            JsonObject acc = s.find("accounts", "external_id", r.str("external_id"));
            if (acc == null || !String.valueOf(r.str("account_email")).equalsIgnoreCase(text(acc.get("email"))))
                return err(403, "Unknown account or account email");
            if (isEmpty(r.str("to_email")) || !r.str("to_email").contains("@") || isEmpty(r.str("subject")))
                return err(400, "A recipient address and a subject are required");
            JsonObject mail = r.body.getAsJsonObject().deepCopy();
            mail.addProperty("_sent", now());
            s.list("sent_emails").add(mail);
            return ok("Email sent to " + r.str("to_email"));
        });
    }

    private static JsonObject catalog(PartnerApiServer s, String account) {
        JsonObject catalogs = s.db.has("catalogs") ? s.db.getAsJsonObject("catalogs") : new JsonObject();
        return catalogs.has(account) ? catalogs.getAsJsonObject(account) : new JsonObject();
    }

    /** The account's service item (is_service "1") with this sku, or null. */
    static JsonObject service(PartnerApiServer s, String account, String sku) {
        JsonObject catalog = catalog(s, account);
        if (sku != null && catalog.has("items"))
            for (JsonElement e : catalog.getAsJsonArray("items"))
                if (sku.equals(text(e.getAsJsonObject().get("sku"))) && "1".equals(text(e.getAsJsonObject().get("is_service"))))
                    return e.getAsJsonObject();
        return null;
    }

    /** One page of a catalog list for the channel: {total, size, page, data}; past the end data is empty. */
    private static Reply page(PartnerApiServer s, Req r, String list) {
        int size, page;
        try {
            size = Integer.parseInt(r.path.get("size"));
            page = Integer.parseInt(r.path.get("page"));
        } catch (NumberFormatException e) {
            return err(400, "Page size and page must be numbers");
        }
        if (size < 1 || page < 1)
            return err(400, "Page size and page start at 1");
        String channel = r.query.get("channel");
        JsonObject catalog = catalog(s, account(r));
        JsonArray all = new JsonArray();
        for (JsonElement e : catalog.has(list) ? catalog.getAsJsonArray(list) : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (isEmpty(channel) || !o.has("_channels") || o.getAsJsonArray("_channels").contains(new JsonPrimitive(channel)))
                all.add(o);
        }
        JsonArray data = new JsonArray();
        for (long i = (long) (page - 1) * size; i < Math.min(all.size(), (long) page * size); i++)
            data.add(pub(all.get((int) i).getAsJsonObject()));
        JsonObject resp = new JsonObject();
        resp.addProperty("total", all.size());
        resp.addProperty("size", size);
        resp.addProperty("page", page);
        resp.add("data", data);
        return ok(resp);
    }
}
