/*
 * Template request that names the template and the snippet it captures.
 */
package com.galrora.frame.nifi.model.joincreatetemp;

import lombok.Data;

@Data
public class CreateTemplateJoin {
    private String name;
    private String description;
    private String snippetId;
}
