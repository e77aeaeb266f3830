package core2.maz.com.core2.data.api.mazapiclient;

import core2.maz.com.core2.data.api.requestmodel.AnalyticsRequestModel;
import core2.maz.com.core2.data.api.requestmodel.PushRegistrationRequestModel;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.GAMPResponseModel;
import core2.maz.com.core2.data.model.ResponseModel;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app API (paths relative to AppConstants.baseUrl()) and the analytics endpoints (full URLs).
 */
public interface MazApiService {
    @GET("feed")
    Call<Feed> getAppFeed();

    /** Where the user is (locale, region, country, language). */
    @GET("signature")
    Call<SignatureResponseModel> getSignature();

    @POST("push/register")
    Call<ResponseModel> registerPush(@Body PushRegistrationRequestModel body);

    /** A measurement-protocol hit; the whole hit is in the URL. */
    @GET
    Call<GAMPResponseModel> sendGAMPHit(@Url String fullUrl);

    @POST
    Call<ResponseModel> sendAnalyticsData(@Url String url, @Body AnalyticsRequestModel body);
}
