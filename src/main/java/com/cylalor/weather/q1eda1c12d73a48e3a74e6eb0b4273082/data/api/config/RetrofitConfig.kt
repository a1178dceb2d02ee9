/*
 * Builds the Retrofit instances used for API calls, taking the base address from the api.base.url
 * system property when it is set. Every request passes through three interceptors in order. The
 * first rebuffers the body, attaches the login token plus app and device headers, and writes a
 * curl-style log line. The second is a body-level logger that truncates long lines, and the third
 * is CryptoInterceptor. Both logs hide the satoken header. Each createService call builds a fresh
 * client, so services created separately do not share one.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config

import android.os.Build
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.DeviceUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.IMEIUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.VersionUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.interceptor.CryptoInterceptor
import com.google.gson.Gson
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit网络配置 - 统一管理网络请求配置
 */
object RetrofitConfig {
    /**
     * API基础地址，系统属性 api.base.url 可指向其他服务器（如本机测试服务）
     */
    private val BASE_URL: String = System.getProperty("api.base.url") ?: "https://service.example/api/"

    // 网络超时配置
    private const val TIMEOUT_READ = 30L
    private const val TIMEOUT_CONNECT = 30L
    private const val TIMEOUT_WRITE = 30L

    // 日志标签及单条日志最大长度
    private const val LOG_TAG = "okhttp.OkHttpClient"
    private const val LOG_MAX_LENGTH = 3000

    /**
     * 创建 OkHttpClient，加入日志拦截器（带日志长度限制）
     */
    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // This interceptor runs first, so the headers it adds appear in both logs and reach
        // CryptoInterceptor.
        builder.addInterceptor { chain ->
            val originalRequest = chain.request()
            val newRequestBuilder = originalRequest.newBuilder()

            var requestBodyString: String? = null
            val originalBody = originalRequest.body
            val contentType = originalBody?.contentType()

            // A non-multipart body is read once into a UTF-8 string and replaced by a string body
            // with the same content type. That keeps the text for the curl log and passes the rest
            // of the chain a body rebuilt from it. Multipart bodies are left as they are and get
            // no -d part in the log.
            if (originalBody != null && contentType?.type != "multipart") {
                val buffer = Buffer()
                originalBody.writeTo(buffer)
                requestBodyString = buffer.readUtf8()
                newRequestBuilder.method(originalRequest.method, requestBodyString.toRequestBody(originalBody.contentType()))
            }

            // When the stored token is null or empty, the satoken header is simply left off.
            val token = SpUtil.getString(App.instance, "TOKEN")
            if (!token.isNullOrEmpty()) {
                newRequestBuilder.addHeader("satoken", token)
            }

            val currentContentType = originalRequest.header("Content-Type")
            // A JSON content type header is added unless the original request already has an
            // explicit Content-Type header starting with multipart/.
            if (currentContentType == null || !currentContentType.startsWith("multipart/")) {
                newRequestBuilder.addHeader("Content-Type", "application/json;charset=UTF-8")
            }
            newRequestBuilder.run {
                addHeader("subChannelId", App.subChannelId)
                addHeader("appName", URLEncoder.encode(App.instance.resources.getString(R.string.app_name), "UTF-8"))
                addHeader("channel", App.channel)
                addHeader("imei", IMEIUtils.getIMEI())
                // A missing device id is sent as an empty string and a missing ad id as "0", so
                // these headers are present on every request.
                addHeader("oaid", DeviceIDManager.oaid ?: "")
                addHeader("umid", DeviceIDManager.umid ?: "")
                addHeader("boxid", DeviceIDManager.boxId ?: "")
                addHeader("product_id", App.instance.resources.getString(R.string.product_id))
                addHeader("adId", AppDataManager.systemInfoData?.ad?.id ?: "0")
                addHeader("appPackageName", App.instance.packageName)
                addHeader("deviceId", DeviceUtil.getDeviceId(App.instance.applicationContext))
                addHeader("deviceBrand", Build.MANUFACTURER)
                addHeader("deviceModel", Build.MODEL)
                addHeader("versionCode", VersionUtil.getVersionCode().toString())
                addHeader("versionName", VersionUtil.getVersionName().toString())
                addHeader("versionStatus", "4.1")
            }

            val finalRequest = newRequestBuilder.build()

            // 拼 curl 日志
            val curlLog = buildCurlLog(finalRequest, requestBodyString)
            // The log is built from the final request, so it shows every added header, with
            // satoken masked in buildCurlLog.
            LogUtil.d("RequestCurl", curlLog)

            chain.proceed(finalRequest)
        }

        // 带长度限制的日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            if (message.length > LOG_MAX_LENGTH) {
                // A message longer than 3000 characters is cut. For example, a 4500-character body
                // logs its first 3000 characters, then a line giving the total of 4500.
                LogUtil.d(LOG_TAG, message.substring(0, LOG_MAX_LENGTH))
                LogUtil.d(LOG_TAG, "...日志过长已截断，总长度 ${message.length}")
            } else {
                LogUtil.d(LOG_TAG, message)
            }
        }
        // BODY level logs request and response headers and bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // 登录令牌不写入日志
        loggingInterceptor.redactHeader("satoken")
        builder.addInterceptor(loggingInterceptor)
        // CryptoInterceptor is added after the logger, so the logs show requests as they were
        // before CryptoInterceptor handles them.
        builder.addInterceptor(CryptoInterceptor())

        builder.readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
        builder.connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
        builder.writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)

        return builder.build()
    }

    /**
     * 创建Retrofit实例
     */
    fun createRetrofit(): Retrofit {
        // Each call builds a new OkHttpClient, so clients made by separate calls keep separate
        // connection pools.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 创建API服务
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return createRetrofit().create(serviceClass)
    }

    /**
     * 拼接 curl 请求日志
     */
    private fun buildCurlLog(request: Request, requestBodyString: String?): String {
        // Every part is wrapped in single quotes, so each part is escaped first. The -d part is
        // added only for POST requests with a non-empty captured body.
        val curl = StringBuilder()
        val method = request.method

        // curl 起始行
        curl.append("curl -X $method '${escapeCurlQuote(request.url.toString())}'")

        // headers（登录令牌不写入日志）
        request.headers.forEach { (key, value) ->
            val shownValue = if (key.equals("satoken", ignoreCase = true)) "██" else value
            // The header name is compared case-insensitively, so satoken in any letter case is
            // replaced by the mask.
            curl.append(" -H '${escapeCurlQuote(key)}: ${escapeCurlQuote(shownValue)}'")
        }

        // body（POST）
        if (method.equals("POST", ignoreCase = true)) {
            if (!requestBodyString.isNullOrEmpty()) {
                curl.append(" -d '${escapeCurlQuote(requestBodyString)}'")
            }
        }

        return curl.toString()
    }

    /**
     * 转义单引号（用于 curl 包裹的字符串）
     */
    private fun escapeCurlQuote(str: String): String {
        // This closes the quote, adds an escaped quote and reopens it, so it's becomes it'\''s,
        // which a shell reads back as it's.
        return str.replace("'", "'\\''")
    }

    /**
     * 将 JSON 转成 form 表单的 queryString
     */
    private fun jsonToQueryString(jsonString: String): String {
        return try {
            val gson = Gson()
            val map: Map<String, Any?> = gson.fromJson(jsonString, Map::class.java) as Map<String, Any?>
            map.entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        } catch (e: Exception) {
            jsonString // 不是 JSON 就直接返回原字符串
        }
    }
}
