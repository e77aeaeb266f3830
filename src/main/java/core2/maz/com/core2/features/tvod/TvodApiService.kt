/*
 * Declares the TVOD API calls for Retrofit. TvodApiManager creates the service against
 * AppConstants.backendUrl() and enqueues each returned Call, and nothing is sent before that.
 * Every method takes its whole URL through @Url, which Retrofit resolves against that base URL, so
 * TvodApiManager picks the path per call. Calls made for a signed-in user carry an Authorization
 * header that TvodApiManager fills with "Bearer " plus the stored token.
 */
package core2.maz.com.core2.features.tvod

import core2.maz.com.core2.data.api.responsemodel.Entitlements
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.AppUsageRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveAnonymousStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveItemRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SignInRequestModel
import core2.maz.com.core2.features.tvod.model.responseModel.LoginResponse
import core2.maz.com.core2.features.tvod.model.responseModel.SavedItemModel
import core2.maz.com.core2.features.tvod.model.responseModel.StreamPostResponseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The TVOD API. Every URL is TvodApiConstant.MAZ_TVOD_API_BASE_URL + one of its paths;
 * authorization is "Bearer <token>".
 */
interface TvodApiService {
    /**
     * There is no Authorization header because no session exists yet; TvodApiManager stores the
     * token from LoginResponse only when it is non-empty.
     */
    @POST
    fun signIn(@Url url: String, @Body body: SignInRequestModel): Call<LoginResponse>

    @POST
    fun logout(@Url url: String, @Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * Both stream calls return StreamPostResponseModel; TvodApiManager uses the anonymous one only
     * when nobody is signed in and anonymous parameters were given.
     */
    @POST
    fun postStream(@Url url: String, @Header("Authorization") authorization: String,
                   @Body body: SaveStreamRequestModel): Call<StreamPostResponseModel>

    @POST
    fun postAnonymousStream(@Url url: String, @Body body: SaveAnonymousStreamRequestModel): Call<StreamPostResponseModel>

    @GET
    fun getEntitlements(@Url url: String, @Header("Authorization") authorization: String): Call<List<Entitlements>>

    @POST
    fun postEntitlement(@Url url: String, @Header("Authorization") authorization: String,
                        @Body body: SaveEntitlementRequestModel): Call<Entitlements>

    @GET
    fun getSavedItems(@Url url: String, @Header("Authorization") authorization: String): Call<List<SavedItemModel>>

    @POST
    fun saveItem(@Url url: String, @Header("Authorization") authorization: String,
                 @Body body: SaveItemRequestModel): Call<SavedItemModel>

    /**
     * The URL already names the entry: TvodApiManager puts the server id it kept for the item's
     * content id in place of {id} in the path.
     */
    @DELETE
    fun deleteSavedItem(@Url url: String, @Header("Authorization") authorization: String): Call<SavedItemModel>

    /**
     * This call is sent without Authorization, so a usage report goes out whether or not anyone is
     * signed in; ResponseBody leaves the reply unparsed.
     */
    @POST
    fun postAppUsage(@Url url: String, @Body body: AppUsageRequestModel): Call<ResponseBody>
}
