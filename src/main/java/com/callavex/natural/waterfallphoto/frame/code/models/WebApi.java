package com.callavex.natural.waterfallphoto.frame.code.models;

import com.callavex.natural.waterfallphoto.frame.config.Configration;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit interface for the app's server. The paths start with "/", so they resolve from the
 * host root of the base URL.
 */
public interface WebApi {

    @GET(Configration.CHECK_UPDATE_URL)
    Call<CheckUpdatedRecordsData> CheckUpdatedRecords();

    @GET(Configration.GET_FRAMES)
    Call<GetframeData> GetFrame();

    @GET(Configration.GET_EFFECTS)
    Call<GetEffectsData> GetEffects();
}
