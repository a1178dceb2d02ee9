/*
 * Calls the repositories directly and inspects what the stub server received and what came back.
 * In the first test the body sent for identity login is unreadable in raw form, yet the server can
 * still decode adId from it; the expected package and version headers are present; and the token
 * is only sent after it has been saved under TOKEN. In the second test an error code in the reply
 * and a path the server does not serve both reach the caller as ApiException.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception.ApiException
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.VestRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class HttpStackTest : AppTest() {

    @Test
    fun requestGoesEncryptedWithHeadersAndAnswerComesBackDecoded() = runBlocking {
        val login = UserRepository().loginByIdentity("ad-cfg-7", true)
        assertTrue(login.token.startsWith("tk_"))
        val sent = server.requests.single { it.path == "user/login/identity" }
        assertFalse("body travels encrypted", sent.rawBody.contains("adId"))
        assertEquals("ad-cfg-7", sent.body["adId"].asString)
        assertEquals(App.instance.packageName, sent.headers["apppackagename"])
        assertEquals("4.1", sent.headers["versionstatus"])
        assertFalse("no token before login", sent.headers.containsKey("satoken"))

        // Saving the token to preferences is enough for the next request to carry it in the
        // satoken header.
        SpUtil.putString(App.instance, "TOKEN", login.token)
        server.forceGuide = true
        assertTrue(VestRepository().homeGate().needForceGuide)
        assertEquals(login.token, server.requests.last().headers["satoken"])
    }

    @Test
    fun errorCodeAndHttpErrorReachCallerAsApiException() = runBlocking {
        try {
            UserRepository().findUserInfo()
            fail("no token: the stand-in refuses")
        } catch (e: ApiException) {
            // Without a token the server answers with code 401 and the message 未登录, and both are
            // carried through on the exception.
            assertEquals(401, e.code)
            assertEquals("未登录", e.msg)
        }
        try {
            VestRepository().firstChargeDisplay()
            fail("a path the stand-in does not serve")
        } catch (e: ApiException) {
            // An unserved path reaches the caller as an ApiException with code 404, just like a
            // reply that carries an error code.
            assertEquals(404, e.code)
        }
    }
}
