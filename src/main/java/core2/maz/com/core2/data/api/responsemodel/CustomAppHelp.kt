package core2.maz.com.core2.data.api.responsemodel

/**
 * A block of the feed's extras that the app carries but does not read.
 */
class CustomAppHelp
