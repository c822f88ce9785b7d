/*
 * Parameter-context entity from create and get; the tests edit one in place and send it back as
 * the update.
 */
package com.galrora.frame.nifi.model.resultparametercontexts;

import com.galrora.frame.nifi.model.joinparametercontexts.ParameterContextComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ParameterContextsResult {
    private String id;
    private Revision revision;
    private ParameterContextComponent component;
}
