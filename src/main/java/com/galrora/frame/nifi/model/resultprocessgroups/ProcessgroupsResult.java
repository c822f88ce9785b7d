/*
 * Process-group answer that carries the id, revision and component, together with the numbers of
 * running and stopped processors.
 */
package com.galrora.frame.nifi.model.resultprocessgroups;

import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ProcessgroupsResult {
    private String id;
    private Revision revision;
    private ProcessGroupComponent component;
    private Integer runningCount;
    private Integer stoppedCount;
}
