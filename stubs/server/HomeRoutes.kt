/*
 * Stand-in of the backend, home area: the role grid, click stats, the harem's check-join / join / expand,
 * the V5 unlock (query and complete, per user), the version check, the new-user task, the home popups,
 * feedback, the referral config and the new-user gift package; the home popups come one a visit. Data from home.json; state per user.
 * Also the one role set that every area looks roles up in (roleOf).
 */
package stubserver

import com.google.gson.JsonObject

/** What one user did on the home screen and with V5 unlocks. */
class HomeState {
    val unlocked = mutableSetOf<String>()
    val grants = mutableMapOf<String, Pair<String, String>>()
    val harem = mutableSetOf<String>()
    var haremCapacity = 0
    val clicks = mutableMapOf<String, Int>()
    val closedVersions = mutableSetOf<String>()
    val taskEvents = mutableSetOf<String>()
    val shownPopups = mutableSetOf<String>()
    val feedback = mutableListOf<List<String>>()
}

private fun StubServer.Call.home(server: StubServer, data: JsonObject) =
    user().area(HomeState::class.java) { HomeState().also { it.haremCapacity = data["haremCapacity"].asInt } }

private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

internal fun StubServer.homeRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val data = seedFile("home.json")
    val roles = data["roles"].asJsonArray.map { it.asJsonObject }
    val points = data["unlockPoints"].asJsonObject
    fun point(code: String) = points[code]?.asJsonObject ?: throw StubServer.Fail(400, "unknown unlock point $code")

    /** An operation granted for [code], consumed by the call that needs it. */
    fun StubServer.Call.takeGrant(code: String): String {
        val op = body.str("operationId") ?: throw StubServer.Fail(400, "operationId required")
        val grant = home(this@homeRoutes, data).grants.remove(op)
        if (grant?.first != code) throw StubServer.Fail(403, "未解锁")
        return grant.second
    }

    return mapOf(
        "content/recommend/all" to { call ->
            val page = call.body["pageNo"].asInt
            val size = call.body["pageSize"].asInt
            val gender = call.body["gender"].asInt
            val state = call.home(this, data)
            val all = roles.filter { gender == 0 || it["gender"].asInt == gender }
            val records = all.drop((page - 1) * size).take(size).map { role ->
                role.deepCopy().also { it.addProperty("inHarem", role["aiId"].asString in state.harem) }
            }
            mapOf("records" to records, "current" to page, "total" to all.size, "pages" to (all.size + size - 1) / size)
        },
        "content/aiAdClickStat/add" to { call ->
            val id = call.body.str("aiAdConfigId") ?: throw StubServer.Fail(400, "aiAdConfigId required")
            call.home(this, data).clicks.merge(id, 1, Int::plus)
            true
        },
        "v5/unlock/query" to { call ->
            val code = call.body["businessCode"].asString
            val p = point(code)
            val key = code + "|" + call.body["resourceId"].asString
            val coins = call.user().coins
            mapOf(
                "unlocked" to (key in call.home(this, data).unlocked),
                "options" to listOf(
                    mapOf("unlockType" to "AD", "enabled" to true, "adCount" to p["adCount"].asInt),
                    mapOf(
                        "unlockType" to "COIN", "price" to p["price"].asInt, "enabled" to (coins >= p["price"].asInt),
                        "disabledReasonCode" to if (coins >= p["price"].asInt) null else "COIN_NOT_ENOUGH"
                    )
                )
            )
        },
        "v5/unlock/complete" to { call ->
            val code = call.body["businessCode"].asString
            val resourceId = call.body["resourceId"].asString
            val op = call.body["operationId"].asString
            val p = point(code)
            val user = call.user()
            when (call.body.str("unlockType")) {
                "AD" -> if (call.body.str("adGroupId").isNullOrEmpty() || (call.body["adCount"]?.asInt ?: 0) < p["adCount"].asInt) {
                    throw StubServer.Fail(400, "广告未看完")
                }
                "COIN" -> {
                    if (user.coins < p["price"].asInt) throw StubServer.Fail(609, "心动币不足")
                    user.changeCoins(-p["price"].asInt, "心动币解锁", "解锁消费")
                }
                else -> throw StubServer.Fail(400, "unlockType required")
            }
            val state = call.home(this, data)
            if (p["keep"].asBoolean) state.unlocked += "$code|$resourceId"
            state.grants[op] = code to resourceId
            mapOf("operationId" to op, "resourceId" to resourceId)
        },
        "content/harem/checkJoin" to { call ->
            val state = call.home(this, data)
            val aiId = call.body["aiId"].asString
            mapOf("alreadyJoined" to (aiId in state.harem), "needExpand" to (state.harem.size >= state.haremCapacity))
        },
        "ai/harem/expand" to { call ->
            call.takeGrant("AI_V5_HAREM_EXPAND_UNLOCK")
            call.home(this, data).haremCapacity++
            call.haremOverview(this)
        },
        "ai/harem/join" to { call ->
            val aiId = call.body["aiId"].asString
            if (call.takeGrant("AI_V5_HAREM_ENTER_PALACE_UNLOCK") != aiId) throw StubServer.Fail(403, "未解锁")
            val state = call.home(this, data)
            if (aiId in state.harem) throw StubServer.Fail(400, "TA已在你的后宫")
            if (state.harem.size >= state.haremCapacity) throw StubServer.Fail(400, "宫殿已满")
            state.harem += aiId
            true
        },
        "system/version/check" to { call ->
            val versions = data["latestVersions"].asJsonObject
            val latest = (versions[call.body.str("channel") ?: ""] ?: versions["default"]).asJsonObject
            val closed = latest["tksyVersionUpdateSubChannelId"].asString in call.home(this, data).closedVersions
            latest.takeIf { it["versionCode"].asLong > call.body["versionCode"].asLong && !closed }
        },
        "system/version/close" to { call ->
            call.home(this, data).closedVersions += call.body["tksyVersionUpdateSubChannelId"].asString
            true
        },
        "activity/newTask/info" to { call -> newTask(data, call.home(this, data)) },
        "activity/newTask/adCompletion" to { call ->
            val state = call.home(this, data)
            val eventId = call.body.str("eventId") ?: throw StubServer.Fail(400, "eventId required")
            val target = data["newTask"].asJsonObject["target"].asInt
            if (state.taskEvents.size < target && state.taskEvents.add(eventId) && state.taskEvents.size == target) {
                call.user().changeCoins(data["newTask"].asJsonObject["rewardCoin"].asInt, "新手任务", "任务奖励")
            }
            newTask(data, state)
        },
        "system/home/popups" to { call ->
            val state = call.home(this, data)
            // One popup a visit: the first this user has not been shown yet.
            listOfNotNull(data["homePopups"].asJsonArray.map { it.asJsonObject }.firstOrNull { state.shownPopups.add(it["type"].asString) })
        },
        "user/feedback/submit" to { call ->
            val wish = listOf("people", "scene", "hallOfFame").map { call.body.str(it) ?: "" }
            if (wish.all { it.isBlank() }) throw StubServer.Fail(400, "反馈内容为空")
            call.home(this, data).feedback += wish
            true
        },
        "system/referral/config" to { _ -> data["referralConfig"] },
        "content/member/member-package/list" to { call ->
            val code = call.query("packageCode")
            data["memberPackages"].asJsonArray.filter { code == null || it.asJsonObject["packageCode"].asString == code }
        },
        "content/member/gift-new-user/purchase-status" to { call ->
            val id = call.query("memberPackageId")?.toLongOrNull() ?: throw StubServer.Fail(400, "memberPackageId required")
            val exists = data["memberPackages"].asJsonArray.any { it.asJsonObject["id"].asLong == id }
            mapOf("purchasable" to exists, "purchasedCount" to 0)
        },
    )
}

private fun newTask(data: JsonObject, state: HomeState): JsonObject = data["newTask"].asJsonObject.deepCopy().also {
    val done = state.taskEvents.size >= it["target"].asInt
    it.addProperty("progress", state.taskEvents.size)
    it.addProperty("taskStatus", if (done) "1" else "0")
}

/**
 * The one role set that every area names roles by, looked up by id: home.json's roles (the home grid's, rankings' and
 * harem's), each with the chat fields chat.json keeps for the same id; chat.json's roles of other ids (the user's own
 * custom roles); the hall of fame's (rank.json); the roles users created (RoleRoutes). A role carries its id as both
 * "aiId" and "id"; null for an unknown id.
 */
internal fun StubServer.roleOf(id: String?): JsonObject? {
    val chat = chatSeed()["roles"].asJsonArray.map { it.asJsonObject }.associateBy { it["id"].asString }
    val named = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject } + chat.values +
        seedFile("rank.json")["hall"].asJsonArray.map { it.asJsonObject }
    val role = named.firstOrNull { (it["aiId"] ?: it["id"]).asString == id }?.deepCopy() ?: return createdRole(id)
    chat[id]?.entrySet()?.forEach { (key, value) -> if (!role.has(key)) role.add(key, value) }
    return role.apply { add("id", get("aiId") ?: get("id")); add("aiId", get("id")) }
}
