/*
 * Controller-service entity, used both to create one and to read it back: its id, revision and
 * component.
 */
package com.galrora.frame.nifi.model.joingetcontroller;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class ControllerService12 {
    private String id;
    private Revision revision;
    private ControllerServiceComponent component;
}
