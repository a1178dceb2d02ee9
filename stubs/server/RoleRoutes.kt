/*
 * Stand-in of the backend, role area: the role center (private album unlocks through the V5 unlock, kept per
 * user; the moments invitation unlocked by an ad; publishing a moment through its V5 unlock; image upload
 * kept on this machine), the exclusive identity per role, my own custom roles (created with a voice picked from
 * the TTS speakers, first creation free and later ones once the square's unlock is had; listed, deleted), the
 * harem's sleep list and sleep coaxing. A role's header, profile, album list, intimacy boost and TTS audio are the
 * chat area's (ChatRoutes). Data from role.json, home.json and chat.json.
 */
package stubserver

import com.google.gson.JsonObject
import java.util.Base64

/** What one user did in the role area. */
class RoleState {
    val albumUnlocked = mutableSetOf<String>()
    val momentsInvited = mutableSetOf<String>()
    val moments = mutableListOf<Map<String, Any?>>()
    val identities = mutableMapOf<String, JsonObject>()
    var deletedRoles = mutableSetOf<String>()
    val created = mutableListOf<JsonObject>()
    val sleeps = mutableMapOf<String, Int>()
}

private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

internal fun StubServer.Call.roleState() = user().area(RoleState::class.java) { RoleState() }

/** The user's own custom roles: role.json's myRoles (their chat fields from chat.json) and those created, less those deleted. */
internal fun StubServer.Call.ownRoles(server: StubServer): List<JsonObject> {
    val seeded = server.seedFile("role.json")["myRoles"].asJsonArray.map { it.asString }
    val roles = server.seedFile("chat.json")["roles"].asJsonArray.map { it.asJsonObject }.filter { it["id"].asString in seeded }
    return (roles + roleState().created).filter { it["id"].asString !in roleState().deletedRoles }
}

/** A role some user created (ids are unique among all users), for the areas that look roles up by id. */
internal fun StubServer.createdRole(id: String?): JsonObject? = usersByDevice.values.firstNotNullOfOrNull { user ->
    (user.areas[RoleState::class.java] as RoleState?)?.created?.firstOrNull { it["id"].asString == id }
}

/** The sleep-coaxing voice (TTS of type "2") is paid in coins: 609 when they are short. */
internal fun StubServer.Call.paySleepVoice(server: StubServer) {
    val cost = server.seedFile("role.json")["ttsCost"].asInt
    if (user().coins < cost) throw StubServer.Fail(609, "心动币不足")
    user().changeCoins(-cost, "哄睡语音", "语音消费")
}

/** Sleep coaxing of a harem role (the app unlocks it by ads, or at once for VIP): a good-night line, counted per user. */
internal fun StubServer.Call.sleepCoax(aiId: String, aiName: String): Any {
    val n = roleState().sleeps.merge(aiId, 1, Int::plus)!!
    return mapOf("id" to "sleep-$aiId-$n", "aiName" to aiName, "content" to "$aiName：晚安，闭上眼睛，我给你讲第${n}个睡前故事。")
}

internal fun StubServer.roleRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val data = seedFile("role.json")
    val myIds = data["myRoles"].asJsonArray.map { it.asString }
    val myRoles = seedFile("chat.json")["roles"].asJsonArray.map { it.asJsonObject }.filter { it["id"].asString in myIds }
    val roles = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject } + myRoles.map { r ->
        r.deepCopy().also { it.add("aiId", r["id"]) }
    }
    fun role(aiId: String?) = roles.firstOrNull { it["aiId"].asString == aiId } ?: createdRole(aiId) ?: throw StubServer.Fail(404, "角色不存在")
    val speakers = data["speakers"].asJsonArray.map { it.asJsonObject }
    fun speaker(id: String?) = speakers.firstOrNull { it["id"].asString == id } ?: throw StubServer.Fail(400, "请选择声音")
    val nextRoleId = java.util.concurrent.atomic.AtomicLong(9003)
    fun StubServer.Call.aiId() = body.str("aiId") ?: body.str("aiAdConfigId") ?: throw StubServer.Fail(400, "aiId required")
    fun StubServer.Call.adGroup() = body.str("adGroupId")?.takeIf { it.isNotEmpty() } ?: throw StubServer.Fail(400, "广告未看完")
    fun media(name: String, bytes: ByteArray): String {
        media[name] = bytes
        return baseUrl.replace("/api/", "/media/$name")
    }

    /** The grant [code] gave for this call's operationId (consumed): its resource id. */
    fun StubServer.Call.grantOf(code: String): String {
        val grant = homeOf(this@roleRoutes).grants.remove(body.str("operationId"))
        if (grant?.first != code) throw StubServer.Fail(403, "未解锁")
        return grant.second
    }

    fun StubServer.Call.identity(aiId: String) = roleState().identities.getOrPut(aiId) {
        JsonObject().apply { addProperty("bgPersonaUnlocked", false); addProperty("roleRelationUnlocked", false) }
    }

    return mapOf<String, (StubServer.Call) -> Any?>(
        "content/privateAlbum/unlock" to { call ->
            val albumId = call.body.str("albumId") ?: throw StubServer.Fail(400, "albumId required")
            if (call.grantOf("AI_V5_PRIVATE_ALBUM") != albumId) throw StubServer.Fail(403, "未解锁")
            call.roleState().albumUnlocked += albumId
            true
        },
        "content/moments/get" to { call -> mapOf("unlocked" to (call.aiId() in call.roleState().momentsInvited)) },
        "content/moments/unlock" to { call ->
            val aiId = role(call.aiId())["aiId"].asString
            call.adGroup()
            call.roleState().momentsInvited += aiId
            true
        },
        "content/upload/image" to { call ->
            val bytes = Base64.getDecoder().decode(call.body.str("data") ?: throw StubServer.Fail(400, "data required"))
            if (bytes.isEmpty()) throw StubServer.Fail(400, "空文件")
            media("upload_${call.user().id}_${System.nanoTime()}_${call.body.str("fileName")}", bytes)
        },
        "content/moments/publish" to { call ->
            val content = call.body.str("content").orEmpty()
            val image = call.body.str("imageUrl")
            if (content.isBlank() && image == null) throw StubServer.Fail(400, "内容为空")
            if (call.grantOf("AI_V5_MOMENTS_PUBLISH") != call.body.str("resourceId")) throw StubServer.Fail(403, "未解锁")
            val moments = call.roleState().moments
            moments += mapOf("content" to content, "imageUrl" to image)
            moments.size == 1
        },
        "content/myRole/list" to { call -> call.ownRoles(this) },
        "content/customRole/list" to { call -> call.ownRoles(this).map { mapOf("id" to it["id"].asString) } },
        "content/customRole/isFirstCreateV5" to { call -> call.roleState().created.isEmpty() },
        "content/aiAdConfig/ttsSpeakers" to { call ->
            val gender = call.body["gender"]?.asInt ?: 0
            speakers.filter { gender == 0 || it["gender"].asInt == gender }
        },
        "content/aiAdConfig/ttsSpeaker/playDemo" to { call ->
            mapOf("audioUrl" to baseUrl.replace("/api/", "/media/demo_${speaker(call.body.str("speakerId"))["id"].asString}.wav"))
        },
        "content/customRole/createV5" to { call ->
            val name = call.body.str("aiName")?.trim()
            val introduction = call.body.str("introduction")?.trim()
            if (name.isNullOrEmpty() || introduction.isNullOrEmpty()) throw StubServer.Fail(400, "角色名称和设定不能为空")
            val speakerId = speaker(call.body.str("speakerId"))["id"].asString
            val state = call.roleState()
            if (state.created.isNotEmpty() && !call.user().customRoleUnlocked) throw StubServer.Fail(403, "再次创建角色需先在广场看广告解锁")
            val id = nextRoleId.getAndIncrement()
            state.created += JsonObject().apply {
                addProperty("id", id); addProperty("aiId", id); addProperty("aiName", name)
                addProperty("gender", call.body["gender"]?.asInt ?: 0); addProperty("introduction", introduction); addProperty("speakerId", speakerId)
            }
            mapOf("id" to id.toString())
        },
        "content/customRole/deleteV5/{id}" to { call ->
            if (call.pathId !in myIds && roles.any { it["aiId"].asString == call.pathId }) throw StubServer.Fail(403, "只能删除自己创建的角色")
            if (call.ownRoles(this).none { it["id"].asString == call.pathId }) throw StubServer.Fail(404, "角色不存在")
            call.roleState().deletedRoles += call.pathId
            "ok"
        },
        "content/identity/get" to { call -> call.identity(role(call.aiId())["aiId"].asString) },
        "content/identity/save" to { call ->
            val name = call.body.str("exclusiveName")?.trim()
            if (name.isNullOrEmpty()) throw StubServer.Fail(400, "专属名称不能为空")
            call.identity(role(call.aiId())["aiId"].asString).apply {
                addProperty("exclusiveName", name)
                if (this["bgPersonaUnlocked"].asBoolean) addProperty("bgPersona", call.body.str("bgPersona"))
                if (this["roleRelationUnlocked"].asBoolean) addProperty("roleRelation", call.body.str("roleRelation"))
            }
        },
        "content/identity/unlockBgPersona" to { call ->
            call.adGroup()
            call.identity(role(call.aiId())["aiId"].asString).apply { addProperty("bgPersonaUnlocked", true) }
        },
        "content/identity/unlockRoleRelation" to { call ->
            call.adGroup()
            call.identity(role(call.aiId())["aiId"].asString).apply { addProperty("roleRelationUnlocked", true) }
        },
        "content/harem/sleepList" to { call ->
            call.homeOf(this).harem.map { mapOf("aiId" to it.toInt(), "aiName" to role(it).str("aiName")) }
        },
    )
}
