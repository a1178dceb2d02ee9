package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * 冒险页（ADVENTURE 公告跳转）
 */
class AdventureActivity : AppCompatActivity()
