package data

/**
 * The code and message of a server reply (errorCode 0 is success).
 */
open class BaseEntity {
    var errorCode: Int? = null
    var errorMessage: String? = null
}
