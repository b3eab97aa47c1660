/*
 * Stand-in for the Partner API server: sales, order links, refunds, store cash-outs, employees and
 * the salon calls (clock in/out, appointments).
 */
package stubs.partnerapi;

import static stubs.partnerapi.CustomerEndpoints.addPoints;
import static stubs.partnerapi.CustomerEndpoints.findCustomer;
import static stubs.partnerapi.CustomerEndpoints.isEmpty;
import static stubs.partnerapi.CustomerEndpoints.now;
import static stubs.partnerapi.KioskEndpoints.listOr110;
import static stubs.partnerapi.PartnerApiServer.account;
import static stubs.partnerapi.PartnerApiServer.cents;
import static stubs.partnerapi.PartnerApiServer.err;
import static stubs.partnerapi.PartnerApiServer.intOf;
import static stubs.partnerapi.PartnerApiServer.ok;
import static stubs.partnerapi.PartnerApiServer.pub;
import static stubs.partnerapi.PartnerApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.partnerapi.PartnerApiServer.Auth;
import stubs.partnerapi.PartnerApiServer.Reply;
import stubs.partnerapi.PartnerApiServer.Req;

/**
 * Everything is kept per account (_account = the account's external_id). A sale awards its
 * points_earned plus bonus_points to the customer and marks the appointments it pays as Paid.
 * Appointments go Booked -> Accepted -> Paid; employees carry the CCEmployee keys.
 */
class SalesEndpoints implements PartnerApiServer.Endpoints {

    @Override
    public void register(PartnerApiServer s) {
        s.route("POST", "/sales", Auth.POST, r -> {
            Reply bad = checkOrder(s, r, "sales");
            if (bad != null)
                return bad;
            JsonObject customer = findCustomer(s, r.str("customer_id"));
            if (!isEmpty(r.str("customer_id")) && customer == null)
                return err(404, "Customer not found");
            long points;
            try {
                points = number(r.str("points_earned")) + number(r.str("bonus_points"));
            } catch (NumberFormatException e) {
                return err(400, "points_earned and bonus_points must be whole numbers");
            }
            if (customer == null)
                points = 0;
            JsonObject sale = keep(s, r, "sales");
            sale.addProperty("_points_awarded", points);
            if (r.body.getAsJsonObject().has("appointments"))
                for (JsonElement a : r.body.getAsJsonObject().getAsJsonArray("appointments")) {
                    JsonObject appt = mine(s, r, "appointments", text(a.getAsJsonObject().get("id")));
                    if (appt != null)
                        appt.addProperty("status", "Paid");
                }
            JsonObject resp = new JsonObject();
            resp.addProperty("pointsIssued", points);
            JsonObject receipt = new JsonObject();
            receipt.addProperty("customer_id", r.str("customer_id"));
            receipt.add("account_id", r.account.get("id"));
            for (String k : new String[] {"sale_date", "receipt_nmbr", "sale_amount", "tax_amount", "total_amount"})
                receipt.addProperty(k, r.str(k));
            resp.add("receipt", receipt);
            if (customer != null) {
                addPoints(customer, (int) points);
                customer.addProperty("_lifetime_earned", intOf(customer.get("_lifetime_earned"), 0) + points);
                JsonObject summary = new JsonObject();
                summary.add("customer_id", customer.get("id"));
                summary.add("account_id", r.account.get("id"));
                summary.add("lifetime_earned", customer.get("_lifetime_earned"));
                summary.add("balance", customer.get("_points"));
                summary.addProperty("lifetime_used", intOf(customer.get("_lifetime_used"), 0));
                resp.add("pointSummary", summary);
            }
            return ok(resp);
        });
        s.route("POST", "/order_link/create", Auth.POST, r -> {
            Reply bad = checkOrder(s, r, "order_links");
            if (bad != null)
                return bad;
            JsonObject link = keep(s, r, "order_links");
            link.add("_payments", new JsonArray());
            JsonObject resp = new JsonObject();
            resp.addProperty("order_id", r.str("order_id"));
            resp.addProperty("status", "linked");
            return ok(resp);
        });
        s.route("POST", "/order_link/add_payment", Auth.POST, r -> {
            JsonObject link = mine(s, r, "order_links", r.str("order_id"), "order_id");
            if (link == null)
                return err(404, "No linked order " + r.str("order_id"));
            JsonElement payment = r.body.getAsJsonObject().get("payment");
            if (payment == null || !payment.isJsonObject())
                return err(400, "payment must be an object");
            link.getAsJsonArray("_payments").add(payment);
            JsonObject resp = new JsonObject();
            resp.addProperty("order_id", r.str("order_id"));
            resp.addProperty("payments", link.getAsJsonArray("_payments").size());
            return ok(resp);
        });
        s.route("POST", "/refund", Auth.POST, r -> {
            JsonObject sale = mine(s, r, "sales", r.str("order_id"), "order_id");
            if (sale == null)
                sale = mine(s, r, "sales", r.str("receipt_nmbr"), "receipt_nmbr");
            if (sale == null)
                return err(404, "Sale not found");
            long refunded = 0, amount = -1;
            for (JsonElement e : s.filter("refunds", "order_id", text(sale.get("order_id"))))
                refunded += e.getAsJsonObject().get("amount_cents").getAsLong();
            if (r.str("refund_amount") != null) {
                amount = cents(r.str("refund_amount"));
            } else if (r.str("items_list") != null) {
                amount = 0;
                for (JsonElement sku : new JsonParser().parse(r.str("items_list")).getAsJsonArray()) {
                    JsonObject line = lineBySku(sale, sku.getAsString());
                    if (line == null)
                        return err(400, "Item " + sku.getAsString() + " is not on the sale");
                    amount += line.get("price").getAsLong() * intOf(line.get("quantity"), 1);
                }
            }
            long left = cents(text(sale.get("total_amount"))) - refunded;
            if (amount <= 0 || amount > left)
                return err(400, String.format("Refund amount must be between 0.01 and %.2f", left / 100.0));
            JsonObject refund = new JsonObject();
            refund.addProperty("id", s.nextId("refunds"));
            refund.add("order_id", sale.get("order_id"));
            refund.addProperty("amount_cents", amount);
            refund.addProperty("items_list", r.str("items_list"));
            refund.addProperty("_account", text(r.account.get("external_id")));
            refund.addProperty("_received", now());
            s.list("refunds").add(refund);
            JsonObject resp = new JsonObject();
            resp.add("offer_id", refund.get("id"));
            return ok(resp);
        });
        s.route("POST", "/storecash_out", Auth.POST, r -> {
            if (isEmpty(r.str("reason")) || cents(String.valueOf(r.str("amount"))) <= 0)
                return err(400, "A reason and a positive amount are required");
            if (employee(s, r, r.str("employee_id")) == null)
                return err(404, "Employee not found");
            keep(s, r, "cash_outs");
            return ok("Cash out logged");
        });

        s.route("GET", "/employees", Auth.POST,
                r -> listOr110(s.filter("employees", "_account", account(r)), "No employees found"));
        s.route("POST", "/salon/employees/clock_in", Auth.POST, r -> clock(s, r, true));
        s.route("POST", "/salon/employees/clock_out", Auth.POST, r -> clock(s, r, false));
        s.route("POST", "/salon/account/check_appointments", Auth.POST, r -> {
            if (!sameAccount(r))
                return err(403, "account_id does not match the signed-in account");
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            return listOr110(appointments(s, r, "Booked", text(c.get("id"))), "No appointments found");
        });
        s.route("POST", "/salon/account/appointment_accepted", Auth.POST, r -> {
            if (!sameAccount(r))
                return err(403, "account_id does not match the signed-in account");
            int accepted = 0;
            for (String id : String.valueOf(r.str("appointment_ids")).split(",")) {
                JsonObject appt = mine(s, r, "appointments", id.trim());
                if (appt != null && "Booked".equals(text(appt.get("status")))) {
                    appt.addProperty("status", "Accepted");
                    accepted++;
                }
            }
            return accepted == 0 ? err(110, "No booked appointment found") : ok(accepted + " appointment(s) accepted");
        });
        s.route("POST", "/salon/account/create_walk_in", Auth.POST, r -> {
            if (!sameAccount(r))
                return err(403, "account_id does not match the signed-in account");
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            JsonObject item = CatalogEndpoints.service(s, account(r), r.str("service_sku"));
            if (item == null)
                return err(400, "No service with sku " + r.str("service_sku"));
            JsonObject emp = r.str("employee_id") == null ? null : employee(s, r, r.str("employee_id"));
            if (r.str("employee_id") != null
                    && (emp == null || !emp.has("services") || !emp.getAsJsonArray("services").contains(item.get("sku"))))
                return err(400, "The employee does not perform this service");
            JsonObject appt = new JsonObject();
            appt.addProperty("id", s.nextId("appointments"));
            appt.add("customer_id", c.get("id"));
            appt.add("service_sku", item.get("sku"));
            appt.add("employee_id", emp == null ? null : emp.get("id"));
            appt.addProperty("status", "Accepted");
            appt.addProperty("sale_amount", String.format("%.2f", intOf(item.get("price"), 0) / 100.0));
            appt.addProperty("_account", account(r));
            s.list("appointments").add(appt);
            return ok(pub(appt));
        });
        s.route("GET", "/salon/account/{id}/unpaid_appointments", Auth.POST, r -> {
            if (!r.path.get("id").equals(text(r.account.get("id"))))
                return err(403, "Not the signed-in account");
            return listOr110(appointments(s, r, "Accepted", null), "No unpaid appointments");
        });
    }

    private static long number(String v) {
        return isEmpty(v) ? 0 : Long.parseLong(v.trim());
    }

    private static boolean sameAccount(Req r) {
        return r.num("account_id", -1) == r.account.get("id").getAsLong();
    }

    /** The account's object of the collection whose key (default id) equals value. */
    private static JsonObject mine(PartnerApiServer s, Req r, String collection, String value, String... key) {
        for (JsonElement e : s.filter(collection, key.length > 0 ? key[0] : "id", value))
            if (account(r).equals(text(e.getAsJsonObject().get("_account"))))
                return e.getAsJsonObject();
        return null;
    }

    /** An employee of the account by id or external_id. */
    private static JsonObject employee(PartnerApiServer s, Req r, String idOrExternalId) {
        JsonObject e = mine(s, r, "employees", idOrExternalId);
        return e != null ? e : mine(s, r, "employees", idOrExternalId, "external_id");
    }

    /** Checks what a sale and an order link share: order id, account, amounts, no duplicate. */
    private static Reply checkOrder(PartnerApiServer s, Req r, String collection) {
        if (isEmpty(r.str("order_id")))
            return err(400, "order_id is required");
        if (!sameAccount(r))
            return err(403, "account_id does not match the signed-in account");
        for (String k : new String[] {"sale_amount", "tax_amount", "total_amount"})
            if (cents(String.valueOf(r.str(k))) < 0)
                return err(400, k + " is not an amount");
        if (mine(s, r, collection, r.str("order_id"), "order_id") != null)
            return err(409, "Order " + r.str("order_id") + " was already recorded");
        return null;
    }

    /** Stores a copy of the request body in the collection, for this account. */
    private static JsonObject keep(PartnerApiServer s, Req r, String collection) {
        JsonObject o = r.body.getAsJsonObject().deepCopy();
        o.addProperty("_account", account(r));
        o.addProperty("_received", now());
        s.list(collection).add(o);
        return o;
    }

    private static JsonObject lineBySku(JsonObject sale, String sku) {
        if (sale.has("products"))
            for (JsonElement e : sale.getAsJsonArray("products"))
                if (sku.equals(text(e.getAsJsonObject().get("sku"))))
                    return e.getAsJsonObject();
        return null;
    }

    private static Reply clock(PartnerApiServer s, Req r, boolean in) {
        JsonObject emp = employee(s, r, r.str("employee_id"));
        if (emp == null)
            return err(404, "Employee not found");
        boolean clockedIn = emp.has("_clocked_in") && emp.get("_clocked_in").getAsBoolean();
        if (clockedIn == in)
            return err(400, text(emp.get("name")) + (in ? " is already clocked in" : " is not clocked in"));
        emp.addProperty("_clocked_in", in);
        JsonObject entry = new JsonObject();
        entry.add("employee_id", emp.get("id"));
        entry.addProperty(in ? "clock_in" : "clock_out", now());
        entry.addProperty("_account", account(r));
        s.list("time_clock").add(entry);
        return ok(text(emp.get("name")) + (in ? " clocked in" : " clocked out"));
    }

    /** The account's appointments in this status, of one customer when customerId is set. */
    private static JsonArray appointments(PartnerApiServer s, Req r, String status, String customerId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.filter("appointments", "_account", account(r))) {
            JsonObject a = e.getAsJsonObject();
            if (status.equals(text(a.get("status"))) && (customerId == null || customerId.equals(text(a.get("customer_id")))))
                out.add(a);
        }
        return out;
    }
}
