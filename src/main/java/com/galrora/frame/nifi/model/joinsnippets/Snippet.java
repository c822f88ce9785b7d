/*
 * Components selected inside one parent group; each map goes from a component id to its revision,
 * and the returned snippet carries its own id.
 */
package com.galrora.frame.nifi.model.joinsnippets;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

import java.util.Map;

@Data
public class Snippet {
    private String id;
    private String parentGroupId;
    private Map<String, Revision> processors;
    private Map<String, Revision> processGroups;
    private Map<String, Revision> connections;
}
