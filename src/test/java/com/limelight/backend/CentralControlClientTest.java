package com.limelight.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.limelight.testing.StandInSession;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CentralControlClientTest {
    @Rule
    public final StandInSession standIn = new StandInSession(null, "en");
    private final CentralControlClient client = new CentralControlClient();

    @Test
    public void registerSignsInAndLoginChecksThePassword() {
        CentralControlClient.AuthToken registered = client.register("ada", "secret-1", "Ada", "device-1");
        // register stores the new token itself, so the static getter returns it without a separate
        // login.
        assertEquals(registered.accessToken, CentralControlClient.getAccessToken());

        CentralControlClient.BusinessException wrong = assertThrows(CentralControlClient.BusinessException.class,
                () -> client.login("ada", "secret-2", "device-1"));
        assertEquals("bad credentials", wrong.reason);
        assertEquals(401, wrong.httpCode);

        CentralControlClient.AuthToken again = client.login("ada", "secret-1", "device-1");
        // Each login issues a fresh token instead of reusing the one from register, and the stored
        // token follows the latest one.
        assertNotEquals(registered.accessToken, again.accessToken);
        assertEquals(again.accessToken, CentralControlClient.getAccessToken());
    }

    @Test
    public void duplicateUsernameIsRefused() {
        CentralControlClient.BusinessException taken = assertThrows(CentralControlClient.BusinessException.class,
                () -> client.register("Demo", "another-pass", null, null));
        assertEquals("username already exists", taken.reason);
        // getMessage gives a user-facing sentence in the rule's language, separate from the reason
        // string the server returned.
        assertEquals("That username already exists. Sign in or choose another username.", taken.getMessage());
    }

    @Test
    public void wechatLoginTakesAnIssuedNonceOnce() {
        // The nonce must be requested before the login, which passes it back together with the
        // code.
        CentralControlClient.AuthNonce nonce = client.getAuthNonce("wechat");
        CentralControlClient.AuthToken token = client.wechatLogin("code-7", nonce.nonce, "device-1");
        assertTrue(CentralControlClient.hasAccessToken());
        assertEquals(token.accessToken, CentralControlClient.getAccessToken());

        // Replaying the same nonce with the same code is refused with invalid_state, so a nonce
        // serves one login only.
        CentralControlClient.BusinessException replay = assertThrows(CentralControlClient.BusinessException.class,
                () -> client.wechatLogin("code-7", nonce.nonce, "device-1"));
        assertEquals("invalid_state", replay.reason);
    }

    @Test
    public void sessionLaunchesPairsAndEnds() throws Exception {
        // This test needs a signed-in user, so it signs the seeded demo user in itself.
        standIn.signIn("demo");
        List<CentralControlClient.NodeInfo> nodes = client.getNodes();
        // The seed holds two nodes, and the first is available and advertises a positive UDP probe
        // port.
        assertEquals(2, nodes.size());
        assertTrue(nodes.get(0).isAvailable());
        assertTrue(nodes.get(0).udpProbePort > 0);

        // The session goes to node local-b, which getNodes lists second; its current session count
        // is checked right after and again after cleanup.
        CentralControlClient.Session session = client.createSession("star-harbor", "client_1001", "local-b");
        assertEquals("127.0.0.1", session.moonlightHost);
        assertEquals(1, client.getNodes().get(1).currentSessions);

        // The stand-in answers the launch as async, so this waits until the machine reports ready.
        CentralControlClient.OperationResult launched = client.launchSession(session.sessionId);
        assertEquals("ready", launched.launchStatus);
        // After pairing is requested and the PIN submitted, the session reports ready_to_connect.
        CentralControlClient.PairingRequest pairing = client.createPairingRequest(session.sessionId);
        assertEquals("ready_to_connect", client.submitPinForSession(session.sessionId, "1234").status);
        assertEquals(session.sessionId, pairing.sessionId);
        // A heartbeat after pairing leaves the status at ready_to_connect.
        assertEquals("ready_to_connect", client.heartbeatSession(session.sessionId, null, 20, 0f).status);

        assertEquals("ended", client.cleanupSession(session.sessionId).status);
        assertEquals(0, client.getNodes().get(1).currentSessions);
    }
}
