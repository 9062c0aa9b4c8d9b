/*
 * Checks JSON parsing in the backend clients' fromJson factories. A login response must carry a
 * token. An operation result reads its status from a nested session and its reason from detail. A
 * profile keeps a null minor flag as unknown. Payment parameters become a string map.
 */
package com.limelight.backend

import java.io.IOException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class BackendJsonParsingTest {
    @Test(expected = IOException::class)
    fun loginResponseWithoutTokenIsRejected() {
        // Only token_type is present, so parsing throws IOException rather than returning an empty
        // token.
        CentralControlClient.AuthToken.fromJson(JSONObject("""{"token_type":"bearer"}"""))
    }

    @Test
    fun operationResultReadsNestedSessionAndFallsBackForReason() {
        val result = CentralControlClient.OperationResult.fromJson(
            JSONObject("""{"session":{"status":"failed"},"detail":"save game state failed: disk"}"""),
        )
        // The status comes from the nested session object, not from the top level.
        assertEquals("failed", result.status)
        // No reason field is present, so the reason falls back to detail.
        assertEquals("save game state failed: disk", result.reason)
        // This failed status, with a reason about saving game state, counts as a save failure.
        assertEquals(true, result.isSaveFailed())
    }

    @Test
    fun minorFlagStaysUnknownWhenTheServerSendsNone() {
        // A JSON null stays null rather than turning into false, while an explicit false stays
        // false.
        assertNull(CloudGameV1Client.Profile.fromJson(JSONObject("""{"id":7,"mainland_identity_is_minor":null}""")).mainlandIdentityIsMinor)
        assertEquals(false, CloudGameV1Client.Profile.fromJson(JSONObject("""{"mainland_identity_is_minor":false}""")).mainlandIdentityIsMinor)
    }

    @Test
    fun wechatPayParamsArriveAsText() {
        val attempt = CloudGameV1Client.PaymentAttempt.fromJson(
            JSONObject("""{"attempt_uuid":"a1","wechat_pay_params":{"prepayid":"wx1","timestamp":1700000000,"":"x"}}"""),
        )
        // The numeric timestamp is turned into its text, and the entry with an empty key is
        // dropped from the map.
        assertEquals(mapOf("prepayid" to "wx1", "timestamp" to "1700000000"), attempt.wechatPayParams)
        // payment_provider is absent here and defaults to 1.
        assertEquals(1, attempt.paymentProvider)
        assertFalse(attempt.wechatPayParams.containsKey(""))
    }
}
