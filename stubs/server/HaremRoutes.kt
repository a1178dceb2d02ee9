/*
 * Stand-in of the backend, harem area: the palaces (overview, the intimacy list to pick from), cold palace,
 * bath and pillow talk of one role, the limited dungeon (config, status, its story's detail, role selection
 * and entering its room) and the guessWine rock-paper-scissors game. The harem itself is the home area's
 * HomeState, so a role joined from the home grid lives here too. Data from harem.json and home.json.
 */
package stubserver

import com.google.gson.JsonObject

/** What one user did in the harem beyond joining: intimacy, baths, pillow talks, dungeon roles and rooms, games. */
class HaremState {
    val intimacy = mutableMapOf<String, Int>()
    val baths = mutableMapOf<String, Int>()
    var pillowTalks = 0
    val storyRoles = mutableMapOf<String, List<JsonObject>>()
    val rooms = mutableMapOf<String, Long>()
    val games = mutableMapOf<String, Game>()
    var gamesToday = 0
    var adventureStart = 0L
    var adventureTeam = listOf<String>()
    val adventureClaimed = mutableSetOf<Int>()
}

/** One guessWine game: rounds played, scores, punishments owed and taken. */
class Game(val aiId: String) {
    var round = 0
    var userScore = 0
    var roleScore = 0
    var punishOwed = false
    var punishCount = 0
    var over = false
}

private fun JsonObject.text(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

internal fun StubServer.Call.harem() = user().area(HaremState::class.java) { HaremState() }

/** The home area's state of this user (the harem set and its capacity), started as HomeRoutes starts it. */
internal fun StubServer.Call.homeOf(server: StubServer) =
    user().area(HomeState::class.java) { HomeState().also { it.haremCapacity = server.seedFile("home.json")["haremCapacity"].asInt } }

/** The palaces: one slot per unit of capacity, filled in the order the roles joined. */
internal fun StubServer.Call.haremOverview(server: StubServer): Map<String, Any> {
    val home = homeOf(server)
    val roles = server.seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject }.associateBy { it["aiId"].asString }
    val joined = home.harem.toList()
    val slots = (0 until maxOf(home.haremCapacity, joined.size)).map { i ->
        val role = joined.getOrNull(i)?.let { roles[it] }
        mapOf(
            "slotNo" to i + 1, "occupied" to (role != null), "aiId" to (role?.get("aiId")?.asInt ?: 0),
            "aiName" to role?.text("aiName"), "avatar" to role?.text("avatar"),
            "intimacyValue" to (joined.getOrNull(i)?.let { harem().intimacy[it] } ?: 0)
        )
    }
    return mapOf("slots" to slots, "capacity" to home.haremCapacity)
}

internal fun StubServer.haremRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val data = seedFile("harem.json")
    val roles = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject }
    val wine = data["guessWine"].asJsonObject
    val moves = listOf("ROCK", "SCISSORS", "PAPER")
    fun roleName(aiId: String) = roleOf(aiId)?.text("aiName") ?: throw StubServer.Fail(404, "角色不存在")

    /** The grant [code] gave for this call's operationId (consumed), or a kept unlock of this resource. */
    fun StubServer.Call.unlockedResource(code: String): String {
        val home = homeOf(this@haremRoutes)
        home.grants.remove(body.text("operationId"))?.let { if (it.first == code) return it.second }
        val resourceId = body.text("resourceId")
        if ("$code|$resourceId" in home.unlocked) return resourceId!!
        throw StubServer.Fail(403, "未解锁")
    }

    fun StubServer.Call.haremRole(): String {
        val aiId = body.text("aiId") ?: throw StubServer.Fail(400, "aiId required")
        if (aiId !in homeOf(this@haremRoutes).harem) throw StubServer.Fail(403, "TA还不在你的后宫")
        return aiId
    }

    fun StubServer.Call.game(): Game {
        val game = harem().games[body.text("gameId")] ?: throw StubServer.Fail(404, "对局不存在")
        if (game.over) throw StubServer.Fail(400, "对局已结束")
        return game
    }

    val adventure = data["adventure"].asJsonObject

    /** Roles this user may take along: those whose chat was unlocked, and the harem's. */
    fun StubServer.Call.teamableRoles(): List<JsonObject> {
        val home = homeOf(this@haremRoutes)
        return roles.filter { "AI_V5_CHAT_WITH_CHARACTER|${it["aiId"].asString}" in home.unlocked || it["aiId"].asString in home.harem }
    }

    /** Each stage ends its seconds after the start; it is claimable once ended, until claimed. */
    fun StubServer.Call.adventureStatus(): Map<String, Any> {
        val state = harem()
        val now = System.currentTimeMillis()
        val stages = adventure["stages"].asJsonArray.map { it.asJsonObject }.map { s ->
            val end = state.adventureStart + s["seconds"].asLong * 1000
            val status = when {
                state.adventureStart == 0L -> "WAITING"
                s["id"].asInt in state.adventureClaimed -> "CLAIMED"
                now >= end -> "CLAIMABLE"
                else -> "WAITING"
            }
            mapOf("id" to s["id"].asInt, "name" to s.text("name"), "endTime" to end, "status" to status, "rewardIntimacy" to s["rewardIntimacy"].asInt)
        }
        val status = when {
            state.adventureStart == 0L -> "IDLE"
            stages.all { it["status"] == "CLAIMED" } -> "FINISHED"
            else -> "RUNNING"
        }
        return mapOf("status" to status, "aiLimit" to adventure["aiLimit"].asInt, "aiRequired" to adventure["aiRequired"].asBoolean,
            "friendLimit" to adventure["friendLimit"].asInt, "friendRequired" to adventure["friendRequired"].asBoolean,
            "teamAiIds" to state.adventureTeam.map { it.toInt() }, "stages" to if (state.adventureStart == 0L) emptyList() else stages)
    }

    fun story(storyId: String?) = data["stories"].asJsonObject[storyId]?.asJsonObject ?: throw StubServer.Fail(404, "剧情不存在")

    return mapOf(
        "ai/harem/overview" to { call -> call.haremOverview(this) },
        "content/intimacy/list" to { call ->
            val keyword = call.body.text("keyword") ?: ""
            val gender = call.body["gender"]?.takeIf { !it.isJsonNull }?.asInt
            val home = call.homeOf(this)
            roles.filter { (gender == null || gender == 0 || it["gender"].asInt == gender) && it["aiName"].asString.contains(keyword) }.map {
                val id = it["aiId"].asString
                mapOf("id" to it["aiId"].asInt, "aiName" to it.text("aiName"), "avatar" to it.text("avatar"),
                    "intimacyValue" to (call.harem().intimacy[id] ?: 0), "joinedHarem" to (id in home.harem))
            }
        },
        "ai/harem/coldPalace" to { call ->
            call.homeOf(this).harem.remove(call.haremRole())
            "ok"
        },
        "ai/harem/bath" to { call ->
            val aiId = call.haremRole()
            val state = call.harem()
            val n = state.baths.merge(aiId, 1, Int::plus)!!
            state.intimacy.merge(aiId, 5, Int::plus)
            // The bath reply is fixed text that shows only the count. Each bath also adds 5 to
            // this role's intimacy in the harem state.
            mapOf("content" to "${roleName(aiId)}：这是我们第${n}次一起沐浴，水温刚刚好。（亲密度+5）")
        },
        "ai/harem/sleepUnlock" to { call ->
            val aiId = call.haremRole()
            if (call.body.text("operationId").isNullOrEmpty()) return@to call.sleepCoax(aiId, roleName(aiId))
            if (call.unlockedResource("HAREM_PILLOW_TALK_UNLOCK") != aiId) throw StubServer.Fail(403, "未解锁")
            val talks = data["pillowTalks"].asJsonArray
            val state = call.harem()
            // The pillow talk text is not generated. It cycles through the seeded pillowTalks by
            // one counter per user, so with three lines the fourth talk repeats the first,
            // whichever role it is with.
            mapOf("id" to aiId, "aiName" to roleName(aiId), "content" to "${roleName(aiId)}：" + talks[state.pillowTalks++ % talks.size()].asString)
        },
        "content/harem/dungeonConfig" to { _ -> data["dungeon"].asJsonObject["config"] },
        "content/harem/dungeonStatus" to { _ -> mapOf("status" to data["dungeon"].asJsonObject["status"].asString) },
        "content/aiScript/list" to { _ -> data["aiScripts"] },
        "content/story/detail" to { call ->
            val storyId = call.body.text("storyId")
            val s = story(storyId)
            val chosen = call.harem().storyRoles[storyId].orEmpty().associateBy { it["roleId"].asLong }
            mapOf("storyName" to s.text("storyName"), "coverUrl" to s.text("coverUrl"), "description" to s.text("description"),
                "roleList" to s["roles"].asJsonArray.map { r -> (chosen[r.asJsonObject["roleId"].asLong] ?: r.asJsonObject).deepCopy().also {
                    it.add("roleName", r.asJsonObject["roleName"])
                } })
        },
        "v5/content/story/selectRoles" to { call ->
            val storyId = call.body["storyId"].asString
            val code = if (call.body.text("scene") == "HAREM_DUNGEON") "HAREM_DUNGEON_UNLOCK" else "AI_V5_SQUARE_STORY"
            if (call.unlockedResource(code) != storyId) throw StubServer.Fail(403, "未解锁")
            val roleIds = story(storyId)["roles"].asJsonArray.map { it.asJsonObject["roleId"].asLong }.toSet()
            val bindings = call.body["roleBindings"].asJsonArray.map { it.asJsonObject }
            if (bindings.size < 2 || bindings.none { it.text("actorType") == "USER" }) throw StubServer.Fail(400, "至少选择2个角色且包含自己")
            if (bindings.any { it["roleId"].asLong !in roleIds }) throw StubServer.Fail(400, "角色位不存在")
            val harem = call.homeOf(this).harem
            if (code == "HAREM_DUNGEON_UNLOCK" && bindings.any { it.text("actorType") == "AI" && it["actorAiId"].asString !in harem }) {
                throw StubServer.Fail(400, "只能选择后宫中的角色")
            }
            call.harem().storyRoles[storyId] = bindings.map { b ->
                b.deepCopy().also { it.addProperty("actorDisplayName", if (b.text("actorType") == "AI") roleName(b["actorAiId"].asString) else "我") }
            }
            true
        },
        "content/story/enter" to { call ->
            val storyId = call.body.text("storyId")!!
            story(storyId)
            val state = call.harem()
            // Room ids here are made up. The first story entered after its roles were chosen gets
            // 9001 and the next gets 9002, and a story keeps its id when entered again. With no
            // roles chosen, the room is 0 and no room is opened.
            val roomId = if (storyId in state.storyRoles) state.rooms.getOrPut(storyId) { 9000L + state.rooms.size + 1 } else 0L
            if (roomId > 0) call.openRoom(roomId, story(storyId)["storyName"].asString, state.storyRoles.getValue(storyId).filter { it.text("actorType") == "AI" }.map { it["actorAiId"].asLong })
            mapOf("roomId" to roomId)
        },
        "system/photoTogether/templates" to { call ->
            data["photoTemplates"].asJsonArray.filter { it.asJsonObject["type"].asString == call.body.text("templateType") }
        },
        "system/photoTogether/generate" to { call ->
            val template = data["photoTemplates"].asJsonArray.map { it.asJsonObject }
                .firstOrNull { it["id"].asLong == call.body["templateId"].asLong && it["type"].asString == call.body.text("templateType") }
                ?: throw StubServer.Fail(404, "模板不存在")
            val aiIds = call.body["aiIds"].asJsonArray.map { it.asString }
            if (aiIds.size > template["maxRoles"].asInt) throw StubServer.Fail(400, "该模板最多${template["maxRoles"].asInt}人")
            if (template["type"].asString == "GROUP" && !call.homeOf(this).harem.containsAll(aiIds)) throw StubServer.Fail(400, "所选角色不在后宫")
            // The photo takes a moment to make; it is a picture on this machine with one band per role.
            Thread.sleep(300)
            val image = java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB)
            aiIds.forEachIndexed { i, id ->
                val g = image.createGraphics()
                g.color = java.awt.Color(id.hashCode() and 0xFFFFFF)
                g.fillRect(i * 120 / aiIds.size, 0, 120 / aiIds.size, 80)
                g.dispose()
            }
            val file = java.io.File.createTempFile("photo-${call.user().id}-", ".png").also { it.deleteOnExit() }
            javax.imageio.ImageIO.write(image, "png", file)
            mapOf("imageUrl" to file.toURI().toString())
        },
        "content/message/singleUnlockedRoles" to { call ->
            call.teamableRoles().map { mapOf("id" to it["aiId"].asInt, "aiName" to it.text("aiName"), "avatar" to it.text("avatar"),
                "intimacyValue" to (call.harem().intimacy[it["aiId"].asString] ?: 0)) }
        },
        "activity/invite/friends" to { call ->
            val me = call.user()
            // The friends are this stub's own users whose bound invite code equals this user's
            // code, each given the made-up nickname 用户 followed by their id.
            mapOf("friends" to usersByDevice.values.filter { it.boundInviteCode == me.inviteCode }.map { mapOf("userId" to it.id, "nickname" to "用户${it.id}") })
        },
        "activity/adventure/status" to { call -> call.adventureStatus() },
        "activity/adventure/start" to { call ->
            val state = call.harem()
            if (call.adventureStatus()["status"] == "RUNNING") throw StubServer.Fail(400, "冒险进行中")
            val aiIds = call.body["aiIds"].asJsonArray.map { it.asString }
            val friends = call.body["friendIds"].asJsonArray.map { it.asString }
            if (adventure["aiRequired"].asBoolean && aiIds.size != adventure["aiLimit"].asInt) throw StubServer.Fail(400, "请选择${adventure["aiLimit"].asInt}位AI角色")
            if (friends.size > adventure["friendLimit"].asInt) throw StubServer.Fail(400, "好友人数超出上限")
            if (!call.teamableRoles().map { it["aiId"].asString }.containsAll(aiIds)) throw StubServer.Fail(400, "角色不可组队")
            state.adventureStart = System.currentTimeMillis()
            state.adventureTeam = aiIds
            state.adventureClaimed.clear()
            call.adventureStatus()
        },
        "activity/adventure/claim" to { call ->
            val id = call.body["stageId"].asInt
            val stage = (call.adventureStatus()["stages"] as List<*>).map { it as Map<*, *> }.firstOrNull { it["id"] == id }
            if (stage?.get("status") != "CLAIMABLE") throw StubServer.Fail(400, "该阶段还未完成")
            val state = call.harem()
            state.adventureClaimed += id
            state.adventureTeam.forEach { state.intimacy.merge(it, stage["rewardIntimacy"] as Int, Int::plus) }
            call.adventureStatus()
        },
        "content/harem/guessWine/entry" to { call ->
            val aiId = call.haremRole()
            mapOf("greeting" to "${roleName(aiId)}：来划拳吧，输了可是要受罚的哦！",
                "remainingTimes" to wine["dailyTimes"].asInt - call.harem().gamesToday)
        },
        "content/harem/guessWine/start" to { call ->
            val aiId = call.haremRole()
            val state = call.harem()
            if (state.gamesToday >= wine["dailyTimes"].asInt) throw StubServer.Fail(400, "今日次数已用完")
            state.gamesToday++
            val gameId = "g${call.user().id}-${state.games.size + 1}"
            state.games[gameId] = Game(aiId)
            mapOf("gameId" to gameId, "totalRounds" to wine["rounds"].asInt)
        },
        "content/harem/guessWine/play" to { call ->
            val game = call.game()
            val move = call.body.text("move")
            if (move !in moves) throw StubServer.Fail(400, "无效的出拳")
            if (game.punishOwed) throw StubServer.Fail(400, "请先接受惩罚")
            if (game.round >= wine["rounds"].asInt) throw StubServer.Fail(400, "回合已打完")
            // The role's move is not picked per game in this stub: it is roleMoves[round % size],
            // so with roleMoves [ROCK, PAPER] every game goes ROCK, PAPER, ROCK and so on, in the
            // same order each time.
            val roleMove = wine["roleMoves"].asJsonArray[game.round % wine["roleMoves"].asJsonArray.size()].asString
            game.round++
            // Each move beats the next one in ROCK, SCISSORS, PAPER order.
            val result = when (roleMove) { move -> "DRAW"; moves[(moves.indexOf(move!!) + 1) % 3] -> "WIN"; else -> "LOSE" }
            if (result == "WIN") game.userScore++ else if (result == "LOSE") game.roleScore++
            game.punishOwed = result == "LOSE"
            val name = roleName(game.aiId)
            val reply = when (result) { "WIN" -> "$name：哼，这局算你运气好。"; "LOSE" -> "$name：你输啦，乖乖受罚吧！"; else -> "$name：想到一块去了呢。" }
            mapOf("round" to game.round, "roleMove" to roleMove, "result" to result, "userScore" to game.userScore,
                "roleScore" to game.roleScore, "reply" to reply, "needPunish" to game.punishOwed, "finished" to (game.round >= wine["rounds"].asInt))
        },
        "content/harem/guessWine/punish" to { call ->
            val game = call.game()
            if (!game.punishOwed) throw StubServer.Fail(400, "没有待接受的惩罚")
            game.punishOwed = false
            val list = wine["punishments"].asJsonArray
            mapOf("content" to "${roleName(game.aiId)}：" + list[game.punishCount++ % list.size()].asString, "punishCount" to game.punishCount)
        },
        "content/harem/guessWine/chat" to { call ->
            val game = call.game()
            // The chat reply is canned: the user's content is echoed inside a fixed sentence, and
            // nothing is kept.
            mapOf("reply" to "${roleName(game.aiId)}：你说“${call.body.text("content")}”？先赢了我再说吧。")
        },
        "content/harem/guessWine/abandon" to { call ->
            call.game().over = true
            "ok"
        },
        "content/harem/guessWine/finish" to { call ->
            val game = call.game()
            if (game.round < wine["rounds"].asInt || game.punishOwed) throw StubServer.Fail(400, "对局未结束")
            game.over = true
            val name = roleName(game.aiId)
            val summary = if (game.userScore > game.roleScore) "$name：这次让你赢了，下次可没这么好运。" else "$name：还想再输一次吗？"
            mapOf("userScore" to game.userScore, "roleScore" to game.roleScore, "punishCount" to game.punishCount, "summary" to summary)
        },
    )
}
