/*
 * One stream entry with a numeric id, a cid and a progress held as a Double.
 */
package core2.maz.com.core2.features.tvod.model.responseModel

data class StreamList(val id: Int,
                      val cid: String,
                      val progress: Double) {

}
