/*
 * Wraps a single ChildPlacement under the field name one, with a getter only.
 */
package com.elvivia.tva.entities;

public class ChildPlacementList {
    private ChildPlacement one;

    public ChildPlacement getOne() {
        return one;
    }
}
