/*
 * Mutable holder for a flow's contents: nested process groups are typed objects, while every other
 * component kind is kept only as a list of strings; Lombok's @Data supplies the accessors.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

import java.util.List;

@Data
public class Flow {
    private List<ProcessGroups> processGroups;

    private List<String> remoteProcessGroups;

    private List<String> processors;

    private List<String> inputPorts;

    private List<String> outputPorts;

    private List<String> connections;

    private List<String> labels;

    private List<String> funnels;
}
