/*
 * Create-processor request: a revision at version 0 and the processor component to add.
 */
package com.galrora.frame.nifi.model.resultcreateprocessor;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class CreateProcessorJoin15 {
    private Revision revision;
    private ProcessorComponent component;
}
