/*
 * Shows a full-screen dialog with a two-column grid of coin packages loaded from CoinRepository, a
 * countdown to local midnight and a simulated buyer count. onCreate binds the views, then init
 * starts the package load, the midnight countdown and the hourly buyer counter. Item and price
 * clicks go to tipListener, which the host sets. The buyer count is kept in SharedPreferences
 * under date, count and hour keys, so reopening the dialog on the same day continues the same
 * number. dismiss cancels both timers, closes the dialog and then calls tipListener.close.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.PurchaseCurrencyAdapter
import kotlinx.coroutines.launch

/**
 * 购买金币对话框
 *
 * 展示后端动态下发的金币套餐列表，提供 VIP 入口
 */
class PurchaseCurrencyDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * Used only as the log tag when the package load throws.
     */
    private val TAG = "PurchaseCurrencyDialog"

    private var close: ImageView? = null
    private var back: ImageView? = null

    private var recyclerView: RecyclerView? = null
    private var purchaseCurrencyAdapter: PurchaseCurrencyAdapter? = null

    /**
     * Repeats until midnight and then restarts itself; peopleNumTimer does the same at each full
     * hour; dismiss cancels and nulls both.
     */
    private var countdownTimer: CountDownTimer? = null
    private var peopleNumTimer: CountDownTimer? = null

    // 抢购人数 SharedPreferences
    private val peopleNumPrefs: SharedPreferences by lazy {
        // Lazy, so the preferences file is first opened when initPeopleNum reads the saved date.
        context.getSharedPreferences("currency_people_num", Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_purchase_currency)

        FontManager.applyFontByTag(window?.decorView)

        back = findViewById(R.id.back)
        close = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recyclerView)
        // goVip must be bound before init runs, because initPackageList attaches its click
        // listener; a missing view would make the safe calls skip silently.
        goVip = findViewById(R.id.goVip)

        init()
    }

    private fun init() {
        initPackageList()
        startDayCountdown()
        initPeopleNum()

        close?.setOnClickListener { dismiss() }
        back?.setOnClickListener { dismiss() }
    }

    // ==================== 套餐列表（动态从后端拉取） ====================

    private var goVip: RelativeLayout? = null

    private fun initPackageList() {
        purchaseCurrencyAdapter = PurchaseCurrencyAdapter()
        // Span count 2 lays the packages out two per row.
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        recyclerView?.adapter = purchaseCurrencyAdapter

        // 从后端拉取金币套餐列表
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            try {
                // Runs in a coroutine on the main dispatcher; any exception is logged and the grid
                // keeps whatever data it had.
                val dtos = com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.CoinRepository().packages()
                val list = dtos.map { CurrencyPackageBean.from(it) }.toMutableList()
                purchaseCurrencyAdapter?.setData(list)
            } catch (e: Exception) {
                LogUtil.e(TAG, "coin packages error", e)
            }
        }

        // goVip 点击：跳转到 VIP 页
        goVip?.setOnClickListener {
            context.startActivity(Intent(context, VipNewActivity::class.java))
            dismiss()
        }

        // 点击金额选中
        purchaseCurrencyAdapter?.setOnItemClickListener(object : PurchaseCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(view: android.view.View, position: Int, dataBean: CurrencyPackageBean) {
                // An item click only reports the package; it does not change the adapter's
                // selection.
                tipListener?.selectPackage(dataBean)
            }
        })

        purchaseCurrencyAdapter?.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(view: android.view.View, position: Int, dataBean: CurrencyPackageBean) {
                // The adapter selection is updated before clickPackage, so a listener that calls
                // getSelectedPackage sees the price that was just tapped.
                purchaseCurrencyAdapter?.setSelectedIndex(position)
                tipListener?.clickPackage(dataBean)
            }
        })
    }

    // ==================== 抢购人数（模拟数据） ====================

    private fun initPeopleNum() {
        // 模拟数据：每天首次打开时刷新基础人数
        val sdf = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA)
        // The yyyyMMdd key differs from the saved one on the first opening of a day, or on any
        // opening when no date is saved yet. That reseeds a base of 2000 to 2200 (nextInt(201)
        // gives 0..200) and resets the stored hour to 0.
        val todayKey = sdf.format(java.util.Date())
        val savedDate = peopleNumPrefs.getString(KEY_PEOPLE_DATE, null)
        if (todayKey != savedDate) {
            // 新的一天，随机生成 2000~2200 的基础人数
            val baseNum = (2000 + kotlin.random.Random.nextInt(201))
            peopleNumPrefs.edit()
                .putString(KEY_PEOPLE_DATE, todayKey)
                .putInt(KEY_PEOPLE_NUM, baseNum)
                .putInt(KEY_PEOPLE_HOUR, 0)
                .apply()
        }

        // 初始化时按小时补偿递增
        refreshPeopleNum()
        // The count has already been caught up to the current hour, so the first text shown is
        // current.
        updatePeopleNumText()
        startPeopleNumTimer()
    }

    /**
     * 每小时递增500~800，最高9999（保存到 SP，按已过小时数补偿递增）
     */
    private fun refreshPeopleNum() {
        // Catch-up example: saved hour 0, count 2100, opened at 03:xx. The loop runs three times,
        // e.g. +500, +600, +700, giving 3900, and stores hour 3.
        val currentHour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        var savedHour = peopleNumPrefs.getInt(KEY_PEOPLE_HOUR, 0)
        var num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)

        // 超过最大值则不再递增
        if (num >= MAX_PEOPLE_NUM) {
            // Even at the cap the hour is recorded, so the stored hour keeps moving forward.
            peopleNumPrefs.edit().putInt(KEY_PEOPLE_HOUR, currentHour).apply()
            return
        }

        // 按当前小时补偿递增
        while (savedHour < currentHour && num < MAX_PEOPLE_NUM) {
            savedHour++
            val increment = 500 + kotlin.random.Random.nextInt(301) // 每小时递增500~800
            // minOf clamps the total, e.g. 9500 + 600 gives 9999.
            num = minOf(num + increment, MAX_PEOPLE_NUM)
        }

        peopleNumPrefs.edit()
            .putInt(KEY_PEOPLE_NUM, num)
            .putInt(KEY_PEOPLE_HOUR, savedHour)
            .apply()
    }

    private fun updatePeopleNumText() {
        val num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)
        val peopleNumTv = findViewById<TextView>(R.id.peopleNum)
        // Once the cap is reached the text shows "9999+" instead of the number.
        peopleNumTv?.text = if (num >= MAX_PEOPLE_NUM) {
            "抢购人数：9999+"
        } else {
            "抢购人数：$num"
        }
    }

    /**
     * 每小时触发一次，在整点刷新人数
     */
    private fun startPeopleNumTimer() {
        peopleNumTimer?.cancel()
        val calendar = java.util.Calendar.getInstance()
        // 计算到下一个整点的毫秒数
        calendar.add(java.util.Calendar.HOUR_OF_DAY, 1)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        // Example: at 14:20:30 the next full hour is 15:00:00, so remainMs is 2,370,000. The tick
        // interval equals the total, so only onFinish does any work.
        val remainMs = calendar.timeInMillis - System.currentTimeMillis()

        peopleNumTimer = object : CountDownTimer(remainMs, remainMs) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Refreshes and redraws, then schedules the next full hour, which chains the timer
                // hourly until dismiss cancels it.
                refreshPeopleNum()
                updatePeopleNumText()
                // 循环下一个小时
                startPeopleNumTimer()
            }
        }.start()
    }

    // ==================== 限时倒计时 ====================

    private fun startDayCountdown() {
        countdownTimer?.cancel()
        val calendar = java.util.Calendar.getInstance()
        // Setting HOUR_OF_DAY to 24 on the lenient Calendar rolls over to 00:00 of the next day.
        val endTime = calendar.apply {
            set(java.util.Calendar.HOUR_OF_DAY, 24)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis

        val currentTime = System.currentTimeMillis()
        val remainingTime = endTime - currentTime

        // Ticks every second and looks up the TextView on each tick.
        countdownTimer = object : CountDownTimer(remainingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val countdownTime = findViewById<TextView>(R.id.countdownTime)
                countdownTime?.text = "限时倒计时：${formatRemainTime(millisUntilFinished)}"
            }

            override fun onFinish() {
                // At midnight the countdown restarts for the new day.
                startDayCountdown()
            }
        }.start()
    }

    private fun formatRemainTime(millis: Long): String {
        // Example: 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s and formats as 01：02：05 with
        // full-width colons.
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d：%02d：%02d", hours, minutes, seconds)
    }

    // ==================== 获取选中金额 ====================

    fun getSelectedPackage(): CurrencyPackageBean? = purchaseCurrencyAdapter?.getSelected()

    // ==================== 生命周期 ====================

    override fun dismiss() {
        // Both timers are stopped before the dialog closes, so no further tick or finish callbacks
        // run.
        countdownTimer?.cancel()
        countdownTimer = null
        peopleNumTimer?.cancel()
        peopleNumTimer = null
        super.dismiss()
        // Runs after every dismiss, including those from the close and back buttons and from
        // goVip.
        tipListener?.close()
    }

    /**
     * Set by the host; every call goes through a safe call, so leaving it null simply drops the
     * events.
     */
    var tipListener: TipListener? = null

    interface TipListener {
        fun close()
        fun selectPackage(dataBean: CurrencyPackageBean)
        fun clickPackage(dataBean: CurrencyPackageBean)
    }

    companion object {
        /**
         * Preference keys for the stored count, its day and the last hour that was counted.
         */
        private const val KEY_PEOPLE_NUM = "people_num"
        private const val KEY_PEOPLE_DATE = "people_date"
        private const val KEY_PEOPLE_HOUR = "people_hour"
        /**
         * Caps both the hourly increments and the displayed value.
         */
        private const val MAX_PEOPLE_NUM = 9999
    }
}
