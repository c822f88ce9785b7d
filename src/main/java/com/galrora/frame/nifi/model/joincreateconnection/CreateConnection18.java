/*
 * Connection entity as listed in a snippet-copy answer: its id, revision and connection component
 * with both ends.
 */
package com.galrora.frame.nifi.model.joincreateconnection;

import com.galrora.frame.nifi.model.joincreateconnections.ConnectionComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class CreateConnection18 {
    private String id;
    private Revision revision;
    private ConnectionComponent component;
}
