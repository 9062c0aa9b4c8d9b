/*
 * Checks how backend failures become user-facing text and flags. buildBusinessMessage maps known
 * error codes to messages in the UI language and decides when raw server text may be shown.
 * isInsufficientBalanceFailure recognises balance errors from either client's exception type.
 * ErrorInfo.fromJson reads an error code from a nested or a flat detail. The UI language is static
 * on CentralControlClient, so each test starts in English and the tag is cleared afterwards,
 * keeping one test's language out of the next.
 */
package com.limelight.backend

import java.io.IOException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BackendErrorMappingTest {
    // A fixed UI language keeps the messages off the system locale, which needs a device.
    @Before
    fun useEnglish() {
        CentralControlClient.setUiLanguageTag("en")
    }

    @After
    fun resetLanguage() {
        // Null clears the fixed tag, so later tests return to the default behaviour.
        CentralControlClient.setUiLanguageTag(null)
    }

    @Test
    fun accountErrorsAreShownInTheUiLanguage() {
        CentralControlClient.setUiLanguageTag("zh-Hans-CN")
        // A known code gets its own message in the Chinese UI language, and the server text passed
        // second is not used.
        assertEquals("用户名或密码错误。", CentralControlClient.buildBusinessMessage("bad credentials", "ignored"))
    }

    @Test
    fun unmappedServerTextIsKeptOnlyWhenTheUiCanReadIt() {
        // An unmapped code with Chinese server text in an English UI is replaced by a generic
        // message naming the code, while English server text is shown as is.
        assertEquals("The service returned: odd_state", CentralControlClient.buildBusinessMessage("odd_state", "启动失败"))
        assertEquals("Try later", CentralControlClient.buildBusinessMessage("odd_state", "Try later"))
        CentralControlClient.setUiLanguageTag("zh")
        // With a Chinese UI, the same Chinese server text is shown unchanged.
        assertEquals("启动失败", CentralControlClient.buildBusinessMessage("odd_state", "启动失败"))
    }

    @Test
    fun insufficientBalanceIsRecognisedFromEitherClient() {
        // A BusinessException is recognised by its insufficient_balance code. A V1Exception with
        // no code is recognised from its Chinese message text alone.
        assertTrue(CloudGameV1Client.isInsufficientBalanceFailure(CentralControlClient.BusinessException("insufficient_balance", "", 402)))
        assertTrue(CloudGameV1Client.isInsufficientBalanceFailure(CloudGameV1Client.V1Exception("", "余额不足", "", 402)))
        // A plain IOException is not a balance failure, even when it reports an HTTP error.
        assertFalse(CloudGameV1Client.isInsufficientBalanceFailure(IOException("Cloud game request failed: HTTP 500 ")))
    }

    @Test
    fun errorCodeIsReadFromNestedOrFlatDetail() {
        // A nested detail object gives the code from reason and the message from message.
        val nested = CloudGameV1Client.ErrorInfo.fromJson(JSONObject("""{"detail":{"reason":"quota","message":"m"}}"""))
        assertEquals("quota", nested.errorCode)
        assertEquals("m", nested.message)
        // A string detail leaves no error code and keeps the text as detail.
        val flat = CloudGameV1Client.ErrorInfo.fromJson(JSONObject("""{"detail":"Not found"}"""))
        assertEquals("", flat.errorCode)
        assertEquals("Not found", flat.detail)
    }
}
