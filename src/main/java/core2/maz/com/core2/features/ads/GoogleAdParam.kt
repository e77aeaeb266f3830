package core2.maz.com.core2.features.ads

import android.content.Context

/**
 * The device's advertising id for ad tags, read once per start with
 * [ParamBuilder.getRdIdAndLimitAdTracking]. Until [load] has finished, [adId] is the zero id and
 * [adParams] is null (ParamBuilder then sends the app's unique id as the IFA).
 */
object GoogleAdParam {
    @JvmField
    var adId: String = "00000000-0000-0000-0000-000000000000"

    @JvmField
    var adParams: ParamBuilder.GoogleAdParam? = null

    /**
     * Reads the id off the main thread, because the Google Play services call blocks (and throws
     * on the main thread).
     */
    @JvmStatic
    fun load(context: Context) {
        val appContext = context.applicationContext
        Thread({
            val params = ParamBuilder().getRdIdAndLimitAdTracking(appContext)
            adParams = params
            adId = params.rdId
        }, "ad-id-loader").start()
    }
}
