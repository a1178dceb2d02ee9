package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程 Handler
 */
val mainHandler: Handler = Handler(Looper.getMainLooper())
