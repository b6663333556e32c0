/*
 * Creates transactions with consecutive ids and keeps them in memory. The static mode is shared by
 * all instances and read at charge time. In 3-D Secure mode a charge is completed in three steps:
 * the charge returns a PaReq, the /acs page turns MD and PaReq into a PaRes, and post3ds checks
 * that PaRes before approving. ShopApi then redeems an approved charge once through takeApproved,
 * which marks it used. The approval token is built from the hash of the card string.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * Billing stand-in for the card payment host: every charge is declined with a reason code. Only a
 * test, through StandInServer.setCardMode, can make it approve charges or ask for 3-D Secure
 * (then its ACS page and the confirmation complete the payment).
 */
public class CardHost {

    public enum Mode { DECLINE, APPROVE, SECURE_3DS }

    // reason codes of declined charges
    static final int INSUFFICIENT_FUNDS = 5051;
    static final int NOT_PERMITTED = 5057;
    static final int INVALID_TRANSACTION = 5012;
    static final int AUTHENTICATION_FAILED = 5206;

    private static volatile Mode mode = Mode.DECLINE;

    private final ShopData data;
    private final Map<Integer, JsonObject> transactions = new HashMap<Integer, JsonObject>();
    private int nextTransaction = 500001;

    CardHost(ShopData data) {
        this.data = data;
    }

    static void setMode(Mode newMode) {
        mode = newMode == null ? Mode.DECLINE : newMode;
    }

    synchronized void answer(StandInServer.Request r) throws IOException {
        switch (r.path) {
            case "/payments/cards/charge":
            case "/payments/cards/auth":
            case "/payments/tokens/charge":
            case "/payments/tokens/auth":
                r.sendJson(200, charge(r));
                break;
            case "/payments/cards/post3ds":
                r.sendJson(200, confirm(r.body));
                break;
            case "/acs":
                acsPage(r);
                break;
            default:
                r.sendJson(404, obj("Success", false, "Message", "Unknown method " + r.path));
        }
    }

    /**
     * Whether payid is an approved, not yet used charge of at least the amount (whole units, as
     * the charge request may carry an int); marks it used.
     */
    synchronized boolean takeApproved(String payid, double amount) {
        JsonObject tx;
        try {
            tx = transactions.get(Integer.parseInt(payid));
        } catch (NumberFormatException e) {
            return false;
        }
        if (tx == null || !"approved".equals(str(tx, "status")) || tx.get("used").getAsBoolean()
                || tx.get("amount").getAsDouble() < Math.floor(amount)) {
            return false;
        }
        tx.addProperty("used", true);
        return true;
    }

    private JsonObject charge(StandInServer.Request r) {
        JsonObject body = r.body == null ? new JsonObject() : r.body;
        int id = nextTransaction++;
        double amount = body.has("Amount") ? body.get("Amount").getAsDouble() : 0;
        String card = str(body, "CardCryptogramPacket") != null ? str(body, "CardCryptogramPacket") : str(body, "Token");
        JsonObject tx = obj("id", id, "amount", amount, "status", "declined", "used", false, "token", null);
        transactions.put(id, tx);
        int reason = INSUFFICIENT_FUNDS;
        if (card == null || amount <= 0) {
            reason = INVALID_TRANSACTION;
        } else if (!knownAccount(r.header("Authorization"))) {
            reason = NOT_PERMITTED;
        } else if (mode == Mode.APPROVE) {
            return approve(tx, card);
        } else if (mode == Mode.SECURE_3DS) {
            String paReq = Base64.getEncoder().encodeToString(("pareq:" + id + ":" + amount).getBytes(StandardCharsets.UTF_8));
            tx.addProperty("status", "3ds");
            tx.addProperty("paReq", paReq);
            tx.addProperty("card", card);
            return obj("Success", false, "Message", null,
                    "Model", obj("TransactionId", id, "PaReq", paReq, "AcsUrl", "https://api.cloudpayments.ru/acs"));
        }
        return declined(id, reason);
    }

    private JsonObject approve(JsonObject tx, String card) {
        String token = "tk_" + Integer.toHexString(card.hashCode());
        tx.addProperty("status", "approved");
        tx.addProperty("token", token);
        return obj("Success", true, "Message", null,
                "Model", obj("TransactionId", tx.get("id"), "ReasonCode", 0, "Token", token));
    }

    private static JsonObject declined(int id, int reason) {
        return obj("Success", false, "Message", null, "Model", obj("TransactionId", id, "ReasonCode", reason));
    }

    /**
     * HTTP Basic user and password must be the purchase id and key of a shop in the data.
     */
    private boolean knownAccount(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        for (JsonObject shop : data.shops) {
            JsonElement purchase = ShopData.info(shop).getAsJsonObject("params").get("purchase");
            if (purchase != null && purchase.isJsonObject()
                    && pair.equals(str(purchase.getAsJsonObject(), "id") + ":" + str(purchase.getAsJsonObject(), "key"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bank's page: takes PaReq, MD and TermUrl and posts MD and PaRes back to TermUrl.
     */
    private void acsPage(StandInServer.Request r) throws IOException {
        String md = r.param("MD");
        JsonObject tx = md == null || !md.matches("\\d+") ? null : transactions.get(Integer.parseInt(md));
        if (tx == null || !"3ds".equals(str(tx, "status")) || !str(tx, "paReq").equals(r.param("PaReq"))
                || r.param("TermUrl") == null) {
            r.sendHtml(400, "<html><body><p>Неверный запрос 3-D Secure</p></body></html>");
            return;
        }
        String paRes = expectedPaRes(tx);
        r.sendHtml(200, "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                + r.param("TermUrl") + "\"><input type=\"hidden\" name=\"MD\" value=\"" + md + "\"/>"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"" + paRes + "\"/>"
                + "<input type=\"submit\" value=\"Подтвердить\"/></form></body></html>");
    }

    private static String expectedPaRes(JsonObject tx) {
        return Base64.getEncoder().encodeToString(("pares:" + str(tx, "paReq")).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject confirm(JsonObject body) {
        int id = body != null && body.has("TransactionId") ? body.get("TransactionId").getAsInt() : 0;
        JsonObject tx = transactions.get(id);
        if (tx == null || !"3ds".equals(str(tx, "status")) || !expectedPaRes(tx).equals(str(body, "PaRes"))) {
            if (tx != null) {
                tx.addProperty("status", "declined");
            }
            return declined(id, AUTHENTICATION_FAILED);
        }
        return approve(tx, str(tx, "card"));
    }
}
