/*
 * Create-process-group request: a revision at version 0 and a component whose name the tests and
 * the example set.
 */
package com.galrora.frame.nifi.model.joinprocessgroups;

import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ProcessGroupsJoin {
    private Revision revision;
    private ProcessGroupComponent component;
}
