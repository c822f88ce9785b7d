/*
 * Stored template summary; groupId names the group in which the template was created.
 */
package com.galrora.frame.nifi.model.resultcreatetemplate;

import lombok.Data;

@Data
public class Template {
    private String id;
    private String name;
    private String description;
    private String groupId;
}
