/*
 * Create-connection request and answer: a revision plus the connection component.
 */
package com.galrora.frame.nifi.model.joincreateconnections;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class CreateConnections18 {
    private Revision revision;
    private ConnectionComponent component;
}
