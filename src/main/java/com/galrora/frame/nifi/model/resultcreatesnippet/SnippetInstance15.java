/*
 * Answer to a snippet copy, wrapping the SnippetFlow that was created.
 */
package com.galrora.frame.nifi.model.resultcreatesnippet;

import lombok.Data;

@Data
public class SnippetInstance15 {
    private SnippetFlow flow;
}
