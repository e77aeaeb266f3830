/*
 * Collects optional settings objects and display flags into one mutable data holder. Its ten
 * nullable fields without defaults, from customAppHelp through showRatingImageForLocale, must be
 * passed to the constructor, even as null. The six Boolean flags default to false.
 */
package core2.maz.com.core2.data.api.responsemodel

import java.util.ArrayList

/**
 * interstitialPlayIconPosition defaults to "right", while interstitialMetadataPosition defaults to
 * null. showRatingImageForLocale uses java.util.ArrayList rather than Kotlin's read-only List.
 */
data class Extras (var customAppHelp : CustomAppHelp?,
                   var customUI: CustomUI?,
                   var badgeText: BadgeText?,
                   var continueWatching: ContinueWatching?,
                   var tabBarCustomisation:TabBarCustomisation?,
                   var player:PlayerModel?,
                   var cellularPlaybackWarning: CellularPlayBackWarning?,
                   var customWorkflow: CustomWorkFlow?,
                   var shouldShowCornerRadius:Boolean = false,
                   var hideDownloadOptions:Boolean=false,
                   var isNotificationEnabled:Boolean=false,
                   var showElapsedEPGListItems:Boolean = false,
                   var showCastAndTitle:Boolean=false,
                   var interstitialPlayIconPosition:String? = "right",
                   var showPlayerInLandscape:Boolean=false,
                   var interstitialMetadataPosition:String?=null,
                   var customisedLoginUIMetadata: CustomLoginUiMetaData?,
                   var showRatingImageForLocale:ArrayList<Int>?
)
