/*
 * Body of a card charge request using the same PascalCase names as the authorization request, but
 * without token or IP address fields. Amount is an int here, not a double, so it holds whole units
 * only and is always written, as 0 when unset, while null strings are left out.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.BaseRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsChargeRequest extends BaseRequest {

    @JsonProperty("Amount")
    public int amount;

    @JsonProperty("Currency")
    public String currency;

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
