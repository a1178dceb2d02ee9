package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.appcompat.app.AppCompatActivity

// plain page until its issue brings ui/activity/ChatRecordActivity.kt
class ChatRecordActivity : AppCompatActivity()

// plain page until its issue brings ui/activity/FeedbackActivity.kt
class FeedbackActivity : AppCompatActivity()

// plain page until its issue brings ui/activity/RankingActivity.kt
class RankingActivity : AppCompatActivity()
