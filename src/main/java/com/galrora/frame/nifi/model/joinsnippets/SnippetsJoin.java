/*
 * Request and answer wrapper around a single Snippet.
 */
package com.galrora.frame.nifi.model.joinsnippets;

import lombok.Data;

@Data
public class SnippetsJoin {
    private Snippet snippet;
}
