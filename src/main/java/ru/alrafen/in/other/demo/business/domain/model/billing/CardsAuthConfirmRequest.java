/*
 * Body that confirms an earlier authorization after 3-D Secure, carrying that transaction id and
 * the PaRes from the bank page. A null PaRes is left out, but the primitive transactionId is
 * always written, as 0 when unset.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.BaseRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsAuthConfirmRequest extends BaseRequest {

    @JsonProperty("TransactionId")
    public int transactionId;

    @JsonProperty("PaRes")
    public String paRes;
}
