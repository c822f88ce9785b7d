/*
 * Per-component processing timings, each kept as a string next to its identifier; Lombok's @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class ProcessingPerformanceStatus {
    private String identifier;
    private String cpuDuration;
    private String contentReadDuration;
    private String contentWriteDuration;
    private String sessionCommitDuration;
    private String garbageCollectionDuration;
}
