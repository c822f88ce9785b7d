/*
 * Processor entity with an id, a revision and a component; it has the fields of
 * CreateProcessorJoin15 plus an id.
 */
package com.galrora.frame.nifi.model.resultcreateprocessors;

import com.galrora.frame.nifi.model.processgrouproot.Revision;
import com.galrora.frame.nifi.model.resultcreateprocessor.ProcessorComponent;

import lombok.Data;

@Data
public class CreateProcess16 {
    private String id;
    private Revision revision;
    private ProcessorComponent component;
}
