/*
 * Position given as nullable Double x and y coordinates.
 */
package com.galrora.frame.nifi.model.processgrouproot;

import lombok.Data;

@Data
public class Position {
    private Double x;
    private Double y;
}
