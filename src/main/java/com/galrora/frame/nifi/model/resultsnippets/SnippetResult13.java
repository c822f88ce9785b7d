/*
 * Answer wrapper around one Snippet, which comes back with its id set.
 */
package com.galrora.frame.nifi.model.resultsnippets;

import com.galrora.frame.nifi.model.joinsnippets.Snippet;

import lombok.Data;

@Data
public class SnippetResult13 {
    private Snippet snippet;
}
