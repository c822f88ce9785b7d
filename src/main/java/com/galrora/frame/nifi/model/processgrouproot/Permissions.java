/*
 * Holds read and write permission flags for a process group, kept as strings.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class Permissions {
    private String canRead;
    private String canWrite;
}
