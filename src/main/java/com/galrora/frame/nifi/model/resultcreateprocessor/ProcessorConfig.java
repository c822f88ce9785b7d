/*
 * Processor settings: property name-value strings and the relationships that end automatically.
 */
package com.galrora.frame.nifi.model.resultcreateprocessor;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ProcessorConfig {
    private Map<String, String> properties;
    private List<String> autoTerminatedRelationships;
}
