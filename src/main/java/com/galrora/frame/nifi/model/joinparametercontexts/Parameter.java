/*
 * One named parameter value, with an optional sensitive flag and description.
 */
package com.galrora.frame.nifi.model.joinparametercontexts;

import lombok.Data;

@Data
public class Parameter {
    private String name;
    private String value;
    private Boolean sensitive;
    private String description;
}
