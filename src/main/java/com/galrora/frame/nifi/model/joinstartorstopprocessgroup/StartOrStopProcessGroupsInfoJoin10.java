/*
 * Schedule request: a group id and RUNNING or STOPPED for that group's processors.
 */
package com.galrora.frame.nifi.model.joinstartorstopprocessgroup;

import lombok.Data;

@Data
public class StartOrStopProcessGroupsInfoJoin10 {
    private String id;
    private String state;
}
