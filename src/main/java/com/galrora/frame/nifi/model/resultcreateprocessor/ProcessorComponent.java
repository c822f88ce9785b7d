/*
 * Processor details shared by requests and answers; state reads STOPPED on a new processor, and
 * config carries the property pairs and the auto-terminated relationships.
 */
package com.galrora.frame.nifi.model.resultcreateprocessor;

import com.galrora.frame.nifi.model.processgrouproot.Position;

import lombok.Data;

@Data
public class ProcessorComponent {
    private String id;
    private String name;
    private String type;
    private String state;
    private String parentGroupId;
    private Position position;
    private ProcessorConfig config;
}
