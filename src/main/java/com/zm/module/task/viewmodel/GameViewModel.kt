package com.zm.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import com.zm.module.task.component.JoinGameReportRequest
import com.zm.module.task.data.GameCoinEntity
import configs.Constants
import configs.getErrorCode
import configs.kueOkHttp
import configs.parseEntity

/**
 * The task page's game: the level played, the coins a won level brings, the game's coin info and
 * the invitation code bound for the user.
 */
class GameViewModel : ViewModel() {

    /** The level the player is on. */
    var level = 0

    /** The coins of the level just won. */
    val gameCoin = MutableLiveData<GameCoinEntity>()

    /** The coins of a won level paid again (doubled). */
    val doubleCoin = MutableLiveData<GameCoinEntity>()

    /** The user's coins in the game. */
    val coinInfo = MutableLiveData<GameCoinEntity>()

    /** The coins the bound invitation code brought. */
    val inviteCoin = MutableLiveData<GameCoinEntity>()

    /** The player starts [level]: the server is told. */
    fun onGameLevel(level: Int) {
        this.level = level
        kueOkHttp(Kue.instance.context).execute(JoinGameReportRequest(mapOf("level" to level)))
    }

    fun onGameSuccess(level: Int) = post("/game/success", mapOf("level" to level), gameCoin)

    /** Doubles the coins of the won [level]. */
    fun addLevel(level: Int) = post("/game/double", mapOf("level" to level), doubleCoin)

    fun refresh() = post("/game/coinInfo", mapOf("level" to level), coinInfo)

    fun bindInviteCode() = post("/userInvitation/invitationOtherUser", mapOf("invitation_code" to Constants.inviteCode()), inviteCoin)

    private fun post(path: String, params: Map<String, Any?>, result: MutableLiveData<GameCoinEntity>) {
        kueOkHttp(Kue.instance.context).execute {
            url = path
            data = params
            onSuccess { if (getErrorCode(it) == 0) result.postValue(parseEntity(it, GameCoinEntity::class.java)) }
        }
    }
}
