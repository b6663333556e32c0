/*
 * Holds the fields of one card payment and turns them into a JSON string with Gson. Gson uses the
 * capitalised public field names as JSON keys, so renaming a field changes the emitted key.
 */
package ru.alrafen.in.net.card_payment;

import com.google.gson.Gson;

public class CardPaymentData {

    public double Amount;
    public String Currency;
    public String InvoiceId;
    public String Description;
    public String AccountId;
    public String Name;
    public String CardCryptogramPacket;

    public CardPaymentData(double amount, String currency, String invoiceId,
                           String description, String accountId, String name, String cardCryptogramPacket) {
        this.Amount = amount;
        this.Currency = currency;
        this.InvoiceId = invoiceId;
        this.Description = description;
        this.AccountId = accountId;
        this.Name = name;
        this.CardCryptogramPacket = cardCryptogramPacket;
    }

    /**
     * A new Gson is built on each call; for example, Amount 10.5 and Currency "RUB" come out as
     * "Amount":10.5 and "Currency":"RUB", and null fields are left out under Gson's default
     * settings.
     */
    public String getJsonString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
