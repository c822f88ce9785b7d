/*
 * Processor run-state change: the current revision plus RUNNING or STOPPED.
 */
package com.galrora.frame.nifi.model.joinupdateprocessor;

import com.galrora.frame.nifi.model.processgrouproot.Revision;

import lombok.Data;

@Data
public class RunStatusOrStop17 {
    private Revision revision;
    private String state;
}
