/*
 * Body of a card authorization request, serialized with PascalCase property names. It has fields
 * for both a saved token and a card cryptogram packet, along with IP address, payer name, invoice,
 * description and account id. Null strings are left out, but amount is a primitive double and is
 * always written, as 0.0 when unset.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.BaseRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsAuthRequest extends BaseRequest {

    @JsonProperty("Token")
    public String token;

    @JsonProperty("Amount")
    public double amount;

    @JsonProperty("Currency")
    public String currency;

    @JsonProperty("IpAddress")
    public String ipAddress;

    @JsonProperty("Name")
    public String name;

    @JsonProperty("CardCryptogramPacket")
    public String cardCryptogramPacket;

    @JsonProperty("InvoiceId")
    public String invoiceId;

    @JsonProperty("Description")
    public String description;

    @JsonProperty("AccountId")
    public String accountId;
}
