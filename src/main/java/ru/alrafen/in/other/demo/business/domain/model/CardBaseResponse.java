/*
 * Jackson maps the host's Success and Message keys onto these fields, skips unknown keys on read
 * and leaves out null fields on write. ChargeTask also builds one by hand to carry a local error
 * message.
 */
package ru.alrafen.in.other.demo.business.domain.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * Envelope of every card host reply: whether it succeeded and, if not, a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CardBaseResponse {
    @JsonProperty("Success")
    public boolean success;

    @JsonProperty("Message")
    public String message;

    @Override
    public String toString() {
        return "CardBaseResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
