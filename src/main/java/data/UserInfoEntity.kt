package data

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The signed-in user (a tourist while member is 0), as the server sends it and as it is stored.
 */
@Entity(tableName = "user")
class UserInfoEntity() : BaseEntity() {
    @PrimaryKey
    var id: Int = 0
    var token: String = ""
    var nickname: String = ""
    var member: Int = 0
    var online: Int = 0
    var deleted: Int = 0
    @Ignore
    var delete: Boolean = false
    var need_bind_phone: Boolean = false
    var coin: Int = 0

    @Ignore
    constructor(id: String, token: String, nickname: String) : this() {
        this.id = id.toIntOrNull() ?: 0
        this.token = token
        this.nickname = nickname
    }
}
