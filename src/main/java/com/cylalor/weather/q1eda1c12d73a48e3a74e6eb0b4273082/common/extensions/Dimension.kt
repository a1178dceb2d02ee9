package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.extensions

import android.content.res.Resources

/** dp 转 px（按系统屏幕密度） */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
