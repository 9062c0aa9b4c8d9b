/*
 * Wraps the cloud-game v1 HTTP API. Each public method builds a query string or JSON body, sends
 * it through getJson, postJson or deleteJson, and maps the parsed reply into one of the nested
 * value types through its static fromJson factory. Those factories supply defaults for absent keys
 * (empty strings, zero, a default stream profile), so most fields hold a value even when the
 * server omits them. The base URL and bearer token come from static overrides shared by every
 * instance, with CentralControlClient as the fallback while an override is null. Failed calls
 * surface as IOException or its V1Exception subtype, and static helpers classify them as
 * insufficient balance or pending save upload.
 */
package com.limelight.backend;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.LocaleList;

import com.limelight.LimeLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances differ only in their OkHttp timeouts, chosen by the public constructor or one of the
 * static factories. All of them share the static base URL and token overrides below, so changing
 * either affects requests from every instance at once.
 */
public class CloudGameV1Client {
    /**
     * Process-wide base URL stored by setBaseUrl. While it is null, getBaseUrl asks
     * CentralControlClient instead. It is volatile so a value written on one thread is seen by
     * request threads without locking.
     */
    private static volatile String baseUrlOverride;
    /**
     * Process-wide bearer token. Null means use CentralControlClient's token. An empty string
     * means send no Authorization header and do not fall back, which is what setAccessToken(null)
     * or setAccessToken("") produces.
     */
    private static volatile String accessTokenOverride;
    /**
     * Content type attached to every POST body that postJson builds.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Each instance owns its own client, dispatcher and connection pool, because every factory
     * builds a new one. Timeouts and cancelPendingRequests therefore apply to this instance only.
     */
    private final OkHttpClient httpClient;

    /**
     * Catalog entry returned by the game list, page and single-game calls. The private constructor
     * normalizes input: every string and the tag list are non-null, the feed id and counters are
     * at least zero, and recommendedProfile is never null.
     */
    public static class Game {
        public final long id;
        public final String gameCode, name, description, coverUrl, heroUrl, streamProtocol, feedPublishedAt;
        public final List<String> tags;
        public final boolean enabled, ready, memberOnly;
        public final long feedPostId;
        public final int likeCount, commentCount, playCount;
        public final StreamProfile recommendedProfile;

        private Game(long id, String gameCode, String name, String description, String coverUrl, String heroUrl, List<String> tags, boolean enabled, boolean ready, boolean memberOnly, String streamProtocol, long feedPostId, String feedPublishedAt, int likeCount, int commentCount, int playCount, StreamProfile recommendedProfile) {
            this.id = id;
            this.gameCode = gameCode != null ? gameCode : "";
            this.name = name != null ? name : "";
            this.description = description != null ? description : "";
            this.coverUrl = coverUrl != null ? coverUrl : "";
            this.heroUrl = heroUrl != null ? heroUrl : "";
            this.tags = tags != null ? tags : new ArrayList<>();
            this.enabled = enabled;
            this.ready = ready;
            this.memberOnly = memberOnly;
            // A missing or empty protocol becomes "moonlight", so callers can compare the value
            // without checking for null or empty first.
            this.streamProtocol = (streamProtocol != null && !streamProtocol.isEmpty()) ? streamProtocol : "moonlight";
            // Negative ids and counters from the server are clamped to zero. For example,
            // like_count -3 is stored as 0.
            this.feedPostId = Math.max(feedPostId, 0L);
            this.feedPublishedAt = feedPublishedAt != null ? feedPublishedAt : "";
            this.likeCount = Math.max(likeCount, 0);
            this.commentCount = Math.max(commentCount, 0);
            this.playCount = Math.max(playCount, 0);
            // StreamProfile.fromJson(null) returns the default profile: 1280x720 at 60 fps and 10
            // Mbps.
            this.recommendedProfile = recommendedProfile != null ? recommendedProfile : StreamProfile.fromJson(null);
        }

        /**
         * Reads one game object from a JSON reply. A missing or non-array "tags" value gives an
         * empty list. Each array slot is turned into a string with optString and kept in order
         * with no filtering, unlike HomeTopic's game codes.
         */
        public static Game fromJson(JSONObject json) {
            JSONArray tagsJson = json.optJSONArray("tags");
            List<String> tags = new ArrayList<>();
            if (tagsJson != null) {
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.optString(i, ""));
                }
            }
            // Defaults used when a key is absent: enabled true, ready false, member_only false,
            // stream_protocol "moonlight", and 0 for every number. The constructor then applies
            // its own clamping and empty-string handling on top of these.
            return new Game(
                    json.optLong("id", 0),
                    optString(json, "game_code"),
                    optString(json, "name"),
                    optString(json, "description"),
                    optString(json, "cover_url"),
                    optString(json, "hero_url"),
                    tags,
                    json.optBoolean("enabled", true),
                    json.optBoolean("ready", false),
                    json.optBoolean("member_only", false),
                    json.optString("stream_protocol", "moonlight"),
                    json.optLong("feed_post_id", 0),
                    optString(json, "feed_published_at"),
                    json.optInt("like_count", 0),
                    json.optInt("comment_count", 0),
                    json.optInt("play_count", 0),
                    StreamProfile.fromJson(json.optJSONObject("recommended_profile"))
            );
        }
    }

    /**
     * Home carousel entry. Unlike most types here, the constructor does not replace null strings,
     * so the empty-string defaults come only from fromJson.
     */
    public static class HomeBanner {
        public final long id;
        public final int sort;
        public final String title, imageUrl, target;
        public final boolean enabled;

        private HomeBanner(long id, int sort, String title, String imageUrl, String target, boolean enabled) {
            this.id = id; this.sort = sort;
            this.title = title; this.imageUrl = imageUrl; this.target = target;
            this.enabled = enabled;
        }

        public static HomeBanner fromJson(JSONObject json) {
            // A null object is treated as {}. The result is a banner with id 0, sort 0, empty
            // strings and enabled true, rather than a NullPointerException.
            if (json == null) json = new JSONObject();
            return new HomeBanner(
                    json.optLong("id"),
                    json.optInt("sort"),
                    json.optString("title", ""),
                    json.optString("image_url", ""),
                    json.optString("target", ""),
                    json.optBoolean("enabled", true)
            );
        }
    }

    /**
     * Home topic with the list of game codes it groups. The constructor guarantees gameCodes is
     * non-null. The string fields are only as non-null as fromJson makes them.
     */
    public static class HomeTopic {
        public final long id, shareCount, participantCount;
        public final String name, iconUrl, steamUrl, description;
        public final List<String> gameCodes;
        public final boolean enabled;

        private HomeTopic(long id, String name, String iconUrl, String steamUrl, List<String> gameCodes, long shareCount, long participantCount, String description, boolean enabled) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
            this.steamUrl = steamUrl;
            this.gameCodes = gameCodes != null ? gameCodes : new ArrayList<>();
            this.shareCount = shareCount;
            this.participantCount = participantCount;
            this.description = description;
            this.enabled = enabled;
        }

        public static HomeTopic fromJson(JSONObject json) {
            // A null object is treated as {}, which gives id 0, empty strings, zero counts, an
            // empty code list and enabled true.
            if (json == null) json = new JSONObject();
            JSONArray codesJson = json.optJSONArray("game_codes");
            List<String> gameCodes = new ArrayList<>();
            if (codesJson != null) {
                for (int i = 0; i < codesJson.length(); i++) {
                    // Codes are trimmed, and blank ones are dropped. For example, [" ab ", "", "
                    // "] becomes ["ab"].
                    String code = codesJson.optString(i, "").trim();
                    if (!code.isEmpty()) gameCodes.add(code);
                }
            }
            return new HomeTopic(
                    json.optLong("id"),
                    json.optString("name", ""),
                    json.optString("icon_url", ""),
                    json.optString("steam_url", ""),
                    gameCodes,
                    json.optLong("share_count"),
                    json.optLong("participant_count"),
                    json.optString("description", ""),
                    json.optBoolean("enabled", true)
            );
        }
    }

    /**
     * One page of games from getGamesPage. nextCursor is null both when the server sends none and
     * when it sends an empty string, so callers only need to test for null.
     */
    public static class GamePage {
        public final List<Game> games;
        public final String nextCursor;

        public GamePage(List<Game> games, String nextCursor) {
            this.games = games != null ? games : new ArrayList<>();
            this.nextCursor = nextCursor == null || nextCursor.isEmpty() ? null : nextCursor;
        }
    }

    /**
     * Session state returned by startSession, launchSession and getSession. Every string field is
     * non-null after construction, and the numeric queue fields are at least zero.
     */
    public static class Session {
        public final String sessionId, sessionNo, gameCode, status, streamProtocol, moonlightHost, nextAction, saveStatus, saveError, startedAt, endedAt, endReason, ticketId, queueType;
        public final long gameId;
        public final int moonlightPort, queuePosition, estimatedWaitSeconds;
        public final boolean pairingRequired;
        public final StreamProfile recommendedProfile;
        public final Progress progress;

        private Session(String sessionId, String sessionNo, long gameId, String gameCode, String status, String streamProtocol, String moonlightHost, int moonlightPort, boolean pairingRequired, String nextAction, StreamProfile recommendedProfile, Progress progress, String saveStatus, String saveError, String startedAt, String endedAt, String endReason, String ticketId, String queueType, int queuePosition, int estimatedWaitSeconds) {
            this.sessionId = sessionId != null ? sessionId : "";
            // A missing or empty session number falls back to sessionId. That value has already
            // been made non-null on the line above, so the order of these two assignments matters.
            this.sessionNo = sessionNo != null && !sessionNo.isEmpty() ? sessionNo : this.sessionId;
            this.gameId = gameId;
            this.gameCode = gameCode != null ? gameCode : "";
            this.status = status != null ? status : "";
            this.streamProtocol = streamProtocol != null && !streamProtocol.isEmpty() ? streamProtocol : "moonlight";
            this.moonlightHost = moonlightHost != null ? moonlightHost : "";
            // A zero or negative port is replaced with 47989, the same value fromJson uses when
            // moonlight_port is absent.
            this.moonlightPort = moonlightPort > 0 ? moonlightPort : 47989;
            this.pairingRequired = pairingRequired;
            this.nextAction = nextAction != null ? nextAction : "";
            this.recommendedProfile = recommendedProfile != null ? recommendedProfile : StreamProfile.fromJson(null);
            this.progress = progress != null ? progress : new Progress("", "");
            this.saveStatus = saveStatus != null ? saveStatus : "";
            this.saveError = saveError != null ? saveError : "";
            this.startedAt = startedAt != null ? startedAt : "";
            this.endedAt = endedAt != null ? endedAt : "";
            this.endReason = endReason != null ? endReason : "";
            this.ticketId = ticketId != null ? ticketId : "";
            this.queueType = queueType != null ? queueType : "";
            this.queuePosition = Math.max(queuePosition, 0);
            this.estimatedWaitSeconds = Math.max(estimatedWaitSeconds, 0);
        }

        public static Session fromJson(JSONObject json) {
            // Accepts either a wrapper such as {"session": {...}} or the session fields at the top
            // level. objectOrSelf picks the nested object when one is present.
            JSONObject session = objectOrSelf(json, "session");
            // pairing_required defaults to true when absent, so a reply without the key counts as
            // needing pairing. The queue position is read from the key "position", not
            // "queue_position".
            return new Session(
                    optString(session, "session_id"),
                    session.optString("session_no", optString(session, "session_id")),
                    session.optLong("game_id", 0),
                    optString(session, "game_code"),
                    optString(session, "status"),
                    session.optString("stream_protocol", "moonlight"),
                    optString(session, "moonlight_host"),
                    session.optInt("moonlight_port", 47989),
                    session.optBoolean("pairing_required", true),
                    optString(session, "next_action"),
                    StreamProfile.fromJson(session.optJSONObject("recommended_profile")),
                    Progress.fromJson(session.optJSONObject("progress")),
                    optString(session, "save_status"),
                    optString(session, "save_error"),
                    optString(session, "started_at"),
                    optString(session, "ended_at"),
                    optString(session, "end_reason"),
                    optString(session, "ticket_id"),
                    optString(session, "queue_type"),
                    session.optInt("position", 0),
                    session.optInt("estimated_wait_seconds", 0)
            );
        }

        /**
         * True only for the exact lowercase status "queueing". The comparison is safe to call
         * because status is never null.
         */
        public boolean isQueueing() {
            return "queueing".equals(status);
        }
    }

    /**
     * Stage and message pair describing session progress. Both fields are always non-null.
     */
    public static class Progress {
        public final String stage, message;

        private Progress(String stage, String message) {
            this.stage = stage != null ? stage : "";
            this.message = message != null ? message : "";
        }

        public static Progress fromJson(JSONObject json) {
            // An absent "progress" object gives an empty stage and message instead of null.
            if (json == null) return new Progress("", "");
            return new Progress(optString(json, "stage"), optString(json, "message"));
        }
    }

    /**
     * Error fields pulled out of a failed response body by buildRequestException. All three are
     * non-null, and an empty errorCode means no code was found.
     */
    public static class ErrorInfo {
        public final String errorCode, message, detail;

        private ErrorInfo(String errorCode, String message, String detail) {
            this.errorCode = errorCode != null ? errorCode : "";
            this.message = message != null ? message : "";
            this.detail = detail != null ? detail : "";
        }

        public static ErrorInfo fromJson(JSONObject json) {
            // When "detail" is a JSON object, the fields are read from it. When "detail" is a
            // string or absent, detailObj is the top-level body itself.
            JSONObject detailObj = objectOrSelf(json, "detail");
            String errorCode = detailObj.optString("error_code", "");
            if (errorCode.isEmpty()) {
                // Fallback chain for the code: error_code, then code, then reason. For example,
                // {"reason":"insufficient_balance"} yields errorCode insufficient_balance.
                errorCode = detailObj.optString("code", detailObj.optString("reason", ""));
            }
            // The message prefers the nested object's "message" and otherwise uses the top-level
            // "message".
            String message = detailObj.optString("message", json.optString("message", ""));
            Object detailValue = detailObj.opt("detail");
            // An explicit JSON null or a missing value gives an empty detail. Any other value,
            // including an object, is stringified. For example, {"detail":"Not found"} keeps
            // detailObj as the body itself, leaves errorCode empty, and sets detail to "Not
            // found".
            String detail = detailValue == null || detailValue == JSONObject.NULL ? "" : String.valueOf(detailValue);
            return new ErrorInfo(errorCode, message, detail);
        }
    }

    /**
     * User profile from getProfile and submitMainlandIdentity. Strings are non-null, the id and
     * trial status are at least zero, and language and region always hold a value.
     */
    public static class Profile {
        public final long id;
        public final String nickname, avatarUrl, email, language, region;
        public final boolean canSkipGooglePayments;
        public final int vipProTrialStatus;
        public final boolean mainlandIdentityVerified;
        /**
         * Tri-state value: null when the server omits the key or sends JSON null, otherwise the
         * boolean.
         */
        public final Boolean mainlandIdentityIsMinor;
        public final String mainlandIdentityName, mainlandIdentityIdLast4;

        private Profile(long id, String nickname, String avatarUrl, String email, String language, String region, boolean canSkipGooglePayments, int vipProTrialStatus, boolean mainlandIdentityVerified, Boolean mainlandIdentityIsMinor, String mainlandIdentityName, String mainlandIdentityIdLast4) {
            this.id = Math.max(id, 0L);
            this.nickname = nickname != null ? nickname : "";
            this.avatarUrl = avatarUrl != null ? avatarUrl : "";
            this.email = email != null ? email : "";
            // A missing or empty language falls back to "en", and a missing or empty region falls
            // back to "US". fromJson applies the same defaults for absent keys.
            this.language = language != null && !language.isEmpty() ? language : "en";
            this.region = region != null && !region.isEmpty() ? region : "US";
            this.canSkipGooglePayments = canSkipGooglePayments;
            this.vipProTrialStatus = Math.max(vipProTrialStatus, 0);
            this.mainlandIdentityVerified = mainlandIdentityVerified;
            this.mainlandIdentityIsMinor = mainlandIdentityIsMinor;
            this.mainlandIdentityName = mainlandIdentityName != null ? mainlandIdentityName : "";
            this.mainlandIdentityIdLast4 = mainlandIdentityIdLast4 != null ? mainlandIdentityIdLast4 : "";
        }

        public static Profile fromJson(JSONObject json) {
            // vip_pro_trial_status defaults to 1 when absent, and the constructor clamps negative
            // values to 0.
            return new Profile(
                    json.optLong("id", 0),
                    optString(json, "nickname"),
                    optString(json, "avatar_url"),
                    optString(json, "email"),
                    json.optString("language", "en"),
                    json.optString("region", "US"),
                    json.optBoolean("can_skip_google_payments", false),
                    json.optInt("vip_pro_trial_status", 1),
                    json.optBoolean("mainland_identity_verified", false),
                    json.has("mainland_identity_is_minor") && !json.isNull("mainland_identity_is_minor") ? json.optBoolean("mainland_identity_is_minor") : null,
                    optString(json, "mainland_identity_name"),
                    optString(json, "mainland_identity_id_last4")
            );
        }
    }

    /**
     * Reply from createPairing. All four strings are non-null and default to "" when missing.
     */
    public static class PairingRequest {
        public final String sessionId, pairingRequestId, status, nextAction;

        private PairingRequest(String sessionId, String pairingRequestId, String status, String nextAction) {
            this.sessionId = sessionId != null ? sessionId : "";
            this.pairingRequestId = pairingRequestId != null ? pairingRequestId : "";
            this.status = status != null ? status : "";
            this.nextAction = nextAction != null ? nextAction : "";
        }

        public static PairingRequest fromJson(JSONObject json) {
            return new PairingRequest(
                    optString(json, "session_id"),
                    optString(json, "pairing_request_id"),
                    optString(json, "status"),
                    optString(json, "next_action")
            );
        }
    }

    /**
     * Reply from submitPin. It has the same four fields and parsing as PairingRequest but is kept
     * as a separate type.
     */
    public static class PinResult {
        public final String sessionId, pairingRequestId, status, nextAction;

        private PinResult(String sessionId, String pairingRequestId, String status, String nextAction) {
            this.sessionId = sessionId != null ? sessionId : "";
            this.pairingRequestId = pairingRequestId != null ? pairingRequestId : "";
            this.status = status != null ? status : "";
            this.nextAction = nextAction != null ? nextAction : "";
        }

        public static PinResult fromJson(JSONObject json) {
            return new PinResult(
                    optString(json, "session_id"),
                    optString(json, "pairing_request_id"),
                    optString(json, "status"),
                    optString(json, "next_action")
            );
        }
    }

    /**
     * Queue ticket state returned by joinQueue, getQueueStatus and leaveQueue. Strings are
     * non-null, and gameId and the counters are at least zero.
     */
    public static class QueueStatus {
        public final String status, ticketId, nodeCode, queueType, nextAction;
        public final long gameId;
        public final int position, estimatedWaitSeconds, normalQueueCount;

        private QueueStatus(String status, String ticketId, long gameId, String nodeCode, String queueType, int position, int estimatedWaitSeconds, int normalQueueCount, String nextAction) {
            this.status = status != null ? status : "";
            this.ticketId = ticketId != null ? ticketId : "";
            this.gameId = Math.max(gameId, 0L);
            this.nodeCode = nodeCode != null ? nodeCode : "";
            this.queueType = queueType != null ? queueType : "";
            this.position = Math.max(position, 0);
            this.estimatedWaitSeconds = Math.max(estimatedWaitSeconds, 0);
            this.normalQueueCount = Math.max(normalQueueCount, 0);
            this.nextAction = nextAction != null ? nextAction : "";
        }

        public static QueueStatus fromJson(JSONObject json) {
            return new QueueStatus(
                    optString(json, "status"),
                    optString(json, "ticket_id"),
                    json.optLong("game_id", 0),
                    optString(json, "node_code"),
                    optString(json, "queue_type"),
                    json.optInt("position", 0),
                    json.optInt("estimated_wait_seconds", 0),
                    json.optInt("normal_queue_count", 0),
                    optString(json, "next_action")
            );
        }

        /**
         * The three status helpers compare exact lowercase strings. An unknown or empty status
         * makes all three return false.
         */
        public boolean isReady() {
            return "ready".equals(status);
        }

        public boolean isQueueing() {
            return "queueing".equals(status);
        }

        public boolean isExpired() {
            return "expired".equals(status);
        }
    }

    /**
     * Save-size warning attached to a heartbeat. Instances come only from fromJson, which always
     * passes exceeded as true.
     */
    public static class SaveWarning {
        public final boolean exceeded;
        public final long limitMb, sizeBytes;

        private SaveWarning(boolean exceeded, long limitMb, long sizeBytes) {
            this.exceeded = exceeded;
            this.limitMb = Math.max(limitMb, 0);
            this.sizeBytes = Math.max(sizeBytes, 0);
        }

        public static SaveWarning fromJson(JSONObject json) {
            // Returns null unless exceeded is true and limit_mb is positive, so a non-null warning
            // always has a usable limit. For example, {"exceeded":true,"limit_mb":0} gives null.
            if (json == null || !json.optBoolean("exceeded", false)) return null;
            long limitMb = json.optLong("limit_mb", 0);
            if (limitMb <= 0) return null;
            return new SaveWarning(true, limitMb, json.optLong("size_bytes", 0));
        }
    }

    /**
     * Reply from heartbeatSession. The strings are non-null, sessionNo falls back to sessionId,
     * and saveWarning may be null.
     */
    public static class HeartbeatResult {
        public final String sessionId, sessionNo, status, serverTime;
        public final long remainingPlaySeconds;
        public final boolean lowBalance;
        public final SaveWarning saveWarning;

        private HeartbeatResult(String sessionId, String sessionNo, String status, String serverTime, long remainingPlaySeconds, boolean lowBalance, SaveWarning saveWarning) {
            this.sessionId = sessionId != null ? sessionId : "";
            this.sessionNo = sessionNo != null && !sessionNo.isEmpty() ? sessionNo : this.sessionId;
            this.status = status != null ? status : "";
            this.serverTime = serverTime != null ? serverTime : "";
            this.remainingPlaySeconds = Math.max(remainingPlaySeconds, 0);
            this.lowBalance = lowBalance;
            this.saveWarning = saveWarning;
        }

        public static HeartbeatResult fromJson(JSONObject json) {
            // remaining_play_seconds defaults to Long.MAX_VALUE when absent, so a missing value is
            // never read as zero time left. Negative values the server does send are clamped to 0.
            return new HeartbeatResult(
                    optString(json, "session_id"),
                    json.optString("session_no", optString(json, "session_id")),
                    optString(json, "status"),
                    optString(json, "server_time"),
                    json.optLong("remaining_play_seconds", Long.MAX_VALUE),
                    json.optBoolean("low_balance", false),
                    SaveWarning.fromJson(json.optJSONObject("save_warning"))
            );
        }
    }

    /**
     * Share info for a feed post. postId is at least zero and sharePath is never null.
     */
    public static class FeedShare {
        public final long postId;
        public final String sharePath;

        private FeedShare(long postId, String sharePath) {
            this.postId = Math.max(postId, 0);
            this.sharePath = sharePath != null ? sharePath : "";
        }

        public static FeedShare fromJson(JSONObject json) {
            return new FeedShare(
                    json.optLong("post_id", 0),
                    optString(json, "share_path")
            );
        }
    }

    /**
     * Feed post summary used by the feed lists and by ensureGameFeedPost. Ids and counters are
     * clamped at zero, and strings are non-null.
     */
    public static class FeedItem {
        public final long id, gameId;
        public final String title, summary, coverUrl, gameCode, gameName, publishedAt;
        public final int likeCount, commentCount, playCount;

        private FeedItem(long id, String title, String summary, String coverUrl, long gameId, String gameCode, String gameName, String publishedAt, int likeCount, int commentCount, int playCount) {
            this.id = Math.max(id, 0);
            this.title = title != null ? title : "";
            this.summary = summary != null ? summary : "";
            this.coverUrl = coverUrl != null ? coverUrl : "";
            this.gameId = Math.max(gameId, 0);
            this.gameCode = gameCode != null ? gameCode : "";
            this.gameName = gameName != null ? gameName : "";
            this.publishedAt = publishedAt != null ? publishedAt : "";
            this.likeCount = Math.max(likeCount, 0);
            this.commentCount = Math.max(commentCount, 0);
            this.playCount = Math.max(playCount, 0);
        }

        public static FeedItem fromJson(JSONObject json) {
            return new FeedItem(
                    json.optLong("id", 0),
                    optString(json, "title"),
                    optString(json, "summary"),
                    optString(json, "cover_url"),
                    json.optLong("game_id", 0),
                    optString(json, "game_code"),
                    optString(json, "game_name"),
                    optString(json, "published_at"),
                    json.optInt("like_count", 0),
                    json.optInt("comment_count", 0),
                    json.optInt("play_count", 0)
            );
        }
    }

    /**
     * One page of comments. As with GamePage, an empty cursor is turned into null.
     */
    public static class FeedCommentPage {
        public final List<FeedComment> items;
        public final String nextCursor;

        public FeedCommentPage(List<FeedComment> items, String nextCursor) {
            this.items = items != null ? items : new ArrayList<>();
            this.nextCursor = nextCursor == null || nextCursor.isEmpty() ? null : nextCursor;
        }
    }

    /**
     * Reply from likeFeedPost, carrying the liked flag and the count reported by the server. liked
     * defaults to false when absent.
     */
    public static class FeedLike {
        public final long postId;
        public final boolean liked;
        public final int likeCount;

        private FeedLike(long postId, boolean liked, int likeCount) {
            this.postId = Math.max(postId, 0);
            this.liked = liked;
            this.likeCount = Math.max(likeCount, 0);
        }

        public static FeedLike fromJson(JSONObject json) {
            return new FeedLike(
                    json.optLong("post_id", 0),
                    json.optBoolean("liked", false),
                    json.optInt("like_count", 0)
            );
        }
    }

    /**
     * A comment on a feed post, parsed from lists and from createFeedComment. The three ids are
     * clamped at zero.
     */
    public static class FeedComment {
        public final long id, postId, userId;
        public final String authorName, authorAvatarUrl, body, createdAt;

        private FeedComment(long id, long postId, long userId, String authorName, String authorAvatarUrl, String body, String createdAt) {
            this.id = Math.max(id, 0);
            this.postId = Math.max(postId, 0);
            this.userId = Math.max(userId, 0);
            this.authorName = authorName != null ? authorName : "";
            this.authorAvatarUrl = authorAvatarUrl != null ? authorAvatarUrl : "";
            this.body = body != null ? body : "";
            this.createdAt = createdAt != null ? createdAt : "";
        }

        public static FeedComment fromJson(JSONObject json) {
            return new FeedComment(
                    json.optLong("id", 0),
                    json.optLong("post_id", 0),
                    json.optLong("user_id", 0),
                    optString(json, "author_name"),
                    optString(json, "author_avatar_url"),
                    optString(json, "body"),
                    optString(json, "created_at")
            );
        }
    }

    /**
     * Stream settings with defaults applied twice. fromJson supplies them for absent keys, and the
     * constructor replaces an empty resolution and any non-positive fps or bitrate. For example,
     * {"fps":0} becomes 60 fps.
     */
    public static class StreamProfile {
        public final String resolution;
        public final int fps, bitrateMbps;

        private StreamProfile(String resolution, int fps, int bitrateMbps) {
            this.resolution = resolution != null && !resolution.isEmpty() ? resolution : "1280x720";
            this.fps = fps > 0 ? fps : 60;
            this.bitrateMbps = bitrateMbps > 0 ? bitrateMbps : 10;
        }

        public static StreamProfile fromJson(JSONObject json) {
            if (json == null) {
                return new StreamProfile("1280x720", 60, 10);
            }
            return new StreamProfile(
                    json.optString("resolution", "1280x720"),
                    json.optInt("fps", 60),
                    json.optInt("bitrate_mbps", 10)
            );
        }
    }

    /**
     * Reply from stopSession. Strings are non-null, sessionNo falls back to sessionId, and
     * durationSeconds is at least zero.
     */
    public static class StopResult {
        public final String sessionId, sessionNo, status, endReason, saveStatus, saveError;
        public final int durationSeconds;

        private StopResult(String sessionId, String sessionNo, String status, String endReason, String saveStatus, String saveError, int durationSeconds) {
            this.sessionId = sessionId != null ? sessionId : "";
            this.sessionNo = sessionNo != null && !sessionNo.isEmpty() ? sessionNo : this.sessionId;
            this.status = status != null ? status : "";
            this.endReason = endReason != null ? endReason : "";
            this.saveStatus = saveStatus != null ? saveStatus : "";
            this.saveError = saveError != null ? saveError : "";
            this.durationSeconds = Math.max(durationSeconds, 0);
        }

        public static StopResult fromJson(JSONObject json) {
            return new StopResult(
                    optString(json, "session_id"),
                    json.optString("session_no", optString(json, "session_id")),
                    optString(json, "status"),
                    optString(json, "end_reason"),
                    optString(json, "save_status"),
                    optString(json, "save_error"),
                    json.optInt("duration_seconds", 0)
            );
        }

        /**
         * True when either the overall status is "save_failed" or saveStatus is "failed". For
         * example, status "ended" with save_status "failed" still counts as a failed save.
         */
        public boolean isSaveFailed() {
            return "save_failed".equals(status) || "failed".equals(saveStatus);
        }
    }

    /**
     * One cloud save entry from getSaves. sizeBytes is clamped at zero, but gameId is stored
     * exactly as sent.
     */
    public static class SaveItem {
        public final long gameId, sizeBytes;
        public final String gameCode, gameName, coverUrl, status, updatedAt, version;

        private SaveItem(long gameId, String gameCode, String gameName, String coverUrl, String status, String updatedAt, long sizeBytes, String version) {
            this.gameId = gameId;
            this.gameCode = gameCode != null ? gameCode : "";
            this.gameName = gameName != null ? gameName : "";
            this.coverUrl = coverUrl != null ? coverUrl : "";
            this.status = status != null ? status : "";
            this.updatedAt = updatedAt != null ? updatedAt : "";
            this.sizeBytes = Math.max(sizeBytes, 0);
            this.version = version != null ? version : "";
        }

        public static SaveItem fromJson(JSONObject json) {
            return new SaveItem(
                    json.optLong("game_id", 0),
                    optString(json, "game_code"),
                    optString(json, "game_name"),
                    optString(json, "cover_url"),
                    optString(json, "status"),
                    optString(json, "updated_at"),
                    json.optLong("size_bytes", 0),
                    optString(json, "version")
            );
        }
    }

    /**
     * Reply from deleteSave. deleted defaults to false when the key is missing, which includes the
     * empty object parseJsonResponse returns for an empty body.
     */
    public static class SaveDeleteResult {
        public final boolean deleted;
        public final long gameId;

        private SaveDeleteResult(boolean deleted, long gameId) {
            this.deleted = deleted;
            this.gameId = gameId;
        }

        public static SaveDeleteResult fromJson(JSONObject json) {
            return new SaveDeleteResult(
                    json.optBoolean("deleted", false),
                    json.optLong("game_id", 0)
            );
        }
    }

    /**
     * Wallet totals in integer cents, each clamped at zero. The currency falls back to "CNY" when
     * missing or empty.
     */
    public static class PaymentBalance {
        public final long balanceCents, frozenCents, totalRechargedCents, totalSpentCents;
        public final String currency;

        private PaymentBalance(long balanceCents, long frozenCents, long totalRechargedCents, long totalSpentCents, String currency) {
            this.balanceCents = Math.max(balanceCents, 0);
            this.frozenCents = Math.max(frozenCents, 0);
            this.totalRechargedCents = Math.max(totalRechargedCents, 0);
            this.totalSpentCents = Math.max(totalSpentCents, 0);
            this.currency = currency != null && !currency.isEmpty() ? currency : "CNY";
        }

        public static PaymentBalance fromJson(JSONObject json) {
            return new PaymentBalance(
                    json.optLong("balance_cents", 0),
                    json.optLong("frozen_cents", 0),
                    json.optLong("total_recharged_cents", 0),
                    json.optLong("total_spent_cents", 0),
                    json.optString("currency", "CNY")
            );
        }
    }

    /**
     * Per-minute price in cents and the minimum minutes, both clamped at zero. planCode is never
     * null.
     */
    public static class PaymentPricing {
        public final String planCode;
        public final int priceCentsPerMinute, minimumMinutes;

        private PaymentPricing(String planCode, int priceCentsPerMinute, int minimumMinutes) {
            this.planCode = planCode != null ? planCode : "";
            this.priceCentsPerMinute = Math.max(priceCentsPerMinute, 0);
            this.minimumMinutes = Math.max(minimumMinutes, 0);
        }

        public static PaymentPricing fromJson(JSONObject json) {
            return new PaymentPricing(
                    optString(json, "plan_code"),
                    json.optInt("price_cents_per_minute", 0),
                    json.optInt("minimum_minutes", 0)
            );
        }
    }

    /**
     * One row from getPaymentOrders. paymentProvider is stored as sent, while productType and the
     * numeric amounts are clamped at zero. currencyCode falls back to "CNY".
     */
    public static class PaymentOrderRecord {
        public final String orderUuid, providerTransactionId, googleOrderId, productUuid, productName, subscriptionTierCode, billingPeriodUnit, currencyCode, status, createdAt, completedAt;
        public final int paymentProvider, productType, billingPeriodCount, instantGrantTokens, dailyGrantTokens, price;

        private PaymentOrderRecord(String orderUuid, int paymentProvider, String providerTransactionId, String googleOrderId, String productUuid, String productName, int productType, String subscriptionTierCode, String billingPeriodUnit, int billingPeriodCount, int instantGrantTokens, int dailyGrantTokens, int price, String currencyCode, String status, String createdAt, String completedAt) {
            this.orderUuid = orderUuid != null ? orderUuid : "";
            this.paymentProvider = paymentProvider;
            this.providerTransactionId = providerTransactionId != null ? providerTransactionId : "";
            this.googleOrderId = googleOrderId != null ? googleOrderId : "";
            this.productUuid = productUuid != null ? productUuid : "";
            this.productName = productName != null ? productName : "";
            this.productType = Math.max(productType, 0);
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = Math.max(billingPeriodCount, 0);
            this.instantGrantTokens = Math.max(instantGrantTokens, 0);
            this.dailyGrantTokens = Math.max(dailyGrantTokens, 0);
            this.price = Math.max(price, 0);
            this.currencyCode = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "CNY";
            this.status = status != null ? status : "";
            this.createdAt = createdAt != null ? createdAt : "";
            this.completedAt = completedAt != null ? completedAt : "";
        }

        public static PaymentOrderRecord fromJson(JSONObject json) {
            return new PaymentOrderRecord(
                    optString(json, "order_uuid"),
                    json.optInt("payment_provider", 0),
                    optString(json, "provider_transaction_id"),
                    optString(json, "google_order_id"),
                    optString(json, "product_uuid"),
                    optString(json, "product_name"),
                    json.optInt("product_type", 0),
                    optString(json, "subscription_tier_code"),
                    optString(json, "billing_period_unit"),
                    json.optInt("billing_period_count", 0),
                    json.optInt("instant_grant_tokens", 0),
                    json.optInt("daily_grant_tokens", 0),
                    json.optInt("price", 0),
                    json.optString("currency_code", "CNY"),
                    optString(json, "status"),
                    optString(json, "created_at"),
                    optString(json, "completed_at")
            );
        }
    }

    /**
     * One wallet transaction. Negative amounts from the server become 0. direction is a separate
     * string field and is not reflected in the sign of amountCents.
     */
    public static class PaymentTransaction {
        public final long id, amountCents, balanceAfterCents;
        public final String direction, bizType, remark, createdAt;

        private PaymentTransaction(long id, String direction, long amountCents, long balanceAfterCents, String bizType, String remark, String createdAt) {
            this.id = Math.max(id, 0);
            this.direction = direction != null ? direction : "";
            this.amountCents = Math.max(amountCents, 0);
            this.balanceAfterCents = Math.max(balanceAfterCents, 0);
            this.bizType = bizType != null ? bizType : "";
            this.remark = remark != null ? remark : "";
            this.createdAt = createdAt != null ? createdAt : "";
        }

        public static PaymentTransaction fromJson(JSONObject json) {
            return new PaymentTransaction(
                    json.optLong("id", 0),
                    optString(json, "direction"),
                    json.optLong("amount_cents", 0),
                    json.optLong("balance_after_cents", 0),
                    optString(json, "biz_type"),
                    optString(json, "remark"),
                    optString(json, "created_at")
            );
        }
    }

    /**
     * Purchasable product from getPaymentProducts. Counts and price are clamped at zero,
     * productType and packageType are stored as given, and the two trial flags default to false.
     */
    public static class PaymentProduct {
        public final String productUuid, googleSku, googleProductId, googleBasePlanId, googleOfferId, subscriptionFamilyCode, subscriptionTierCode, billingPeriodUnit, currencyCode, name, description, promoDescription;
        public final int billingPeriodCount, instantGrantTokens, dailyGrantTokens, price, productType, packageType;
        public final boolean isTrialOffer, trialOfferEligible;

        private PaymentProduct(String productUuid, String googleSku, String googleProductId, String googleBasePlanId, String googleOfferId, String subscriptionFamilyCode, String subscriptionTierCode, String billingPeriodUnit, int billingPeriodCount, int instantGrantTokens, int dailyGrantTokens, int price, String currencyCode, int productType, int packageType, boolean isTrialOffer, boolean trialOfferEligible, String name, String description, String promoDescription) {
            this.productUuid = productUuid != null ? productUuid : "";
            this.googleSku = googleSku != null ? googleSku : "";
            this.googleProductId = googleProductId != null ? googleProductId : "";
            this.googleBasePlanId = googleBasePlanId != null ? googleBasePlanId : "";
            this.googleOfferId = googleOfferId != null ? googleOfferId : "";
            this.subscriptionFamilyCode = subscriptionFamilyCode != null ? subscriptionFamilyCode : "";
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = Math.max(billingPeriodCount, 0);
            this.instantGrantTokens = Math.max(instantGrantTokens, 0);
            this.dailyGrantTokens = Math.max(dailyGrantTokens, 0);
            this.price = Math.max(price, 0);
            this.currencyCode = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "CNY";
            this.productType = productType;
            this.packageType = packageType;
            this.isTrialOffer = isTrialOffer;
            this.trialOfferEligible = trialOfferEligible;
            this.name = name != null ? name : "";
            this.description = description != null ? description : "";
            this.promoDescription = promoDescription != null ? promoDescription : "";
        }

        /**
         * When absent, product_type defaults to 2 and package_type to 1. These defaults are not
         * clamped or checked against any list.
         */
        public static PaymentProduct fromJson(JSONObject json) {
            return new PaymentProduct(
                    optString(json, "product_uuid"),
                    optString(json, "google_sku"),
                    optString(json, "google_product_id"),
                    optString(json, "google_base_plan_id"),
                    optString(json, "google_offer_id"),
                    optString(json, "subscription_family_code"),
                    optString(json, "subscription_tier_code"),
                    optString(json, "billing_period_unit"),
                    json.optInt("billing_period_count", 0),
                    json.optInt("instant_grant_tokens", 0),
                    json.optInt("daily_grant_tokens", 0),
                    json.optInt("price", 0),
                    json.optString("currency_code", "CNY"),
                    json.optInt("product_type", 2),
                    json.optInt("package_type", 1),
                    json.optBoolean("is_trial_offer", false),
                    json.optBoolean("trial_offer_eligible", false),
                    optString(json, "name"),
                    optString(json, "description"),
                    optString(json, "promo_description")
            );
        }
    }

    /**
     * Order created by createPaymentOrder. It copies the product's billing fields and adds
     * orderUuid, payScene, status and createdAt. Every string is non-null.
     */
    public static class PaymentOrder {
        public final String orderUuid, productUuid, productName, googleSku, googleProductId, googleBasePlanId, googleOfferId, subscriptionFamilyCode, subscriptionTierCode, billingPeriodUnit, currencyCode, payScene, status, createdAt;
        public final int billingPeriodCount, instantGrantTokens, dailyGrantTokens, price;

        private PaymentOrder(String orderUuid, String productUuid, String productName, String googleSku, String googleProductId, String googleBasePlanId, String googleOfferId, String subscriptionFamilyCode, String subscriptionTierCode, String billingPeriodUnit, int billingPeriodCount, int instantGrantTokens, int dailyGrantTokens, int price, String currencyCode, String payScene, String status, String createdAt) {
            this.orderUuid = orderUuid != null ? orderUuid : "";
            this.productUuid = productUuid != null ? productUuid : "";
            this.productName = productName != null ? productName : "";
            this.googleSku = googleSku != null ? googleSku : "";
            this.googleProductId = googleProductId != null ? googleProductId : "";
            this.googleBasePlanId = googleBasePlanId != null ? googleBasePlanId : "";
            this.googleOfferId = googleOfferId != null ? googleOfferId : "";
            this.subscriptionFamilyCode = subscriptionFamilyCode != null ? subscriptionFamilyCode : "";
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = Math.max(billingPeriodCount, 0);
            this.instantGrantTokens = Math.max(instantGrantTokens, 0);
            this.dailyGrantTokens = Math.max(dailyGrantTokens, 0);
            this.price = Math.max(price, 0);
            this.currencyCode = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "CNY";
            this.payScene = payScene != null ? payScene : "";
            this.status = status != null ? status : "";
            this.createdAt = createdAt != null ? createdAt : "";
        }

        public static PaymentOrder fromJson(JSONObject json) {
            return new PaymentOrder(
                    optString(json, "order_uuid"),
                    optString(json, "product_uuid"),
                    optString(json, "product_name"),
                    optString(json, "google_sku"),
                    optString(json, "google_product_id"),
                    optString(json, "google_base_plan_id"),
                    optString(json, "google_offer_id"),
                    optString(json, "subscription_family_code"),
                    optString(json, "subscription_tier_code"),
                    optString(json, "billing_period_unit"),
                    json.optInt("billing_period_count", 0),
                    json.optInt("instant_grant_tokens", 0),
                    json.optInt("daily_grant_tokens", 0),
                    json.optInt("price", 0),
                    json.optString("currency_code", "CNY"),
                    optString(json, "pay_scene"),
                    optString(json, "status"),
                    optString(json, "created_at")
            );
        }
    }

    /**
     * Payment attempt created for an order. wechatPayParams is never null and holds every key and
     * value from the reply's wechat_pay_params object as strings.
     */
    public static class PaymentAttempt {
        public final String attemptUuid, orderUuid, providerTransactionId, googleSku, googleProductId, googleBasePlanId, googleOfferId, subscriptionFamilyCode, subscriptionTierCode, billingPeriodUnit, currencyCode, status, createdAt;
        public final int paymentProvider, billingPeriodCount, instantGrantTokens, dailyGrantTokens, price;
        public final Map<String, String> wechatPayParams;

        private PaymentAttempt(String attemptUuid, String orderUuid, int paymentProvider, String providerTransactionId, String googleSku, String googleProductId, String googleBasePlanId, String googleOfferId, String subscriptionFamilyCode, String subscriptionTierCode, String billingPeriodUnit, int billingPeriodCount, int instantGrantTokens, int dailyGrantTokens, int price, String currencyCode, String status, String createdAt, Map<String, String> wechatPayParams) {
            this.attemptUuid = attemptUuid != null ? attemptUuid : "";
            this.orderUuid = orderUuid != null ? orderUuid : "";
            this.paymentProvider = paymentProvider;
            this.providerTransactionId = providerTransactionId != null ? providerTransactionId : "";
            this.googleSku = googleSku != null ? googleSku : "";
            this.googleProductId = googleProductId != null ? googleProductId : "";
            this.googleBasePlanId = googleBasePlanId != null ? googleBasePlanId : "";
            this.googleOfferId = googleOfferId != null ? googleOfferId : "";
            this.subscriptionFamilyCode = subscriptionFamilyCode != null ? subscriptionFamilyCode : "";
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = Math.max(billingPeriodCount, 0);
            this.instantGrantTokens = Math.max(instantGrantTokens, 0);
            this.dailyGrantTokens = Math.max(dailyGrantTokens, 0);
            this.price = Math.max(price, 0);
            this.currencyCode = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "CNY";
            this.status = status != null ? status : "";
            this.createdAt = createdAt != null ? createdAt : "";
            this.wechatPayParams = wechatPayParams != null ? wechatPayParams : Collections.emptyMap();
        }

        /**
         * payment_provider defaults to 1 here, unlike the default of 0 used by PaymentOrderRecord
         * and PaymentVerifyResult.
         */
        public static PaymentAttempt fromJson(JSONObject json) {
            return new PaymentAttempt(
                    optString(json, "attempt_uuid"),
                    optString(json, "order_uuid"),
                    json.optInt("payment_provider", 1),
                    optString(json, "provider_transaction_id"),
                    optString(json, "google_sku"),
                    optString(json, "google_product_id"),
                    optString(json, "google_base_plan_id"),
                    optString(json, "google_offer_id"),
                    optString(json, "subscription_family_code"),
                    optString(json, "subscription_tier_code"),
                    optString(json, "billing_period_unit"),
                    json.optInt("billing_period_count", 0),
                    json.optInt("instant_grant_tokens", 0),
                    json.optInt("daily_grant_tokens", 0),
                    json.optInt("price", 0),
                    json.optString("currency_code", "CNY"),
                    optString(json, "status"),
                    optString(json, "created_at"),
                    readStringMap(json.optJSONObject("wechat_pay_params"))
            );
        }

        /**
         * Flattens a JSON object into string pairs. Each value goes through optString, so numbers
         * and nested objects become text, and empty keys are skipped. An absent object gives the
         * shared immutable empty map. An object with no keys gives a new empty HashMap, because
         * names() returns null in that case.
         */
        private static Map<String, String> readStringMap(JSONObject json) {
            if (json == null) return Collections.emptyMap();
            Map<String, String> values = new HashMap<>();
            JSONArray names = json.names();
            if (names == null) return values;
            for (int i = 0; i < names.length(); i++) {
                String key = names.optString(i, "");
                if (!key.isEmpty()) values.put(key, json.optString(key, ""));
            }
            return values;
        }
    }

    /**
     * Reply from the verify and skip-complete calls. Strings are non-null, amounts are clamped at
     * zero, and currencyCode falls back to "CNY".
     */
    public static class PaymentVerifyResult {
        public final String attemptUuid, orderUuid, providerTransactionId, googleOrderId, status, productUuid, googleSku, googleProductId, googleBasePlanId, googleOfferId, subscriptionFamilyCode, subscriptionTierCode, billingPeriodUnit, currencyCode, completedAt;
        public final int paymentProvider, billingPeriodCount, instantGrantTokens, dailyGrantTokens, price;

        private PaymentVerifyResult(String attemptUuid, String orderUuid, int paymentProvider, String providerTransactionId, String googleOrderId, String status, String productUuid, String googleSku, String googleProductId, String googleBasePlanId, String googleOfferId, String subscriptionFamilyCode, String subscriptionTierCode, String billingPeriodUnit, int billingPeriodCount, int instantGrantTokens, int dailyGrantTokens, int price, String currencyCode, String completedAt) {
            this.attemptUuid = attemptUuid != null ? attemptUuid : "";
            this.orderUuid = orderUuid != null ? orderUuid : "";
            this.paymentProvider = paymentProvider;
            this.providerTransactionId = providerTransactionId != null ? providerTransactionId : "";
            this.googleOrderId = googleOrderId != null ? googleOrderId : "";
            this.status = status != null ? status : "";
            this.productUuid = productUuid != null ? productUuid : "";
            this.googleSku = googleSku != null ? googleSku : "";
            this.googleProductId = googleProductId != null ? googleProductId : "";
            this.googleBasePlanId = googleBasePlanId != null ? googleBasePlanId : "";
            this.googleOfferId = googleOfferId != null ? googleOfferId : "";
            this.subscriptionFamilyCode = subscriptionFamilyCode != null ? subscriptionFamilyCode : "";
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = Math.max(billingPeriodCount, 0);
            this.instantGrantTokens = Math.max(instantGrantTokens, 0);
            this.dailyGrantTokens = Math.max(dailyGrantTokens, 0);
            this.price = Math.max(price, 0);
            this.currencyCode = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "CNY";
            this.completedAt = completedAt != null ? completedAt : "";
        }

        public static PaymentVerifyResult fromJson(JSONObject json) {
            return new PaymentVerifyResult(
                    optString(json, "attempt_uuid"),
                    optString(json, "order_uuid"),
                    json.optInt("payment_provider", 0),
                    optString(json, "provider_transaction_id"),
                    optString(json, "google_order_id"),
                    optString(json, "status"),
                    optString(json, "product_uuid"),
                    optString(json, "google_sku"),
                    optString(json, "google_product_id"),
                    optString(json, "google_base_plan_id"),
                    optString(json, "google_offer_id"),
                    optString(json, "subscription_family_code"),
                    optString(json, "subscription_tier_code"),
                    optString(json, "billing_period_unit"),
                    json.optInt("billing_period_count", 0),
                    json.optInt("instant_grant_tokens", 0),
                    json.optInt("daily_grant_tokens", 0),
                    json.optInt("price", 0),
                    json.optString("currency_code", "CNY"),
                    optString(json, "completed_at")
            );
        }
    }

    /**
     * Current subscription state. Strings are non-null, the flags default to false, and
     * billingPeriodCount can be null.
     */
    public static class PaymentSubscriptionStatus {
        public final boolean active, autoRenewEnabled, isTrialOffer;
        public final int paymentProvider;
        public final String providerTransactionId, productUuid, subscriptionFamilyCode, subscriptionTierCode, googleProductId, googleBasePlanId, googleOfferId, billingPeriodUnit, expiryTime, acknowledgementState, latestOrderId;
        /**
         * Null when billing_period_count is absent from the reply. If the key is present but not
         * numeric, the value becomes 0.
         */
        public final Integer billingPeriodCount;

        private PaymentSubscriptionStatus(boolean active, int paymentProvider, String providerTransactionId, String productUuid, String subscriptionFamilyCode, String subscriptionTierCode, String googleProductId, String googleBasePlanId, String googleOfferId, String billingPeriodUnit, Integer billingPeriodCount, String expiryTime, boolean autoRenewEnabled, String acknowledgementState, String latestOrderId, boolean isTrialOffer) {
            this.active = active;
            this.paymentProvider = paymentProvider;
            this.providerTransactionId = providerTransactionId != null ? providerTransactionId : "";
            this.productUuid = productUuid != null ? productUuid : "";
            this.subscriptionFamilyCode = subscriptionFamilyCode != null ? subscriptionFamilyCode : "";
            this.subscriptionTierCode = subscriptionTierCode != null ? subscriptionTierCode : "";
            this.googleProductId = googleProductId != null ? googleProductId : "";
            this.googleBasePlanId = googleBasePlanId != null ? googleBasePlanId : "";
            this.googleOfferId = googleOfferId != null ? googleOfferId : "";
            this.billingPeriodUnit = billingPeriodUnit != null ? billingPeriodUnit : "";
            this.billingPeriodCount = billingPeriodCount;
            this.expiryTime = expiryTime != null ? expiryTime : "";
            this.autoRenewEnabled = autoRenewEnabled;
            this.acknowledgementState = acknowledgementState != null ? acknowledgementState : "";
            this.latestOrderId = latestOrderId != null ? latestOrderId : "";
            this.isTrialOffer = isTrialOffer;
        }

        public static PaymentSubscriptionStatus fromJson(JSONObject json) {
            return new PaymentSubscriptionStatus(
                    json.optBoolean("active", false),
                    json.optInt("payment_provider", 0),
                    optString(json, "provider_transaction_id"),
                    optString(json, "product_uuid"),
                    optString(json, "subscription_family_code"),
                    optString(json, "subscription_tier_code"),
                    optString(json, "google_product_id"),
                    optString(json, "google_base_plan_id"),
                    optString(json, "google_offer_id"),
                    optString(json, "billing_period_unit"),
                    json.has("billing_period_count") ? json.optInt("billing_period_count", 0) : null,
                    optString(json, "expiry_time"),
                    json.optBoolean("auto_renew_enabled", false),
                    optString(json, "acknowledgement_state"),
                    optString(json, "latest_order_id"),
                    json.optBoolean("is_trial_offer", false)
            );
        }
    }

    /**
     * Connection diagnostics built by the caller and sent through reportMoonlightDiagnostics. The
     * constructor bounds the two free-text fields so the JSON body stays limited in size.
     */
    public static final class MoonlightDiagnostics {
        public final String event, stage, errorMessage;
        public final int errorCode, portFlags;
        public final long durationMs;
        public final boolean connected, explicitDisconnectRequested, backgroundDisconnectInProgress, disconnectDueToInsufficientBalance;

        public MoonlightDiagnostics(String event, String stage, int errorCode, int portFlags, long durationMs, boolean connected, boolean explicitDisconnectRequested, boolean backgroundDisconnectInProgress, boolean disconnectDueToInsufficientBalance, String errorMessage) {
            this.event = event;
            // stage is capped at 128 characters and errorMessage at 1000. Null values stay null
            // instead of becoming empty strings.
            this.stage = stage != null ? stage.substring(0, Math.min(stage.length(), 128)) : null;
            this.errorCode = errorCode;
            this.portFlags = portFlags;
            this.durationMs = durationMs;
            this.connected = connected;
            this.explicitDisconnectRequested = explicitDisconnectRequested;
            this.backgroundDisconnectInProgress = backgroundDisconnectInProgress;
            this.disconnectDueToInsufficientBalance = disconnectDueToInsufficientBalance;
            this.errorMessage = errorMessage != null ? errorMessage.substring(0, Math.min(errorMessage.length(), 1000)) : null;
        }

        /**
         * Because org.json's put removes a key when the value is null, a null event, stage or
         * errorMessage leaves that key out. Any negative durationMs omits duration_ms. All other
         * fields are always written.
         */
        private JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("stage", stage);
            json.put("error_code", errorCode);
            json.put("port_flags", portFlags);
            if (durationMs >= 0) {
                json.put("duration_ms", durationMs);
            }
            json.put("connected", connected);
            json.put("explicit_disconnect_requested", explicitDisconnectRequested);
            json.put("background_disconnect_in_progress", backgroundDisconnectInProgress);
            json.put("disconnect_due_to_insufficient_balance", disconnectDueToInsufficientBalance);
            json.put("error_message", errorMessage);
            return json;
        }
    }

    /**
     * Structured API failure. It extends IOException so it passes through the same catch blocks as
     * network errors. The message comes from CentralControlClient.buildBusinessMessage, and
     * errorCode, serverMessage and detail are never null.
     */
    public static class V1Exception extends IOException {
        public final String errorCode, serverMessage, detail;
        public final int httpCode;

        public V1Exception(String errorCode, String serverMessage, String detail, int httpCode) {
            super(CentralControlClient.buildBusinessMessage(errorCode, serverMessage));
            this.errorCode = errorCode != null ? errorCode : "";
            this.serverMessage = serverMessage != null ? serverMessage : "";
            this.detail = detail != null ? detail : "";
            this.httpCode = httpCode;
        }
    }

    /**
     * Default client: 5 s connect, 190 s read and 30 s write timeouts. This is the longest read
     * timeout of all the configurations here.
     */
    public CloudGameV1Client() {
        this(5000, 190000, 30000);
    }

    private CloudGameV1Client(long connectTimeoutMs, long readTimeoutMs, long writeTimeoutMs) {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 3 s read and write timeouts, so a stalled heartbeat call fails within a few seconds once
     * connected.
     */
    public static CloudGameV1Client heartbeatClient() {
        return new CloudGameV1Client(5000, 3000, 3000);
    }

    /**
     * 8 s read and write timeouts for short calls.
     */
    public static CloudGameV1Client quickClient() {
        return new CloudGameV1Client(5000, 8000, 8000);
    }

    /**
     * 15 s read and write timeouts for queue status polling.
     */
    public static CloudGameV1Client queueStatusClient() {
        return new CloudGameV1Client(5000, 15000, 15000);
    }

    /**
     * Read timeout raised to 40 s while writes stay at 8 s, so pairing calls can wait longer for
     * the server's reply.
     */
    public static CloudGameV1Client pairingClient() {
        return new CloudGameV1Client(5000, 40000, 8000);
    }

    /**
     * Cancels queued and running calls on this instance's dispatcher, including blocking execute()
     * calls. Each cancelled call fails with an IOException, which the HTTP helpers log and rethrow
     * to their caller.
     */
    public void cancelPendingRequests() {
        httpClient.dispatcher().cancelAll();
    }

    /**
     * Adds device_language and device_region to a request body. Each key is written only when its
     * value is non-empty. If no system locale can be found, nothing is added.
     */
    private static void putDeviceLocale(JSONObject json) throws JSONException {
        Locale locale = getSystemLocale();
        if (locale == null) {
            return;
        }
        String language = locale.toLanguageTag();
        // Tags longer than 16 characters fall back to the bare language code. For example,
        // "en-US-u-ca-gregory" (18 characters) sends "en", while "zh-Hant-TW" (10 characters) is
        // sent whole.
        if (language.length() > 16) {
            language = locale.getLanguage();
        }
        String region = locale.getCountry();
        if (language != null && !language.isEmpty()) {
            json.put("device_language", language);
        }
        if (region != null && !region.isEmpty()) {
            // The region is uppercased with Locale.US, so the result does not depend on the
            // device's own casing rules.
            json.put("device_region", region.toUpperCase(Locale.US));
        }
    }

    /**
     * Reads Resources.getSystem(), the system configuration rather than the app's. The first entry
     * of the LocaleList wins. The deprecated single locale field is used only when the list is
     * null or empty.
     */
    @SuppressWarnings("deprecation")
    private static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        LocaleList locales = configuration.getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        return configuration.locale;
    }

    /**
     * Trailing slashes are stripped so that paths beginning with "/api" join with exactly one
     * slash. For example, "base//" becomes "base". A null argument stores an empty string rather
     * than clearing the override, so the CentralControlClient fallback no longer applies
     * afterwards.
     */
    public static void setBaseUrl(String baseUrl) {
        baseUrlOverride = normalizeBaseUrl(baseUrl);
    }

    /**
     * Null is stored as an empty string, which suppresses both the Authorization header and the
     * CentralControlClient fallback. clearAccessTokenOverride is the way back to the fallback.
     */
    public static void setAccessToken(String accessToken) {
        accessTokenOverride = accessToken != null ? accessToken : "";
    }

    /**
     * Restores use of CentralControlClient's token for every instance.
     */
    public static void clearAccessTokenOverride() {
        accessTokenOverride = null;
    }

    // ── Games ────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public List<Game> getGames() {
        // Sends no paging parameters, so the list holds whatever the server returns by default. A
        // bare JSON array reply also works, because parseJsonResponse wraps it under "items".
        return parseGames(getJson("/api/v1/games"));
    }

    /**
     * Returns the parsed reply as a raw JSONObject without mapping it to a type.
     */
    public JSONObject getGameInputLayouts(long gameId) {
        return getJson("/api/v1/games/" + gameId + "/input-layouts");
    }

    /**
     * Uses the "popular" sort.
     */
    public GamePage getGamesPage(int offset, int limit) {
        return getGamesPage(offset, limit, "popular");
    }

    public GamePage getGamesPage(int offset, int limit, String sort) {
        // Parameters are clamped before sending: offset is at least 0, limit is between 1 and 100,
        // and any sort other than the two named values becomes "popular". For example, (-5, 500,
        // "name") requests offset=0&limit=100&sort=popular.
        JSONObject json = getJson("/api/v1/games?offset=" + Math.max(0, offset)
                + "&limit=" + Math.max(1, Math.min(limit, 100))
                + "&sort=" + ("created_at_desc".equals(sort) || "steam_duration_desc".equals(sort) ? sort : "popular"));
        // isNull is checked first so an explicit JSON null cursor yields null. GamePage then also
        // turns an empty cursor into null.
        return new GamePage(parseGames(json), json.isNull("next_cursor") ? null : json.optString("next_cursor", null));
    }

    public Game getGame(String gameCode) {
        // The code is trimmed and URL-encoded as one path segment. A null or blank code throws
        // IOException before any request is sent.
        String normalizedGameCode = gameCode != null ? gameCode.trim() : "";
        if (normalizedGameCode.isEmpty()) {
            throw sneakyThrow(new IOException("Game key is empty"));
        }
        return Game.fromJson(getJson("/api/v1/games/" + Uri.encode(normalizedGameCode)));
    }

    /**
     * A missing "items" array gives an empty list. A single element that is not an object fails
     * the whole list with IOException instead of being skipped.
     */
    private static List<Game> parseGames(JSONObject json) {
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<Game> games = new ArrayList<>(length);

            for (int i = 0; i < length; i++) {
                games.add(Game.fromJson(items.getJSONObject(i)));
            }

            return games;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 games response", e));
        }
    }

    /**
     * Feed list. It shares parseFeedItems, and therefore its all-or-nothing failure rule, with
     * getLikedFeed.
     */
    public List<FeedItem> getFeed() {
        return parseFeedItems(getJson("/api/v1/feed"));
    }

    public List<FeedItem> getLikedFeed() {
        return parseFeedItems(getJson("/api/v1/feed/liked"));
    }

    /**
     * Same pattern as parseGames: items are mapped in order, and a non-object element fails the
     * whole list as "Invalid v1 feed list response".
     */
    private List<FeedItem> parseFeedItems(JSONObject json) {
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<FeedItem> posts = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                posts.add(FeedItem.fromJson(items.getJSONObject(i)));
            }
            return posts;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 feed list response", e));
        }
    }

    /**
     * Banner list parsed from "items" in order. A malformed element fails the whole call with
     * IOException.
     */
    public List<HomeBanner> getHomeBanners() {
        JSONObject json = getJson("/api/v1/home/banners");
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<HomeBanner> banners = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                banners.add(HomeBanner.fromJson(items.getJSONObject(i)));
            }
            return banners;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 home banners response", e));
        }
    }

    /**
     * Topic list parsed the same way as banners. Each topic's game codes are trimmed and filtered
     * inside HomeTopic.fromJson.
     */
    public List<HomeTopic> getHomeTopics() {
        JSONObject json = getJson("/api/v1/home/topics");
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<HomeTopic> topics = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                topics.add(HomeTopic.fromJson(items.getJSONObject(i)));
            }
            return topics;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 home topics response", e));
        }
    }

    /**
     * Posts an empty object to the game's feed-post path and reads the reply as a FeedItem.
     */
    public FeedItem ensureGameFeedPost(long gameId) {
        return FeedItem.fromJson(postJson("/api/v1/feed/games/" + gameId + "/post", new JSONObject()));
    }

    public FeedCommentPage getFeedCommentsPage(long postId, int offset, int limit) {
        // The limit is clamped to between 1 and 50, a lower cap than the games page. The offset is
        // at least 0.
        JSONObject json = getJson("/api/v1/feed/" + postId + "/comments?offset=" + Math.max(0, offset)
                + "&limit=" + Math.max(1, Math.min(limit, 50)));
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<FeedComment> comments = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                comments.add(FeedComment.fromJson(items.getJSONObject(i)));
            }
            // Same cursor handling as getGamesPage: a JSON null or empty cursor ends up as null.
            return new FeedCommentPage(comments, json.isNull("next_cursor") ? null : json.optString("next_cursor", null));
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 feed comments response", e));
        }
    }

    public FeedComment createFeedComment(long postId, String body) {
        JSONObject payload = new JSONObject();
        try {
            // A null body is sent as an empty string, so the server decides whether an empty
            // comment is accepted.
            payload.put("body", body != null ? body : "");
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 feed comment request", e));
        }
        return FeedComment.fromJson(postJson("/api/v1/feed/" + postId + "/comments", payload));
    }

    /**
     * Posts an empty body. The returned FeedLike reports the liked flag and count as the server
     * states them after the call.
     */
    public FeedLike likeFeedPost(long postId) {
        return FeedLike.fromJson(postJson("/api/v1/feed/" + postId + "/like", new JSONObject()));
    }

    /**
     * Fetches share info for one post with a GET request.
     */
    public FeedShare getFeedShare(long postId) {
        return FeedShare.fromJson(getJson("/api/v1/feed/" + postId + "/share"));
    }

    // ── Sessions ─────────────────────────────────────────────────────────

    public Session startSession(long gameId, String deviceId, String requestedNodeCode) throws IOException {
        // The three-argument form always asks the server to queue the request if it is busy.
        return startSession(gameId, deviceId, requestedNodeCode, true);
    }

    public Session startSession(long gameId, String deviceId, String requestedNodeCode, boolean queueIfBusy) throws IOException {
        JSONObject body = new JSONObject();
        try {
            if (deviceId != null && !deviceId.isEmpty()) {
                body.put("device_id", deviceId);
            }
            if (requestedNodeCode != null && !requestedNodeCode.isEmpty()) {
                body.put("node_code", requestedNodeCode);
            }
            // queue_if_busy is always sent, as true or false. device_id and node_code are omitted
            // when null or empty.
            body.put("queue_if_busy", queueIfBusy);
            // Adds the system locale fields when available, the same way joinQueue does.
            putDeviceLocale(body);
        } catch (JSONException e) {
            // This method declares IOException, so build failures are thrown directly rather than
            // through sneakyThrow.
            throw new IOException("Failed to build v1 start session request", e);
        }
        // gameId goes into the path as a decimal number. The reply is read with Session.fromJson,
        // which accepts both wrapped and flat session objects.
        return Session.fromJson(postJson("/api/v1/sessions/games/" + gameId + "/start", body));
    }

    public Session launchSession(String sessionId) throws IOException {
        JSONObject body = new JSONObject();
        try {
            // launch_mode is always "default".
            body.put("launch_mode", "default");
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 launch request", e);
        }
        return Session.fromJson(postJson("/api/v1/sessions/" + sessionId + "/launch", body));
    }

    public Session getSession(String sessionId) {
        // Plain GET of one session, parsed the same way as the start and launch replies.
        return Session.fromJson(getJson("/api/v1/sessions/" + sessionId));
    }

    /**
     * Only the metrics that are present are sent. For example, rttMs 42 with a null packet loss
     * and an empty clientStatus gives {"rtt_ms":42}.
     */
    public HeartbeatResult heartbeatSession(String sessionId, String clientStatus, Integer rttMs, Float packetLossPercent) throws IOException {
        JSONObject body = new JSONObject();
        try {
            if (clientStatus != null && !clientStatus.isEmpty()) {
                body.put("client_status", clientStatus);
            }
            if (rttMs != null) {
                body.put("rtt_ms", rttMs);
            }
            if (packetLossPercent != null) {
                body.put("packet_loss_percent", packetLossPercent);
            }
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 heartbeat request", e);
        }
        return HeartbeatResult.fromJson(postJson("/api/v1/sessions/" + sessionId + "/heartbeat", body));
    }

    /**
     * Posts an empty body to start pairing for the session and returns the server's pairing
     * request state.
     */
    public PairingRequest createPairing(String sessionId) {
        return PairingRequest.fromJson(postJson("/api/v1/sessions/" + sessionId + "/pairing", new JSONObject()));
    }

    /**
     * name is fixed to "android-moonlight". force_repair is sent only when true and is never sent
     * as false.
     */
    public PinResult submitPin(String sessionId, String pin, boolean forceRepair) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("pin", pin);
            body.put("name", "android-moonlight");
            if (forceRepair) {
                body.put("force_repair", true);
            }
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 PIN request", e);
        }
        return PinResult.fromJson(postJson("/api/v1/sessions/" + sessionId + "/pin", body));
    }

    /**
     * Stops the session with reason "user_exit".
     */
    public StopResult stopSession(String sessionId) throws IOException {
        return stopSession(sessionId, "user_exit");
    }

    public StopResult stopSession(String sessionId, String reason) throws IOException {
        JSONObject body = new JSONObject();
        try {
            // A null or empty reason is replaced with "user_exit", so the stop body always carries
            // a reason.
            body.put("reason", reason != null && !reason.isEmpty() ? reason : "user_exit");
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 stop request", e);
        }
        return StopResult.fromJson(postJson("/api/v1/sessions/" + sessionId + "/stop", body));
    }

    /**
     * The reply body is discarded. A toJson failure is wrapped here, while HTTP and parse failures
     * come from postJson.
     */
    public void reportMoonlightDiagnostics(String sessionId, MoonlightDiagnostics diagnostics) throws IOException {
        try {
            postJson("/api/v1/sessions/" + sessionId + "/moonlight-diagnostics", diagnostics.toJson());
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 Moonlight diagnostics request", e);
        }
    }

    /**
     * reasons is a raw List that is cast to List<String>, so a non-String element throws
     * ClassCastException in the loop. Null and empty reasons are dropped, feedback_type is fixed
     * to "early_exit", null details become "", and a negative duration is sent as 0.
     */
    @SuppressWarnings("unchecked")
    public void submitSessionFeedback(String sessionId, List reasons, String details, long durationMillis) throws IOException {
        JSONObject body = new JSONObject();
        try {
            JSONArray reasonsJson = new JSONArray();
            if (reasons != null) {
                for (String reason : (List<String>) reasons) {
                    if (reason != null && !reason.isEmpty()) {
                        reasonsJson.put(reason);
                    }
                }
            }
            body.put("feedback_type", "early_exit");
            body.put("reasons", reasonsJson);
            body.put("details", details != null ? details : "");
            body.put("duration_millis", Math.max(0, durationMillis));
        } catch (JSONException e) {
            throw new IOException("Failed to build v1 feedback request", e);
        }
        postJson("/api/v1/sessions/" + sessionId + "/feedback", body);
    }

    /**
     * Same optional device and node fields and locale as startSession, but without queue_if_busy.
     * Unlike startSession it declares no IOException and throws build failures unchecked.
     */
    public QueueStatus joinQueue(long gameId, String deviceId, String requestedNodeCode) {
        JSONObject body = new JSONObject();
        try {
            if (deviceId != null && !deviceId.isEmpty()) {
                body.put("device_id", deviceId);
            }
            if (requestedNodeCode != null && !requestedNodeCode.isEmpty()) {
                body.put("node_code", requestedNodeCode);
            }
            putDeviceLocale(body);
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 queue join request", e));
        }
        return QueueStatus.fromJson(postJson("/api/v1/queue/games/" + gameId + "/join", body));
    }

    /**
     * Returns the current queue ticket state for the signed-in user. QueueStatus.isReady,
     * isQueueing and isExpired read its status.
     */
    public QueueStatus getQueueStatus() {
        return QueueStatus.fromJson(getJson("/api/v1/queue/status"));
    }

    /**
     * A null gameId sends {} with no game_id at all. Otherwise the id is sent as a JSON number.
     */
    public QueueStatus leaveQueue(Long gameId) {
        JSONObject body = new JSONObject();
        if (gameId != null) {
            try {
                body.put("game_id", gameId.longValue());
            } catch (JSONException e) {
                throw sneakyThrow(new IOException("Failed to build v1 queue leave request", e));
            }
        }
        return QueueStatus.fromJson(postJson("/api/v1/queue/leave", body));
    }

    /**
     * Registers the push token with the given enabled flag. The reply is discarded.
     */
    public void registerFcmToken(String fcmToken, String deviceId, String appVersion, String localeLanguage, String localeRegion, boolean enabled) {
        postJson("/api/v1/devices/fcm-token", buildFcmTokenRequest(fcmToken, deviceId, appVersion, localeLanguage, localeRegion, enabled));
    }

    /**
     * Same body as registration but with enabled always false, posted to the revoke path.
     */
    public void revokeFcmToken(String fcmToken, String deviceId, String appVersion, String localeLanguage, String localeRegion) {
        postJson("/api/v1/devices/fcm-token/revoke", buildFcmTokenRequest(fcmToken, deviceId, appVersion, localeLanguage, localeRegion, false));
    }

    /**
     * fcm_token, platform "android" and enabled are always present, with a null token sent as "".
     * The device, version and locale fields are added only when non-empty.
     */
    private JSONObject buildFcmTokenRequest(String fcmToken, String deviceId, String appVersion, String localeLanguage, String localeRegion, boolean enabled) {
        JSONObject body = new JSONObject();
        try {
            body.put("fcm_token", fcmToken != null ? fcmToken : "");
            body.put("platform", "android");
            body.put("enabled", enabled);
            if (deviceId != null && !deviceId.isEmpty()) {
                body.put("device_id", deviceId);
            }
            if (appVersion != null && !appVersion.isEmpty()) {
                body.put("app_version", appVersion);
            }
            if (localeLanguage != null && !localeLanguage.isEmpty()) {
                body.put("locale_language", localeLanguage);
            }
            if (localeRegion != null && !localeRegion.isEmpty()) {
                body.put("locale_region", localeRegion);
            }
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build FCM token request", e));
        }
        return body;
    }

    /**
     * Save list parsed from "items". A non-object element fails the whole call with IOException.
     */
    public List<SaveItem> getSaves() {
        JSONObject json = getJson("/api/v1/saves");
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<SaveItem> saves = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                saves.add(SaveItem.fromJson(items.getJSONObject(i)));
            }
            return saves;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 saves response", e));
        }
    }

    /**
     * Uses DELETE. An empty reply body parses as {}, which makes deleted false and gameId 0.
     */
    public SaveDeleteResult deleteSave(long gameId) {
        return SaveDeleteResult.fromJson(deleteJson("/api/v1/saves/games/" + gameId));
    }

    /**
     * Fetches the profile. Defaults such as language "en" and region "US" apply when keys are
     * missing.
     */
    public Profile getProfile() {
        return Profile.fromJson(getJson("/api/v1/profile"));
    }

    /**
     * Null inputs become empty strings. Passing logBodies false keeps the real name, the ID number
     * and the returned profile out of the client API request and response logs. URL, status and
     * timing are still logged.
     */
    public Profile submitMainlandIdentity(String realName, String idNumber) {
        JSONObject body = new JSONObject();
        try {
            body.put("real_name", realName != null ? realName : "");
            body.put("id_number", idNumber != null ? idNumber : "");
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build mainland identity request", e));
        }
        return Profile.fromJson(postJson("/api/v1/profile/mainland-identity", body, false));
    }

    /**
     * Wallet balance. Cents are clamped at zero, and the currency defaults to "CNY".
     */
    public PaymentBalance getPaymentBalance() {
        return PaymentBalance.fromJson(getJson("/api/v1/payments/balance"));
    }

    /**
     * Current pricing plan.
     */
    public PaymentPricing getPaymentPricing() {
        return PaymentPricing.fromJson(getJson("/api/v1/payments/pricing"));
    }

    /**
     * productType is placed in the query string unchanged. Products are parsed from "items" in
     * order.
     */
    @SuppressWarnings("unchecked")
    public List<PaymentProduct> getPaymentProducts(int productType) {
        JSONObject json = getJson("/api/v1/payments/products?product_type=" + productType);
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<PaymentProduct> products = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                products.add(PaymentProduct.fromJson(items.getJSONObject(i)));
            }
            return products;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 payment products response", e));
        }
    }

    /**
     * A null product id is sent as "". The reply is the created order.
     */
    public PaymentOrder createPaymentOrder(String productUuid) {
        JSONObject body = new JSONObject();
        try {
            body.put("product_uuid", productUuid != null ? productUuid : "");
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 payment order request", e));
        }
        return PaymentOrder.fromJson(postJson("/api/v1/payments/orders", body));
    }

    /**
     * Creates an attempt under orderUuid with a fixed payment_provider value. The returned
     * PaymentAttempt carries any wechat_pay_params pairs the server includes.
     */
    public PaymentAttempt createPaymentAttempt(String orderUuid) {
        JSONObject body = new JSONObject();
        try {
            body.put("payment_provider", 2);
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 payment attempt request", e));
        }
        return PaymentAttempt.fromJson(postJson("/api/v1/payments/orders/" + orderUuid + "/attempts", body));
    }

    /**
     * attempt_uuid and purchase_token are always sent, with nulls as "". google_order_id is sent
     * only when non-empty.
     */
    public PaymentVerifyResult verifyPaymentOrder(String attemptUuid, String purchaseToken, String googleOrderId) {
        JSONObject body = new JSONObject();
        try {
            body.put("attempt_uuid", attemptUuid != null ? attemptUuid : "");
            body.put("purchase_token", purchaseToken != null ? purchaseToken : "");
            if (googleOrderId != null && !googleOrderId.isEmpty()) {
                body.put("google_order_id", googleOrderId);
            }
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 payment verify request", e));
        }
        return PaymentVerifyResult.fromJson(postJson("/api/v1/payments/orders/verify", body));
    }

    /**
     * Posts to the same verify path as verifyPaymentOrder but sends only attempt_uuid.
     */
    public PaymentVerifyResult verifyWeChatPaymentOrder(String attemptUuid) {
        JSONObject body = new JSONObject();
        try {
            body.put("attempt_uuid", attemptUuid != null ? attemptUuid : "");
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build WeChat payment verify request", e));
        }
        return PaymentVerifyResult.fromJson(postJson("/api/v1/payments/orders/verify", body));
    }

    /**
     * Sends only attempt_uuid to the skip-complete path. The reply has the same shape as a verify
     * result.
     */
    public PaymentVerifyResult skipCompletePaymentOrder(String attemptUuid) {
        JSONObject body = new JSONObject();
        try {
            body.put("attempt_uuid", attemptUuid != null ? attemptUuid : "");
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Failed to build v1 payment skip request", e));
        }
        return PaymentVerifyResult.fromJson(postJson("/api/v1/payments/orders/skip-complete", body));
    }

    /**
     * Subscription state. billingPeriodCount stays null when the server omits it.
     */
    public PaymentSubscriptionStatus getSubscriptionStatus() {
        return PaymentSubscriptionStatus.fromJson(getJson("/api/v1/payments/subscriptions/status"));
    }

    /**
     * Declares IOException and throws a parse failure directly, unlike the other list readers,
     * which rethrow unchecked. HTTP failures from getJson still arrive through sneakyThrow.
     */
    @SuppressWarnings("unchecked")
    public List<PaymentTransaction> getPaymentTransactions() throws IOException {
        JSONObject json = getJson("/api/v1/payments/transactions");
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<PaymentTransaction> transactions = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                transactions.add(PaymentTransaction.fromJson(items.getJSONObject(i)));
            }
            return transactions;
        } catch (JSONException e) {
            throw new IOException("Invalid v1 payment transactions response", e);
        }
    }

    /**
     * Order history parsed from "items". Each row is a PaymentOrderRecord, which is a different
     * type from the PaymentOrder returned when an order is created.
     */
    @SuppressWarnings("unchecked")
    public List<PaymentOrderRecord> getPaymentOrders() {
        JSONObject json = getJson("/api/v1/payments/orders");
        try {
            JSONArray items = json.optJSONArray("items");
            int length = items != null ? items.length() : 0;
            List<PaymentOrderRecord> orders = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                orders.add(PaymentOrderRecord.fromJson(items.getJSONObject(i)));
            }
            return orders;
        } catch (JSONException e) {
            throw sneakyThrow(new IOException("Invalid v1 payment orders response", e));
        }
    }

    // ── HTTP helpers ─────────────────────────────────────────────────────

    private JSONObject getJson(String path) {
        // Builds the GET request from the base URL and adds the bearer header if a token exists.
        // The request is logged under a fresh request id, and the duration runs from before
        // execute() until the body has been read.
        Request request = withAuth(new Request.Builder()
                .url(getBaseUrl() + path)
                .get()
                .build());
        String scheme = request.url().scheme();
        String requestId = LimeLog.nextClientApiRequestId();
        long startedAt = System.currentTimeMillis();
        LimeLog.requestInfo(scheme, "GET " + request.url());
        LimeLog.clientApiRequest(requestId, "GET", request.url().toString(), null);

        // try-with-resources closes the response even when an exception is thrown inside the
        // block.
        try (Response response = httpClient.newCall(request).execute()) {
            String body = readResponseString(response);
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestInfo(scheme, "GET " + request.url() + " -> HTTP " + response.code());
            LimeLog.clientApiResponse(requestId, "GET", request.url().toString(), response.code(), durationMs, body);
            if (!response.isSuccessful()) {
                // The thrown exception lands in the catch below, so an HTTP error is logged both
                // as a response and as a failure before being rethrown.
                throw buildRequestException(response.code(), body);
            }
            // An empty body parses as {}, and a bare array parses as {"items":[...]}.
            return parseJsonResponse(body);
        } catch (IOException e) {
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestWarning(scheme, "GET " + request.url() + " -> " + e.getMessage());
            LimeLog.clientApiFailure(requestId, "GET", request.url().toString(), durationMs, e.getMessage());
            // Rethrows the same IOException object, so a V1Exception keeps its type and fields for
            // the classifiers below.
            throw sneakyThrow(e);
        }
    }

    /**
     * Request and response bodies are logged by default.
     */
    private JSONObject postJson(String path, JSONObject body) {
        return postJson(path, body, true);
    }

    /**
     * Works like getJson, but with a JSON body. When logBodies is false, both request and response
     * bodies are logged as null, while URL, status and timing are logged either way.
     */
    private JSONObject postJson(String path, JSONObject body, boolean logBodies) {
        // The body is serialized once, so the text that is sent is the same text that is logged.
        String requestBody = body.toString();
        Request request = withAuth(new Request.Builder()
                .url(getBaseUrl() + path)
                .post(RequestBody.create(requestBody, JSON))
                .build());
        String scheme = request.url().scheme();
        String requestId = LimeLog.nextClientApiRequestId();
        long startedAt = System.currentTimeMillis();
        LimeLog.requestInfo(scheme, "POST " + request.url());
        LimeLog.clientApiRequest(requestId, "POST", request.url().toString(), logBodies ? requestBody : null);

        try (Response response = httpClient.newCall(request).execute()) {
            String responseBody = readResponseString(response);
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestInfo(scheme, "POST " + request.url() + " -> HTTP " + response.code());
            LimeLog.clientApiResponse(requestId, "POST", request.url().toString(), response.code(), durationMs, logBodies ? responseBody : null);
            if (!response.isSuccessful()) {
                throw buildRequestException(response.code(), responseBody);
            }
            return parseJsonResponse(responseBody);
        } catch (IOException e) {
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestWarning(scheme, "POST " + request.url() + " -> " + e.getMessage());
            LimeLog.clientApiFailure(requestId, "POST", request.url().toString(), durationMs, e.getMessage());
            throw sneakyThrow(e);
        }
    }

    /**
     * Same flow as getJson with the DELETE method. The full response body is always logged.
     */
    private JSONObject deleteJson(String path) {
        Request request = withAuth(new Request.Builder()
                .url(getBaseUrl() + path)
                .delete()
                .build());
        String scheme = request.url().scheme();
        String requestId = LimeLog.nextClientApiRequestId();
        long startedAt = System.currentTimeMillis();
        LimeLog.requestInfo(scheme, "DELETE " + request.url());
        LimeLog.clientApiRequest(requestId, "DELETE", request.url().toString(), null);

        try (Response response = httpClient.newCall(request).execute()) {
            String body = readResponseString(response);
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestInfo(scheme, "DELETE " + request.url() + " -> HTTP " + response.code());
            LimeLog.clientApiResponse(requestId, "DELETE", request.url().toString(), response.code(), durationMs, body);
            if (!response.isSuccessful()) {
                throw buildRequestException(response.code(), body);
            }
            return parseJsonResponse(body);
        } catch (IOException e) {
            long durationMs = System.currentTimeMillis() - startedAt;
            LimeLog.requestWarning(scheme, "DELETE " + request.url() + " -> " + e.getMessage());
            LimeLog.clientApiFailure(requestId, "DELETE", request.url().toString(), durationMs, e.getMessage());
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the request unchanged when no token is set. Otherwise it returns a copy with
     * "Authorization: Bearer <token>", and header() replaces any existing value for that header.
     */
    private static Request withAuth(Request request) {
        String token = getAccessToken();
        if (token == null || token.isEmpty()) {
            return request;
        }
        return request.newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
    }

    /**
     * Reads the whole body into one string. OkHttp allows the body to be consumed only once, so
     * this text is reused for logging, error building and parsing.
     */
    private static String readResponseString(Response response) throws IOException {
        ResponseBody body = response.body();
        return body != null ? body.string() : "";
    }

    /**
     * Normalizes every successful reply into a JSONObject, so each caller can use opt-style
     * lookups. Malformed JSON becomes IOException "Invalid v1 JSON response".
     */
    private static JSONObject parseJsonResponse(String body) throws IOException {
        if (body == null || body.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            String trimmed = body.trim();
            // A top-level array is wrapped as {"items": array}. This is why the list readers look
            // in "items" whether the server sends a wrapper object or a bare array.
            if (trimmed.startsWith("[")) {
                return new JSONObject().put("items", new JSONArray(trimmed));
            }
            return new JSONObject(trimmed);
        } catch (JSONException e) {
            throw new IOException("Invalid v1 JSON response", e);
        }
    }

    /**
     * Turns a non-2xx reply into an exception. A body with an error code, or a 402 whose text
     * mentions insufficient balance, becomes V1Exception. Anything else becomes a plain
     * IOException carrying the status and raw body.
     */
    private static IOException buildRequestException(int httpCode, String body) {
        try {
            // Bodies that do not parse as a JSON object, such as HTML, plain text or arrays, throw
            // JSONException and fall through to the generic exception. The 402 text check below is
            // therefore reached only for JSON object bodies.
            JSONObject json = body != null && !body.isEmpty() ? new JSONObject(body) : new JSONObject();
            ErrorInfo info = ErrorInfo.fromJson(json);
            if (!info.errorCode.isEmpty()) {
                return new V1Exception(info.errorCode, info.message, info.detail, httpCode);
            }
            // Example: HTTP 402 with {"message":"Insufficient balance"} has no code. This branch
            // then returns a V1Exception with code insufficient_balance and the raw body as both
            // message and detail.
            if (httpCode == 402 && containsInsufficientBalance(body)) {
                return new V1Exception("insufficient_balance", body, body, httpCode);
            }
        } catch (JSONException ignored) {
        }
        return new IOException("Cloud game request failed: HTTP " + httpCode + " " + body);
    }

    /**
     * Dispatches on type: an IOException goes to the private overload, which inspects V1Exception
     * and BusinessException fields. Any other Throwable is matched on its message only, and null
     * returns false.
     */
    public static boolean isInsufficientBalanceFailure(Throwable exception) {
        if (exception instanceof IOException) {
            return isInsufficientBalanceFailure((IOException) exception);
        }
        return exception != null && containsInsufficientBalance(exception.getMessage());
    }

    /**
     * Checks the structured code first, then the text fields. A plain IOException, such as the
     * generic HTTP failure whose message includes the raw body, is matched on its message alone.
     */
    private static boolean isInsufficientBalanceFailure(IOException exception) {
        if (exception instanceof V1Exception) {
            V1Exception v1Exception = (V1Exception) exception;
            return "insufficient_balance".equals(v1Exception.errorCode)
                    || containsInsufficientBalance(v1Exception.serverMessage)
                    || containsInsufficientBalance(v1Exception.detail)
                    || containsInsufficientBalance(v1Exception.getMessage());
        }
        if (exception instanceof CentralControlClient.BusinessException) {
            CentralControlClient.BusinessException businessException = (CentralControlClient.BusinessException) exception;
            return "insufficient_balance".equals(businessException.reason)
                    || containsInsufficientBalance(businessException.getMessage());
        }
        return containsInsufficientBalance(exception.getMessage());
    }

    /**
     * Text-only variant for a message string or reason code that a caller already holds.
     */
    public static boolean isInsufficientBalanceFailure(String value) {
        return containsInsufficientBalance(value);
    }

    /**
     * Same dispatch as isInsufficientBalanceFailure, using the save_upload_pending code and
     * phrases instead.
     */
    public static boolean isSaveUploadPendingFailure(Throwable exception) {
        if (exception instanceof IOException) {
            return isSaveUploadPendingFailure((IOException) exception);
        }
        return exception != null && containsSaveUploadPending(exception.getMessage());
    }

    /**
     * Text-only variant of the save-upload check.
     */
    public static boolean isSaveUploadPendingFailure(String value) {
        return containsSaveUploadPending(value);
    }

    /**
     * Mirrors the insufficient-balance logic: first the error or reason code, then serverMessage,
     * detail and the exception message.
     */
    private static boolean isSaveUploadPendingFailure(IOException exception) {
        if (exception instanceof V1Exception) {
            V1Exception v1Exception = (V1Exception) exception;
            return "save_upload_pending".equals(v1Exception.errorCode)
                    || containsSaveUploadPending(v1Exception.serverMessage)
                    || containsSaveUploadPending(v1Exception.detail)
                    || containsSaveUploadPending(v1Exception.getMessage());
        }
        if (exception instanceof CentralControlClient.BusinessException) {
            CentralControlClient.BusinessException businessException = (CentralControlClient.BusinessException) exception;
            return "save_upload_pending".equals(businessException.reason)
                    || containsSaveUploadPending(businessException.getMessage());
        }
        return containsSaveUploadPending(exception.getMessage());
    }

    /**
     * Case-insensitive substring match after trimming. Locale.ROOT keeps lowercasing independent
     * of the device language. The match accepts two English phrasings, the snake_case code and one
     * localized phrase, and null returns false.
     */
    private static boolean containsInsufficientBalance(String value) {
        if (value == null) {
            return false;
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return normalized.contains("insufficient balance")
                || normalized.contains("balance is insufficient")
                || normalized.contains("余额不足")
                || normalized.contains("insufficient_balance");
    }

    /**
     * Same matching rules as containsInsufficientBalance. It accepts the snake_case code, two
     * English phrasings and two localized phrases.
     */
    private static boolean containsSaveUploadPending(String value) {
        if (value == null) {
            return false;
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return normalized.contains("save_upload_pending")
                || normalized.contains("previous save is still being uploaded")
                || normalized.contains("save is still being uploaded")
                || normalized.contains("存档还在处理中")
                || normalized.contains("存檔還在處理中");
    }

    /**
     * Resolves the base URL on each request, so a setBaseUrl call affects the very next request
     * from any instance.
     */
    private static String getBaseUrl() {
        return baseUrlOverride != null ? baseUrlOverride : CentralControlClient.getBaseUrl();
    }

    /**
     * Resolves the token on each request, using the same null-means-fallback rule as the base URL.
     */
    private static String getAccessToken() {
        return accessTokenOverride != null ? accessTokenOverride : CentralControlClient.getAccessToken();
    }

    /**
     * Trims surrounding space, then strips every trailing slash. For example, "a///" becomes "a",
     * and null becomes "".
     */
    private static String normalizeBaseUrl(String baseUrl) {
        String normalized = baseUrl != null ? baseUrl.trim() : "";
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * Returns the nested object under key when one exists, otherwise the object itself. Session
     * and ErrorInfo use this to accept both wrapped and flat shapes.
     */
    private static JSONObject objectOrSelf(JSONObject json, String key) {
        JSONObject child = json.optJSONObject(key);
        return child != null ? child : json;
    }

    /**
     * Absent keys give "". The extra null check keeps the result non-null for the constructors
     * that rely on it.
     */
    private static String optString(JSONObject json, String key) {
        String value = json.optString(key, "");
        return value != null ? value : "";
    }

    // Rethrows a checked exception without declaring it in the caller's signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
