/*
 * Revision plus a target state, ENABLED or DISABLED in the tests, for one controller service.
 */
package com.galrora.frame.nifi.model.joincontrollerenabled;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class EnOrDiControllerServices12 {
    private Revision revision;
    private String state;
}
