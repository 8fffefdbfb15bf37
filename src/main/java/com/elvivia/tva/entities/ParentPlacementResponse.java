/*
 * A getter-only view of the placement inside a Response; any field missing from the data stays
 * null. Reaching the VAST URL goes through two nullable levels: childPlacementList, then getOne().
 */
package com.elvivia.tva.entities;

/**
 * The placement: how to show it (creativeType), its brand image, its ad-unit URL and its child
 * placement, which names the VAST.
 */
public class ParentPlacementResponse {
    private String creativeType;
    private String searchImage;
    private String aduniturl;
    private ChildPlacementList childPlacementList;

    public String getCreativeType() {
        return creativeType;
    }

    public String getSearchImage() {
        return searchImage;
    }

    public String getAduniturl() {
        return aduniturl;
    }

    public ChildPlacementList getChildPlacementList() {
        return childPlacementList;
    }
}
