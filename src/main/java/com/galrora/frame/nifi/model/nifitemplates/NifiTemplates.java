/*
 * Template listing, in which each entry pairs a template id with its details.
 */
package com.galrora.frame.nifi.model.nifitemplates;

import lombok.Data;

import java.util.List;

@Data
public class NifiTemplates {
    private List<TemplateEntity> templates;
}
