package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square

import androidx.appcompat.app.AppCompatActivity

// plain page until its issue brings ui/activity/square/CreatePlotChatActivity.kt
class CreatePlotChatActivity : AppCompatActivity()
