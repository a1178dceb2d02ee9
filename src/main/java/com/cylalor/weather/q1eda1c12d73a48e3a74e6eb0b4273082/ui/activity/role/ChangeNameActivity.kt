/*
 * Screen for editing an AI character's exclusive name, background persona and role relation, keyed
 * by the character id passed in the intent. On start it reads the intent extras, fills the
 * headers, requests the stored identity and logs a page-open behavior. The identity result and
 * both unlock results go through setData, which refreshes the fields and lock overlays, while a
 * save result shows a toast and closes the screen. The background persona unlocks after one
 * rewarded ad. The role relation unlocks only after num rewarded ads reach the configured adCount,
 * and every step is logged with viewModel.behaviorAdd.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GradientTextUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IdentitySaveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityChangeNameBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChangeNameViewModel

class ChangeNameActivity : BaseActivity<ActivityChangeNameBinding, ChangeNameViewModel>() {
    /**
     * Counts role-relation reward callbacks during this activity's lifetime; it feeds the lock
     * label and is compared with adCount to decide when to request the unlock.
     */
    var num:Int=0
    private val TAG = "ChangeNameActivity"
    var aiAdConfigId=""
    var aiAdConfigName=""
    private var aiAdConfigImg=""
    /**
     * Created once per screen, so every role-relation ad watched here shares this group id, and
     * the same id is sent to identityUnlockRoleRelation.
     */
    val adGroupIdRole = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Number of ads that the ROLE_RELATION unlock config requires; it is read once at construction
     * and is null when no config exists for that code.
     */
    var adCount = AppDataManager.getUnlockConfigByCode("ROLE_RELATION")?.adCount
    override fun getViewBinding(): ActivityChangeNameBinding {
        return ActivityChangeNameBinding.inflate(layoutInflater)
    }
    /**
     * Shared App-level ads view model, handed to each RewardAdStateDelegate.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    override fun getViewModelClass(): Class<ChangeNameViewModel> {
        return ChangeNameViewModel::class.java
    }

    /**
     * Get and both unlock results all return identity data, so they share setData and refresh the
     * form and overlays the same way.
     */
    override fun initObserver() {
        super.initObserver()
        viewModel.identitySaveResult.observe(this) {
            ToastUtil.showMessage("保存成功")
            finish()
        }
        viewModel.identityGetResult.observe(this) {
            // 处理数据
            setData(it!!)
        }
        viewModel.identityUnlockRoleRelationResult.observe(this) {
            // 处理数据
            setData(it!!)
        }
        viewModel.identityUnlockBgPersonaResult.observe(this) {
            // 处理数据
            setData(it!!)
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()

        // The id is used in every view-model call and behavior label, and the name and avatar fill
        // the headers and image.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        aiAdConfigName = intent.getStringExtra("aiAdConfigName").toString()
        aiAdConfigImg = intent.getStringExtra("aiAdConfigImg").toString()
        GlideUtil.loadImage(this,aiAdConfigImg,binding.avatar)
        binding.nameTitle.text=aiAdConfigName+"对我的专属称呼"
        binding.relationshipTitle.text=aiAdConfigName+"和我的关系"
        LogUtil.d(TAG, "aiAdConfigId: "+aiAdConfigId)
        // The answer arrives on identityGetResult, which fills the inputs and lock state through
        // setData.
        viewModel.identityGet(aiAdConfigId)
        //添加行为 打开AI专属身份页交互
        viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","userInto","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"专属身份页展示-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.button.setOnClickListener {
            // Only the exclusive name is required; persona and relation text are saved as they
            // stand, even when blank.
            if (binding.exclusiveName.text.toString().isNotBlank()){
                //添加行为 点击保存交互
                viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","userClick","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"点击保存-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
                viewModel.identitySave(aiAdConfigId, binding.exclusiveName.text.toString(), binding.bgPersona.text.toString(), binding.roleRelation.text.toString())
            }else{
                ToastUtil.showMessage("请输入专属名称")
            }
        }
        binding.bgPersonaLock.setOnClickListener {
            //添加行为 点击背景人设解锁交互
            viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","userClick","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"点击背景人设解锁-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
            // A fresh group id for each click, so each persona attempt is tracked on its own, and
            // the same id goes to identityUnlockBgPersona.
            val adGroupIdAiLookAdsUnlockBgPersona = AdIdGenerator.generateIdForAdGroupId()
            // One rewarded ad is enough here, because the reward callback requests the persona
            // unlock directly.
            AdShowManager.showRewardAd(
                this@ChangeNameActivity,
                object : RewardAdStateDelegate(this@ChangeNameActivity.adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_BG_PERSONA.value,
                    adGroupIdAiLookAdsUnlockBgPersona, false,0, loadingDialog,{ success ->
                        //添加行为 背景人设解锁成功
                        viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","other","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"背景人设解锁成功-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
                        viewModel.identityUnlockBgPersona(aiAdConfigId,adGroupIdAiLookAdsUnlockBgPersona)

                }) {
                    // When the ad closes without a reward, a failure is logged; after a reward
                    // nothing more is logged here, since the success was logged in the callback.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        // 奖励未到账就关闭时记录失败行为
                        if (!isRewardArrived()) {
                            //添加行为 背景人设解锁失败
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                "other",
                                "other",
                                "专属身份页",
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "背景人设解锁失败-" + aiAdConfigId + "-" + aiAdConfigName,
                                "启动页",
                                ""
                            )
                        }
                    }
                }, false
            )
        }
        binding.roleRelationLock.setOnClickListener {
            //添加行为 点击人物关系解锁交互
            viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","userClick","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"点击人物关系解锁-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")

            // Each reward callback raises num and updates the label, and the unlock request goes
            // out only once num reaches adCount.
            AdShowManager.showRewardAd(
                this@ChangeNameActivity,
                object : RewardAdStateDelegate(this@ChangeNameActivity.adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_ROLE_RELATION.value,
                    adGroupIdRole, false,0, loadingDialog,{ success ->
                         num+=1
                        binding.tvRoleRelationLock.text = "视频解锁（${num}/${adCount}）"
                         // Example with adCount 3: the first two rewards show 1/3 and 2/3 and send
                         // nothing, and the third shows 3/3, logs success and requests the unlock.
                         if (num>=adCount!!){
                             viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","other","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"专属关系解锁成功-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
                             viewModel.identityUnlockRoleRelation(aiAdConfigId, adGroupIdRole)
                         }

                }) {
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        // 奖励未到账就关闭时记录失败行为
                        if (!isRewardArrived()) {
                            //添加行为 专属关系解锁失败
                            viewModel.behaviorAdd(BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,"other","other","专属身份页",BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,"专属关系解锁失败-"+aiAdConfigId+"-"+aiAdConfigName,"启动页","")
                        }
                    }
                }, false
            )
        }
    }
    /**
     * Text fields are overwritten only by non-null values, so a null leaves the current input
     * untouched, and each unlocked flag decides whether its lock overlay is shown.
     */
    private fun setData(result: IdentitySaveData){
        if (result.exclusiveName != null) {
            binding.exclusiveName.setText(result.exclusiveName)
        }
        if (result.bgPersona != null) {
            binding.bgPersona.setText(result.bgPersona)
        }
        if (result.roleRelation != null) {
            binding.roleRelation.setText(result.roleRelation)
        }
        if (result.bgPersonaUnlocked){
            binding.bgPersonaLock.visibility=View.GONE
        }else{
            binding.bgPersonaLock.visibility=View.VISIBLE
            // The persona always needs exactly one ad, so its label is fixed at 0/1.
            binding.tvbgPersonaLock.text = "视频解锁（0/1）"
            // 应用渐变色
            GradientTextUtil.applyPinkGradient(binding.tvbgPersonaLock)

        }
        // Once the result reports the relation unlocked, the overlay disappears; otherwise the
        // label is rebuilt from num, so progress made on this screen survives a reload of the
        // identity.
        if (result.roleRelationUnlocked){
            binding.roleRelationLock.visibility=View.GONE
        }else{
            binding.roleRelationLock.visibility=View.VISIBLE
            // Progress shows the ads already watched against the configured adCount.
            binding.tvRoleRelationLock.text = "视频解锁（${num}/${adCount}）"
            // 应用渐变色
            GradientTextUtil.applyPinkGradient(binding.tvRoleRelationLock)
        }
    }
}
