/*
 * Process-group entity as listed in a flow, with its status and its counts of running and stopped
 * processors.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessGroups {
    private String id;
    private Revision revision;
    private ProcessGroupComponent component;
    private ProcessGroupStatus status;
    private Integer runningCount;
    private Integer stoppedCount;
}
