/*
 * Holds chat history records, an empty list by default. Each Record puts userQuestion and aiAnswer
 * in one row, with optional transfer and image fields.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

data class ChatHistoryData(
    val records: List<Record> = emptyList()
) {
    data class Record(
        val id: String? = null,
        val messageType: Int? = null,
        val userQuestion: String? = null,
        val aiAnswer: String? = null,
        val transferAmount: Double? = null,
        val transferRemark: String? = null,
        val transferReceiveStatus: Int? = null,
        val imageUrl: String? = null
    )
}
