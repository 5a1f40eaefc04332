package com.callavex.natural.waterfallphoto.frame.code.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GetEffects.php: overlay image names relative to the app's server folder.
 */
public class GetEffectsData {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("GetEffects")
    private List<String> getEffects;

    public String getResponseCode() {
        return responseCode;
    }

    public List<String> getGetEffects() {
        return getEffects;
    }
}
