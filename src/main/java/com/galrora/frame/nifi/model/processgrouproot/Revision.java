/*
 * Revision sent with each change: a client id and the version that the change expects.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class Revision {
    private String clientId;
    private Long version;
}
