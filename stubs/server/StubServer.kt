/*
 * Stand-in of the app's backend (the real server can't be had here): a small HTTP server on 127.0.0.1
 * that answers the paths of the app's data/api services with the app's BaseResponse JSON
 * ({"code", "msg", "data"}). Bodies travel encrypted as the app's CryptoInterceptor does it
 * (Base64 of a 12-byte IV and AES/GCM cipher text). State lives in memory, seeded from seed.json:
 * login gives each device its own token and user, and the answers are worked out from that state and the
 * request. Nobody is VIP here.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class StubServer(cryptoKey: String) {

    /** One request as the server saw it: path, headers (lower-case names), raw body and decrypted JSON. */
    data class Recorded(val path: String, val headers: Map<String, String>, val rawBody: String, val body: JsonObject)

    class User(val id: Long, val device: String, val inviteCode: String = UUID.randomUUID().toString().take(8).uppercase()) {
        val token = "tk_" + UUID.randomUUID().toString().replace("-", "")
        var boundInviteCode: String? = null
        var customRoleUnlocked = false
        var opens = 0
        /** 心动币: the seed's starting balance; nothing here credits real money */
        var coins = 0
        val guideSubmissions = CopyOnWriteArrayList<JsonObject>()
        /** Per-user state of the areas whose routes live in their own files, one object per area class. */
        val areas = ConcurrentHashMap<Class<*>, Any>()
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> area(cls: Class<T>, make: () -> T): T = areas.getOrPut(cls, make) as T
    }

    /** An error answer: BaseResponse with this code and message. */
    class Fail(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val key = SecretKeySpec(cryptoKey.toByteArray(Charsets.UTF_8), "AES")
    private val seed: JsonObject = seedFile("seed.json")

    /** A seed file of stubs/server (a test resource): each area may keep its data in its own file. */
    fun seedFile(name: String): JsonObject = JsonParser.parseString(javaClass.getResource("/$name")!!.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val nextUserId = AtomicLong(10001)

    val requests = CopyOnWriteArrayList<Recorded>()
    /** Files kept on this machine (uploads, audio), served under /media/. */
    val media = ConcurrentHashMap<String, ByteArray>()
    val usersByDevice = ConcurrentHashMap<String, User>()
    private val usersByToken = ConcurrentHashMap<String, User>()

    init {
        reset()
    }

    /** Back to the seeded state: no requests seen, only the seeded users, gate off. */
    fun reset() {
        requests.clear()
        media.clear()
        usersByDevice.clear()
        usersByToken.clear()
        forceGuide = false
        allConfig = seed["allConfig"].asJsonObject.deepCopy()
        seed["users"].asJsonArray.map { it.asJsonObject }.forEach {
            val device = it["device"].asString
            usersByDevice[device] = User(nextUserId.getAndIncrement(), device, it["inviteCode"].asString)
        }
    }

    /** The all-config answer, a fresh copy of the seed's after each reset; a test may change it. */
    lateinit var allConfig: JsonObject

    /** The home gate's answer for every user: a test may turn the forced paywall guide on and off. */
    @Volatile
    var forceGuide = false

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    /** The paths answered: the core's below, then each area file's (e.g. fun StubServer.homeRoutes()). */
    private val routes: Map<String, (Call) -> Any?> by lazy {
        coreRoutes() + homeRoutes() + accountRoutes() + chatRoutes().let { it + rankRoutes(it) }.let { it + roomsRoutes(it) } +
            haremRoutes().let { it + squareRoutes(it) } + roleRoutes() + chatSettingRoutes()
    }

    private fun coreRoutes(): Map<String, (Call) -> Any?> = mapOf(
        "system/allConfig" to { _ -> allConfig },
        "user/login/identity" to ::login,
        "user/login" to ::login,
        "user/login/valid" to { call ->
            mapOf("valid" to (usersByToken[call.header("satoken")] != null), "isInitUmid" to call.header("umid").isEmpty())
        },
        "user/info" to { call -> userInfo(call.user()) },
        "user/invite/bind" to ::inviteBind,
        "system/openApp" to { call -> call.user().opens++; true },
        "system/behavior/add" to { _ -> true },
        "system/ad/behavior" to { _ -> true },
        "content/unlockConfig/getAll" to { _ -> seed["unlockConfigs"] },
        "content/aiIntimacy/config" to { _ -> seed["intimacyConfigs"] },
        "content/greeting/trigger" to { call -> call.user(); true },
        "v5/vest/home-gate" to { call -> call.user(); mapOf("needForceGuide" to forceGuide) },
        "content/guide/hobbyTagsByGender" to { call ->
            val gender = call.body["gender"]?.asInt ?: throw Fail(400, "gender required")
            seed["hobbyTags"].asJsonArray.filter { it.asJsonObject["gender"].asInt == gender }
        },
        "content/guide/submitV5" to { call -> call.user().guideSubmissions.add(call.body); JsonObject() },
        "content/customRole/createPermission" to { call -> mapOf("needUnlock" to !call.user().customRoleUnlocked) },
        "content/customRole/unlock" to { call ->
            if (call.body["adGroupId"]?.asString.isNullOrEmpty()) throw Fail(400, "adGroupId required")
            call.user().customRoleUnlocked = true
            true
        },
    )

    inner class Call(val exchange: HttpExchange, val body: JsonObject) {
        fun header(name: String): String = exchange.requestHeaders.getFirst(name) ?: ""
        fun user(): User = usersByToken[header("satoken")] ?: throw Fail(401, "未登录")
        /** The path's last segment: the id of a route registered as ".../{id}". */
        val pathId: String get() = exchange.requestURI.path.substringAfterLast('/')
        /** A parameter of the request's query string. */
        fun query(name: String): String? = exchange.requestURI.query?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { it[0] == name }?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8") }
    }

    fun start(): StubServer {
        server.createContext("/api/") { exchange -> handle(exchange) }
        server.createContext("/media/") { exchange ->
            val bytes = media[exchange.requestURI.path.removePrefix("/media/")] ?: return@createContext serveChatMedia(exchange)
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    fun paths(): List<String> = requests.map { it.path }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val route = routes[path] ?: routes[path.substringBeforeLast('/') + "/{id}"]
        if (route == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val answer = try {
            val plain = if (raw.isBlank()) "" else decrypt(raw)
            val body = if (plain.isBlank()) JsonObject() else JsonParser.parseString(plain).asJsonObject
            requests.add(Recorded(path, exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }, raw, body))
            mapOf("code" to 200, "msg" to "success", "data" to route(Call(exchange, body)))
        } catch (e: Fail) {
            mapOf("code" to e.code, "msg" to e.message)
        } catch (e: Exception) {
            mapOf("code" to 500, "msg" to (e.message ?: e.javaClass.simpleName))
        }
        val bytes = encrypt(gson.toJson(answer)).toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A device is known by its first valid identity: OAID, then UMID, then Shumei's box id, then device id. */
    private fun login(call: Call): Any {
        if (call.body["adId"] == null) throw Fail(400, "adId required")
        val device = listOf("oaid", "umid", "boxid", "deviceid").map { call.header(it) }.firstOrNull { it.isNotBlank() }
            ?: throw Fail(400, "no device identity")
        val user = usersByDevice.getOrPut(device) { User(nextUserId.getAndIncrement(), device).also { it.coins = seed["coins"].asInt } }
        usersByToken[user.token] = user
        return mapOf(
            "token" to user.token,
            "umInit" to call.header("umid").isEmpty(),
            "channelId" to call.header("channel"),
            "subChannelId" to call.header("subChannelId")
        )
    }

    private fun userInfo(user: User) = mapOf(
        "id" to user.id,
        "nickname" to "用户${user.id}",
        "avatarUrl" to null,
        "gender" to null,
        "vip" to false,
        "noRisk" to true
    ) + frameInfo(user)

    /** A code binds once per user, and only to another user's invite code. */
    private fun inviteBind(call: Call): Any {
        val user = call.user()
        val code = call.body["inviteCode"]?.asString?.uppercase() ?: throw Fail(400, "inviteCode required")
        val inviter = usersByDevice.values.firstOrNull { it.inviteCode == code && it !== user }
        val success = inviter != null && user.boundInviteCode == null
        if (success) user.boundInviteCode = code
        return mapOf("success" to success)
    }

    private fun encrypt(plain: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    private fun decrypt(text: String): String {
        val bytes = Base64.getDecoder().decode(text.trim())
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
    }
}
