package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * 发布动态页（SEED_PLAN 公告跳转）
 */
class PostActivity : AppCompatActivity()
