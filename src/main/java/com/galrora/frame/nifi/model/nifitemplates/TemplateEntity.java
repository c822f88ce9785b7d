/*
 * One template in a listing: its id alongside the Template details.
 */
package com.galrora.frame.nifi.model.nifitemplates;

import com.galrora.frame.nifi.model.resultcreatetemplate.Template;

import lombok.Data;

@Data
public class TemplateEntity {
    private String id;
    private Template template;
}
