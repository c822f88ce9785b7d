/*
 * Top-level result of the root process-group flow query, pairing permissions with the group flow.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessGroupsRoot {
    private Permissions permissions;
    private ProcessGroupFlow processGroupFlow;
}
