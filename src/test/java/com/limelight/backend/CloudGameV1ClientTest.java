package com.limelight.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.limelight.stub.BackendStandIn;
import com.limelight.testing.StandInSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudGameV1ClientTest {
    @Rule
    public final StandInSession standIn = new StandInSession(null, "en");
    /**
     * Used only to register or log in users; the token it stores is the one the v1 client sends.
     */
    private final CentralControlClient central = new CentralControlClient();
    private final CloudGameV1Client client = new CloudGameV1Client();

    // Most client methods rethrow an IOException they don't declare, so Java can't catch it by type.
    private static CloudGameV1Client.V1Exception failure(ThrowingRunnable call) {
        return assertThrows(CloudGameV1Client.V1Exception.class, call);
    }

    @Test
    public void feedLikesAndCommentsAreKeptPerPost() {
        standIn.signIn("mira");
        CloudGameV1Client.FeedItem newest = client.getFeed().get(0);
        // The seed's newest feed post has id 9002.
        assertEquals(9002, newest.id);
        // Liking the post twice leaves the count at 6, so a repeated like by the same user is not
        // counted again.
        assertEquals(6, client.likeFeedPost(9002).likeCount);
        assertEquals(6, client.likeFeedPost(9002).likeCount);
        assertEquals(9002, client.getLikedFeed().get(0).id);

        // The comment is sent with surrounding spaces, and the stored body comes back trimmed.
        client.createFeedComment(9002, "  Night tracks are great  ");
        CloudGameV1Client.FeedCommentPage comments = client.getFeedCommentsPage(9002, 0, 10);
        CloudGameV1Client.FeedComment comment = comments.items.get(0);
        assertEquals("Night tracks are great", comment.body);
        // The last page's next_cursor is JSON null: no further page.
        assertNull(comments.nextCursor);
        // The author name is the signed-in user's display name, and the post's comment count rises
        // to 1.
        assertEquals("Mira", comment.authorName);
        assertEquals(1, client.getFeed().get(0).commentCount);

        // Game 103 gets a feed post created for it, and the game fetched as lantern-keep then
        // points at that post.
        CloudGameV1Client.FeedItem created = client.ensureGameFeedPost(103);
        assertEquals(created.id, client.getGame("lantern-keep").feedPostId);
        // The share path is built from the post id.
        assertEquals("/feed/posts/9002", client.getFeedShare(9002).sharePath);
    }

    @Test
    public void sessionMovesThroughItsStatusesAndLeavesASave() throws Exception {
        standIn.signIn("demo");
        // On this first start of game 102, the session comes back allocated and requires pairing.
        CloudGameV1Client.Session session = client.startSession(102, "device-1", null);
        assertEquals("allocated", session.status);
        assertTrue(session.pairingRequired);
        client.createPairing(session.sessionId);
        // With pairing created and the PIN accepted, the server names launch as the next step.
        assertEquals("launch", client.submitPin(session.sessionId, "4321", false).nextAction);
        // launch returns while still launching, so the loop below polls getSession every 200 ms
        // until ready, for at most ten seconds.
        assertEquals("launching", client.launchSession(session.sessionId).status);
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!"ready".equals(client.getSession(session.sessionId).status) && System.nanoTime() < deadline) {
            Thread.sleep(200);
        }

        CloudGameV1Client.HeartbeatResult beat = client.heartbeatSession(session.sessionId, "streaming", 18, 0f);
        assertEquals("streaming", beat.status);
        // lowBalance stays false with the seeded balance.
        assertFalse(beat.lowBalance);
        CloudGameV1Client.StopResult stop = client.stopSession(session.sessionId);
        assertEquals("ended", stop.status);
        // Stopping ends the session and reports the save uploaded, after which getSaves holds two
        // entries.
        assertEquals("uploaded", stop.saveStatus);

        // One started minute at 10 cents, taken from the seeded 1200.
        assertEquals(1190, client.getPaymentBalance().balanceCents);
        CloudGameV1Client.PaymentTransaction play = client.getPaymentTransactions().get(0);
        assertEquals("out", play.direction);
        assertEquals(10, play.amountCents);
        assertEquals(2, client.getSaves().size());
        // A second start of the same game on the same device no longer needs pairing.
        assertFalse(client.startSession(102, "device-1", null).pairingRequired);
    }

    @Test
    public void queueTicketIsCalledUpWhenAMachineFrees() throws Exception {
        JSONObject seed = BackendStandIn.loadSeed();
        // Free play lets mira and the newly registered ada start sessions that the balance check
        // would otherwise refuse; mira is refused with 402 at the normal price in a test below.
        seed.getJSONObject("pricing").put("price_cents_per_minute", 0);
        standIn.restart(seed);
        // The demo token is kept so the test can switch back to demo later.
        String demo = standIn.signIn("demo");
        CloudGameV1Client.Session first = client.startSession(101, null, null);
        standIn.signIn("mira");
        // Demo on 101 and mira on 102 take both of the seed's two nodes.
        client.startSession(102, null, null);
        // Registering signs ada in, so the next start is hers.
        central.register("ada", "secret-1", null, null);

        // The extra true asks to queue instead of failing when no machine is free, and ada is
        // first in line.
        CloudGameV1Client.Session queued = client.startSession(101, null, null, true);
        assertTrue(queued.isQueueing());
        assertEquals(1, queued.queuePosition);
        assertEquals(1, client.getQueueStatus().position);

        // The stored token is switched back to demo so demo's own session can be stopped, which
        // frees local-a.
        CentralControlClient.setAccessToken(demo);
        client.stopSession(first.sessionId);
        // Ada signs in again to read her ticket, which is now ready on the freed node.
        central.login("ada", "secret-1", null);
        CloudGameV1Client.QueueStatus ready = client.getQueueStatus();
        assertTrue(ready.isReady());
        assertEquals("local-a", ready.nodeCode);
        // Starting the game now uses the ready ticket, and the queue returns to idle.
        assertEquals("allocated", client.startSession(101, null, null).status);
        assertEquals("idle", client.getQueueStatus().status);
    }

    @Test
    public void startWithoutEnoughBalanceIsRefused() {
        standIn.signIn("mira");
        // Mira's seeded balance is too low for game 101, so both start and queue join fail with
        // 402 and are classed as insufficient balance.
        CloudGameV1Client.V1Exception start = failure(() -> client.startSession(101, null, null));
        assertEquals(402, start.httpCode);
        assertTrue(CloudGameV1Client.isInsufficientBalanceFailure(start));
        assertTrue(CloudGameV1Client.isInsufficientBalanceFailure(failure(() -> client.joinQueue(101, "", null))));
    }

    @Test
    public void expiredTokenIsRefusedWith401() {
        standIn.getBackend().expireToken(standIn.signIn("demo"));
        CloudGameV1Client.V1Exception expired = failure(client::getProfile);
        assertEquals(401, expired.httpCode);
        assertEquals("invalid token", expired.errorCode);
        // The user-facing message is localized apart from the raw error code.
        assertEquals("Your session has expired. Sign in again.", expired.getMessage());
    }

    @Test
    public void fcmTokenIsKeptOnlyForASignedInUser() {
        // Registering a push token before any sign-in is refused with 401.
        assertEquals(401, failure(() -> client.registerFcmToken("fcm-1", "device-1", "1.1.0", "en", "US", true)).httpCode);
        standIn.signIn("demo");
        client.registerFcmToken("fcm-1", "device-1", "1.1.0", "en", "US", true);
        client.revokeFcmToken("fcm-1", "device-1", "1.1.0", "en", "US");
        // A blank token is refused with invalid_fcm_token even for a signed-in user.
        assertEquals("invalid_fcm_token", failure(() -> client.registerFcmToken(" ", null, null, null, null, true)).errorCode);
    }

    @Test
    public void mainlandIdentityIsCheckedAndStored() {
        // The nickname given at registration shows on the profile, which is unverified and has a
        // null minor flag until an identity is stored.
        central.register("ada", "secret-1", "Ada", null);
        CloudGameV1Client.Profile profile = client.getProfile();
        assertEquals("Ada", profile.nickname);
        assertFalse(profile.mainlandIdentityVerified);
        assertNull(profile.mainlandIdentityIsMinor);

        assertEquals("invalid_id_number", failure(() -> client.submitMainlandIdentity("Ada Lovelace", "110105199003070024")).errorCode);
        CloudGameV1Client.Profile verified = client.submitMainlandIdentity("Ada Lovelace", "110105199003070025");
        assertEquals(Boolean.FALSE, verified.mainlandIdentityIsMinor);
        // Only the last four characters of the ID number come back.
        assertEquals("0025", verified.mainlandIdentityIdLast4);
        assertTrue(client.getProfile().mainlandIdentityVerified);
    }

    @Test
    public void unpaidAttemptIsNotVerified() {
        central.register("ada", "secret-1", null, null);
        CloudGameV1Client.PaymentOrder order = client.createPaymentOrder("token_pack_600");
        CloudGameV1Client.PaymentAttempt attempt = client.createPaymentAttempt(order.orderUuid);
        // The attempt was never marked paid, so verifying it fails, skip-completing it is refused,
        // the balance stays 0 and the order stays created.
        assertEquals("payment_not_completed", failure(() -> client.verifyWeChatPaymentOrder(attempt.attemptUuid)).errorCode);
        assertEquals("skip_not_allowed", failure(() -> client.skipCompletePaymentOrder(attempt.attemptUuid)).errorCode);
        assertEquals(0, client.getPaymentBalance().balanceCents);
        assertEquals("created", client.getPaymentOrders().get(0).status);
    }

    @Test
    public void paidTopUpCreditsTheBalanceOnce() throws Exception {
        central.register("ada", "secret-1", null, null);
        // The seed offers three payment products.
        assertEquals(3, client.getPaymentProducts(1).size());
        CloudGameV1Client.PaymentOrder order = client.createPaymentOrder("token_pack_newuser");
        CloudGameV1Client.PaymentAttempt attempt = client.createPaymentAttempt(order.orderUuid);
        // markAttemptPaid marks the attempt paid on the backend, as a completed payment would, and
        // verification then checks it.
        standIn.getBackend().markAttemptPaid(attempt.attemptUuid);

        CloudGameV1Client.PaymentVerifyResult verified = client.verifyWeChatPaymentOrder(attempt.attemptUuid);
        assertEquals("completed", verified.status);
        // The new-user pack grants 600 at once, which the balance shows as 600 cents.
        assertEquals(600, verified.instantGrantTokens);
        assertEquals(600, client.getPaymentBalance().balanceCents);
        CloudGameV1Client.PaymentTransaction credit = client.getPaymentTransactions().get(0);
        assertEquals("in", credit.direction);
        assertEquals(600, credit.balanceAfterCents);
        assertEquals("completed", client.getPaymentOrders().get(0).status);

        // The first-purchase pack can be claimed once per user, so a second order is refused with
        // that server message.
        CloudGameV1Client.V1Exception again = failure(() -> client.createPaymentOrder("token_pack_newuser"));
        assertEquals("first purchase package already claimed", again.serverMessage);
    }

    @Test
    public void paidMembershipStartsTheSubscription() throws Exception {
        central.register("ada", "secret-1", null, null);
        assertFalse(client.getSubscriptionStatus().active);
        // Without a membership, starting game 103 is refused with 403.
        assertEquals(403, failure(() -> client.startSession(103, null, null)).httpCode);

        CloudGameV1Client.PaymentOrder order = client.createPaymentOrder("member_vip_month");
        // No verify call is made here, yet the subscription reads active on the next status
        // request.
        standIn.getBackend().markAttemptPaid(client.createPaymentAttempt(order.orderUuid).attemptUuid);
        CloudGameV1Client.PaymentSubscriptionStatus status = client.getSubscriptionStatus();
        assertTrue(status.active);
        assertEquals("VIP", status.subscriptionTierCode);
        // billingPeriodCount is a boxed Integer, so it is compared with a boxed value.
        assertEquals(Integer.valueOf(1), status.billingPeriodCount);
        // The instant grant and the first daily grant.
        assertEquals(660, client.getPaymentBalance().balanceCents);
        // With the membership active, game 103 now starts.
        assertEquals("allocated", client.startSession(103, null, null).status);
    }
}
