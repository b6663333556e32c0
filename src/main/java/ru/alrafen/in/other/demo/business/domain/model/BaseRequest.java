/*
 * Common parent for request bodies: Jackson skips unknown JSON properties when reading and leaves
 * out null fields when writing.
 */
package ru.alrafen.in.other.demo.business.domain.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = Inclusion.NON_NULL)
public class BaseRequest {
}
