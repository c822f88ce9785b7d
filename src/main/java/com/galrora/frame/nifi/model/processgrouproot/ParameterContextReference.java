/*
 * Reference, by id, to the parameter context bound to a group.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ParameterContextReference {
    private String id;
}
