/*
 * Create-parameter-context request: a revision, at version 0 in the tests, and the context
 * component.
 */
package com.galrora.frame.nifi.model.joinparametercontexts;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ParameterContextsJoin {
    private Revision revision;
    private ParameterContextComponent component;
}
