/*
 * Connection details sent on creation and read back: both ends, the parent group and the chosen
 * relationships, such as success.
 */
package com.galrora.frame.nifi.model.joincreateconnections;

import lombok.Data;

import java.util.List;

@Data
public class ConnectionComponent {
    private String id;
    private String name;
    private String parentGroupId;
    private Connectable source;
    private Connectable destination;
    private List<String> selectedRelationships;
}
