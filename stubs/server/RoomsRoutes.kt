/*
 * Stand-in of the multi-role rooms' backend (scene, two-role, group and story chats): each room's roles and
 * history per user (roles from the shared role set in home.json), a reply from each addressed role made from the role and the message, free messages per
 * user and room with their paywall codes (601 renew by ads, 606/607 chat unlock, 609 coins short), and the
 * ad unlock of a room that ran out. Seeded from rooms.json; scene rooms are "scene_<scene id>_<picked role ids>", with the
 * picked roles.
 */
package stubserver

import com.google.gson.JsonObject

/** One user's rooms: history and messages left per room, ads watched per ad group, and the room that ran out. */
class RoomsState {
    val history = HashMap<String, MutableList<Map<String, Any?>>>()
    val messagesLeft = HashMap<String, Int>()
    val adsWatched = HashMap<String, Int>()
    var locked: String? = null
    /** Rooms other areas opened for this user (a created scene, an entered story), by room id. */
    val created = HashMap<String, JsonObject>()
}

/** Another area opens a room for this user: its title and AI roles, so the room chat knows it. */
internal fun StubServer.Call.openRoom(roomId: Long, title: String, roles: List<Long>) {
    user().area(RoomsState::class.java) { RoomsState() }.created[roomId.toString()] = JsonObject().apply {
        addProperty("title", title)
        add("roles", com.google.gson.JsonArray().apply { roles.forEach { add(it) } })
    }
}

internal fun StubServer.roomsRoutes(before: Map<String, (StubServer.Call) -> Any?>): Map<String, (StubServer.Call) -> Any?> {
    val seed = seedFile("rooms.json")
    val otherUnlock = before.getValue("content/aiAdUnlockDetail/add")
    val names = seedFile("home.json")["roles"].asJsonArray.associate { it.asJsonObject["aiId"].asLong to it.asJsonObject["aiName"].asString }
    fun name(roleId: Long) = names.getValue(roleId)
    fun JsonObject.roleIds() = get("roles").asJsonArray.map { it.asLong }
    fun JsonObject.int(key: String) = get(key)?.asInt
    fun StubServer.Call.rooms() = user().area(RoomsState::class.java) { RoomsState() }
    fun StubServer.Call.room(id: String?): JsonObject {
        rooms().created[id]?.let { return it }
        // A scene room, "scene_<scene id>_<picked role id>...": the scene's room with the roles the user picked.
        val parts = id.orEmpty().split("_")
        val scene = parts[0] == "scene"
        val room = seed["rooms"].asJsonObject[if (scene) parts.take(2).joinToString("_") else id]?.asJsonObject ?: throw StubServer.Fail(404, "房间不存在")
        if (!scene) return room
        val picked = parts.drop(2).map { it.toLongOrNull()?.takeIf { r -> r in names } ?: throw StubServer.Fail(404, "角色不存在") }
        return room.deepCopy().apply { add("roles", com.google.gson.JsonArray().apply { picked.forEach { add(it) } }) }
    }
    fun StubServer.Call.roomId() = body["roomId"]?.asString
    fun StubServer.Call.target() = body["targetRoleId"]?.takeIf { !it.isJsonNull }?.asLong
    fun message(roleId: Long?, content: String) = mapOf("roleId" to roleId, "roleName" to roleId?.let(::name), "content" to content)
    fun StubServer.Call.history(id: String) = rooms().history.getOrPut(id) {
        room(id)["history"]?.asJsonArray?.map { it.asJsonObject.let { m -> message(m["roleId"].asLong, m["content"].asString) } }
            .orEmpty().toMutableList()
    }

    return mapOf(
        "content/storyChat/room" to { call ->
            val room = call.room(call.roomId())
            mapOf("roomId" to call.roomId(), "title" to room["title"].asString,
                "roles" to room.roleIds().map { mapOf("roleId" to it, "roleName" to name(it)) })
        },
        "content/storyChat/history" to { call -> call.history(call.roomId()!!).takeLast(call.body["limit"]?.asInt ?: 20) },
        "content/storyChat/send" to { call ->
            val id = call.roomId()!!
            val room = call.room(id)
            val content = call.body["content"]?.asString.orEmpty()
            if (content.isBlank()) throw StubServer.Fail(400, "content required")
            val target = call.target()
            if (target != null && target !in room.roleIds()) throw StubServer.Fail(400, "角色不在房间里")
            val state = call.rooms()
            val left = state.messagesLeft.getOrPut(id) { room.int("freeMessages") ?: 20 }
            if (left <= 0) {
                state.locked = id
                throw StubServer.Fail(room.int("paywall") ?: 601, "今日免费对话次数已用完")
            }
            val cost = room.int("coinCost") ?: 0
            if (cost > call.user().coins) throw StubServer.Fail(609, "心动币不足")
            if (cost > 0) call.user().changeCoins(-cost, "${room["title"].asString}聊天", "聊天消费")
            state.messagesLeft[id] = left - 1
            val replies = room.roleIds().filter { target == null || it == target }
                .map { message(it, "我是${name(it)}，你说「$content」，我听到啦") }
            call.history(id).apply { add(message(null, content)); addAll(replies) }
            replies
        },
        "content/storyChat/inspireReplies" to { call ->
            val room = call.room(call.roomId())
            val who = name(call.target() ?: room.roleIds().first())
            listOf("$who，你怎么看？", "在「${room["title"].asString}」里，接下来会发生什么？")
        },
        // A room that ran out is unlocked by the ad of its chat-unlock or renew dialog, sent with ids of the
        // room's roles: the scene rooms their picked roles ("continue_double"/"continue_triple"), the group and
        // story rooms one of the room's roles ("continue_chat"); any other unlock goes to the routes before these.
        "content/aiAdUnlockDetail/add" to { call ->
            val state = call.rooms()
            val locked = state.locked
            val source = call.body["source"]?.asString
            val ids = call.body["aiAdConfigId"]?.asString.orEmpty().split(",").filter { it.isNotBlank() }
            val roomUnlock = locked != null && (source == "continue_double" || source == "continue_triple" || source == "continue_chat") &&
                ids.isNotEmpty() && ids.all { it.toLongOrNull() in call.room(locked).roleIds() }
            if (!roomUnlock) otherUnlock(call) else {
                val group = call.body["adGroupId"]?.asString ?: throw StubServer.Fail(400, "adGroupId required")
                val watched = state.adsWatched.getOrDefault(group, 0) + 1
                state.adsWatched[group] = watched
                (watched >= (call.room(locked)["adsToUnlock"]?.asInt ?: 1)).also {
                    if (it) {
                        state.messagesLeft[locked!!] = state.messagesLeft.getOrDefault(locked, 0) + seed["unlockMessages"].asInt
                        state.locked = null
                    }
                }
            }
        },
    )
}
