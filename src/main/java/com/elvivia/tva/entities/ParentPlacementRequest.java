/*
 * A write-only request body: callers set the placement id, the device ids, the package, the source
 * and up to five sub-ids, and then it is serialised. Fields never set stay null. dynamicPlacement
 * is a Boolean rather than a boolean so that it can stay unset too; with Gson's default settings,
 * null fields are left out of the JSON.
 */
package com.elvivia.tva.entities;

/**
 * Sent as JSON (Gson) in the placement request's requestParams.
 */
public class ParentPlacementRequest {
    private String placementId;
    private String androidId;
    private String gaid;
    private Boolean dynamicPlacement;
    private String packageName;
    private String requestSource;
    /**
     * Each of the five sub-ids is a separate field, with its own setter and its own JSON key.
     */
    private String subid1, subid2, subid3, subid4, subid5;

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public void setAndroidId(String androidId) { this.androidId = androidId; }

    public void setGaid(String gaid) { this.gaid = gaid; }

    public void setDynamicPlacement(Boolean dynamicPlacement) { this.dynamicPlacement = dynamicPlacement; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public void setRequestSource(String requestSource) { this.requestSource = requestSource; }

    public void setSubid1(String subid1) { this.subid1 = subid1; }

    public void setSubid2(String subid2) { this.subid2 = subid2; }

    public void setSubid3(String subid3) { this.subid3 = subid3; }

    public void setSubid4(String subid4) { this.subid4 = subid4; }

    public void setSubid5(String subid5) { this.subid5 = subid5; }
}
