/*
 * Create-template answer, wrapping the new Template and its id.
 */
package com.galrora.frame.nifi.model.resultcreatetemplate;

import lombok.Data;

@Data
public class NewNifiTemplatete14 {
    private Template template;
}
