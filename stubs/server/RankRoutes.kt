/*
 * Stand-in of the backend, rankings area: the role grid paged by gender and type, the per-role intimacy
 * ranking with the user's place (intimacy is the chat's, from ChatRoutes), the ranking nickname, the hall of
 * fame with its ad unlocks counted per entry (other ad unlocks go to the chat's), and the user's chats (the chat's records, newest
 * first, with their last message) paged for the chat records and messages pages. Roles from home.json and the one role set, the
 * rest from rank.json; state per user.
 */
package stubserver

import com.google.gson.JsonObject

/** One user's rankings state: ranking nickname, ads watched per hall-of-fame entry, unlocked entries. */
class RankState {
    var nickname: String? = null
    val hallAds = mutableMapOf<Int, Int>()
    val hallUnlocked = mutableSetOf<Int>()
}

private fun StubServer.Call.rank() = user().area(RankState::class.java) { RankState() }

/** Intimacy per role is the chat's (ChatRoutes keeps it), so rankings show what chats and boosts added. */
private fun StubServer.Call.intimacy(aiId: Int) = user().area(ChatState::class.java) { ChatState() }.intimacy.getOrDefault(aiId.toString(), 0)

private fun StubServer.Call.int(name: String) = body[name]?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull()
    ?: throw StubServer.Fail(400, "$name required")

private fun <T> page(all: List<T>, call: StubServer.Call): List<T> =
    all.drop((call.int("pageNum") - 1) * call.int("pageSize")).take(call.int("pageSize"))

internal fun StubServer.rankRoutes(chat: Map<String, (StubServer.Call) -> Any?>): Map<String, (StubServer.Call) -> Any?> {
    val roles = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject }
    val data = seedFile("rank.json")
    val featured = data["featured"].asJsonArray.map { it.asInt }
    fun role(id: Int) = roleOf(id.toString()) ?: throw StubServer.Fail(404, "角色不存在")
    fun ofGender(gender: Int?) = roles.filter { gender == null || gender == 0 || it["gender"].asInt == gender }
    fun details(call: StubServer.Call, r: JsonObject) = mapOf(
        "id" to r["aiId"].asInt, "aiName" to r["aiName"].asString, "avatar" to r["avatar"]?.takeIf { !it.isJsonNull }?.asString,
        "gender" to r["gender"].asInt, "intimacyValue" to call.intimacy(r["aiId"].asInt)
    )
    fun chats(call: StubServer.Call) = call.user().area(ChatState::class.java) { ChatState() }.records.filterValues { it.isNotEmpty() }
        .entries.sortedByDescending { it.value.last()["id"].toString().toLong() }.mapNotNull { (aid, records) ->
            val r = roleOf(aid) ?: return@mapNotNull null
            mapOf("aid" to r["aiId"].asInt, "aiName" to r["aiName"].asString, "content" to (records.last()["aiAnswer"] ?: records.last()["userQuestion"]),
                "intimacyValue" to call.intimacy(r["aiId"].asInt))
        }

    return mapOf(
        "content/aiAdConfig/page" to { call ->
            val type = call.body["type"]?.asString.orEmpty()
            val all = ofGender(call.int("gender")).filter { type != "featured" || it["aiId"].asInt in featured }
                .sortedBy { if (type == "featured") featured.indexOf(it["aiId"].asInt) else 0 }
            mapOf("records" to page(all, call).map { mapOf("id" to it["aiId"].asInt, "bigImage" to it["avatar"]) })
        },
        "content/intimacy/list" to { call ->
            val keyword = call.body["keyword"]?.asString.orEmpty()
            val gender = call.body["gender"]?.takeIf { !it.isJsonNull }?.asInt
            ofGender(gender).filter { it["aiName"].asString.contains(keyword) }.map { details(call, it) }
        },
        "content/aiAdConfig/ranking" to { call ->
            val id = role(call.int("aiAdConfigId"))["aiId"].asInt
            val state = call.rank()
            val mine = call.intimacy(id)
            val me = JsonObject().apply { addProperty("userNickname", state.nickname ?: "我"); addProperty("intimacy", mine) }
            // The rivals are a fixed list from rank.json. The user joins the rows only with
            // intimacy above zero; otherwise myRankNo is "0" and only the rivals are listed.
            val rows = (data["rivals"].asJsonArray.map { it.asJsonObject } + listOfNotNull(me.takeIf { mine > 0 }))
                .sortedByDescending { it["intimacy"].asInt }
            mapOf(
                "myRankNo" to if (mine > 0) (rows.indexOf(me) + 1).toString() else "0",
                "myIntimacyValue" to mine.toString(),
                "topList" to rows.mapIndexed { i, r ->
                    mapOf("rankNo" to i + 1, "userNickname" to r["userNickname"].asString, "intimacyValue" to r["intimacy"].asInt)
                }
            )
        },
        "user/info/detail" to { call -> mapOf("userId" to call.user().id, "userNickname" to call.rank().nickname) },
        "user/info/update" to { call ->
            val nick = call.body["userNickname"]?.takeIf { !it.isJsonNull }?.asString?.trim()
            if (nick.isNullOrEmpty()) throw StubServer.Fail(400, "昵称不能为空")
            call.rank().nickname = nick
            true
        },
        "content/aiAdConfig/celebrityHall" to { call ->
            val state = call.rank()
            val all = data["hall"].asJsonArray.map { it.asJsonObject }.filter { call.int("gender") == 0 || it["gender"].asInt == call.int("gender") }
            mapOf("records" to page(all, call).map { h ->
                h.deepCopy().also { it.addProperty("unlocked", h["id"].asInt in state.hallUnlocked); it.addProperty("adsNum", state.hallAds[h["id"].asInt] ?: 0) }
            })
        },
        "content/aiAdUnlockDetail/add" to { call ->
            val id = call.int("aiAdConfigId")
            if (call.body["unlockType"]?.asString != "unlockCelebrity") return@to chat.getValue("content/aiAdUnlockDetail/add")(call)
            if (data["hall"].asJsonArray.none { it.asJsonObject["id"].asInt == id }) {
                throw StubServer.Fail(400, "unknown unlock")
            }
            if (call.body["adGroupId"]?.asString.isNullOrEmpty()) throw StubServer.Fail(400, "广告未看完")
            val ads = call.rank().hallAds.merge(id, 1, Int::plus)!!
            // An entry unlocks once its watched-ad count reaches hallAdsToUnlock. Each call counts
            // one ad as long as any adGroupId is sent, and calls after the unlock still raise the
            // count.
            if (ads >= data["hallAdsToUnlock"].asInt) call.rank().hallUnlocked += id
            id in call.rank().hallUnlocked
        },
        "content/singleChat/lastMessagePage" to { call -> mapOf("records" to page(chats(call), call)) },
        "content/message/list" to { call ->
            val all = chats(call)
            mapOf(
                "records" to page(all, call).map { mapOf("aiId" to it["aid"], "aiName" to it["aiName"], "content" to it["content"]) },
                "total" to all.size, "hasMomentUnread" to data["hasMomentUnread"].asBoolean
            )
        },
    )
}
