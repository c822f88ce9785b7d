/*
 * Copy request: which snippet to instantiate and the x, y origin at which to place it.
 */
package com.galrora.frame.nifi.model.joinsnippetinstance;

import lombok.Data;

@Data
public class SnippetInstanceJoin {
    private String snippetId;
    private Double originX;
    private Double originY;
}
