/*
 * Process-group details used in requests and answers; parameterContext holds the bound context's
 * id once a context is bound.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessGroupComponent {
    private String id;
    private String name;
    private String parentGroupId;
    private Position position;
    private Variables variables;
    private ParameterContextReference parameterContext;
}
