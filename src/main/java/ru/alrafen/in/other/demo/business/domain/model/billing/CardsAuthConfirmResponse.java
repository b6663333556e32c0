/*
 * Response to an authorization confirmation: the base response fields plus the transaction read
 * from the JSON property "Model".
 */
package ru.alrafen.in.other.demo.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardsAuthConfirmResponse extends CardBaseResponse {
    @JsonProperty("Model")
    public CardTransaction transaction;

    @Override
    public String toString() {
        // Appends this class's part to the base response's text, so a single log line shows both
        // the common fields and the transaction.
        return super.toString() + " CardsAuthConfirmResponse{" +
                "transaction=" + transaction +
                '}';
    }
}
