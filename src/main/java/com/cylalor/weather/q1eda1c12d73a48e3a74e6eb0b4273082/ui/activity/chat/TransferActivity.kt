/*
 * Collects a transfer amount through an on-screen keypad and an optional note, then returns both
 * to the caller as an activity result. initData reads the role id, name and image from the intent,
 * fills the title and avatar, and logs a page-view behavior event through the view model.
 * initClick wires the keys, which all edit one shared buffer that refreshAmount mirrors into the
 * amount text. Submit logs a click event, checks the amount, and finishes with RESULT_OK carrying
 * "transferAmount" as a Double and "transferRemark".
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityTransferBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel

class TransferActivity : BaseActivity<ActivityTransferBinding, ChatViewModel>() {
    private val TAG = "TransferActivity"

    private var aiRoleId = 0
    private var aiAdConfigName: String = ""
    private var aiAdConfigImg: String = ""

    /**
     * Shared buffer of the typed amount; the key handlers keep it to at most 9 characters, one dot
     * and two digits after the dot.
     */
    private val amountInput = StringBuilder()

    override fun getViewBinding(): ActivityTransferBinding {
        return ActivityTransferBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    override fun initData() {
        super.initData()
        aiRoleId = intent.getIntExtra("aiRoleId", 0)
        aiAdConfigName = intent.getStringExtra("aiAdConfigName").toString()
        aiAdConfigImg = intent.getStringExtra("aiAdConfigImg").toString()

        binding.titleText.text = "转账给 $aiAdConfigName"
        GlideUtil.loadImage(this, aiAdConfigImg, binding.avatar)

        // Logged on each initData call, with the role id and name in the detail text, before any
        // input.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
            "other",
            "userInto",
            "转账页",
            BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
            BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
            "转账页面展示-$aiRoleId-$aiAdConfigName",
            "首页",
            ""
        )
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        bindNumberKey(binding.key1, "1")
        bindNumberKey(binding.key2, "2")
        bindNumberKey(binding.key3, "3")
        bindNumberKey(binding.key4, "4")
        bindNumberKey(binding.key5, "5")
        bindNumberKey(binding.key6, "6")
        bindNumberKey(binding.key7, "7")
        bindNumberKey(binding.key8, "8")
        bindNumberKey(binding.key9, "9")
        bindNumberKey(binding.key0, "0")

        binding.keyDot.setOnClickListener {
            // Only one dot is allowed, within the 9-character limit, and a leading dot becomes "0.".
            if (!amountInput.contains(".") && amountInput.length < 9) {
                if (amountInput.isEmpty()) {
                    amountInput.append("0")
                }
                amountInput.append(".")
                refreshAmount()
            }
        }

        // Removes only the last character; deleting the dot from "0." leaves "0", which the next
        // digit then replaces.
        binding.keyDelete.setOnClickListener {
            if (amountInput.isNotEmpty()) {
                amountInput.deleteCharAt(amountInput.length - 1)
                refreshAmount()
            }
        }

        binding.submitBtn.setOnClickListener {
            // Logged on every submit press, even when the check below rejects the amount.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                "other",
                "userClick",
                "转账页",
                BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击转账-$aiRoleId-$aiAdConfigName",
                "首页",
                ""
            )

            // Partial input still parses: "12." gives 12.0, while "" gives null and "0.00" gives
            // 0.0, both rejected below.
            val amount = amountInput.toString().toDoubleOrNull()
            if (amount == null || amount <= 0.0) {
                ToastUtil.showMessage("请输入转账金额")
                return@setOnClickListener
            }

            val result = Intent()
            result.putExtra("transferAmount", amount)
            result.putExtra("transferRemark", binding.noteInput.text?.toString()?.trim())
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        binding.noteInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the raw note length over 20, including spaces that submit later trims.
                binding.counterText.text = "${s?.length ?: 0}/20"
            }
        })
    }

    private fun bindNumberKey(view: View, value: String) {
        view.setOnClickListener {
            // A lone "0" is replaced, so typing 0 then 5 gives "5", not "05"; "0." is kept, so 0,
            // dot, 5 gives "0.5".
            if (amountInput.toString() == "0") {
                amountInput.clear()
            }

            // Checked after clearing a lone zero, so for "123456789" any further digit is ignored.
            if (amountInput.length >= 9) {
                return@setOnClickListener
            }

            val dotIndex = amountInput.indexOf(".")
            // Caps decimals at two: for "12.34", dotIndex is 2 and 5 - 2 - 1 = 2, so the next
            // digit is dropped.
            if (dotIndex >= 0 && amountInput.length - dotIndex - 1 >= 2) {
                return@setOnClickListener
            }

            amountInput.append(value)
            refreshAmount()
        }
    }

    private fun refreshAmount() {
        val text = amountInput.toString()
        // An empty buffer, such as after deleting every character, shows "0.00", while typed text
        // shows as-is, so "12." keeps its trailing dot.
        binding.amountText.text = if (text.isEmpty()) "0.00" else text
    }
}
