/*
 * Parameter-context details; parameters is an ordered list, and each element wraps one Parameter.
 */
package com.galrora.frame.nifi.model.joinparametercontexts;

import lombok.Data;

import java.util.List;

@Data
public class ParameterContextComponent {
    private String id;
    private String name;
    private String description;
    private List<ParameterEntity> parameters;
}
