/*
 * Groups three optional BadgeTitle values in one mutable holder.
 */
package core2.maz.com.core2.data.api.responsemodel

data class BadgeText(
    var en : BadgeTitle?=null,
    var es : BadgeTitle?=null,
    var pt : BadgeTitle?=null
)
