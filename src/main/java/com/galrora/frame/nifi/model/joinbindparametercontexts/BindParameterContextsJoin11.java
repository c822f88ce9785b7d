/*
 * Request body for binding a parameter context: a revision plus a process-group component whose id
 * and parameterContext reference the caller sets.
 */
package com.galrora.frame.nifi.model.joinbindparametercontexts;

import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class BindParameterContextsJoin11 {
    private Revision revision;
    private ProcessGroupComponent component;
}
