package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * 心动币充值页（COIN_RECHARGE 公告跳转）
 */
class CurrencyActivity : AppCompatActivity()
