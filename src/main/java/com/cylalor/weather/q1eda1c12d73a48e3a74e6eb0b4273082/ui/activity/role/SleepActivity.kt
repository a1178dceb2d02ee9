/*
 * Lists the sleep entries from HaremViewModel, gates each one behind reward ads or VIP status,
 * then shows the unlocked text and can play it as speech. Tapping an entry stores its id in aiId
 * and opens an ad-tip dialog. Either the VIP path or completeLookAds calls haremSleepUnlock, and
 * the unlock observer then opens SleepDialog with the stored aiId. In that dialog, playVioce
 * requests TTS, and the chatTtsResult observer builds a fresh MediaPlayer for the returned URL.
 * The fields mediaPlayer, currentPlayingMsgId and purchaseCurrencyDialog are shared across these
 * callbacks. The item listener attaches only if initData has already created sleepAdapter.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivitySleepBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role.SleepAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LookAdsTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.SleepDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel

/**
 * 哄睡
 */
class SleepActivity : BaseActivity<ActivitySleepBinding, HaremViewModel>() {

    /**
     * Tag used by both Log and LogUtil calls in this screen.
     */
    private val TAG = "SleepActivity"
    /**
     * Stays null until initData builds it, so every use goes through a safe call.
     */
    private var sleepAdapter: SleepAdapter? = null
    /**
     * Id of the last tapped entry, set in onItemClick and read by the unlock observer; it stays
     * empty until the first tap.
     */
    private var aiId: String = ""
    /**
     * Resolved on first use; this single app-wide instance is handed to every ad delegate created
     * here.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    // 当前播放的消息ID
    private var currentPlayingMsgId: String? = null

    // 语音播放器
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Kept so a second open is skipped while one is showing, and so a successful payment can
     * dismiss it.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    /**
     * 释放语音播放器
     */
    private fun releaseMediaPlayer() {
        // Stops only when playing, then resets and releases; nulling the field afterwards makes a
        // second call do nothing and lets isPlaying checks see no player.
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.reset()
            it.release()
        }
        mediaPlayer = null
    }

    override fun getViewBinding(): ActivitySleepBinding {
        return ActivitySleepBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // 后宫哄睡列表
        viewModel.haremSleepListResult.observe(this) { list ->
            sleepAdapter?.setData(list)
            // The adapter receives the whole new list, so the entire view is redrawn rather than
            // individual rows.
            sleepAdapter?.notifyDataSetChanged()
        }

        // 后宫哄睡解锁
        viewModel.haremSleepUnlockResult.observe(this) { data ->
            showSleepDialog(data, aiId)
        }

        //语音合成
        viewModel.chatTtsResult.observe(this) {
            // Closes the loading dialog that playVioce opened before requesting speech.
            loadingDialog.dismiss()
            // Drops any earlier player first, so at most one clip plays at a time.
            releaseMediaPlayer()
            // With a null or empty URL no player is created and nothing plays.
            if (!TextUtils.isEmpty(it.fileUrl)) {
                mediaPlayer = MediaPlayer().apply {
                    // prepareAsync returns at once and playback begins in onPrepared; completion
                    // and error both clear currentPlayingMsgId, so the next tap on the same
                    // message starts playback again instead of stopping it. Because the error
                    // listener returns false, MediaPlayer also invokes the completion listener.
                    setOnPreparedListener { start() }
                    setOnCompletionListener { currentPlayingMsgId = null }
                    setOnErrorListener { _, _, _ -> currentPlayingMsgId = null; false }
                    setDataSource(it.fileUrl)
                    prepareAsync()
                }
            }
        }

        // Every API error dismisses the loading dialog; only code 609 leads to further UI, and
        // other codes are only logged.
        viewModel.apiException.observe(this) {
            Log.d(TAG, "apiException: $it")
            dismissLoadingDialog()
            when (it.code) {
                // Per the inline note, 609 means the balance is too low, so the top-up flow starts
                // from here.
                609 -> {// 金额不足
                    showInsufficientAmountDialog()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // Built here, before initClick attaches its item listener to it.
        sleepAdapter = SleepAdapter(this@SleepActivity)
        binding.recyclerView.adapter = sleepAdapter
        binding.recyclerView.layoutManager =
            LinearLayoutManager(this@SleepActivity, RecyclerView.VERTICAL, false)
        // Fires the list request; the rows arrive through the haremSleepListResult observer.
        viewModel.haremSleepList()

        // Records the page-view event; the same positional call shape is reused with different
        // action and label strings throughout this class.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡页展示",
            "启动页",
            ""
        )

        FontManager.applyFont(binding.title, 2)

    }

    override fun initClick() {
        super.initClick()

        binding.back.setOnClickListener {
            finish()
        }

        sleepAdapter?.setOnItemClickListener(object : SleepAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, data: HaremSleepListData) {
                // A null aiId becomes the string "null", which later parses to 0 through
                // toIntOrNull; for example, "12" parses to 12.
                aiId = data.aiId.toString()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                    "other",
                    "userClick",
                    "哄睡页",
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    "点击哄睡图标-${data.aiId}-${data.aiName}",
                    "启动页",
                    ""
                )
                showSleepTipDialog(data.aiId.toString(), data.aiName.toString())
            }
        })
    }

    // 哄睡解锁弹窗
    private fun showSleepTipDialog(aiId: String, aiName: String) {
        // The required ad count comes from the "HAREM_SLEEP" unlock config and falls back to 1
        // when no config is found.
        val tipDialog = LookAdsTipDialog(
            this,
            "是否让她哄睡",
            "完成观看任务，即可开始哄睡",
            AppDataManager.getUnlockConfigByCode("HAREM_SLEEP")?.adCount ?: 1
        )
        tipDialog.setTipListener(object : LookAdsTipDialog.TipListener {
            override fun close() {
                // Closing the tip dialog shows an interstitial; the VIP flag is passed so
                // AdShowManager can decide whether to show it.
                AdShowManager.showIntersAd(this@SleepActivity, object : IntersAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {}, App.isVIP())
            }

            override fun lookAds(groupId: String) {
                // VIP users skip the ads: the unlock request goes out at once and the tip dialog
                // is dismissed. Other users watch a reward ad, whose callback logs the success
                // event and calls lookAdsAdd on the dialog.
                if (App.isVIP()) {
                    viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)
                    tipDialog.dismiss()
                } else {
                    AdShowManager.showRewardAd(
                        this@SleepActivity,
                        object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_SLEEP_UNLOCK.value,
                            groupId,
                            loadingDialog = loadingDialog,
                            callback = { success ->
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                                    "other",
                                    "other",
                                    "哄睡页",
                                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    "哄睡解锁成功-${aiId}-${aiName}",
                                    "启动页",
                                    ""
                                )
                                tipDialog.lookAdsAdd()
                            }) {
                            // When the ad closes before the reward has arrived, a failure event is
                            // logged for this entry.
                            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                                super.onAdClose(adEcpmInfo, transId)
                                if (!isRewardArrived()) {
                                    viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_SLEEP_EVENT.value,
                                        "other",
                                        "other",
                                        "哄睡页",
                                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        "哄睡解锁失败-${aiId}-${aiName}",
                                        "启动页",
                                        ""
                                    )
                                }
                            }
                        },
                        false
                    )
                }
            }

            // Called by the dialog once the viewing task is done; the unlock result then opens
            // SleepDialog through the observer.
            override fun completeLookAds(groupId: String) {
                viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)
            }

            // The dialog must pass a non-null container, because !! throws otherwise.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@SleepActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                    ) {},
                    App.isVIP()
                )
            }
        })
        // The dialog is shown first, and its exposure event is logged afterwards.
        tipDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡解锁弹窗展示-${aiId}-${aiName}",
            "启动页",
            ""
        )
    }

    /**
     * 哄睡文本弹窗
     */
    private fun showSleepDialog(data: HaremSleepUnlockData, aiId: String) {
        // Built from the unlock response; the listener below drives speech and closing.
        val tipDialog = SleepDialog(this@SleepActivity, data)
        tipDialog.setTipListener(object : SleepDialog.TipListener {

            override fun playVioce(content: String?) {
                LogUtil.d(TAG, "playVioce: ${content}")
                // The response id identifies the message being spoken and drives the play/stop
                // toggle.
                val msgId = data.id.toString()
                // 已在播放：点击同一按钮 → 停止
                if (mediaPlayer?.isPlaying == true && currentPlayingMsgId == msgId) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                    return
                }
                // Set before the TTS request, so a later tap on the same message while it plays
                // counts as a stop.
                currentPlayingMsgId = msgId

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                    "other",
                    "userClick",
                    "哄睡页",
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    "哄睡点击朗读-${aiId}-${data.aiName}",
                    "启动页",
                    ""
                )

                // The loading dialog stays up until chatTtsResult or apiException dismisses it.
                loadingDialog.show()
                viewModel.chatTts(aiId, content.toString(), msgId, "2")
            }

            // Closing shows an interstitial, logs the close event and stops any speech still
            // playing.
            override fun close() {
                AdShowManager.showIntersAd(this@SleepActivity, object : IntersAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {}, App.isVIP())
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                    "other",
                    "userClose",
                    "哄睡页",
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    "哄睡文本关闭-${aiId}-${data.aiName}",
                    "启动页",
                    ""
                )
                releaseMediaPlayer()
            }
        })
        tipDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡文本弹窗展示-${aiId}-${data.aiName}",
            "启动页",
            ""
        )
    }

    /**
     * 显示金额不足弹窗
     */
    private fun showInsufficientAmountDialog() {
        // The button opens the coin purchase dialog, and closing shows an interstitial.
        val insufficientAmountDialog = InsufficientAmountDialog(this)
        insufficientAmountDialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun button() {
                showPurchaseCurrencyialog()
            }

            override fun close() {
                AdShowManager.showIntersAd(this@SleepActivity, object : IntersAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {}, App.isVIP())
            }

            override fun showNativeAdView(nativeAdView: FrameLayout) {
                AdShowManager.showNativeAd(
                    this@SleepActivity,
                    nativeAdView,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                    ) {},
                    App.isVIP()
                )
            }
        })
        insufficientAmountDialog.show()
    }

    // 购买弹窗
    private fun showPurchaseCurrencyialog() {
        // Guards against stacking a second purchase dialog on top of a visible one.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this)
        purchaseCurrencyDialog?.tipListener = object : PurchaseCurrencyDialog.TipListener {
            override fun clickPackage(dataBean: CurrencyPackageBean) {
                // Opens the payment screen with request code 1001, which onActivityResult matches;
                // for example, a package with coin 100 gets the title "100心动币", and a null coin
                // gives "0心动币".
                val intent = Intent(this@SleepActivity, VipPayActivity::class.java)
                intent.putExtra("priceId", dataBean?.id.toString())
                intent.putExtra("price", dataBean?.price.toString())
                intent.putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                intent.putExtra("purchaseSource", "V5_COIN")
                startActivityForResult(intent, 1001)
            }

            override fun selectPackage(dataBean: CurrencyPackageBean) {
            }

            override fun close() {
                AdShowManager.showIntersAd(this@SleepActivity, object : IntersAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {}, App.isVIP())
            }
        }
        purchaseCurrencyDialog?.show()
    }

    // 购买弹窗返回
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the 1001 request shows the credited toast and clears the
        // dialog reference, so the next open builds a fresh dialog.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player when the screen is destroyed, so audio does not outlive the activity.
        releaseMediaPlayer()
    }

}
