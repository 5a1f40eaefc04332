package com.callavex.natural.waterfallphoto.frame.code.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GetFrame.php: frame image names relative to the app's server folder.
 */
public class GetframeData {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("GetFrame")
    private List<String> getFrame;

    public String getResponseCode() {
        return responseCode;
    }

    public List<String> getGetFrame() {
        return getFrame;
    }
}
