/*
 * Collects three device identifiers: an OAID from DeviceID.getOAID, a boxId from the SmAntiFraud
 * server id callback and a umid polled from UMConfigure. Each is first read from SpUtil, and a
 * fresh value that passes DeviceUtil.isValidIdentity is written back. startCollectDeviceId starts
 * the OAID and boxId paths, and initUMConfigure starts the umid path. Each get*Async call keeps
 * one listener and answers at once if the in-memory value is valid; otherwise it waits for a later
 * result. For OAID and boxId, the notified flags allow one delivery per wait, and getOaidAsync and
 * getBoxIdAsync reset those flags and re-arm the timeouts.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.DeviceUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.ishumei.smantifraud.SmAntiFraud
import com.umeng.commonsdk.UMConfigure
import java.util.Timer
import java.util.TimerTask

/**
 * @description: 设备相关信息
 */

object DeviceIDManager {

    /**
     * Set by getCacheOaid and by every SDK completion, even when that id fails validation, so it
     * can hold an invalid value while retries run.
     */
    var oaid: String? = null

    /**
     * Assigned only after a server id passes validation, so a non-null value here has been
     * accepted.
     */
    @Volatile
    var boxId: String? = null

    @JvmField
    var umid: String? = null

    /**
     * Single slot: a later getBoxIdAsync call replaces the earlier listener.
     */
    @Volatile
    private var smRiskListence: SmRiskListence? = null

    private var oaidListener: OaidListener? = null

    /**
     * Read from Timer threads in fetchUmid, so umid callbacks arrive off the main thread.
     */
    var umidListener: UmidListener? = null

    /** 超时保护 —— 兜底上游 SDK 从不回调的情况 */
    private const val OAID_TIMEOUT_MS = 2000L
    /**
     * With 2 retries, one fetchOaid makes at most three SDK calls, each retry 400 ms after the
     * previous failure.
     */
    private const val OAID_MAX_RETRY = 2
    private const val OAID_RETRY_DELAY_MS = 400L

    /** 防重复通知标记：避免 SDK 多次回调叠加触发 onSuccess */
    @Volatile
    private var oaidNotified = false

    /** OAID 当前重试次数 */
    private var oaidRetry = 0

    /** 超时任务（发送到主线程） */
    private val oaidTimeoutRunnable = Runnable { notifyOaidError("oaid timeout") }

    /** boxId 同样做超时保护，避免未收到 onSuccess/onError 时业务层永远阻塞 */
    private const val BOX_ID_TIMEOUT_MS = 3000L

    /** boxId 最大重试次数 */
    private const val BOX_ID_MAX_RETRY = 2

    /** boxId 重试间隔 */
    private const val BOX_ID_RETRY_DELAY_MS = 700L

    /** boxId 当前重试次数 */
    private var boxIdRetry = 0

    /** boxId 防重复通知标记 */
    @Volatile
    private var boxIdNotified = false

    /** boxId 超时任务（发送到主线程） */
    private val boxIdTimeoutRunnable = Runnable {
        // 超时后优先回调内存值，兜底回调缓存值
        notifyBoxId(boxId ?: cachedBoxId())
    }

    /** 获取本地缓存的 boxId，未初始化或为空时返回空串 */
    private fun cachedBoxId(): String {
        return SpUtil.getString(App.instance, "BOX_ID", "") ?: ""
    }

    /**
     * 统一启动 OAID + boxId 采集。
     */
    fun startCollectDeviceId() {
        fetchOaid()
        fetchBoxId()
    }

    /** 外部请求 boxId 回调：已就绪立即回调，未就绪注册监听并启动超时保护 */
    fun getBoxIdAsync(boxIdListener: SmRiskListence?) {
        // Stored even when boxId is already valid, so this caller stays registered until
        // cleanListener or the next call.
        smRiskListence = boxIdListener
        if (DeviceUtil.isValidIdentity(boxId)) {
            boxIdListener?.getBoxId(boxId ?: "")
            return
        }
        LogUtil.d("awaiting boxId get>>>")
        // Reopens delivery: if an earlier result was swallowed because no listener was set, the
        // next SDK success, retry exhaustion or this timeout can reach the new listener.
        boxIdNotified = false
        // Removing before posting keeps at most one pending timeout, measured from the latest
        // call.
        mainHandler.removeCallbacks(boxIdTimeoutRunnable)
        mainHandler.postDelayed(boxIdTimeoutRunnable, BOX_ID_TIMEOUT_MS)
    }

    /** 注册 OAID 监听：已就绪立即回调，未就绪启动超时保护 */
    fun getOaidAsync(oaidListener: OaidListener?) {
        this.oaidListener = oaidListener
        if (DeviceUtil.isValidIdentity(oaid)) {
            oaidListener?.onSuccess(oaid ?: "")
            return
        }
        LogUtil.d("awaiting oaid get>>>")
        // Reopens delivery so that a later SDK success, retry exhaustion or the 2000 ms timeout
        // can reach this listener.
        oaidNotified = false
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        mainHandler.postDelayed(oaidTimeoutRunnable, OAID_TIMEOUT_MS)
    }

    /**
     * boxId 通知入口：只通知一次，并在多处触发点（SDK成功/超时/重试耗尽）下做边界处理
     */
    private fun notifyBoxId(value: String) {
        if (boxIdNotified) return
        boxIdNotified = true

        // 先取消超时任务，避免重复回调
        mainHandler.removeCallbacks(boxIdTimeoutRunnable)
        // Read once into a local so the null check and the call use the same listener.
        val listener = smRiskListence
        // boxIdNotified stays true, so further SDK results are dropped until getBoxIdAsync resets
        // it; that call answers at once if boxId is already valid.
        if (listener == null) {
            LogUtil.e("smRiskListence 为空，boxId 已赋值，等待 getBoxIdAsync 补发: $value")
            return
        }
        listener.getBoxId(value)
    }

    /** OAID 成功通知：仅首次生效；若 getOaidAsync 尚未注册，结果保存在 oaid 字段供后续调用立即返回 */
    internal fun notifyOaidSuccess() {
        if (oaidNotified) return
        oaidNotified = true
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        // Passes the field, which holds either the cached or the SDK value.
        oaidListener?.onSuccess(oaid ?: "")
    }

    /** OAID 错误通知：在超时/重试结束时触发；同样防止重复触发 */
    private fun notifyOaidError(errorMsg: String?) {
        if (oaidNotified) return
        oaidNotified = true
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        // The oaid field is left as is, so it may still hold the last invalid SDK value.
        oaidListener?.onError(errorMsg)
    }

    /** 从 SpUtil 取缓存 oaid，作为本次会话中备用身份兜底 */
    fun getCacheOaid(): String? {
        // Overwrites the in-memory oaid with the stored one, including any value the SDK set
        // earlier.
        oaid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_OAID")
        return oaid
    }

    /** 从 SpUtil 取缓存 umid，没有时主流程会轮询获取 */
    fun getCacheUmid(): String? {
        umid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_UMID")
        return umid
    }

    /** 发起 OAID 请求：先命中缓存，没有再走 SDK 带重试流程 */
    private fun fetchOaid() {
        LogUtil.e("fetchOaid>>>>>>>")
        // 先尝试取缓存 oaid 作为本次会话的备用身份；如果缓存为空将异步拉取后再保存
        getCacheOaid()
        // A valid cached OAID skips the SDK and is reported to a listener already waiting.
        if (DeviceUtil.isValidIdentity(oaid)) {
            // Sets oaidNotified even when no listener is registered yet; a later getOaidAsync then
            // answers through its own validity check.
            notifyOaidSuccess()
            return
        }

        // 带重试的 OAID 请求
        oaidRetry = 0
        requestOaid()
    }

    /** 实际调用 DeviceID.getOAID 获取 OAID：拿到无效结果或异常时走重试 */
    private fun requestOaid() {
        DeviceID.getOAID(App.instance, object : IGetter {
            override fun onOAIDGetComplete(id: String?) {
                LogUtil.e("getOaid: $id")
                DeviceIDManager.oaid = id
                // 只有 oaid 校验通过时才写入缓存并回调成功，否则重试
                if (DeviceUtil.isValidIdentity(DeviceIDManager.oaid)) {
                    SpUtil.putString(App.instance, "KEY_CACHED_OAID", DeviceIDManager.oaid!!)
                    notifyOaidSuccess()
                } else {
                    retryOaidOrGiveUp("oaid invalid")
                }
            }

            /** OAID SDK 失败/异常时的处理——通过 retryOaidOrGiveUp 走重试 */
            override fun onOAIDGetError(error: Exception?) {
                LogUtil.e("getOaid error: ${error?.message}")
                retryOaidOrGiveUp(error?.message)
            }
        })
    }

    /** 失败后的重试兜底——最多重试 2 次，耗尽后回调错误 */
    private fun retryOaidOrGiveUp(errorMsg: String?) {
        // Trace: the first failure moves the counter from 0 to 1, the second from 1 to 2, and the
        // third fails the 2 < 2 test and reports the error. A timeout that has already fired also
        // stops retrying.
        if (oaidRetry < OAID_MAX_RETRY && !oaidNotified) {
            oaidRetry += 1
            LogUtil.w("getOaid retry $oaidRetry, reason=$errorMsg")
            // The flag is checked again because the 2000 ms timeout can fire during the 400 ms
            // wait.
            mainHandler.postDelayed({
                // 已通知则放弃继续重试
                if (!oaidNotified) {
                    requestOaid()
                }
            }, OAID_RETRY_DELAY_MS)
            return
        }
        notifyOaidError(errorMsg)
    }

    fun initUMConfigure() {
        LogUtil.e("initUMConfigure>>>>>>>")
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        UMConfigure.init(App.instance, App.instance.resources.getString(R.string.um_appkey), App.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        // Polling starts only after init has been called above.
        fetchUmid()
    }

    /** 主动查询 umid：已就绪立即回调，未就绪等待 fetchUmid 轮询后回调 */
    fun getUmidAsync(umidListener: UmidListener?) {
        // No timeout is armed here; the listener hears only from fetchUmid's poll or its 3000 ms
        // timeout, if those are still running.
        this.umidListener = umidListener
        if (DeviceUtil.isValidIdentity(umid)) {
            umidListener?.onSuccess(umid ?: "")
            return
        }
        LogUtil.d("awaiting umid get>>>")
    }

    private fun fetchUmid() {
        getCacheUmid()
        // A valid cached umid skips polling and is not pushed to umidListener; callers get it
        // through getUmidAsync's immediate check.
        if (DeviceUtil.isValidIdentity(umid)) {
            LogUtil.d("cache umid: $umid >>>")
            return
        }
        val timer = Timer()
        // Created before polling starts, so a poll that succeeds can cancel it and the listener
        // does not also hear the timeout.
        val timeoutTimer = Timer()
        // Polls every 200 ms from time zero, so within the 3000 ms limit there are about 15
        // attempts.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // getUmid returns true only for a umid that passes validation.
                if (getUmid()) {
                    umidListener?.onSuccess(umid ?: "")
                    LogUtil.e("Timer cancel; getUmid success: $umid")
                    this.cancel()
                    timer.cancel()
                    timeoutTimer.cancel()
                }
            }
        }, 0, 200)
        // Stops polling and reports an error if no valid umid arrives within 3000 ms.
        timeoutTimer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                timeoutTimer.cancel()
                LogUtil.e("Timer cancel; getUmid timeout")
                umidListener?.onError("getUmid timeout")
            }
        }, 3000)
    }

    private fun getUmid(): Boolean {
        // Overwritten on every poll, including with results that fail validation.
        umid = UMConfigure.getUMIDString(App.instance)
        LogUtil.e("getUmid: $umid")
        if (DeviceUtil.isValidIdentity(umid)) {
            SpUtil.putString(App.instance, "KEY_CACHED_UMID", umid!!)
            return true
        }
        return false
    }

    /** 通过数美 SDK 获取 serverIdCallback，并根据校验结果决定回传或重试 */
    private fun fetchBoxId() {
        // The callback is registered before createSmAntiFraud runs, so it is in place when
        // creation starts.
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(boxId: String) {
                LogUtil.e("onSuccess boxId:", boxId)
                // 校验不通过时重试创建
                if (!DeviceUtil.isValidIdentity(boxId)) {
                    LogUtil.d("boxId invalid")
                    retryCreateSmAntiFraud(-1)
                    return
                }
                DeviceIDManager.boxId = boxId
                // boxId 持久化到 SP，供超时/重试耗尽时兜底
                SpUtil.putString(App.instance, "BOX_ID", boxId)
                notifyBoxId(boxId)
            }

            override fun onError(errCode: Int) {
                LogUtil.e("设备信息获取失败，onError: $errCode")
                retryCreateSmAntiFraud(errCode)
            }
        })
        // The retry count is reset for each fetchBoxId.
        boxIdRetry = 0
        createSmAntiFraud()
    }

    /** 异步线程调用 SmAntiFraud.create 初始化数美 SDK（避免主线程阻塞） */
    private fun createSmAntiFraud() {
        val option = SmAntiFraud.SmOption()
        option.organization = App.instance.resources.getString(R.string.sm_appid)
        option.appId = "default"
        option.publicKey = App.instance.resources.getString(R.string.sm_key)
        option.notCollect = hashSetOf<String>()
        // Each attempt runs SmAntiFraud.create on a new thread; retries are posted to the main
        // handler, which then starts another thread.
        Thread {
            // An exception counts as a failed create, the same as a false return.
            val created = try {
                SmAntiFraud.create(App.instance, option)
            } catch (e: Exception) {
                LogUtil.e("数美设备信息:初始化异常 ${e.message}")
                false
            }
            // 初始化成功后 serverIdCallback 会在后续异步回调 boxId
            if (!created) {
                LogUtil.e("数美设备信息:初始化失败")
                retryCreateSmAntiFraud(-1)
            }
        }.start()
    }

    /** 初始化 / 回调失败后的重试策略，超出上限回传内存或缓存值 */
    private fun retryCreateSmAntiFraud(errCode: Int) {
        // Once a result has been delivered, later failures are ignored.
        if (boxIdNotified) return
        // Failures from create and from the callback share one counter: the first two schedule a
        // new create after 700 ms, and the third gives up.
        if (boxIdRetry < BOX_ID_MAX_RETRY) {
            boxIdRetry += 1
            LogUtil.w("数美设备信息:重试 $boxIdRetry, errCode=$errCode")
            mainHandler.postDelayed({
                if (!boxIdNotified) createSmAntiFraud()
            }, BOX_ID_RETRY_DELAY_MS)
            return
        }
        // 重试次数耗尽：回传内存或缓存的 boxId
        notifyBoxId(boxId ?: cachedBoxId())
    }

    /**
     * 清理相关监听，防止内存泄漏
     */
    fun cleanListener() {
        // Pending timeouts and the notified flags are left as they are; a timeout that fires later
        // finds no listener and delivers nothing.
        smRiskListence = null
        oaidListener = null
        umidListener = null
    }

    interface SmRiskListence {
        /**
         * May receive the in-memory or SP-cached boxId on timeout or retry exhaustion, not only a
         * fresh SDK value.
         */
        fun getBoxId(boxId: String)
    }

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String?)
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String?)
    }
}
