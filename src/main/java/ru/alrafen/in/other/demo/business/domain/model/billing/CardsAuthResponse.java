/*
 * Response to a card authorization: the base response fields plus the authorization model read
 * from "Model", which holds the transaction id, reason code and 3-D Secure data.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsAuthResponse extends CardBaseResponse {
    @JsonProperty("Model")
    public CardAuth auth;
}
