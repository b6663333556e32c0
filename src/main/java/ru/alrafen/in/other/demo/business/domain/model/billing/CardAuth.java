/*
 * Authorization result mapped from PascalCase JSON: transaction id, reason code, token, and the
 * 3-D Secure PaReq and ACS URL.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonProperty;

public class CardAuth {
    @JsonProperty("PaReq")
    public String paReq;

    @JsonProperty("TransactionId")
    public int transactionId;

    @JsonProperty("AcsUrl")
    public String acsUrl;

    @JsonProperty("Token")
    public String token;

    @JsonProperty("ReasonCode")
    public int reasonCode;
}
