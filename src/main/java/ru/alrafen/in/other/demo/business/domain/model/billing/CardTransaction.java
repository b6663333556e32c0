/*
 * Jackson model of a reply's transaction object. Missing keys leave the ints at zero and token
 * null, and unknown keys are skipped.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A card transaction. ReasonCode tells why it was declined, Token pays again with the same card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardTransaction {
    @JsonProperty("TransactionId")
    public int transactionId;

    @JsonProperty("ReasonCode")
    public int reasonCode;

    @JsonProperty("Token")
    public String token;
}
