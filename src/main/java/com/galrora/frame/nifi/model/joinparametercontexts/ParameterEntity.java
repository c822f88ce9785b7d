/*
 * Wrapper that holds one Parameter, matching the {'parameter':{...}} shape of each list element.
 */
package com.galrora.frame.nifi.model.joinparametercontexts;

import lombok.Data;

@Data
public class ParameterEntity {
    private Parameter parameter;
}
