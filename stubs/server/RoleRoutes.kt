/*
 * Stand-in of the backend, role area: the role center (a role's header and profile, the private album with
 * V5 unlocks kept per user, intimacy raised by ads, the moments invitation unlocked by an ad, publishing a
 * moment through its V5 unlock, image upload kept on this machine), the exclusive identity per role, my
 * created roles (listed, deleted), the harem's sleep list and TTS audio. Data from role.json and home.json.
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
    val sleeps = mutableMapOf<String, Int>()
}

/** A mono 8 kHz 16-bit WAV of silence, a tenth of a second per character read. */
private fun silentWav(chars: Int): ByteArray {
    val data = chars * 1600
    return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
        putInt(8000); putInt(16000); putShort(2); putShort(16); put("data".toByteArray()); putInt(data)
    }.array()
}

private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

internal fun StubServer.Call.roleState() = user().area(RoleState::class.java) { RoleState() }

/** Sleep coaxing of a harem role (the app unlocks it by ads, or at once for VIP): a good-night line, counted per user. */
internal fun StubServer.Call.sleepCoax(aiId: String, aiName: String): Any {
    val n = roleState().sleeps.merge(aiId, 1, Int::plus)!!
    return mapOf("id" to "sleep-$aiId-$n", "aiName" to aiName, "content" to "$aiName：晚安，闭上眼睛，我给你讲第${n}个睡前故事。")
}

internal fun StubServer.roleRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val data = seedFile("role.json")
    val myRoles = data["myRoles"].asJsonArray.map { it.asJsonObject }
    val roles = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject } + myRoles.map { r ->
        r.deepCopy().also { it.add("aiId", r["id"]) }
    }
    fun role(aiId: String?) = roles.firstOrNull { it["aiId"].asString == aiId } ?: throw StubServer.Fail(404, "角色不存在")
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
        "content/aiAdConfig/get" to { call ->
            val r = role(call.aiId())
            mapOf("id" to r["aiId"].asInt, "aiName" to r.str("aiName"), "avatar" to r.str("avatar"),
                "intimacyValue" to (call.harem().intimacy[r["aiId"].asString] ?: 0), "introduction" to r.str("introduction"))
        },
        "content/character/detail" to { call ->
            val r = role(call.aiId())
            (data["details"].asJsonObject[r["aiId"].asString]?.asJsonObject?.deepCopy() ?: JsonObject()).also {
                it.addProperty("introduction", r.str("introduction"))
            }
        },
        "v5/privateAlbum/list" to { call ->
            val aiId = role(call.aiId())["aiId"].asInt
            val unlocked = call.roleState().albumUnlocked
            (1..data["albumSize"].asInt).map { n ->
                val id = aiId * 10 + n
                val open = "$id" in unlocked
                mapOf("id" to id, "unlocked" to open, "imageUrl" to if (open) baseUrl.replace("/api/", "/media/album_$id.png") else null)
            }
        },
        "content/privateAlbum/unlock" to { call ->
            val albumId = call.body.str("albumId") ?: throw StubServer.Fail(400, "albumId required")
            if (call.grantOf("AI_V5_PRIVATE_ALBUM") != albumId) throw StubServer.Fail(403, "未解锁")
            call.roleState().albumUnlocked += albumId
            true
        },
        "content/intimacy/boostByAd" to { call ->
            val aiId = role(call.aiId())["aiId"].asString
            call.adGroup()
            val add = data["intimacyByAd"].asInt
            mapOf("intimacyAdd" to add, "intimacyValue" to call.harem().intimacy.merge(aiId, add, Int::plus))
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
        "content/myRole/list" to { call ->
            val deleted = call.roleState().deletedRoles
            myRoles.filter { it["id"].asString !in deleted }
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
        "content/coin/packages" to { _ -> data["coinPackages"] },
        "content/singleChat/tts" to { call ->
            val msgId = call.body.str("msgId") ?: throw StubServer.Fail(400, "msgId required")
            val text = call.body.str("content") ?: throw StubServer.Fail(400, "content required")
            val cost = data["ttsCost"].asInt
            if (call.user().coins < cost) throw StubServer.Fail(609, "心动币不足")
            call.user().coins -= cost
            mapOf("fileUrl" to media("tts_${role(call.aiId())["aiId"].asString}_$msgId.wav", silentWav(text.length)))
        },
    ) + myRoles.associate { r ->
        "content/customRole/deleteV5/${r["id"].asString}" to { call ->
            if (!call.roleState().deletedRoles.add(r["id"].asString)) throw StubServer.Fail(404, "角色不存在")
            "ok"
        }
    }
}
