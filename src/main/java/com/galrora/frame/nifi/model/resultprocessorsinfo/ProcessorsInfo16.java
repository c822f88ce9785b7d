/*
 * Processor entity, as read back by id or listed in a snippet copy; the tests edit one and send it
 * back as an update.
 */
package com.galrora.frame.nifi.model.resultprocessorsinfo;

import com.galrora.frame.nifi.model.processgrouproot.Revision;
import com.galrora.frame.nifi.model.resultcreateprocessor.ProcessorComponent;

import lombok.Data;

@Data
public class ProcessorsInfo16 {
    private String id;
    private Revision revision;
    private ProcessorComponent component;
}
