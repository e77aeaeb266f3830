package core2.maz.com.core2.features.support.model

/**
 * A support email: the user's message, a first section (header and text), an optional second
 * section (left out when its header is empty) and the subject.
 */
data class EmailData(
    val message: String?,
    val type1Header: String?,
    val type1Message: String?,
    val type2Header: String?,
    val type2Message: String?,
    val subject: String?
)
