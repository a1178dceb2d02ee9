/*
 * Stand-in of the one-to-one chat's backend: role config and details, history per user and role, replies
 * made from the role and the message, intimacy per user and role, free-message counters with their paywall
 * codes (601 renew by ads, 603 VIP only, 606/607 chat unlock, 609 coins short), a banned-word list (602),
 * ad unlocks that add messages, gift/punishment config, chat mode, dress change, private album, inspiration
 * replies, TTS (a small generated WAV under /media/), image generation and the love record. Roles from the one role
 * set (roleOf), the rest seeded from chat.json, whose media addresses are paths on this server ("/media/...").
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.util.Base64

/** One user's chat state: records, intimacy, messages left and ads watched, per role. */
class ChatState {
    val records = HashMap<String, MutableList<MutableMap<String, Any?>>>()
    val intimacy = HashMap<String, Int>()
    val messagesLeft = HashMap<String, Int>()
    val adsWatched = HashMap<String, Int>()
    val chatMode = HashMap<String, Int>()
    val dress = HashMap<String, String>()
    var undoneCount = -1
    var nextRecordId = 1L
    var guideShown = false
    val startDate = LocalDate.now().toString()
}

/** chat.json, its media paths ("/media/...") on this server's own address and port. */
internal fun StubServer.chatSeed(): JsonObject =
    JsonParser.parseString(seedFile("chat.json").toString().replace("\"/media/", "\"" + baseUrl.replace("/api/", "/media/"))).asJsonObject

internal fun StubServer.chatRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val chatSeed = chatSeed()
    fun role(id: String?): JsonObject = roleOf(id) ?: throw StubServer.Fail(404, "角色不存在")
    fun StubServer.Call.chat() = user().area(ChatState::class.java) { ChatState() }.apply {
        if (undoneCount < 0) undoneCount = chatSeed["companion"].asJsonObject["undoneCount"].asInt
    }
    fun StubServer.Call.roleId() = (body["aiAdConfigId"] ?: body["aiId"] ?: body["roleId"])?.asString
    fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString
    /** The V5 unlock of [code] that this request's operation was granted (the home area records grants), used up here. */
    fun StubServer.Call.useGrant(code: String, opKey: String = "operationId") {
        val op = body[opKey]?.takeIf { !it.isJsonNull }?.asString ?: throw StubServer.Fail(400, "$opKey required")
        if (user().area(HomeState::class.java) { HomeState() }.grants.remove(op)?.first != code) throw StubServer.Fail(403, "未解锁")
    }
    fun addIntimacy(state: ChatState, id: String, add: Int) = (state.intimacy.getOrDefault(id, 0) + add).also { state.intimacy[id] = it }

    return mapOf(
        "content/aiAdConfig/get" to { call ->
            val role = role(call.roleId())
            val state = call.chat()
            mapOf(
                "id" to role["id"].asInt, "aiName" to role.str("aiName"), "avatar" to role.str("avatar"),
                "bgImg" to role.str("bgImg"), "gender" to role["gender"].asInt, "introduction" to role.str("introduction"),
                "exclusiveCallName" to role.str("exclusiveCallName"), "openingRemarks" to role.str("openingRemarks"),
                "intimacyValue" to state.intimacy.getOrDefault(role.str("id")!!, 0), "joinedHarem" to false,
                "continueChatPopup" to (role["adsToUnlock"]?.asInt ?: 1)
            )
        },
        "content/character/detail" to { call ->
            val role = role(call.roleId())
            listOf("height", "age", "bust", "waist", "hip", "introduction").associateWith { role.str(it) }
        },
        "content/singleChat/history" to { call ->
            val id = call.roleId()!!
            role(id)
            val records = call.chat().records.getOrPut(id) { mutableListOf() }
            val opening = call.body["openingRemarks"]?.takeIf { !it.isJsonNull }?.asString
            if (records.isEmpty() && !opening.isNullOrBlank()) {
                records.add(mutableMapOf("id" to "${call.chat().nextRecordId++}", "aiAnswer" to opening))
            }
            val page = call.body["pageNum"]?.asInt ?: 1
            val size = call.body["pageSize"]?.asInt ?: 20
            mapOf("records" to records.reversed().drop((page - 1) * size).take(size))
        },
        "content/singleChat/completions" to { call ->
            val id = call.roleId()!!
            val role = role(id)
            val state = call.chat()
            val content = call.body["content"]?.asString.orEmpty()
            val messageType = call.body["messageType"]?.asInt ?: 1
            if (call.body["operationId"]?.asString.isNullOrBlank()) throw StubServer.Fail(400, "operationId required")
            if (messageType == 2) call.useGrant("AI_V5_TRANSFER")
            val name = role.str("aiName")
            val record = mutableMapOf<String, Any?>("id" to "${state.nextRecordId++}")
            if (messageType == 2) {
                val amount = call.body["transferAmount"]?.asDouble ?: throw StubServer.Fail(400, "transferAmount required")
                record += mapOf("messageType" to 3, "transferAmount" to amount, "transferRemark" to call.body["transferRemark"]?.takeIf { !it.isJsonNull }?.asString,
                    "transferReceiveStatus" to 1, "aiAnswer" to "$name 收下了你的 $amount 元转账，谢谢你～")
            } else {
                chatSeed["bannedWords"].asJsonArray.map { it.asString }.firstOrNull { content.contains(it) }?.let {
                    throw StubServer.Fail(602, "消息含有敏感词「$it」，请修改后再发")
                }
                val left = state.messagesLeft.getOrPut(id) { role["freeMessages"]?.asInt ?: 20 }
                if (left <= 0) throw StubServer.Fail(role["paywall"]?.asInt ?: 601, "今日免费对话次数已用完")
                val cost = role["coinCost"]?.asInt ?: 0
                if (cost > call.user().coins) throw StubServer.Fail(609, "心动币不足")
                if (cost > 0) call.user().changeCoins(-cost, "与${name}聊天", "聊天消费")
                state.messagesLeft[id] = left - 1
                record += mapOf("userQuestion" to content, "aiAnswer" to "$name：你说「$content」，我记住啦～")
            }
            state.records.getOrPut(id) { mutableListOf() }.add(record)
            mapOf("messageType" to messageType, "content" to record["aiAnswer"], "recordId" to record["id"].toString().toLong())
        },
        "content/aiAdUnlockDetail/add" to { call ->
            val id = call.roleId() ?: throw StubServer.Fail(400, "aiAdConfigId required")
            val group = call.body["adGroupId"]?.asString ?: throw StubServer.Fail(400, "adGroupId required")
            val state = call.chat()
            val watched = state.adsWatched.getOrDefault(group, 0) + 1
            state.adsWatched[group] = watched
            val unlocked = watched >= (role(id)["adsToUnlock"]?.asInt ?: 1)
            if (unlocked) state.messagesLeft[id] = state.messagesLeft.getOrDefault(id, 0) + 5
            unlocked
        },
        "content/aiIntimacy/undoneCount" to { call ->
            mapOf("undoneCount" to call.chat().undoneCount, "companionSingleDuration" to chatSeed["companion"].asJsonObject["companionSingleDuration"].asInt)
        },
        "content/aiIntimacy/add" to { call ->
            val id = call.roleId()!!
            val source = call.body["source"]?.asString.orEmpty()
            val state = call.chat()
            val add = chatSeed["intimacyAdd"].asJsonObject[source]?.asInt ?: throw StubServer.Fail(400, "unknown source")
            if (source == "online_duration") {
                if (state.undoneCount <= 0) throw StubServer.Fail(400, "今日陪伴奖励已领完")
                state.undoneCount--
            }
            mapOf("undoneCount" to state.undoneCount, "intimacyAdd" to add, "intimacyAfter" to addIntimacy(state, id, add))
        },
        "content/intimacy/boostByAd" to { call ->
            if (call.body["adGroupId"]?.asString.isNullOrBlank()) throw StubServer.Fail(400, "adGroupId required")
            mapOf("currentIntimacy" to addIntimacy(call.chat(), call.roleId()!!, chatSeed["intimacyAdd"].asJsonObject["boost_by_ad"].asInt))
        },
        "content/gift/config" to { _ -> chatSeed["gifts"] },
        "content/chatMode/get" to { call -> mapOf("chatMode" to call.chat().chatMode.getOrDefault(call.roleId()!!, 1)) },
        "content/chatMode/save" to { call ->
            call.chat().chatMode[call.roleId()!!] = call.body["chatMode"].asInt
            mapOf("chatMode" to call.body["chatMode"].asInt)
        },
        "content/dressChange/get" to { call -> mapOf("dressBgUrl" to call.chat().dress[call.roleId()!!]) },
        "v5/dressChange/save" to { call ->
            call.useGrant("AI_V5_DRESS_CHANGE", "v5OperationId")
            val id = call.body["contrastId"].asString
            val url = call.body["dressUrl"].asString
            val album = role(id)["album"]?.asJsonArray?.map { it.asString }.orEmpty()
            (url in album).also { if (it) call.chat().dress[id] = url }
        },
        "v5/privateAlbum/list" to { call ->
            val id = call.roleId()
            val unlocked = call.roleState().albumUnlocked
            role(id)["album"]?.asJsonArray?.mapIndexed { i, url ->
                val photo = "$id${i + 1}"
                mapOf("id" to photo.toInt(), "unlocked" to (photo in unlocked), "imageUrl" to url.asString)
            }.orEmpty()
        },
        "content/singleChat/inspireReplies" to { call ->
            val name = role(call.roleId()).str("aiName")
            val last = call.chat().records[call.roleId()]?.lastOrNull()?.get("userQuestion") as String?
            listOfNotNull("$name，今天过得怎么样？", "想听你讲讲今天的事", last?.let { "刚才说到「$it」，再多说一点吧" })
        },
        "content/singleChat/tts" to { call ->
            val msgId = call.body["msgId"]?.asString ?: throw StubServer.Fail(400, "msgId required")
            role(call.roleId())
            if (call.body["type"]?.asString == "2") call.paySleepVoice(this)
            mapOf("fileUrl" to baseUrl.replace("/api/", "/media/tts_${call.roleId()}_$msgId.wav"))
        },
        "v5/imageGeneration/create" to { call ->
            call.useGrant("AI_V5_DIALOGUE_TO_IMAGE")
            val recordId = call.body["recordId"].asLong
            val record = call.chat().records[call.body["aiId"].asString]?.firstOrNull { it["id"] == "$recordId" }
                ?: throw StubServer.Fail(404, "消息不存在")
            val url = baseUrl.replace("/api/", "/media/img_$recordId.png")
            record["imageUrl"] = url
            mapOf("imageUrl" to url, "recordId" to recordId)
        },
        "v5/loveRecord/generate" to { call ->
            call.useGrant("AI_V5_LOVE_RECORD", "adAuthorize")
            val state = call.chat()
            val score = 60 + minOf(39, state.intimacy.getOrDefault(call.body["aiId"].asString, 0) / 10)
            mapOf("acquaintanceDays" to 1, "startDate" to state.startDate, "compatibilityPercentage" to score,
                "emotionalResonancePercentage" to score, "communicationCompatibilityPercentage" to score - 1,
                "valueAlignmentPercentage" to score - 2, "futureExpectationPercentage" to score + 1)
        },
        "content/coin/packages" to { _ -> chatSeed["coinPackages"] },
        "v5/vest/chatMode/get" to { call -> vestMode(call.chat(), chatSeed) },
        "v5/vest/chatMode/markGuideShown" to { call -> call.chat().guideShown = true; vestMode(call.chat(), chatSeed) },
    )
}

/** Chat mode of the vest build: today's sent messages (all roles) against the guide threshold. */
private fun vestMode(state: ChatState, seed: JsonObject) = mapOf(
    "currentMode" to 1, "chatCountThreshold" to seed["vestGuideThreshold"].asInt, "guideShownToday" to state.guideShown,
    "todayChatCount" to state.records.values.sumOf { list -> list.count { it["userQuestion"] != null } }
)

private val PNG_1X1 = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

/** Media of the chat: TTS as 0.1 s of silence in an 8 kHz 8-bit mono WAV, pictures as a 1x1 PNG. */
internal fun serveChatMedia(exchange: HttpExchange) {
    val name = exchange.requestURI.path.substringAfterLast('/')
    val bytes = when {
        name.endsWith(".wav") -> {
            val data = ByteArray(800) { 0x80.toByte() }
            val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray()); putInt(16)
                putShort(1); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
                put("data".toByteArray()); putInt(data.size)
            }.array()
            header + data
        }
        name.endsWith(".png") -> PNG_1X1
        else -> null
    }
    if (bytes == null) exchange.sendResponseHeaders(404, -1) else {
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    exchange.close()
}
