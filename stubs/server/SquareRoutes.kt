/*
 * Stand-in of the backend, square area: the tag trees of the popularity / multi-scene / story tabs, the lists
 * they filter (by tag, and roles by the user's guide gender), the story marquee, the
 * user's own multi-scene (created once through its V5 unlock, then listed under "my custom"), and the story
 * rooms (roles chosen through the story's V5 unlock, then entered), and search over the home roles and these scenes and
 * stories. Data from square.json and home.json's roles.
 */
package stubserver

import com.google.gson.JsonObject

/** What one user did in the square. */
class SquareState {
    val tagClicks = mutableMapOf<String, Int>()
    var customScene: Pair<Int, List<Int>>? = null
    val storyRoles = mutableMapOf<Int, List<JsonObject>>()
    val storyRooms = mutableMapOf<Int, Long>()
}

/** [before]: the routes joined before these; a story not in square.json (the harem dungeon's) is answered by them. */
internal fun StubServer.squareRoutes(before: Map<String, (StubServer.Call) -> Any?>): Map<String, (StubServer.Call) -> Any?> {
    val data = seedFile("square.json")
    val roles = seedFile("home.json")["roles"].asJsonArray.map { it.asJsonObject }
    val roleTags = data["roleTags"].asJsonObject
    val scenes = data["scenes"].asJsonArray.map { it.asJsonObject }
    val stories = data["stories"].asJsonArray.map { it.asJsonObject }
    fun StubServer.Call.square() = user().area(SquareState::class.java) { SquareState() }
    fun StubServer.Call.home() = user().areas[HomeState::class.java] as? HomeState
    fun StubServer.Call.tagIds() = body["tagIds"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }.orEmpty()
    fun JsonObject.tagged(tags: List<Int>, own: List<Int>) = tags.isEmpty() || own.any { it in tags }
    fun JsonObject.tagsOf() = get("tagIds").asJsonArray.map { it.asInt }
    fun StubServer.Call.page(list: List<Any>) = list.drop((body["page"].asInt - 1) * body["size"].asInt).take(body["size"].asInt)
    fun story(id: Int) = stories.firstOrNull { it["storyId"].asInt == id } ?: throw StubServer.Fail(404, "剧情不存在")
    fun storyRoute(path: String, answer: (StubServer.Call) -> Any?): Pair<String, (StubServer.Call) -> Any?> = path to { call ->
        val id = call.body["storyId"]?.asString
        if (stories.none { it["storyId"].asString == id } && before[path] != null) before.getValue(path)(call) else answer(call)
    }
    fun JsonObject.listed(rooms: Map<Int, Long>) = mapOf("storyId" to get("storyId").asInt, "title" to get("title").asString,
        "description" to get("description").asString, "roomId" to (rooms[get("storyId").asInt] ?: 0L))
    fun JsonObject.asRole() = mapOf("id" to get("aiId").asInt, "aiName" to get("aiName").asString, "introduction" to get("introduction").asString)
    /** Search of a category: the items whose name or description holds the keyword, each with its name. */
    fun StubServer.Call.search(): List<Pair<String, Any>> {
        val keyword = body["keyword"]?.asString?.trim()?.takeIf { it.isNotEmpty() } ?: throw StubServer.Fail(400, "keyword required")
        fun List<JsonObject>.find(name: String, desc: String) =
            filter { item -> listOf(name, desc).any { item[it].asString.contains(keyword, ignoreCase = true) } }
        return when (body["category"]?.asString) {
            "popularity" -> roles.find("aiName", "introduction").map { it["aiName"].asString to it.asRole() }
            "multi_scene" -> scenes.find("sceneName", "description").map { it["sceneName"].asString to it }
            "story" -> stories.find("title", "description").map { it["title"].asString to it.listed(square().storyRooms) }
            else -> throw StubServer.Fail(400, "unknown category")
        }
    }
    fun role(id: Int) = roles.firstOrNull { it["aiId"].asInt == id } ?: throw StubServer.Fail(404, "角色不存在")
    /** The resource of the operation granted for [code] (kept with the user's V5 unlocks), consumed here. */
    fun StubServer.Call.takeGrant(code: String): String {
        val grant = home()?.grants?.remove(body["operationId"]?.asString)
        if (grant?.first != code) throw StubServer.Fail(403, "未解锁")
        return grant.second
    }

    return mapOf(
        "content/plaza/tagOptionsTree" to { call ->
            mapOf("parents" to (data["tagTrees"].asJsonObject[call.query("tab")] ?: throw StubServer.Fail(400, "unknown tab")))
        },
        "content/plaza/tagReportClick" to { call ->
            call.square().tagClicks.merge(call.body["parentId"].asString, 1, Int::plus)
            true
        },
        "content/plaza/popularity" to { call ->
            val gender = call.user().guideSubmissions.lastOrNull()?.get("gender")?.asInt ?: 0
            val tags = call.tagIds()
            val harem = call.home()?.harem.orEmpty()
            call.page(roles.filter { r ->
                (gender == 0 || r["gender"].asInt == gender) && r.tagged(tags, roleTags[r["aiId"].asString]?.asJsonArray?.map { it.asInt }.orEmpty())
            }.map { r ->
                mapOf("aiId" to r["aiId"].asInt, "aiName" to r["aiName"].asString, "introduction" to r["introduction"].asString,
                    "joinedHarem" to (r["aiId"].asString in harem))
            })
        },
        "content/multiScene/list" to { call -> mapOf("records" to call.page(scenes.filter { it.tagged(call.tagIds(), it.tagsOf()) })) },
        "content/story/list" to { call ->
            val rooms = call.square().storyRooms
            stories.filter { it.tagged(call.tagIds(), it.tagsOf()) }.map { it.listed(rooms) }
        },
        "content/search/suggest" to { call -> mapOf("words" to call.search().map { it.first }.take(5)) },
        "content/search/query" to { call ->
            val found = call.search().map { it.second }
            when (call.body["category"].asString) {
                "popularity" -> mapOf("roles" to found)
                "multi_scene" -> mapOf("scenes" to found, "sceneRoles" to roles.map { it.asRole() })
                else -> mapOf("stories" to found)
            }
        },
        "content/story/announcement" to { _ -> data["announcement"] },
        "content/multiScene/createPermission" to { call -> mapOf("created" to (call.square().customScene != null)) },
        "content/multiScene/myCustom" to { call ->
            val (sceneId, ids) = call.square().customScene ?: throw StubServer.Fail(404, "还没有创建场景")
            mapOf("sceneId" to sceneId, "roomId" to sceneId + 3000,
                "characterList" to ids.map { mapOf("id" to it, "aiName" to role(it)["aiName"].asString) })
        },
        "v5/multiScene/create" to { call ->
            val ids = call.body["characterIds"].asJsonArray.map { it.asInt }
            if (call.body["description"]?.asString.isNullOrBlank() || ids.size < 2) throw StubServer.Fail(400, "场景描述与至少两个角色必填")
            ids.forEach { role(it) }
            call.takeGrant("AI_V5_MULTI_SCENE_CREATE")
            val sceneId = (call.square().customScene?.first ?: 5000) + 1
            call.square().customScene = sceneId to ids
            call.openRoom(sceneId + 3000L, call.body["description"].asString, ids.map { it.toLong() })
            mapOf("sceneId" to sceneId, "roomId" to sceneId + 3000)
        },
        storyRoute("content/story/detail") { call ->
            val s = story(call.body["storyId"].asInt)
            val chosen = call.square().storyRoles[s["storyId"].asInt].orEmpty().associateBy { it["roleId"].asLong }
            mapOf("storyName" to s["title"].asString, "coverUrl" to null, "description" to s["description"].asString,
                "unlocked" to (s["storyId"].asInt in call.square().storyRoles),
                "roleList" to s["roles"].asJsonArray.map { it.asJsonObject }.map { r ->
                    val b = chosen[r["roleId"].asLong]
                    mapOf("roleId" to r["roleId"].asLong, "roleName" to r["roleName"].asString, "actorType" to b?.get("actorType")?.asString,
                        "actorAiId" to (b?.get("actorAiId")?.asInt ?: 0))
                })
        },
        storyRoute("v5/content/story/selectRoles") { call ->
            val s = story(call.body["storyId"].asInt)
            val bindings = call.body["roleBindings"].asJsonArray.map { it.asJsonObject }
            val roleIds = s["roles"].asJsonArray.map { it.asJsonObject["roleId"].asLong }
            if (bindings.size < 2 || bindings.none { it["actorType"].asString == "USER" } || bindings.any { it["roleId"].asLong !in roleIds }) {
                throw StubServer.Fail(400, "角色分配无效")
            }
            if (call.takeGrant("AI_V5_SQUARE_STORY") != s["storyId"].asString) throw StubServer.Fail(403, "未解锁")
            call.square().storyRoles[s["storyId"].asInt] = bindings
            true
        },
        storyRoute("content/story/enter") { call ->
            val id = story(call.body["storyId"].asInt)["storyId"].asInt
            val state = call.square()
            if (id !in state.storyRoles) throw StubServer.Fail(400, "请先选择角色")
            val roomId = state.storyRooms.getOrPut(id) { 9100L + id }
            call.openRoom(roomId, story(id)["title"].asString, state.storyRoles.getValue(id).filter { it["actorType"].asString != "USER" }.map { it["actorAiId"].asLong })
            mapOf("roomId" to roomId)
        },
    )
}
