/*
 * Declares a concrete activity that takes all of its behaviour from DYPayEntryBaseActivity
 * unchanged.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.douyinapi

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.wxapi.DYPayEntryBaseActivity

class DYPayEntryActivity : DYPayEntryBaseActivity()
