/*
 * Gson model for the update-check reply, holding a response code, a message and the nested record
 * with the pack code. Any key missing from the JSON leaves its field null.
 */
package com.callavex.natural.waterfallphoto.frame.code.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of CheckUpdatedRecords.php. Response code "1" means success.
 */
public class CheckUpdatedRecordsData {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("ResponseMsg")
    private String responseMsg;

    @SerializedName("CheckUpdatedRecords")
    private CheckUpdatedRecords checkUpdatedRecords;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public CheckUpdatedRecords getCheckUpdatedRecords() {
        return checkUpdatedRecords;
    }
}
