/*
 * Stand-in for the Partner API server: rewards and points, the customer wallet, gift cards,
 * clubcards and payment methods. Clubcards and payment methods are a billing stand-in: they keep
 * what they are given and charge nothing (purchases stay unpaid).
 */
package stubs.partnerapi;

import static stubs.partnerapi.CustomerEndpoints.addPoints;
import static stubs.partnerapi.CustomerEndpoints.findCustomer;
import static stubs.partnerapi.CustomerEndpoints.isEmpty;
import static stubs.partnerapi.CustomerEndpoints.now;
import static stubs.partnerapi.CustomerEndpoints.points;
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

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Random;

import stubs.partnerapi.PartnerApiServer.Auth;
import stubs.partnerapi.PartnerApiServer.Reply;
import stubs.partnerapi.PartnerApiServer.Req;

/**
 * Issued gift cards (collection issued_giftcards) use the CustomerGiftcard keys with balances in
 * cents; wallet offers (wallet_items) use the CustomerWalletItem keys plus _customer_id; payment
 * methods use the CCPaymentMethod keys plus _customer_id. Amounts arrive as dollar strings.
 */
class WalletEndpoints implements PartnerApiServer.Endpoints {

    private final Random random = new Random();

    @Override
    public void register(PartnerApiServer s) {
        // ---- rewards, point awards, wallet ----
        s.route("POST", "/reward/catalog/purchase", Auth.POST, r -> {
            JsonObject reward = s.find("rewards", "id", r.str("offer_id"));
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (reward == null || c == null)
                return err(404, reward == null ? "Reward not found" : "Customer not found");
            int cost = intOf(reward.get("pointsRequired"), 0);
            if (points(c) < cost)
                return err(402, "Not enough points: " + points(c) + " of " + cost);
            JsonObject item = walletItem(s, c, reward, "Reward");
            item.addProperty("pointsToRedeem", cost);
            item.addProperty("remaining_uses", 1);
            JsonObject resp = new JsonObject();
            resp.addProperty("balance", addPoints(c, -cost));
            resp.add("offer", pub(item));
            return ok(resp);
        });
        s.route("GET", "/pointawards/0", Auth.POST, r -> KioskEndpoints.listOr110(s.list("point_awards"), "No point award offers"));
        s.route("POST", "/pointawards/issue", Auth.POST, r -> {
            JsonObject award = s.find("point_awards", "id", r.str("offer_id"));
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (award == null || c == null)
                return err(404, award == null ? "Point award offer not found" : "Customer not found");
            return ok(addPoints(c, intOf(award.get("pointsMultiplier"), 0)));
        });
        s.route("POST", "/customer/wallet", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            JsonObject resp = new JsonObject();
            resp.addProperty("balance", points(c));
            resp.add("external_id", c.get("external_id"));
            resp.add("email_status", c.get("email_status"));
            resp.add("last_visit_date", c.get("last_visit_date"));
            resp.add("offers", pub(s.filter("wallet_items", "_customer_id", text(c.get("id")))));
            return ok(resp);
        });

        // ---- gift cards ----
        s.route("POST", "/customer/giftcards", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            return KioskEndpoints.listOr110(s.filter("issued_giftcards", "customer_id", text(c.get("id"))), "No gift cards");
        });
        s.route("POST", "/customer/giftcard/number", Auth.POST, r -> {
            JsonObject card = s.find("issued_giftcards", "card_number", r.str("card_number"));
            return card == null ? err(404, "Gift card not found") : ok(card);
        });
        s.route("POST", "/customer/giftcards/validate/purchase", Auth.POST, r -> {
            Reply refused = validatePurchase(s, r.str("card_def_id"), r.str("card_number"), r.str("requested_amount"));
            return refused != null ? refused : ok("Gift card can be purchased");
        });
        s.route("POST", "/customer/giftcards/validate/reload", Auth.POST, r -> {
            JsonObject card = s.find("issued_giftcards", "id", r.str("card_issued_id"));
            return card == null ? err(404, "Gift card not found") : ok("Gift card can be reloaded");
        });
        s.route("POST", "/customer/giftcards/purchase", Auth.POST, r -> {
            Reply refused = validatePurchase(s, r.str("card_def_id"), r.str("card_number"), r.str("card_amount"));
            if (refused != null)
                return refused;
            JsonObject def = s.find("giftcards", "id", r.str("card_def_id"));
            JsonObject card = new JsonObject();
            card.addProperty("id", s.nextId("issued_giftcards"));
            card.addProperty("card_number", isEmpty(r.str("card_number")) ? newCardNumber(s) : r.str("card_number"));
            card.add("card_def_id", def.get("id"));
            card.add("name", def.get("name"));
            card.addProperty("balance", cents(r.str("card_amount")));
            card.addProperty("customer_id", r.str("customer_id") == null ? "" : r.str("customer_id"));
            s.list("issued_giftcards").add(card);
            JsonObject resp = saleResponse(s, r);
            resp.add("giftcard", card);
            return ok(resp);
        });
        s.route("POST", "/customer/giftcards/reload", Auth.POST, r -> {
            JsonObject card = s.find("issued_giftcards", "card_number", r.str("card_number"));
            if (card == null)
                return err(404, "Gift card not found");
            long amount = cents(r.str("reload_amount"));
            if (amount <= 0)
                return err(400, "Invalid reload amount");
            card.addProperty("balance", card.get("balance").getAsLong() + amount);
            JsonObject resp = saleResponse(s, r);
            resp.add("giftcard", card);
            return ok(resp);
        });
        s.route("POST", "/customer/giftcards/refund/issue", Auth.POST, r -> {
            JsonObject card = s.find("issued_giftcards", "id", r.str("giftcard_id"));
            if (card == null)
                return err(404, "Gift card not found");
            long amount = cents(r.str("refund_amount"));
            if (amount <= 0)
                return err(400, "Invalid refund amount");
            card.addProperty("balance", card.get("balance").getAsLong() + amount);
            JsonObject c = findCustomer(s, text(card.get("customer_id")));
            if (c != null)
                addPoints(c, -(int) Math.min(points(c), r.num("points_to_reverse", 0)));
            return ok("Refund issued to gift card " + text(card.get("card_number")));
        });
        s.route("POST", "/customer/giftcards/charge", Auth.POST, r -> {
            JsonObject card = s.find("issued_giftcards", "id", r.str("issued_card_id"));
            if (card == null)
                return err(404, "Gift card not found");
            if (!text(card.get("customer_id")).equals(r.str("customer_id")))
                return err(403, "Gift card does not belong to this customer");
            long amount = cents(r.str("charge_amount")), balance = card.get("balance").getAsLong();
            if (amount <= 0)
                return err(400, "Invalid charge amount");
            if (amount > balance)
                return err(402, "Insufficient gift card balance");
            card.addProperty("balance", balance - amount);
            JsonObject charge = new JsonObject();
            charge.addProperty("approval_code", "GC" + (100000 + s.list("giftcard_charges").size() + 1));
            charge.addProperty("balance", balance - amount);
            s.list("giftcard_charges").add(charge);
            return ok(charge);
        });

        // ---- clubcards (billing stand-in: nothing is charged) ----
        s.route("POST", "/customer/clubcards", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.str("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            JsonArray cards = new JsonArray();
            for (JsonElement e : s.filter("wallet_items", "_customer_id", text(c.get("id"))))
                if ("Clubcard".equals(text(e.getAsJsonObject().get("offerType"))))
                    cards.add(pub(e.getAsJsonObject()));
            return cards.size() == 0 ? err(106, "No active clubcards") : ok(cards);
        });
        s.route("GET", "/clubcards/renewable", Auth.POST, r -> KioskEndpoints.listOr110(s.list("clubcards"), "No renewable clubcards"));
        s.route("GET", "/clubcards/can_sell", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.query.get("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            return defaultMethod(s, c) == null ? err(403, "Customer has no payment method on file") : ok(true);
        });
        s.route("POST", "/clubcard/select", Auth.POST, r -> {
            Object checked = checkClubcard(s, r);
            if (checked instanceof Reply)
                return (Reply) checked;
            JsonObject[] cc = (JsonObject[]) checked;
            JsonObject method = defaultMethod(s, cc[1]).getAsJsonObject("token");
            JsonObject resp = new JsonObject();
            resp.addProperty("amount", BigDecimal.valueOf(cc[0].get("price").getAsLong(), 2).toPlainString());
            resp.addProperty("validTill", LocalDate.now().plusMonths(1).toString());
            JsonObject disclaimer = new JsonObject();
            disclaimer.add("card_type", method.get("brand"));
            disclaimer.add("card_number", method.get("last4"));
            resp.add("disclaimer", disclaimer);
            return ok(resp);
        });
        s.route("POST", "/clubcard/purchase", Auth.POST, r -> {
            Object checked = checkClubcard(s, r);
            if (checked instanceof Reply)
                return (Reply) checked;
            JsonObject[] cc = (JsonObject[]) checked;
            for (JsonElement e : s.filter("wallet_items", "_customer_id", text(cc[1].get("id"))))
                if (text(cc[0].get("id")).equals(text(e.getAsJsonObject().get("offer_def_id")))
                        && intOf(e.getAsJsonObject().get("subscription_cancelled"), 0) == 0)
                    return err(409, "Customer already holds this clubcard");
            JsonObject item = walletItem(s, cc[1], cc[0], "Clubcard");
            item.addProperty("renewable", 1);
            item.addProperty("subscription_cancelled", 0);
            item.addProperty("validTill", LocalDate.now().plusMonths(1).toString());
            item.addProperty("_paid", false);
            item.addProperty("_source", r.str("source"));
            item.addProperty("_platform", r.str("platform"));
            return ok("Clubcard purchased");
        });
        s.route("POST", "/clubcard/cancel", Auth.POST, r -> {
            if (!text(r.account.get("external_id")).equals(r.str("business_id")))
                return err(403, "business_id does not match the signed-in account");
            JsonObject c = findCustomer(s, r.str("customer_id"));
            JsonObject item = s.find("wallet_items", "issued_id", r.str("customer_offer_id"));
            if (c == null || item == null || !text(c.get("id")).equals(text(item.get("_customer_id"))))
                return err(404, "Clubcard subscription not found");
            item.addProperty("subscription_cancelled", 1);
            return ok("Clubcard subscription cancelled");
        });

        // ---- payment methods (billing stand-in: kept, never charged) ----
        s.route("GET", "/customer/payment_methods", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.query.get("customer_id"));
            if (c == null)
                return err(404, "Customer not found");
            return KioskEndpoints.listOr110(s.filter("payment_methods", "_customer_id", text(c.get("id"))), "No payment methods");
        });
        s.route("POST", "/customer/payment_methods/create", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.str("customer_id"));
            String data = r.str("card_data_encrypted");
            if (c == null)
                return err(404, "Customer not found");
            if (isEmpty(data))
                return err(400, "card_data_encrypted is required");
            String id = "pm_" + s.nextId("payment_methods");
            JsonObject token = new JsonObject();
            token.addProperty("token", id);
            token.addProperty("last4", data.length() > 4 ? data.substring(data.length() - 4) : data);
            token.addProperty("brand", "Card");
            token.addProperty("expiry", "");
            JsonObject m = new JsonObject();
            m.addProperty("id", s.nextId("payment_methods"));
            m.addProperty("status", "active");
            m.addProperty("type", "card");
            m.add("token", token);
            m.addProperty("unique_id", id);
            m.addProperty("correlation_id", "corr-" + id);
            m.addProperty("providerString", "stand-in");
            m.addProperty("is_default", defaultMethod(s, c) == null);
            m.addProperty("after", "");
            m.addProperty("_customer_id", text(c.get("id")));
            m.addProperty("_card_data_encrypted", data);
            s.list("payment_methods").add(m);
            return ok(pub(m));
        });
        s.route("POST", "/customer/payment_methods/make_default", Auth.POST, r -> {
            JsonObject c = findCustomer(s, r.str("customer_id"));
            JsonObject m = s.find("payment_methods", "unique_id", r.str("payment_method_id"));
            if (c == null || m == null || !text(c.get("id")).equals(text(m.get("_customer_id"))))
                return err(404, "Payment method not found");
            for (JsonElement e : s.filter("payment_methods", "_customer_id", text(c.get("id"))))
                e.getAsJsonObject().addProperty("is_default", e == m);
            return ok("Default payment method changed");
        });
    }

    /** Refusal of a gift-card purchase (unknown definition, number taken, bad or too large amount), or null. */
    private static Reply validatePurchase(PartnerApiServer s, String defId, String number, String amount) {
        JsonObject def = s.find("giftcards", "id", defId);
        if (def == null)
            return err(404, "Gift card definition not found");
        if (!isEmpty(number) && s.find("issued_giftcards", "card_number", number) != null)
            return err(409, "Gift card number already issued");
        long c = amount == null ? -1 : cents(amount);
        if (c <= 0)
            return err(400, "Invalid amount");
        try {
            JsonObject data = new JsonParser().parse(text(def.get("offer_data"))).getAsJsonObject();
            if (data.has("maxLimit") && c > cents(text(data.get("maxLimit"))))
                return err(400, "Amount above the card's limit of " + text(data.get("maxLimit")));
        } catch (Exception noOfferData) {
            // no limit
        }
        return null;
    }

    private String newCardNumber(PartnerApiServer s) {
        String n;
        do {
            n = String.format("6%015d", Math.abs(random.nextLong()) % 1_000_000_000_000_000L);
        } while (s.find("issued_giftcards", "card_number", n) != null);
        return n;
    }

    /** Receipt and point summary (SalesTransactionResponse keys) of a gift-card sale; adds the points earned. */
    private static JsonObject saleResponse(PartnerApiServer s, Req r) {
        JsonObject c = findCustomer(s, r.str("customer_id"));
        long earned = r.num("points_earned", 0) + r.num("bonus_points", 0);
        if (c != null && earned > 0)
            addPoints(c, (int) earned);
        JsonObject receipt = new JsonObject();
        for (String k : new String[] {"customer_id", "sale_date", "receipt_nmbr", "sale_amount", "tax_amount", "total_amount"})
            receipt.addProperty(k, r.str(k));
        receipt.add("account_id", r.account.get("id"));
        JsonObject summary = new JsonObject();
        summary.addProperty("customer_id", r.str("customer_id"));
        summary.add("account_id", r.account.get("id"));
        summary.addProperty("lifetime_earned", c == null ? 0 : earned);
        summary.addProperty("balance", c == null ? 0 : points(c));
        summary.addProperty("lifetime_used", 0);
        JsonObject resp = new JsonObject();
        resp.addProperty("pointsIssued", c == null ? 0 : earned);
        resp.add("receipt", receipt);
        resp.add("pointSummary", summary);
        return resp;
    }

    /** {clubcard, customer} when business, clubcard, customer and a payment method check out, else the refusal. */
    private static Object checkClubcard(PartnerApiServer s, Req r) {
        if (!text(r.account.get("external_id")).equals(r.str("business_id")))
            return err(403, "business_id does not match the signed-in account");
        JsonObject card = s.find("clubcards", "id", r.str("clubcard_id"));
        JsonObject c = findCustomer(s, r.str("customer_id"));
        if (card == null || c == null)
            return err(404, card == null ? "Clubcard not found" : "Customer not found");
        if (defaultMethod(s, c) == null)
            return err(403, "Customer has no payment method on file");
        return new JsonObject[] {card, c};
    }

    private static JsonObject defaultMethod(PartnerApiServer s, JsonObject c) {
        JsonObject any = null;
        for (JsonElement e : s.filter("payment_methods", "_customer_id", text(c.get("id")))) {
            any = e.getAsJsonObject();
            if (any.get("is_default").getAsBoolean())
                return any;
        }
        return any;
    }

    /** Issues an offer (reward or clubcard definition) into the customer's wallet. */
    private static JsonObject walletItem(PartnerApiServer s, JsonObject c, JsonObject offer, String type) {
        JsonObject item = new JsonObject();
        for (String k : new String[] {"name", "description", "discount", "discountType", "applyDiscountTo", "promotion_type",
                "offer_data", "productCategory", "productSKUs", "days_of_week", "timeValidFrom", "timeValidTo"})
            if (offer.has(k))
                item.add(k, offer.get(k));
        item.addProperty("issued_id", s.nextId("wallet_items"));
        item.addProperty("id", s.nextId("wallet_items"));
        item.add("offerId", offer.get("id"));
        item.add("offer_def_id", offer.get("id"));
        item.addProperty("offerType", type);
        item.addProperty("offer_code", type.substring(0, 2).toUpperCase() + (1000 + s.nextId("wallet_items")));
        item.addProperty("validTill", LocalDate.now().plusDays(90).toString());
        item.addProperty("_customer_id", text(c.get("id")));
        item.addProperty("_issued", now());
        s.list("wallet_items").add(item);
        return item;
    }
}
