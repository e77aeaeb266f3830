/*
 * Holds one optional subscription string, which is null unless supplied.
 */
package core2.maz.com.core2.data.api.responsemodel

data class BadgeTitle(
    var subscription : String?=null
)
