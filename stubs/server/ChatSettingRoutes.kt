/*
 * Stand-in of the chat settings' backend: background music switch, persona text and chat bubbles (free, coin-priced
 * or VIP) kept per user and role, bubbles bought with the user's coins and equipped for one role or all, memory
 * cleared (the role's chat records dropped) and the memory of one of the user's own roles (RoleRoutes) cleared
 * through its V5 unlock. Seeded from chatsetting.json; the chat's records live in ChatState.
 */
package stubserver

import com.google.gson.JsonObject

/** One user's chat settings: music switch, persona text and equipped bubble per role ("" = all roles), bubbles owned. */
class ChatSettingState {
    val music = HashMap<String, Boolean>()
    val persona = HashMap<String, Pair<String, String>>()
    val equipped = HashMap<String, String>()
    val owned = HashSet<String>()
}

internal fun StubServer.chatSettingRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val seed = seedFile("chatsetting.json")
    val bubbles = seed["bubbles"].asJsonArray.map { it.asJsonObject }
    fun StubServer.Call.settings() = user().area(ChatSettingState::class.java) { ChatSettingState() }
    fun StubServer.Call.roleId() = body["roleId"]?.takeIf { !it.isJsonNull }?.asString?.takeIf { it != "0" }
        ?: throw StubServer.Fail(400, "roleId required")
    fun bubble(code: String?) = bubbles.firstOrNull { it["cosmeticCode"].asString == code } ?: throw StubServer.Fail(404, "气泡不存在")
    fun StubServer.Call.equippedCode(role: String) = settings().equipped[role] ?: settings().equipped[""]
    fun StubServer.Call.usable(b: JsonObject) = when (b["priceType"].asString) {
        "FREE" -> true
        "VIP" -> false // nobody is VIP here
        else -> b["cosmeticCode"].asString in settings().owned
    }
    fun StubServer.Call.chatSettings(): Map<String, Any?> {
        val role = roleId()
        val music = seed["bgm"].asJsonObject[role]?.asString?.let { baseUrl.replace("/api/", it) }.orEmpty()
        val equipped = equippedCode(role)?.let { bubble(it) }
        val persona = settings().persona[role]
        return mapOf("backgroundMusicUrl" to music, "backgroundMusicEnabled" to (music.isNotBlank() && settings().music[role] != false),
            "aiBubble" to equipped?.get("ai")?.asString, "userBubble" to equipped?.get("user")?.asString,
            "personaDescription" to persona?.first, "personaPreference" to persona?.second)
    }

    return mapOf<String, (StubServer.Call) -> Any?>(
        "content/chatSettings/get" to { call -> call.chatSettings() },
        "content/chatSettings/save" to { call ->
            call.settings().music[call.roleId()] = call.body["backgroundMusicEnabled"].asBoolean
            call.chatSettings()
        },
        "content/singleChat/clearMemory" to { call ->
            (call.user().areas[ChatState::class.java] as ChatState?)?.records?.remove(call.roleId())
            true
        },
        "content/personaMask/save" to { call ->
            val description = call.body["personaDescription"]?.asString.orEmpty()
            if (description.isBlank()) throw StubServer.Fail(400, "personaDescription required")
            call.settings().persona[call.roleId()] = description to call.body["personaPreference"]?.asString.orEmpty()
            true
        },
        "v5/chatBubble/list" to { call ->
            val equipped = call.equippedCode(call.roleId())
            bubbles.map { b ->
                val code = b["cosmeticCode"].asString
                mapOf("cosmeticCode" to code, "name" to b["name"].asString, "priceType" to b["priceType"].asString,
                    "priceCoin" to b["priceCoin"].asInt, "equipped" to (code == equipped), "usable" to call.usable(b),
                    "owned" to (code in call.settings().owned), "memberAccessible" to (b["priceType"].asString == "VIP"),
                    "aiPreview" to baseUrl.replace("/api/", "/media/${code}_ai.png"), "userPreview" to baseUrl.replace("/api/", "/media/${code}_user.png"))
            }
        },
        "v5/chatBubble/purchase" to { call ->
            val b = bubble(call.body["cosmeticCode"]?.asString)
            if (b["priceType"].asString != "COIN") throw StubServer.Fail(400, "该气泡不可购买")
            val code = b["cosmeticCode"].asString
            if (code in call.settings().owned) throw StubServer.Fail(400, "已拥有")
            val price = b["priceCoin"].asInt
            if (call.user().coins < price) throw StubServer.Fail(609, "心动币不足")
            call.user().changeCoins(-price, "购买气泡「${b["name"].asString}」", "装扮消费")
            call.settings().owned += code
            true
        },
        "v5/chatBubble/equip" to { call ->
            val b = bubble(call.body["cosmeticCode"]?.asString)
            if (!call.usable(b)) throw StubServer.Fail(403, "未解锁")
            val scope = call.body["scopeType"]?.asInt ?: 1
            call.settings().equipped[if (scope == 2) "" else call.roleId()] = b["cosmeticCode"].asString
            if (scope == 2) call.settings().equipped.keys.retainAll(setOf(""))
            true
        },
        "content/customRole/clearMemoryV5/{id}" to { call ->
            if (call.ownRoles(this).none { it["id"].asString == call.pathId }) throw StubServer.Fail(404, "角色不存在")
            val op = call.body["operationId"]?.asString ?: throw StubServer.Fail(400, "operationId required")
            if (call.user().area(HomeState::class.java) { HomeState() }.grants.remove(op)?.first != "AI_V5_CUSTOM_ROLE_CLEAR_MEMORY") throw StubServer.Fail(403, "未解锁")
            (call.user().areas[ChatState::class.java] as ChatState?)?.records?.remove(call.pathId)
            "ok"
        },
    )
}
