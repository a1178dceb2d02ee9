package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

private const val INVITE_CODE_LENGTH = 8

/**
 * 10 × 300 ms comes to 3000 ms, the same span as CONFIG_FALLBACK_MS.
 */
private const val GATE_WAIT_MAX = 10
private const val GATE_WAIT_MS = 300L

private const val CONFIG_FALLBACK_MS = 3000L
