/*
 * Data class with no fields; @Data still adds equals, hashCode and toString.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class Variables {
}
