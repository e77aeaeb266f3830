package core2.maz.com.core2.features.tvod

import android.util.Log
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient
import core2.maz.com.core2.data.api.responsemodel.Entitlements
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.tvod.model.requestModel.AppUsageRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveAnonymousStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveItemRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SignInRequestModel
import core2.maz.com.core2.features.tvod.model.responseModel.LoginResponse
import core2.maz.com.core2.features.tvod.model.responseModel.SavedItemModel
import core2.maz.com.core2.features.tvod.model.responseModel.StreamPostResponseModel
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.OnApiSuccessListener
import core2.maz.com.core2.utills.OnTvodApiSuccessListener
import okhttp3.ResponseBody

/**
 * Calls of the TVOD API. Each goes to TvodApiConstant.MAZ_TVOD_API_BASE_URL + its path and reports
 * through TvodConnectAPICallback. The session (token, e-mail, entitlements) is kept in
 * PersistentManager; a 401 on an authorized call ends it.
 */
object TvodApiManager {
    private const val TAG = "TvodApiManager"

    private var service: TvodApiService? = null
    private var serviceBaseUrl: String? = null

    /** Server id of each saved item, by content id (for DELETE). */
    private val savedItemIds = HashMap<String, Int>()

    @Synchronized
    private fun api(): TvodApiService {
        val baseUrl = AppConstants.backendUrl() + "/"
        if (service == null || baseUrl != serviceBaseUrl) {
            service = MazConnectAPIClient.retrofit(baseUrl).create(TvodApiService::class.java)
            serviceBaseUrl = baseUrl
        }
        return service!!
    }

    private fun url(path: String): String = TvodApiConstant.MAZ_TVOD_API_BASE_URL + path

    private fun authorization(): String = "Bearer " + PersistentManager.getTvodToken()

    private fun platform(): String = if (AppConstants.isAmazon) "amazon" else "android"

    @JvmStatic
    fun isLoggedIn(): Boolean = PersistentManager.getTvodToken().isNotEmpty()

    /** Forgets the TVOD session on this device. */
    @JvmStatic
    fun clearSession() {
        PersistentManager.setTvodToken("")
        PersistentManager.setTvodUserEmail("")
        PersistentManager.setUserAuthenticationDone(false)
        PersistentManager.setEntitlements(ArrayList())
        savedItemIds.clear()
        CachingManager.setSaveItemList(ArrayList())
    }

    /**
     * Signs in. On success the session is stored and the user's entitlements are fetched before
     * the callback's onSuccess; a wrong password reaches its onError (401 on the sign-in POST).
     */
    @JvmStatic
    fun signIn(email: String, password: String, callback: TvodConnectAPICallback<LoginResponse>) {
        val body = SignInRequestModel(email, password, AppConfig.AppId.toInt())
        api().signIn(url(TvodApiConstant.SIGN_IN_CALL_API_TVOD), body)
            .enqueue(object : TvodConnectAPICallback<LoginResponse>() {
                override fun onSuccess(responseModel: LoginResponse?) {
                    val token = responseModel?.token
                    if (token.isNullOrEmpty()) {
                        callback.onError(responseModel?.error ?: "")
                        return
                    }
                    PersistentManager.setTvodToken(token)
                    PersistentManager.setTvodUserEmail(email)
                    PersistentManager.setUserAuthenticationDone(true)
                    getEntitlement(object : OnApiSuccessListener {
                        override fun onSuccess() {
                            callback.onSuccess(responseModel)
                        }

                        override fun onError() {
                            callback.onSuccess(responseModel)
                        }
                    })
                }

                override fun onError(error: String?) {
                    callback.onError(error)
                }

                override fun onAuthorizationFailed() {
                    callback.onAuthorizationFailed()
                }
            })
    }

    /** Ends the TVOD session on the server, then on this device. */
    @JvmStatic
    fun logout(listener: OnApiSuccessListener) {
        api().logout(url(TvodApiConstant.SIGN_OUT_API_TVOD), authorization())
            .enqueue(object : ListenerCallback<ResponseBody>(listener, "logout") {
                override fun onSuccess(responseModel: ResponseBody?) {
                    clearSession()
                    listener.onSuccess()
                }

                override fun onAuthorizationFailed() {
                    // The server no longer knows the session: it is over either way.
                    clearSession()
                    listener.onSuccess()
                }
            })
    }

    /**
     * Asks for (or keeps alive) a stream of the item: as the signed-in user, else anonymously when
     * anonymous parameters are given. Success gives the licence URL, the stream URL and the DRM
     * token; a refusal for too many concurrent streams gives the user's limit.
     */
    @JvmStatic
    fun saveStreamList(
        request: SaveStreamRequestModel,
        anonymous: SaveAnonymousStreamRequestModel?,
        listener: OnTvodApiSuccessListener
    ) {
        val call = if (isLoggedIn() || anonymous == null) {
            api().postStream(url(TvodApiConstant.STREAM_API_CALL), authorization(), request)
        } else {
            api().postAnonymousStream(url(TvodApiConstant.ANONYMOUS_STREAM_API_CALL), anonymous)
        }
        call.enqueue(object : TvodConnectAPICallback<StreamPostResponseModel>() {
            override fun onSuccess(responseModel: StreamPostResponseModel?) {
                listener.onSuccess(
                    responseModel?.drm?.license_url ?: "",
                    responseModel?.url ?: "",
                    responseModel?.token ?: ""
                )
            }

            override fun onError(error: String?) {
                // "403:<max>" is the concurrent-stream refusal.
                if (error != null && error.startsWith("403:")) {
                    listener.onError(error.substringAfter("403:").toIntOrNull() ?: 0)
                } else {
                    Log.d(TAG, "stream: $error")
                }
            }

            override fun onAuthorizationFailed() {
                clearSession()
                Log.d(TAG, "stream: session ended")
            }
        })
    }

    /**
     * Fetches the signed-in user's entitlements and stores them (PersistentManager.getEntitlements);
     * signed out, the stored list is emptied.
     */
    @JvmStatic
    fun getEntitlement(listener: OnApiSuccessListener) {
        if (!isLoggedIn()) {
            PersistentManager.setEntitlements(ArrayList())
            listener.onSuccess()
            return
        }
        api().getEntitlements(url(TvodApiConstant.ENTITLEMENTS_API_CALL), authorization())
            .enqueue(object : ListenerCallback<List<Entitlements>>(listener, "entitlements") {
                override fun onSuccess(responseModel: List<Entitlements>?) {
                    PersistentManager.setEntitlements(responseModel ?: ArrayList())
                    listener.onSuccess()
                }
            })
    }

    /** Records a purchase of the signed-in user as an entitlement. */
    @JvmStatic
    fun postEntitlement(request: SaveEntitlementRequestModel, listener: OnApiSuccessListener) {
        api().postEntitlement(url(TvodApiConstant.ENTITLEMENTS_API_CALL), authorization(), request)
            .enqueue(object : ListenerCallback<Entitlements>(listener, "entitlement POST") {
                override fun onSuccess(responseModel: Entitlements?) {
                    listener.onSuccess()
                }
            })
    }

    /**
     * Fetches the signed-in user's saved items and keeps the matching feed items
     * (CachingManager.getSaveItemList).
     */
    @JvmStatic
    fun getSavedItems(listener: OnApiSuccessListener) {
        api().getSavedItems(url(TvodApiConstant.GET_SAVED_ITEM_LIST_API_CALL), authorization())
            .enqueue(object : ListenerCallback<List<SavedItemModel>>(listener, "saved items") {
                override fun onSuccess(responseModel: List<SavedItemModel>?) {
                    savedItemIds.clear()
                    val items = ArrayList<Menu>()
                    for (saved in responseModel ?: emptyList()) {
                        val cid = saved.cid ?: continue
                        savedItemIds[cid] = saved.id
                        findItemByCid(cid)?.let { items.add(it) }
                    }
                    CachingManager.setSaveItemList(items)
                    listener.onSuccess()
                }
            })
    }

    /** Saves the item for the signed-in user and adds it to the saved list. */
    @JvmStatic
    fun saveItem(menu: Menu, listener: OnApiSuccessListener) {
        val cid = menu.cid ?: menu.identifier ?: ""
        api().saveItem(url(TvodApiConstant.SAVE_ITEM_API_CALL), authorization(), SaveItemRequestModel(cid))
            .enqueue(object : ListenerCallback<SavedItemModel>(listener, "save item") {
                override fun onSuccess(responseModel: SavedItemModel?) {
                    if (responseModel != null) {
                        savedItemIds[cid] = responseModel.id
                    }
                    if (CachingManager.getSaveItemList().none { it.identifier == menu.identifier }) {
                        CachingManager.getSaveItemList().add(menu)
                    }
                    listener.onSuccess()
                }
            })
    }

    /** Removes the item from the signed-in user's saved items. */
    @JvmStatic
    fun deleteSavedItem(menu: Menu, listener: OnApiSuccessListener) {
        val cid = menu.cid ?: menu.identifier ?: ""
        val id = savedItemIds[cid]
        if (id == null) {
            listener.onError()
            return
        }
        val path = TvodApiConstant.DELETE_ITEM_API_CALL.replace("{id}", id.toString())
        api().deleteSavedItem(url(path), authorization())
            .enqueue(object : ListenerCallback<SavedItemModel>(listener, "delete saved item") {
                override fun onSuccess(responseModel: SavedItemModel?) {
                    savedItemIds.remove(cid)
                    CachingManager.getSaveItemList().removeAll { it.identifier == menu.identifier }
                    listener.onSuccess()
                }
            })
    }

    /** Reports a use of the app (e.g. "launch"). */
    @JvmStatic
    fun postAppUsage(event: String) {
        val body = AppUsageRequestModel(AppConfig.AppId.toInt(), platform(), PersistentManager.getAppUniqueId(), event)
        api().postAppUsage(url(TvodApiConstant.APP_USAGES), body)
            .enqueue(object : TvodConnectAPICallback<ResponseBody>() {
                override fun onSuccess(responseModel: ResponseBody?) {
                }

                override fun onError(error: String?) {
                    Log.d(TAG, "app usage: $error")
                }

                override fun onAuthorizationFailed() {
                }
            })
    }

    /** Reports an error or an ended session (which clears it) to the listener as onError. */
    private abstract class ListenerCallback<T>(private val listener: OnApiSuccessListener, private val call: String) :
        TvodConnectAPICallback<T>() {
        override fun onError(error: String?) {
            Log.d(TAG, "$call: $error")
            listener.onError()
        }

        override fun onAuthorizationFailed() {
            clearSession()
            listener.onError()
        }
    }

    private fun findItemByCid(cid: String): Menu? {
        val queue = ArrayList<Menu>(CachingManager.getAppFeed().menus ?: emptyList())
        while (queue.isNotEmpty()) {
            val menu = queue.removeAt(0)
            if (cid == menu.cid) {
                return AppFeedManager.getItem(menu.identifier) ?: menu
            }
            menu.menus?.let { queue.addAll(it) }
        }
        return null
    }
}
