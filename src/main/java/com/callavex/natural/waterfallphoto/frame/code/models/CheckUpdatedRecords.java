package com.callavex.natural.waterfallphoto.frame.code.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's current pack code; a change means the packs must be downloaded again.
 */
public class CheckUpdatedRecords {

    @SerializedName("Frame")
    private String frame;

    public String getFrame() {
        return frame;
    }
}
