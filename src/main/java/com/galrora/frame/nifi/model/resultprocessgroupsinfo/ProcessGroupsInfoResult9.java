/*
 * Has the same fields as ProcessgroupsResult: a process group's id, revision and component, with
 * running and stopped counts that are boxed and may be null.
 */
package com.galrora.frame.nifi.model.resultprocessgroupsinfo;

import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ProcessGroupsInfoResult9 {
    private String id;
    private Revision revision;
    private ProcessGroupComponent component;
    private Integer runningCount;
    private Integer stoppedCount;
}
