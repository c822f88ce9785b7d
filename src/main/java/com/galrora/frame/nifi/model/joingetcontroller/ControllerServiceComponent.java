/*
 * Controller-service details; state reads DISABLED on a new service and follows the enable and
 * disable calls.
 */
package com.galrora.frame.nifi.model.joingetcontroller;

import lombok.Data;

import java.util.Map;

@Data
public class ControllerServiceComponent {
    private String id;
    private String name;
    private String type;
    private String state;
    private Map<String, String> properties;
    private String parentGroupId;
}
