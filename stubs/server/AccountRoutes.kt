/*
 * Stand-in of the backend's account area: invite panel and tiers, banners, classroom, coin flow, member
 * orders and payments, avatar frames, tasks, the lucky wheel and the day-2 benefit. Seeded from account.json; per-user
 * state in AccountState, with the user's coins: every coin change of every area is written to its flow (changeCoins);
 * nothing is paid.
 */
package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/** One user's account: the flow of the user's coins (newest first), claims, frames, task counts, spins, orders, the day-2 benefit. */
class AccountState(private val user: StubServer.User) {
    val coins get() = user.coins
    val flow = mutableListOf(record(1, user.coins, "初始心动币", "系统赠送"))
    val orders = mutableListOf<JsonObject>()
    val claimedTiers = mutableSetOf<Long>()
    val ownedFrames = mutableSetOf<Long>()
    var equippedFrame: Long? = null
    val purchaseRequests = mutableSetOf<String>()
    val taskDone = mutableMapOf<String, Int>()
    val referralTransIds = mutableSetOf<String>()
    var spins = 0
    var day2Claimed = false

    /** Coins in or out of the user's balance, written to the flow as the app's coin flow record. */
    fun change(amount: Int, scene: String, bizType: String) {
        user.coins += amount
        flow.add(0, record(flow.size + 1, amount, scene, bizType))
    }

    private fun record(id: Int, amount: Int, scene: String, bizType: String) = JsonObject().apply {
        addProperty("flowId", id)
        addProperty("sceneDesc", scene)
        addProperty("bizTypeDesc", bizType)
        addProperty("changeAmount", amount)
        addProperty("coinType", 1)
        addProperty("createTime", now())
    }
}

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

/** Every change of a user's coins, in any area, goes through the user's [AccountState.change], which writes its flow row. */
internal fun StubServer.User.changeCoins(amount: Int, scene: String, bizType: String) =
    area(AccountState::class.java) { AccountState(this) }.change(amount, scene, bizType)

/** user/info's frame fields: the worn frame's picture (served under /media/) and whether the user owns a frame of their own. */
internal fun StubServer.frameInfo(user: StubServer.User): Map<String, Any?> {
    val account = user.areas[AccountState::class.java] as AccountState?
    return mapOf(
        "avatarFrameUrl" to account?.equippedFrame?.let { baseUrl.replace("/api/", "/media/frame_$it.png") },
        "hasExclusiveAvatarFrame" to !account?.ownedFrames.isNullOrEmpty()
    )
}

internal fun StubServer.accountRoutes(): Map<String, (StubServer.Call) -> Any?> {
    val seed = seedFile("account.json")
    fun StubServer.Call.account() = user().let { user -> user.area(AccountState::class.java) { AccountState(user) } }
    fun StubServer.Call.long(name: String) = body[name]?.takeUnless { it.isJsonNull }?.asLong
    fun StubServer.Call.text(name: String) = body[name]?.takeUnless { it.isJsonNull }?.asString
    /** A page of [all] as the app's page answers: records, current, pages, total. */
    fun StubServer.Call.page(all: List<Any>): Any {
        val num = body["pageNum"]?.asInt ?: 1
        val size = body["pageSize"]?.asInt ?: 20
        if (num < 1 || size < 1) throw StubServer.Fail(400, "bad page")
        return mapOf(
            "records" to all.drop((num - 1) * size).take(size), "current" to num,
            "pages" to (all.size + size - 1) / size, "total" to all.size
        )
    }
    fun tiers(call: StubServer.Call): Pair<Int, List<Map<String, Any>>> {
        val user = call.user()
        val invited = usersByDevice.values.count { it.boundInviteCode == user.inviteCode }
        val claimed = call.account().claimedTiers
        return invited to seed["inviteTiers"].asJsonArray.map { it.asJsonObject }.map {
            val id = it["tierId"].asLong
            val status = when {
                id in claimed -> "CLAIMED"
                invited >= it["needCount"].asInt -> "CLAIMABLE"
                else -> "LOCKED"
            }
            mapOf("tierId" to id, "needCount" to it["needCount"].asInt, "rewardCoin" to it["rewardCoin"].asInt, "status" to status)
        }
    }
    fun frames(call: StubServer.Call): List<Map<String, Any?>> {
        val account = call.account()
        return seed["avatarFrames"].asJsonArray.map { it.asJsonObject }.map {
            val id = it["id"].asLong
            val type = it["type"].asInt
            mapOf(
                "id" to id, "name" to it["name"].asString, "type" to type, "price" to it["price"].asInt,
                "tag" to it["tag"]?.asString,
                // member frames (types 1 and 4) stay locked: nobody is VIP here
                "usable" to (id in account.ownedFrames || type == 2),
                "using" to (account.equippedFrame == id)
            )
        }
    }
    fun task(eventId: String?, types: Set<String>) = seed["tasks"].asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["eventId"].asString == eventId && it["type"].asString in types } ?: throw StubServer.Fail(404, "任务不存在")
    fun complete(call: StubServer.Call, task: JsonObject): Any {
        val account = call.account()
        val eventId = task["eventId"].asString
        val done = account.taskDone[eventId] ?: 0
        val need = task["needCount"].asInt
        if (done >= need) throw StubServer.Fail(400, "该任务今日已完成")
        account.taskDone[eventId] = done + 1
        account.change(task["rewardCoin"].asInt, task["title"].asString, "任务奖励")
        return mapOf("rewardCoin" to task["rewardCoin"].asInt, "doneCount" to done + 1, "needCount" to need)
    }
    val memberPackages = seedFile("home.json")["memberPackages"].asJsonArray.map { it.asJsonObject }
    val coinPackages = seedFile("chat.json")["coinPackages"].asJsonArray.map { it.asJsonObject }
    /** What a payment buys, by its priceId: a coin package for the coin source, else a member package; its name and price. */
    fun goods(call: StubServer.Call): Pair<String, Double> {
        val id = call.text("priceId")?.toLongOrNull()
        return (if (call.text("purchaseSource") == "V5_COIN") coinPackages.firstOrNull { it["id"].asLong == id }?.let { "${it["coin"].asInt}心动币" to it["price"].asDouble }
            else memberPackages.firstOrNull { it["id"].asLong == id }?.let { it["packageName"].asString to it["price"].asDouble }) ?: throw StubServer.Fail(404, "套餐不存在")
    }
    fun day2(call: StubServer.Call) = seed["day2Benefit"].asJsonObject.deepCopy().apply { addProperty("claimed", call.account().day2Claimed) }
    val wheel = seed["wheel"].asJsonObject
    val prizes = wheel["prizes"].asJsonArray.map { it.asJsonObject }
    fun spinsLeft(call: StubServer.Call) = wheel["dailySpins"].asInt - call.account().spins
    return mapOf(
        "activity/invite/sharePanel" to { call ->
            val code = call.user().inviteCode
            mapOf("inviteCode" to code, "landingUrl" to "https://invite.example/?code=$code")
        },
        "activity/invite/info" to { call ->
            val (invited, list) = tiers(call)
            val earned = list.filter { it["status"] == "CLAIMED" }.sumOf { it["rewardCoin"] as Int }
            mapOf("invitedCount" to invited, "earnedCoin" to earned, "inviteDesc" to seed["inviteDesc"].asString, "tiers" to list)
        },
        "activity/invite/claimTier" to { call ->
            val tierId = call.long("tierId") ?: throw StubServer.Fail(400, "tierId required")
            val tier = tiers(call).second.firstOrNull { it["tierId"] == tierId } ?: throw StubServer.Fail(404, "档位不存在")
            when (tier["status"]) {
                "CLAIMED" -> mapOf("alreadyClaimed" to true, "rewardCoin" to 0)
                "CLAIMABLE" -> {
                    call.account().claimedTiers += tierId
                    call.account().change(tier["rewardCoin"] as Int, "邀请好友奖励", "邀请奖励")
                    mapOf("alreadyClaimed" to false, "rewardCoin" to tier["rewardCoin"])
                }
                else -> throw StubServer.Fail(400, "邀请人数未达到")
            }
        },
        "system/banner/list" to { call ->
            val position = call.text("position") ?: throw StubServer.Fail(400, "position required")
            seed["banners"].asJsonArray.filter { it.asJsonObject["position"].asString == position }
        },
        "activity/classroom/categories" to { _ -> seed["classroomCategories"] },
        "activity/classroom/videos" to { call ->
            val categoryId = call.long("categoryId")
            seed["classroomVideos"].asJsonArray.map { it.asJsonObject }
                .filter { categoryId == null || it["categoryId"].asLong == categoryId }
                .map { mapOf("id" to it["id"].asLong, "title" to it["title"].asString, "description" to it["description"].asString,
                    "viewCountShow" to it["viewCount"].asInt, "orientation" to it["orientation"].asInt) }
        },
        "activity/classroom/video/detail" to { call ->
            val id = call.long("id")
            val video = seed["classroomVideos"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asLong == id }
                ?: throw StubServer.Fail(404, "视频不存在")
            mapOf("id" to id, "title" to video["title"].asString, "description" to video["description"].asString,
                "videoUrl" to video["videoUrl"].asString, "orientation" to video["orientation"].asInt)
        },
        "user/coin/flowPage" to { call -> call.page(call.account().flow) },
        "content/member/order/page" to { call -> call.page(call.account().orders) },
        "content/member/getPaymentMethodV3" to { call -> call.user(); seed["payMethods"] },
        // A payment makes an unpaid order of the user's; nothing here ever pays it.
        "content/member/initiationOfPaymentsV3" to { call ->
            val channel = call.text("payChannel")
            if (seed["payMethods"].asJsonArray.none { it.asJsonObject["payPlatform"].asString == channel }) throw StubServer.Fail(400, "不支持的支付方式")
            val (name, amount) = goods(call)
            val orders = call.account().orders
            val orderNo = "PAY${call.user().id}-${orders.size + 1}"
            orders.add(0, JsonObject().apply {
                addProperty("orderNo", orderNo); addProperty("packageName", name); addProperty("amount", amount)
                addProperty("orderTime", now()); addProperty("status", "UNPAID"); addProperty("statusName", "待支付")
            })
            mapOf("orderNo" to orderNo, "payChannel" to channel, "payInfo" to "orderNo=$orderNo&amount=$amount")
        },
        "content/member/queryPaymentResult" to { call ->
            val orderNo = call.text("orderNo")
            call.account().orders.firstOrNull { it["orderNo"].asString == orderNo }?.get("status")?.asString ?: throw StubServer.Fail(404, "订单不存在")
        },
        "v5/cosmetic/catalog" to { call ->
            if (call.text("category") != "AVATAR_FRAME") throw StubServer.Fail(400, "unknown category")
            mapOf("items" to frames(call))
        },
        "v5/cosmetic/equip" to { call ->
            val id = call.long("assetId")
            val frame = frames(call).firstOrNull { it["id"] == id } ?: throw StubServer.Fail(404, "头像框不存在")
            if (frame["usable"] != true) throw StubServer.Fail(403, "尚未拥有该头像框")
            call.account().equippedFrame = id
            mapOf("assetId" to id, "equipped" to true)
        },
        "v5/cosmetic/unequip" to { call ->
            call.account().equippedFrame = null
            mapOf("assetId" to null, "equipped" to false)
        },
        "v5/cosmetic/purchase" to { call ->
            val account = call.account()
            val id = call.long("assetId")
            val requestId = call.text("requestId") ?: throw StubServer.Fail(400, "requestId required")
            val frame = frames(call).firstOrNull { it["id"] == id } ?: throw StubServer.Fail(404, "头像框不存在")
            val price = frame["price"] as Int
            when {
                requestId in account.purchaseRequests || id in account.ownedFrames -> mapOf("assetId" to id, "replayed" to true, "balance" to account.coins)
                frame["type"] != 0 || price <= 0 -> throw StubServer.Fail(400, "该头像框不能用心动币购买")
                account.coins < price -> throw StubServer.Fail(609, "心动币不足")
                else -> {
                    account.purchaseRequests += requestId
                    account.ownedFrames += id!!
                    account.change(-price, "购买头像框「${frame["name"]}」", "装扮消费")
                    mapOf("assetId" to id, "replayed" to false, "balance" to account.coins)
                }
            }
        },
        "activity/task/list" to { call ->
            seed["tasks"].asJsonArray.map { it.asJsonObject.deepCopy().apply { addProperty("doneCount", call.account().taskDone[this["eventId"].asString] ?: 0) } }
        },
        "activity/task/adCompletion" to { call -> complete(call, task(call.text("eventId"), setOf("AD", "VIDEO"))) },
        "activity/task/referralAdCompletion" to { call ->
            val transId = call.text("transId")?.takeIf { it.isNotBlank() } ?: throw StubServer.Fail(400, "transId required")
            if (!call.account().referralTransIds.add(transId)) throw StubServer.Fail(400, "该广告已上报")
            complete(call, seed["tasks"].asJsonArray.map { it.asJsonObject }.first { it["type"].asString == "REFERRAL_AD" })
        },
        "activity/wheel/info" to { call -> mapOf("prizes" to prizes.map { it["name"].asString }, "spinsLeft" to spinsLeft(call)) },
        "activity/wheel/spin" to { call ->
            if (spinsLeft(call) <= 0) throw StubServer.Fail(400, "今日抽奖次数已用完")
            val account = call.account()
            // The prize is drawn by the prizes' weights, from a sequence fixed per user and spin.
            var roll = Random(call.user().id * 31 + account.spins).nextInt(prizes.sumOf { it["weight"].asInt })
            val index = prizes.indexOfFirst { roll -= it["weight"].asInt; roll < 0 }
            account.spins++
            val prize = prizes[index]
            if (prize["coin"].asInt > 0) account.change(prize["coin"].asInt, "幸运大转盘", "活动奖励")
            mapOf("prizeIndex" to index, "prizeName" to prize["name"].asString, "spinsLeft" to spinsLeft(call))
        },
        "activity/entries" to { call -> mapOf("newUserDay2Gift" to day2(call)) },
        "activity/day2Benefit/claim" to { call ->
            val account = call.account()
            if (account.day2Claimed) throw StubServer.Fail(400, "次日福利已领取")
            account.day2Claimed = true
            account.change(seed["day2Benefit"].asJsonObject["rewardCoin"].asInt, "次日福利", "活动奖励")
            day2(call)
        },
    )
}
