/*
 * Holds one aggregate statistics snapshot as mutable fields: string-valued counts, byte sizes,
 * thread figures and processing time, plus one nested performance status object. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class AggregateSnapshot {
    private String id;

    private String name;

    /**
     * Every counter and size here is a String, so callers must parse it before doing arithmetic;
     * this class does no numeric checking.
     */
    private String flowFilesIn;

    private String bytesIn;

    private String input;

    private String flowFilesQueued;

    private String bytesQueued;

    private String queued;

    private String queuedCount;

    private String queuedSize;

    private String bytesRead;

    private String read;

    private String bytesWritten;

    private String written;

    private String flowFilesOut;

    private String bytesOut;

    private String output;

    private String flowFilesTransferred;

    private String bytesTransferred;

    private String transferred;

    private String bytesReceived;

    private String flowFilesReceived;

    private String received;

    private String bytesSent;

    private String flowFilesSent;

    private String sent;

    private String activeThreadCount;

    private String terminatedThreadCount;

    private String processingNanos;

    private ProcessingPerformanceStatus processingPerformanceStatus;
}
