package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import androidx.appcompat.app.AppCompatActivity

/** 角色主页：plain page until the role-center issue writes it */
class RoleCenterActivity : AppCompatActivity()
