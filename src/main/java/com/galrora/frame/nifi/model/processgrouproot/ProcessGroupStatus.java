/*
 * Status wrapper that holds one aggregate snapshot of the group.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessGroupStatus {
    private AggregateSnapshot aggregateSnapshot;
}
