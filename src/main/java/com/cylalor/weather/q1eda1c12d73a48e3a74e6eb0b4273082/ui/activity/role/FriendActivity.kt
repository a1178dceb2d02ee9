package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import androidx.appcompat.app.AppCompatActivity

/** plain page until its issue brings the moments screen */
class FriendActivity : AppCompatActivity()
