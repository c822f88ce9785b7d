/*
 * Flow view of one group: read and write permissions, plus the ProcessGroupFlow with the group's
 * id and contents.
 */
package com.galrora.frame.nifi.model.processgroupid;

import com.galrora.frame.nifi.model.processgrouproot.Permissions;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupFlow;

import lombok.Data;

@Data
public class ProcessGroupsId {
    private Permissions permissions;
    private ProcessGroupFlow processGroupFlow;
}
