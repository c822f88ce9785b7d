/*
 * One end of a connection: the component id, its owning group id and a type such as PROCESSOR.
 */
package com.galrora.frame.nifi.model.joincreateconnections;

import lombok.Data;

@Data
public class Connectable {
    private String id;
    private String groupId;
    private String type;
}
