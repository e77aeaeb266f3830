/*
 * Watches the device's internet-capable network through a ConnectivityManager callback and records
 * whether it runs over Wi-Fi or cellular. Each callback event overwrites networkCapability, keeps
 * at most one network in validateNetworkConnections and then calls announceStatus. announceStatus
 * classifies the transport and sends a local "network_switch" broadcast when the type goes from
 * Wi-Fi to cellular. registerCallbacks must run before any events arrive, and unregisterCallbacks
 * removes the callback again.
 */
package core2.maz.com.core2.utills

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.constants.Constant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkStatusHelper(private val context: Context) {
    /**
     * The list is cleared before every add, so it holds zero or one network, and empty means no
     * usable internet network is known.
     */
    val validateNetworkConnections = ArrayList<Network>()
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback
    var connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var networkCapability: NetworkCapabilities? = null
    /**
     * Holds the last classified transport; it is null until the first classification and is not
     * reset when the network is lost.
     */
    private var networkConnectionType: Constant.NetworkConnectionType? = null

    private fun announceStatus() {
        // With no network, nothing changes, so the previous type survives a loss. For example,
        // when Wi-Fi is lost the list empties but the type stays ConnectedWithWIFI, so a cellular
        // network that becomes available next can still trigger the broadcast below.
        if (validateNetworkConnections.isNotEmpty()) {
            when {
                networkCapability?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
                    networkConnectionType = Constant.NetworkConnectionType.ConnectedWithWIFI
                    AppConstants.isSendNetworkChangeBroadcast(true)
                    Log.d("network conn wifi", "Connected to wifi")
                }

                networkCapability?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true && isConnectedToCellular(
                    context
                ) -> {
                    Log.d("network conn cellular", "Connected to cellular")
                    // Broadcasts only on a change from WIFI to cellular while the AppConstants
                    // flag is set, and passes false before sending. For example, a Wi-Fi event
                    // passes true, the next cellular event broadcasts once and stores cellular,
                    // and later cellular events send nothing until Wi-Fi is seen again.
                    if (networkConnectionType == Constant.NetworkConnectionType.ConnectedWithWIFI && AppConstants.sendNetworkChangeBroadcast) {
                        AppConstants.isSendNetworkChangeBroadcast(false)
                        sendNetworkSwitchBroadcast()
                    }
                    networkConnectionType = Constant.NetworkConnectionType.ConnectedWithCellular
                }
            }
        }
    }

    /**
     * Answers from the stored state only: it returns false when no network is held, and Wi-Fi wins
     * when the capabilities report both transports.
     */
    fun isConnectedToCellular(): Boolean {
        if (validateNetworkConnections.isNotEmpty()) {
            if (networkCapability?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) return false
            if (networkCapability?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) return true
        }
        return false
    }

    private fun sendNetworkSwitchBroadcast() {
        // The intent goes through LocalBroadcastManager, so only receivers registered in this app
        // process for this action get it.
        val intent = Intent("network_switch")
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
    }

    private fun getConnectivityManagerCallback() = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // The capabilities can be null for this network, and in that case the network is not
            // stored.
            networkCapability = connectivityManager.getNetworkCapabilities(network)
            if (networkCapability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                validateNetworkConnections.clear()
                validateNetworkConnections.add(network)
                announceStatus()
            }
        }
        override fun onLost(network: Network) {
            super.onLost(network)
            validateNetworkConnections.clear()
            announceStatus()
        }
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            networkCapability = networkCapabilities
            // Losing the internet capability empties the list, which makes announceStatus leave
            // the type unchanged.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                validateNetworkConnections.clear()
                validateNetworkConnections.add(network)
                announceStatus()
            } else {
                validateNetworkConnections.clear()
                announceStatus()
            }
        }
    }

    private fun determineInternetAccess(network: Network) {
        CoroutineScope(Dispatchers.IO).launch {
            if (checkNetworkStrength()) {
                withContext(Dispatchers.Main) {
                    network.checkInternetAccessOnMain(context)
                }
            }
        }
    }
    fun registerCallbacks() {
        connectivityManagerCallback = getConnectivityManagerCallback()
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        // From API 24 only the default network, the one in use, reports; a second connected network
        // then neither takes its place nor keeps a switch to it from being seen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback)
        else connectivityManager.registerNetworkCallback(
            networkRequest,
            connectivityManagerCallback
        )
    }

    /**
     * Unregister the provided callback from the system.
     *
     */
    fun unregisterCallbacks() {
        // Does nothing if registerCallbacks was never called, because the lateinit callback is
        // then unset.
        if (::connectivityManagerCallback.isInitialized) {
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
        }
    }
}
