/*
 * A group's id, its parent's id and the Flow of its contents.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessGroupFlow {
    private String id;
    private String parentGroupId;
    private Flow flow;
}
