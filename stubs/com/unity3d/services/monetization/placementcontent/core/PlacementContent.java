// Stand-in for Unity Ads' placement content, an ad service that isn't rebuilt here.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent
{
    private final String type;

    protected PlacementContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
