/*
 * Adds the reply's Model to the base envelope. ChargeTask reads a failed charge into it only when
 * Model is a JSON object, so transaction carries the decline's ReasonCode.
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;

/**
 * Reply to a charge. The transaction comes from the JSON "Model" object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsChargeResponse extends CardBaseResponse {
    @JsonProperty("Model")
    public CardTransaction transaction;
}
