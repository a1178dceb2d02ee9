/*
 * Shows a full-screen dialog listing payment methods and reports user actions to an optional
 * TipListener. On creation it binds the views from dialog_payment_method, converts each
 * PayEntranceMethodData into a PayMethodBean for a vertical RecyclerView, and wires the buttons.
 * The confirm button only calls the listener, and the caller then reads the chosen channel through
 * getSelectedPayChannel. Each call to dismiss, including the one from the close icon, notifies the
 * listener's close.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.PayEntranceMethodData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.PayMethodBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.PaymentMethodAdapter

class PaymentMethodDialog(
    context: Context,
    private val paymentMethods: MutableList<PayEntranceMethodData>? = null
) : Dialog(context, R.style.FullScreenDialog) {

    private var button: TextView? = null
    private var close: ImageView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Null until onCreate assigns it from the layout.
     */
    var nativeAdView: FrameLayout? = null
    /**
     * Set this before the dialog is first created, because init hands nativeAdView to it only
     * once, during onCreate; the button and dismiss callbacks read it when they fire.
     */
    var tipListener: TipListener? = null

    private var paymentMethodAdapter: PaymentMethodAdapter? = null

    interface TipListener {
        fun button()
        fun close()

        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_method)
        FontManager.applyFontByTag(window?.decorView)
        button = findViewById(R.id.button)
        close = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recyclerView)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()
    }

    private fun init() {
        initPaymentList()

        button?.let {
            it.setOnClickListener {
                tipListener?.button()
            }
        }

        close?.let {
            it.setOnClickListener {
                dismiss()
            }
        }
        // Runs after the views are bound so the listener gets the ad container; if tipListener is
        // still null here, this hook is skipped for this instance.
        tipListener?.showNativeAdView(nativeAdView)
    }

    private fun initPaymentList() {
        paymentMethodAdapter = PaymentMethodAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = paymentMethodAdapter

        // A null paymentMethods gives an empty list, so the adapter always receives a list.
        val payMethodBeans = paymentMethods?.map { m ->
            toPayMethodBean(m)
        }?.toMutableList() ?: mutableListOf()
        paymentMethodAdapter?.setData(payMethodBeans)
        paymentMethodAdapter?.setOnItemClickListener(object : PaymentMethodAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: PayMethodBean) {
            }
        })
    }

    fun getSelectedPayChannel(): String? {
        // Null before onCreate has built the adapter, or when the adapter reports no selection.
        return paymentMethodAdapter?.getSelected()?.getPayChannel()
    }

    // Falls back to the entrance code / title when platform or name is missing
    private fun toPayMethodBean(data: PayEntranceMethodData): PayMethodBean {
        // The icon depends only on payPlatform, so an entry with payPlatform null and entranceCode
        // set keeps that code but shows ic_currency.
        return PayMethodBean(
            entranceCode = data.payPlatform ?: data.entranceCode ?: "",
            entranceName = data.entranceName ?: data.title ?: "",
            entranceIcon = when (data.payPlatform) {
                "alipay" -> R.drawable.ic_alipay
                "wechat" -> R.drawable.ic_wechat
                else -> R.drawable.ic_currency
            },
            selected = data.selected
        )
    }

    override fun dismiss() {
        // The listener hears close only after the base dismissal has run.
        super.dismiss()
        tipListener?.close()
    }
}
