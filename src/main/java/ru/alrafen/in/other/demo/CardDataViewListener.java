/*
 * Callback that receives a card cryptogram with payer, invoice, amount and currency.
 */
package ru.alrafen.in.other.demo;

public interface CardDataViewListener {

    void makePayment(String cardCryptogramPacket, String name, String invoiceId, String description,
            double amount, String currency);

}
