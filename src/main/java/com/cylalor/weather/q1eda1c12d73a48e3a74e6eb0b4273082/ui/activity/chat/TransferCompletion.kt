/*
 * Waits 500 ms, which needs a calling coroutine, then asks the chat view model for a single-chat
 * completion that carries the transfer amount and remark. A blank unlock operation id is replaced
 * by a random UUID.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant

import java.util.UUID

import kotlinx.coroutines.delay

internal suspend fun MainChatActivity.completeTransfer(
    roleId: Int,
    amount: Double,
    remark: String,
    unlock: UnlockGrant
) {
    delay(500L)
    viewModel.singleChatCompletions(
        roleId,
        "",
        2,
        amount,
        remark,
        unlock.operationId.ifBlank { UUID.randomUUID().toString() },
        unlock.resourceId
    )
}
