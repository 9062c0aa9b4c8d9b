/*
 * Blocking HTTP client for a central cloud-gaming control service. It covers sign-in, start-up
 * policy lookups, the node list and the life of a streaming session: create, launch (polling when
 * the launch is asynchronous), pair, PIN, heartbeat and end. The base URL, access token and UI
 * language are static and shared by every instance: the login methods store the token, and
 * authenticated requests read it when each request is built. Every call goes through getJson or
 * postJson, which log the exchange and turn HTTP errors or a "failed"/"error" status in the body
 * into a BusinessException whose reason comes from extractReason. buildBusinessMessage turns those
 * reasons into Chinese, English or Thai text.
 */
package com.limelight.backend;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.limelight.LimeLog;
import com.limelight.nvstream.http.ComputerDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentralControlClient {
    /**
     * Content type for every POST body; postJson serializes the JSONObject with it as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Always stored without a trailing slash, because every path below starts with "/" and is
     * appended directly. Volatile, so a change made on one thread is used by the next request
     * built on any thread.
     */
    private static volatile String baseUrl = normalizeBaseUrl("https://control.cloudplay.example/");
    /**
     * The empty string stands for "no token"; the setters never store null, and withAuth skips the
     * header when the token is empty.
     */
    private static volatile String accessToken = "";
    /**
     * Null means follow the device locale; otherwise getUiLanguage uses only the language part of
     * this tag.
     */
    private static volatile String uiLanguageTag;

    /**
     * Owned by this instance, so the two constructors give clients with different timeouts that
     * share the static URL and token.
     */
    private final OkHttpClient httpClient;

    /**
     * Timeouts for general calls: 5 s to connect, 190 s to read and 30 s to write.
     */
    public CentralControlClient() {
        this(5000, 190000, 30000);
    }

    /**
     * All three values are in milliseconds and apply to every call made through this instance.
     */
    private CentralControlClient(long connectTimeoutMs, long readTimeoutMs, long writeTimeoutMs) {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Shorter read and write timeouts of 10 s each, so a heartbeat call gives up after about 10 s
     * instead of the 190 s used by the default client.
     */
    public static CentralControlClient heartbeatClient() {
        return new CentralControlClient(5000, 10000, 10000);
    }

    /**
     * Exact, case-sensitive comparison of the tuple's host string with the host of the default
     * base URL; the port is not checked, and a null tuple gives false.
     */
    public static boolean isManagedHost(ComputerDetails.AddressTuple address) {
        return address != null && "control.cloudplay.example".equals(address.address);
    }

    /**
     * False when the computer is null or has no manual address.
     */
    public static boolean hasManagedManualHost(ComputerDetails computer) {
        return computer != null && isManagedHost(computer.manualAddress);
    }

    /**
     * Takes effect for requests built after this call. Null or blank input falls back to the
     * default root, and trailing slashes are stripped.
     */
    public static void setBaseUrl(String url) {
        baseUrl = normalizeBaseUrl(url);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Null is stored as the empty string, which hasAccessToken and withAuth both read as signed
     * out.
     */
    public static void setAccessToken(String token) {
        accessToken = token == null ? "" : token;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * After this call, authenticated requests go out without an Authorization header.
     */
    public static void clearAccessToken() {
        accessToken = "";
    }

    /**
     * Surrounding whitespace is trimmed and a blank value resets to null. For example, " zh-CN "
     * is stored as "zh-CN", and getUiLanguage then yields "zh".
     */
    public static void setUiLanguageTag(String languageTag) {
        uiLanguageTag = languageTag == null || languageTag.trim().isEmpty() ? null : languageTag.trim();
    }

    public static boolean hasAccessToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * Adds device_language and device_region to a login body, leaving out each one that is empty.
     * For example, a zh-Hans-CN locale sends "zh-Hans-CN" (10 characters, so it is kept whole) and
     * "CN".
     */
    private static void putDeviceLocale(JSONObject request) throws JSONException {
        Locale locale = getSystemLocale();
        if (locale == null) {
            return;
        }
        String language = locale.toLanguageTag();
        // A tag longer than 16 characters, such as one carrying Unicode extensions, is cut down to
        // the bare language code.
        if (language.length() > 16) {
            language = locale.getLanguage();
        }
        String region = locale.getCountry();
        if (language != null && !language.isEmpty()) {
            request.put("device_language", language);
        }
        if (region != null && !region.isEmpty()) {
            // Upper-casing uses Locale.US so the result does not depend on the device's own casing
            // rules.
            request.put("device_region", region.toUpperCase(Locale.US));
        }
    }

    /**
     * Reads the system Resources configuration rather than the app's, so it follows the device
     * setting. It uses the first entry of the locale list and falls back to the single
     * configuration locale when the list is empty.
     */
    private static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        LocaleList locales = configuration.getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        return configuration.locale;
    }

    @SneakyThrows
    public AuthNonce getAuthNonce(String provider) {
        // Sent without a token. A null provider is encoded as an empty parameter, and a response
        // lacking a nonce becomes an IOException from AuthNonce.fromJson.
        JSONObject resp = getJson("/api/auth/nonce?provider="
                + java.net.URLEncoder.encode(provider != null ? provider : "", java.nio.charset.StandardCharsets.UTF_8.name()), false);
        return AuthNonce.fromJson(resp);
    }

    @SneakyThrows
    public AuthToken wechatLogin(String code, String state, String deviceId) {
        // The body holds the authorization code and state, plus device_id only when it is
        // non-empty, plus the device locale fields.
        JSONObject request = new JSONObject();
        try {
            request.put("code", code);
            request.put("state", state);
            if (deviceId != null && !deviceId.isEmpty()) {
                request.put("device_id", deviceId);
            }
            putDeviceLocale(request);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, so this path is
            // reached only through putDeviceLocale or put itself failing.
            throw new IOException("Failed to build WeChat login request", e);
        }
        // Sent unauthenticated, so a token left over from an earlier session is not attached.
        JSONObject response = postJson("/api/auth/wechat", request, false);
        AuthToken token = AuthToken.fromJson(response);
        // Runs only after AuthToken.fromJson has found a non-empty access_token, so a failed or
        // malformed login leaves the stored token unchanged.
        setAccessToken(token.accessToken);
        return token;
    }

    /**
     * A wrong username or password comes back as the reason "bad credentials".
     */
    @SneakyThrows
    public AuthToken login(String username, String password, String deviceId) {
        // Passes a null nickname, so accountLogin leaves the nickname key out of the body.
        return accountLogin("/api/auth/login", username, password, null, deviceId);
    }

    /**
     * A taken username comes back as the reason "username already exists". An empty nickname is
     * left out, so the server picks one.
     */
    @SneakyThrows
    public AuthToken register(String username, String password, String nickname, String deviceId) {
        // Same request shape as login, with an extra nickname key when one is given.
        return accountLogin("/api/auth/register", username, password, nickname, deviceId);
    }

    /**
     * Shared body builder for login and register. A null username or password is sent as an empty
     * string, so both keys are always present; nickname and device_id are added only when
     * non-empty.
     */
    private AuthToken accountLogin(String path, String username, String password, String nickname,
                                   String deviceId) throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("username", username != null ? username : "");
            request.put("password", password != null ? password : "");
            if (nickname != null && !nickname.isEmpty()) {
                request.put("nickname", nickname);
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                request.put("device_id", deviceId);
            }
            putDeviceLocale(request);
        } catch (JSONException e) {
            throw new IOException("Failed to build account login request", e);
        }
        // Sent and stored the same way as the WeChat login: no Authorization header, and the
        // returned token is shared by all instances.
        AuthToken token = AuthToken.fromJson(postJson(path, request, false));
        setAccessToken(token.accessToken);
        return token;
    }

    @SneakyThrows
    public RegionAccess getRegionAccess(String region) {
        // Unauthenticated; a null region is sent as an empty parameter.
        String path = "/api/v1/home/region-access?region=" + java.net.URLEncoder.encode(region != null ? region : "", java.nio.charset.StandardCharsets.UTF_8.name());
        return RegionAccess.fromJson(getJson(path, false));
    }

    public StartupNetworkProbeConfig getStartupNetworkProbeConfig() {
        // Unauthenticated. Fields missing from the response take the defaults set in
        // StartupNetworkProbeConfig.fromJson.
        return StartupNetworkProbeConfig.fromJson(getJson("/api/v1/home/startup-network-probe", false));
    }

    @SneakyThrows
    public ClientVersionPolicy getClientVersionPolicy(int versionCode, String channel) {
        // A null channel becomes "official". A negative version code is clamped, so -5 is sent as
        // version_code=0, and platform is always android.
        String safeChannel = channel != null ? channel : "official";
        String path = "/api/v1/home/client-version?platform=android"
                + "&channel=" + java.net.URLEncoder.encode(safeChannel, java.nio.charset.StandardCharsets.UTF_8.name())
                + "&version_code=" + Math.max(0, versionCode);
        return ClientVersionPolicy.fromJson(getJson(path, false));
    }

    public YouthModePolicy getYouthModePolicy() {
        // Unauthenticated; missing fields take the defaults set in YouthModePolicy.fromJson.
        return YouthModePolicy.fromJson(getJson("/api/v1/home/youth-mode", false));
    }

    public Session createSession(String appId, String platformUserId) throws IOException {
        // Creates the session without naming a node, so the node_code key is left out.
        return createSession(appId, platformUserId, null);
    }

    /**
     * Creates a session with an authenticated POST and returns it parsed. The reply must carry
     * session_id or session_no, at the top level or under "session"; otherwise the call fails with
     * an IOException.
     */
    public Session createSession(String appId,
                                 String platformUserId,
                                 String nodeCode) throws IOException {
        JSONObject reqBody = new JSONObject();
        try {
            // host_id and isolation_mode are fixed values, and the app id is sent under both
            // game_code and game_id.
            reqBody.put("host_id", "host_001");
            reqBody.put("game_code", appId);
            reqBody.put("game_id", appId);
            reqBody.put("isolation_mode", "vm_user_state");
            if (nodeCode != null && !nodeCode.isEmpty()) {
                reqBody.put("node_code", nodeCode);
            }
            // The one platform user id fills device_id, user_id and platform_user_id; a null or
            // empty id leaves all three out.
            if (platformUserId != null && !platformUserId.isEmpty()) {
                reqBody.put("device_id", platformUserId);
                reqBody.put("user_id", platformUserId);
                reqBody.put("platform_user_id", platformUserId);
            }
        } catch (JSONException e) {
            throw new IOException("Failed to build session request", e);
        }

        JSONObject json = postJson("/api/sessions", reqBody);
        try {
            return parseSession(json);
        } catch (JSONException e) {
            throw new IOException("Invalid central session response", e);
        }
    }

    @SneakyThrows
    public List<NodeInfo> getNodes() {
        // Authenticated GET. A bare JSON array reply arrives here wrapped under "items" by
        // parseJsonResponse.
        JSONObject json = getJson("/api/nodes");
        try {
            // Looks for the node array under items, then nodes, then games; with none of them the
            // result is an empty list rather than an error.
            JSONArray array = json.optJSONArray("items");
            if (array == null) {
                array = json.optJSONArray("nodes");
            }
            if (array == null) {
                array = json.optJSONArray("games");
            }
            if (array == null) {
                array = new JSONArray();
            }

            List<NodeInfo> nodes = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object makes getJSONObject throw, and the whole reply
                // is then reported as an invalid nodes response.
                JSONObject item = array.getJSONObject(i);
                // An entry without node_code and without id is skipped. The name falls back from
                // node_name to name to the code, and the host from moonlight_host to public_host.
                String code = item.optString("node_code", item.optString("id", ""));
                if (code.isEmpty()) {
                    continue;
                }
                nodes.add(new NodeInfo(
                        code,
                        item.optString("node_name", item.optString("name", code)),
                        item.optString("status", ""),
                        item.optInt("current_sessions", 0),
                        item.optInt("max_sessions", 0),
                        item.optString("moonlight_host", item.optString("public_host", "")),
                        item.optInt("moonlight_port", 47989),
                        item.optInt("udp_probe_port", 0)));
            }
            // Logs a compact summary of the parsed nodes, built by describeNodes.
            LimeLog.info("Central node list returned: " + describeNodes(nodes));
            return nodes;
        } catch (JSONException e) {
            throw new IOException("Invalid central nodes response", e);
        }
    }

    /**
     * Authenticated POST to the launch endpoint. A reply with status "failed" or "error" has
     * already thrown inside postJson. An async launch blocks here until the session is ready or
     * fails, for up to about 180 s plus one poll.
     */
    public OperationResult launchSession(String sessionId) throws IOException {
        JSONObject json = postJson("/api/sessions/" + sessionId + "/launch", new JSONObject());
        OperationResult result = OperationResult.fromJson(json);
        if (result.launchAsync) {
            LimeLog.info("Central launch is async for " + sessionId + ", waiting for launch_status=ready");
            waitForLaunchReady(sessionId);
            // After waiting, the method returns a new result with status "launched" and launch
            // status "ready", keeping the server's reason and message. This result has no save
            // warning, because the five-argument constructor passes null.
            return new OperationResult("launched", result.reason, result.message, true, "ready");
        }
        // In the synchronous case the reply must show one of the accepted states. For example,
        // status "pending" with an empty launch_status throws, using the reason if the server gave
        // one, or else "pending".
        if (!isLaunchAcceptedStatus(result.status, result.launchStatus)) {
            throw new BusinessException(result.reasonOrStatus(), result.messageOrDefault());
        }
        return result;
    }

    public PairingRequest createPairingRequest(String sessionId) throws IOException {
        // Authenticated POST. The pairing_request_id is required, because getString throws and the
        // error is turned into an IOException. The session id falls back to the argument and the
        // status to "".
        JSONObject json = postJson("/api/sessions/" + sessionId + "/pairing", new JSONObject());
        try {
            return new PairingRequest(
                    json.getString("pairing_request_id"),
                    json.optString("session_id", sessionId),
                    json.optString("status", ""));
        } catch (JSONException e) {
            throw new IOException("Invalid central pairing response", e);
        }
    }

    public OperationResult submitPinForSession(String sessionId, String pin) throws IOException {
        JSONObject payload = new JSONObject();
        try {
            payload.put("pin", pin);
            // The client name sent with every PIN is a fixed string.
            payload.put("name", "android-moonlight");
        } catch (JSONException e) {
            throw new IOException("Failed to build PIN submit request", e);
        }
        // Only a "failed" or "error" status makes this throw, inside postJson; any other outcome,
        // such as a rejected PIN reported under another status, is left for the caller to read
        // from the result.
        return OperationResult.fromJson(postJson("/api/sessions/" + sessionId + "/pin", payload));
    }

    public Session getSession(String sessionId) throws IOException {
        // Also used by waitForLaunchReady as its polling call, so parsing rules here decide when
        // an async launch counts as ready.
        JSONObject json = getJson("/api/sessions/" + sessionId);
        try {
            return parseSession(json);
        } catch (JSONException e) {
            throw new IOException("Invalid central session response", e);
        }
    }

    /**
     * Each metric is sent only when it is given, so an empty body is a valid heartbeat. A NaN or
     * infinite packet loss value makes put throw, which surfaces as the build-request IOException.
     */
    public OperationResult heartbeatSession(String sessionId,
                                            String clientStatus,
                                            Integer rttMs,
                                            Float packetLossPercent) throws IOException {
        JSONObject payload = new JSONObject();
        try {
            if (clientStatus != null && !clientStatus.isEmpty()) {
                payload.put("client_status", clientStatus);
            }
            if (rttMs != null) {
                payload.put("rtt_ms", rttMs);
            }
            if (packetLossPercent != null) {
                payload.put("packet_loss_percent", packetLossPercent);
            }
        } catch (JSONException e) {
            throw new IOException("Failed to build central heartbeat request", e);
        }
        return OperationResult.fromJson(postJson("/api/sessions/" + sessionId + "/heartbeat", payload));
    }

    /**
     * Polls getSession every 2 s against a 180 s deadline. Each round checks, in order, for ready,
     * then for failure, then for the deadline, so a poll that returns ready just after the
     * deadline still succeeds. An IOException from any poll ends the wait at once without a retry.
     */
    private void waitForLaunchReady(String sessionId) throws IOException {
        long deadline = System.currentTimeMillis() + 180000L;
        while (true) {
            Session session = getSession(sessionId);
            if (isAsyncLaunchReady(session)) {
                LimeLog.info("Central launch ready for " + sessionId);
                return;
            }
            if (isFailureStatus(session.launchStatus) || isFailureStatus(session.status)) {
                // The reason prefers launchError, then launchStatus, then status. For example,
                // launch_status "launch_failed" with no error text gives reason "launch_failed".
                // Because BusinessException builds its message from the reason, a known reason
                // replaces this English text with the localized one.
                String reason = !session.launchError.isEmpty() ? session.launchError
                        : (!session.launchStatus.isEmpty() ? session.launchStatus : session.status);
                throw new BusinessException(reason, "Cloud gaming environment failed to start.");
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new BusinessException("launch_timeout", "Cloud gaming environment startup timed out.");
            }
            try {
                // Interruption sets the thread's interrupt flag again and ends the wait with an
                // IOException.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for central launch readiness", e);
            }
        }
    }

    /**
     * Never throws an IOException: failures come back as a result. A save-state failure gives
     * status "save_failed"; any other failure gives an empty status and reason, with the exception
     * message as the message.
     */
    public OperationResult cleanupSession(String sessionId) {
        try {
            JSONObject json = endOrCleanupSession(sessionId);
            OperationResult result = OperationResult.fromJson(json);
            String status = result.status;
            // Any status other than cleaned, ended or cleanup_deferred is only logged; the result
            // is still returned to the caller as it is. An empty status counts as acceptable here.
            if (!status.isEmpty() && !"cleaned".equals(status) && !"ended".equals(status) && !"cleanup_deferred".equals(status)) {
                LimeLog.warning("Central cleanup returned unexpected status for " + sessionId + ": " + status);
            }
            return result;
        } catch (IOException e) {
            LimeLog.warning("Failed to cleanup central session " + sessionId + ": " + e.getMessage());
            if (isSaveStateFailure(e)) {
                // A BusinessException contributes its server reason; any other IOException
                // contributes its message text as the reason.
                String reason = e instanceof BusinessException ? ((BusinessException) e).reason : e.getMessage();
                return new OperationResult("save_failed", reason, e.getMessage());
            }
            return new OperationResult("", "", e.getMessage());
        }
    }

    /**
     * Tries /end first and falls back to /cleanup after any other IOException, including HTTP
     * errors and business failures. A save-state failure is rethrown as it is, so the caller sees
     * it rather than the outcome of /cleanup. If /cleanup also fails, its exception propagates and
     * the /end error is only logged.
     */
    private JSONObject endOrCleanupSession(String sessionId) throws IOException {
        try {
            return postJson("/api/sessions/" + sessionId + "/end", new JSONObject());
        } catch (IOException e) {
            if (isSaveStateFailure(e)) {
                throw e;
            }
            LimeLog.warning("Central /end failed for " + sessionId + ", trying legacy /cleanup: " + e.getMessage());
            return postJson("/api/sessions/" + sessionId + "/cleanup", new JSONObject());
        }
    }

    /**
     * Defaults to authenticated; callers pass false explicitly for the sign-in and policy
     * endpoints.
     */
    private JSONObject getJson(String path) {
        return getJson(path, true);
    }

    /**
     * Sends a GET, logs request and response with a shared request id and duration, and reads the
     * whole body into a string. It then maps non-2xx codes through buildRequestException, parses
     * the text and rejects a "failed"/"error" status even on HTTP 200. An invalid baseUrl plus
     * path makes OkHttp's builder throw IllegalArgumentException before any of this logging.
     */
    @SneakyThrows
    private JSONObject getJson(String path, boolean authenticated) {
        Request request = withAuth(new Request.Builder()
                .url(baseUrl + path)
                .get()
                .build(), authenticated);
        String scheme = request.url().scheme();
        String requestId = LimeLog.nextClientApiRequestId();
        long startMs = System.currentTimeMillis();
        LimeLog.requestInfo(scheme, "GET " + request.url());
        LimeLog.clientApiRequest(requestId, "GET", request.url().toString(), null);
        // try-with-resources closes the response after the body has been read once into
        // responseText; the body cannot be read a second time.
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            String responseText = body != null ? body.string() : "";
            long durationMs = System.currentTimeMillis() - startMs;
            LimeLog.requestInfo(scheme, "GET " + request.url() + " -> HTTP " + response.code());
            LimeLog.clientApiResponse(requestId, "GET", request.url().toString(), response.code(), durationMs, responseText);
            if (!response.isSuccessful()) {
                throw buildRequestException(response.code(), responseText);
            }
            try {
                JSONObject json = parseJsonResponse(responseText);
                throwIfFailedBusinessStatus(json);
                return json;
            } catch (JSONException e) {
                throw new IOException("Invalid central JSON response", e);
            }
        } catch (IOException e) {
            long durationMs = System.currentTimeMillis() - startMs;
            LimeLog.requestWarning(scheme, "GET " + request.url() + " -> " + e.getMessage());
            LimeLog.clientApiFailure(requestId, "GET", request.url().toString(), durationMs, e.getMessage());
            throw e;
        }
    }

    private JSONObject postJson(String path, JSONObject body) throws IOException {
        return postJson(path, body, true);
    }

    /**
     * Mirrors getJson with a JSON body. The serialized body is also logged with the request, and
     * the same status mapping, parsing and failure logging apply.
     */
    private JSONObject postJson(String path, JSONObject body, boolean authenticated) throws IOException {
        Request request = withAuth(new Request.Builder()
                .url(baseUrl + path)
                .post(RequestBody.create(body.toString(), JSON))
                .build(), authenticated);
        String scheme = request.url().scheme();
        String requestBody = body.toString();
        String requestId = LimeLog.nextClientApiRequestId();
        long startMs = System.currentTimeMillis();
        LimeLog.requestInfo(scheme, "POST " + request.url());
        LimeLog.clientApiRequest(requestId, "POST", request.url().toString(), requestBody);
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String responseText = responseBody != null ? responseBody.string() : "";
            long durationMs = System.currentTimeMillis() - startMs;
            LimeLog.requestInfo(scheme, "POST " + request.url() + " -> HTTP " + response.code());
            LimeLog.clientApiResponse(requestId, "POST", request.url().toString(), response.code(), durationMs, responseText);
            if (!response.isSuccessful()) {
                throw buildRequestException(response.code(), responseText);
            }
            try {
                JSONObject json = parseJsonResponse(responseText);
                throwIfFailedBusinessStatus(json);
                return json;
            } catch (JSONException e) {
                throw new IOException("Invalid central JSON response", e);
            }
        } catch (IOException e) {
            long durationMs = System.currentTimeMillis() - startMs;
            LimeLog.requestWarning(scheme, "POST " + request.url() + " -> " + e.getMessage());
            LimeLog.clientApiFailure(requestId, "POST", request.url().toString(), durationMs, e.getMessage());
            throw e;
        }
    }

    /**
     * Adds "Bearer <token>" only when the call asks for authentication and a non-empty token is
     * stored. Otherwise the request goes out without the header and the server decides how to
     * respond. The token is read when the request is built, not when the client is created.
     */
    private static Request withAuth(Request request, boolean authenticated) {
        if (!authenticated || accessToken == null || accessToken.isEmpty()) {
            return request;
        }
        return request.newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build();
    }

    /**
     * Null or blank text gives an empty object, so an empty 200 reply passes the status check.
     * Callers that need fields, such as AuthToken.fromJson, then fail on their own checks.
     */
    private static JSONObject parseJsonResponse(String body) throws JSONException {
        if (body == null || body.trim().isEmpty()) {
            return new JSONObject();
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("[")) {
            // A bare array is exposed under both "items" and "games"
            JSONArray array = new JSONArray(trimmed);
            JSONObject wrapper = new JSONObject();
            wrapper.put("items", array);
            wrapper.put("games", array);
            return wrapper;
        }
        return new JSONObject(trimmed);
    }

    private static String normalizeBaseUrl(String url) {
        String normalized = url != null ? url.trim() : "";
        if (normalized.isEmpty()) {
            normalized = "https://control.cloudplay.example/";
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * Matches only the exact statuses "failed" and "error"; values such as "launch_failed" pass
     * here and are judged by the callers. When nothing better is found, extractReason falls back
     * to the status itself, so the reason is at least "failed" or "error".
     */
    private static void throwIfFailedBusinessStatus(JSONObject json) throws BusinessException {
        String status = json.optString("status", "");
        if ("failed".equals(status) || "error".equals(status)) {
            String reason = extractReason(json);
            String message = json.optString("message", "");
            throw new BusinessException(reason, message);
        }
    }

    /**
     * Turns a non-2xx reply into an exception. If the body parses as a JSON object with some
     * reason, the result is a BusinessException that carries the HTTP code. For example, 409 with
     * {"detail":"session_not_launchable"} gives that reason and code 409. Empty, non-JSON or array
     * bodies give a plain IOException with the code and raw text.
     */
    private static IOException buildRequestException(int code, String responseText) {
        try {
            JSONObject json = responseText == null || responseText.isEmpty()
                    ? new JSONObject()
                    : new JSONObject(responseText);
            String reason = extractReason(json);
            String message = json.optString("message", "");
            if (!reason.isEmpty()) {
                return new BusinessException(reason, message, code);
            }
        } catch (JSONException ignored) {
        }
        return new IOException("Central request failed: HTTP " + code + " " + responseText);
    }

    /**
     * Returns the first non-empty candidate in a fixed order: reason; then detail.error_code,
     * detail.code and detail.reason; then detail as a string; then error_message, launch_error and
     * last_error; then error.reason and error.code; then the nested session's error fields; and
     * finally status. For example, {"detail":{"error_code":"host_busy"}} gives "host_busy".
     */
    private static String extractReason(JSONObject json) {
        String reason = json.optString("reason", "");
        if (!reason.isEmpty()) {
            return reason;
        }
        JSONObject detail = json.optJSONObject("detail");
        if (detail != null) {
            String detailCode = detail.optString("error_code", "");
            if (!detailCode.isEmpty()) return detailCode;
            detailCode = detail.optString("code", "");
            if (!detailCode.isEmpty()) return detailCode;
            detailCode = detail.optString("reason", "");
            if (!detailCode.isEmpty()) return detailCode;
        }
        // optString converts non-string values to text, so a detail object without any of the
        // three keys above, or a detail array, is returned here as its JSON text.
        String detailText = json.optString("detail", "");
        if (!detailText.isEmpty()) {
            return detailText;
        }
        String error = json.optString("error_message", "");
        if (!error.isEmpty()) {
            return error;
        }
        error = json.optString("launch_error", "");
        if (!error.isEmpty()) {
            return error;
        }
        error = json.optString("last_error", "");
        if (!error.isEmpty()) {
            return error;
        }
        JSONObject errorObject = json.optJSONObject("error");
        if (errorObject != null) {
            String errorCode = errorObject.optString("reason", "");
            if (!errorCode.isEmpty()) {
                return errorCode;
            }
            errorCode = errorObject.optString("code", "");
            if (!errorCode.isEmpty()) {
                return errorCode;
            }
        }
        JSONObject session = json.optJSONObject("session");
        if (session != null) {
            String nestedError = session.optString("launch_error", "");
            if (!nestedError.isEmpty()) {
                return nestedError;
            }
            nestedError = session.optString("error_message", "");
            if (!nestedError.isEmpty()) {
                return nestedError;
            }
            nestedError = session.optString("last_error", "");
            if (!nestedError.isEmpty()) {
                return nestedError;
            }
            nestedError = session.optString("reason", "");
            if (!nestedError.isEmpty()) {
                return nestedError;
            }
        }
        // May be empty when the object has no status either; buildRequestException then treats the
        // reply as having no reason.
        return json.optString("status", "");
    }

    /**
     * Reads the nested "session" object when one is present, otherwise the top level. Each field
     * is looked up there first and then at the top level. session_id falls back to session_no,
     * user_id to platform_user_id, and launch_error to last_error; an id that is still empty
     * raises JSONException.
     */
    private static Session parseSession(JSONObject json) throws JSONException {
        JSONObject payload = json.optJSONObject("session");
        if (payload == null) {
            payload = json;
        }
        Session session = new Session(
                optStringWithFallback(payload, json, "session_id", optStringWithFallback(payload, json, "session_no")),
                optStringWithFallback(payload, json, "moonlight_host"),
                optIntWithFallback(payload, json, "moonlight_port", 47989),
                optStringWithFallback(payload, json, "status"),
                optStringWithFallback(payload, json, "user_id", optStringWithFallback(payload, json, "platform_user_id")),
                optStringWithFallback(payload, json, "windows_username"),
                optStringWithFallback(payload, json, "isolation_mode"),
                optStringWithFallback(payload, json, "launch_status"),
                optStringWithFallback(payload, json, "launch_error", optStringWithFallback(payload, json, "last_error")),
                optBooleanWithFallback(payload, json, "launch_async"));
        if (session.sessionId.isEmpty()) {
            throw new JSONException("Missing session_id");
        }
        return session;
    }

    private static String optStringWithFallback(JSONObject primary, JSONObject fallback, String key) {
        return optStringWithFallback(primary, fallback, key, "");
    }

    /**
     * The primary value wins only when it is non-empty; otherwise the fallback's value, or the
     * default, is used. For example, {"session":{"status":""},"status":"ready"} gives "ready".
     * When there is no nested object, primary and fallback are the same object, and the default
     * applies.
     */
    private static String optStringWithFallback(JSONObject primary, JSONObject fallback, String key, String defaultValue) {
        String value = primary.optString(key, "");
        if (!value.isEmpty()) {
            return value;
        }
        return fallback.optString(key, defaultValue);
    }

    /**
     * Unlike the string lookup, the presence of the key decides: a nested false is used as it is,
     * and the top-level value is not consulted.
     */
    private static boolean optBooleanWithFallback(JSONObject primary, JSONObject fallback, String key) {
        if (primary.has(key)) {
            return primary.optBoolean(key, false);
        }
        return fallback.optBoolean(key, false);
    }

    /**
     * Also decided by presence. A present key whose value is not a number yields the default
     * rather than the top-level value.
     */
    private static int optIntWithFallback(JSONObject primary, JSONObject fallback, String key, int defaultValue) {
        if (primary.has(key)) {
            return primary.optInt(key, defaultValue);
        }
        return fallback.optInt(key, defaultValue);
    }

    /**
     * Status "ready" counts only when launch_status is empty. For example, status "ready" with
     * launch_status "preparing" keeps waitForLaunchReady polling.
     */
    private static boolean isAsyncLaunchReady(Session session) {
        return "ready".equals(session.launchStatus)
                || "ready_to_pair".equals(session.status)
                || "ready_to_connect".equals(session.status)
                || session.launchStatus.isEmpty() && "ready".equals(session.status);
    }

    /**
     * Used only for synchronous launches. The launch status is checked only for "ready"; every
     * other accepted value comes from status.
     */
    private static boolean isLaunchAcceptedStatus(String status, String launchStatus) {
        return "launched".equals(status)
                || "streaming".equals(status)
                || "ready_to_pair".equals(status)
                || "ready_to_connect".equals(status)
                || "ready".equals(status)
                || "ready".equals(launchStatus);
    }

    /**
     * Exact, case-sensitive matches; waitForLaunchReady applies this to both launch_status and
     * status.
     */
    private static boolean isFailureStatus(String status) {
        return "failed".equals(status)
                || "error".equals(status)
                || "launch_failed".equals(status)
                || "cleanup_failed".equals(status);
    }

    /**
     * True for reason "save_failed", or for a reason or message that begins with the save-state
     * prefix. The prefix check is case-sensitive. For a BusinessException, getMessage is the text
     * built by buildBusinessMessage, not the server's raw message.
     */
    public static boolean isSaveStateFailure(IOException exception) {
        if (exception instanceof BusinessException) {
            BusinessException businessException = (BusinessException) exception;
            return "save_failed".equals(businessException.reason)
                    || startsWithSaveStateFailure(businessException.reason)
                    || startsWithSaveStateFailure(businessException.getMessage());
        }
        return startsWithSaveStateFailure(exception.getMessage());
    }

    /**
     * Checks the reason and the built message of a BusinessException, and only the message of any
     * other IOException.
     */
    public static boolean isLaunchStateConflictFailure(IOException exception) {
        if (exception instanceof BusinessException) {
            BusinessException businessException = (BusinessException) exception;
            return isLaunchStateConflictFailure(businessException.reason)
                    || isLaunchStateConflictFailure(businessException.getMessage());
        }
        return isLaunchStateConflictFailure(exception.getMessage());
    }

    public static boolean isLaunchStateConflictFailure(String message) {
        return containsLaunchStateConflict(message);
    }

    /**
     * A null value gives false.
     */
    private static boolean startsWithSaveStateFailure(String value) {
        return value != null && value.startsWith("save game state failed");
    }

    /**
     * Case-insensitive substring search, done in Locale.ROOT; a null value gives false.
     */
    private static boolean containsLaunchStateConflict(String value) {
        return value != null && value.toLowerCase(java.util.Locale.ROOT).contains("cannot launch session in status saving_profile");
    }

    /**
     * Prefixes a non-empty user id, so "42" becomes "client_42". Null or empty gives null, which
     * makes createSession leave out all three user-id keys.
     */
    public static String buildPlatformUserId(String userId) {
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        return "client_" + userId;
    }

    /**
     * Immutable snapshot of a session reply. A port of zero or less becomes 47989, and
     * launchStatus and launchError are never null; the other strings are stored as given, and
     * parseSession supplies "" for missing ones.
     */
    public static class Session {
        public final String sessionId;
        public final String moonlightHost;
        public final int moonlightPort;
        public final String status;
        public final String userId;
        public final String windowsUsername;
        public final String isolationMode;
        public final String launchStatus;
        public final String launchError;
        public final boolean launchAsync;

        public Session(String sessionId, String moonlightHost, int moonlightPort, String status, String userId,
                       String windowsUsername, String isolationMode, String launchStatus, String launchError,
                       boolean launchAsync) {
            this.sessionId = sessionId;
            this.moonlightHost = moonlightHost;
            this.moonlightPort = moonlightPort > 0 ? moonlightPort : 47989;
            this.status = status;
            this.userId = userId;
            this.windowsUsername = windowsUsername;
            this.isolationMode = isolationMode;
            this.launchStatus = launchStatus != null ? launchStatus : "";
            this.launchError = launchError != null ? launchError : "";
            this.launchAsync = launchAsync;
        }
    }

    /**
     * Immutable pairing reply. Only the id is required by createPairingRequest; the other two
     * fields take fallback values.
     */
    public static class PairingRequest {
        public final String pairingRequestId;
        public final String sessionId;
        public final String status;

        public PairingRequest(String pairingRequestId, String sessionId, String status) {
            this.pairingRequestId = pairingRequestId;
            this.sessionId = sessionId;
            this.status = status;
        }
    }

    /**
     * Outcome of a session operation. Its three strings and launchStatus are never null, and
     * saveWarning may be null.
     */
    public static class OperationResult {
        public final String status;
        public final String reason;
        public final String message;
        public final boolean launchAsync;
        public final String launchStatus;
        public final CloudGameV1Client.SaveWarning saveWarning;

        public OperationResult(String status, String reason, String message) {
            this(status, reason, message, false, "", null);
        }

        public OperationResult(String status, String reason, String message, boolean launchAsync, String launchStatus) {
            this(status, reason, message, launchAsync, launchStatus, null);
        }

        public OperationResult(String status, String reason, String message, boolean launchAsync, String launchStatus, CloudGameV1Client.SaveWarning saveWarning) {
            this.status = status != null ? status : "";
            this.reason = reason != null ? reason : "";
            this.message = message != null ? message : "";
            this.launchAsync = launchAsync;
            this.launchStatus = launchStatus != null ? launchStatus : "";
            this.saveWarning = saveWarning;
        }

        /**
         * Reads fields from the nested session first, then from the top level. The reason chain is
         * reason, detail, error_message, launch_error, last_error; the message chain is message,
         * error_message, detail. For example, {"status":"cleanup_deferred","detail":"busy"} sets
         * both reason and message to "busy". save_warning is read only from the top level.
         */
        public static OperationResult fromJson(JSONObject json) {
            JSONObject payload = json.optJSONObject("session");
            if (payload == null) {
                payload = json;
            }
            return new OperationResult(
                    optStringWithFallback(payload, json, "status"),
                    optStringWithFallback(payload, json, "reason",
                            optStringWithFallback(payload, json, "detail",
                                    optStringWithFallback(payload, json, "error_message",
                                            optStringWithFallback(payload, json, "launch_error",
                                                    optStringWithFallback(payload, json, "last_error"))))),
                    optStringWithFallback(payload, json, "message",
                            optStringWithFallback(payload, json, "error_message",
                                    optStringWithFallback(payload, json, "detail"))),
                    optBooleanWithFallback(payload, json, "launch_async"),
                    optStringWithFallback(payload, json, "launch_status"),
                    CloudGameV1Client.SaveWarning.fromJson(json.optJSONObject("save_warning")));
        }

        /**
         * For example, an empty reason with status "pending" gives "pending".
         */
        public String reasonOrStatus() {
            return reason.isEmpty() ? status : reason;
        }

        /**
         * A known reason gives fixed localized text; otherwise the server message is used under
         * the language rules in buildBusinessMessage.
         */
        public String messageOrDefault() {
            return buildBusinessMessage(reasonOrStatus(), message);
        }

        /**
         * Accepts either the status or the reason "save_failed", or the save-state prefix in the
         * reason or the message.
         */
        public boolean isSaveFailed() {
            return "save_failed".equals(status)
                    || "save_failed".equals(reason)
                    || startsWithSaveStateFailure(reason)
                    || startsWithSaveStateFailure(message);
        }
    }

    /**
     * tokenType defaults to "bearer" but is not read by withAuth, which always sends the "Bearer"
     * scheme. expiresIn is 0 when the reply leaves it out.
     */
    public static class AuthToken {
        public final String accessToken;
        public final String tokenType;
        public final int expiresIn;

        public AuthToken(String accessToken, String tokenType, int expiresIn) {
            this.accessToken = accessToken != null ? accessToken : "";
            this.tokenType = tokenType != null ? tokenType : "bearer";
            this.expiresIn = expiresIn;
        }

        /**
         * A missing or empty access_token throws, which keeps the login methods from storing an
         * empty token.
         */
        public static AuthToken fromJson(JSONObject json) throws IOException {
            String token = json.optString("access_token", "");
            if (token.isEmpty()) {
                throw new IOException("Invalid login response: missing access_token");
            }
            return new AuthToken(
                    token,
                    json.optString("token_type", "bearer"),
                    json.optInt("expires_in", 0));
        }
    }

    public static class AuthNonce {
        public final String nonce;
        public final int expiresIn;

        public AuthNonce(String nonce, int expiresIn) {
            this.nonce = nonce != null ? nonce : "";
            this.expiresIn = expiresIn;
        }

        @SneakyThrows
        public static AuthNonce fromJson(JSONObject json) {
            String nonce = json.optString("nonce", "");
            if (nonce.isEmpty()) {
                throw new IOException("Invalid nonce response: missing nonce");
            }
            return new AuthNonce(nonce, json.optInt("expires_in", 0));
        }
    }

    public static class RegionAccess {
        public final boolean enabled;
        public final boolean allowed;
        public final String region;
        public final List<String> whitelist;

        public RegionAccess(boolean enabled, boolean allowed, String region, List<String> whitelist) {
            this.enabled = enabled;
            this.allowed = allowed;
            this.region = region != null ? region : "";
            this.whitelist = whitelist != null ? whitelist : new ArrayList<>();
        }

        /**
         * A missing flag defaults to enabled=false and allowed=true. Whitelist entries are trimmed
         * and blanks dropped, so ["CN"," "," TH "] gives ["CN","TH"].
         */
        public static RegionAccess fromJson(JSONObject json) {
            JSONArray whitelistArray = json.optJSONArray("whitelist");
            List<String> whitelist = new ArrayList<>();
            if (whitelistArray != null) {
                for (int i = 0; i < whitelistArray.length(); i++) {
                    String item = whitelistArray.optString(i, "").trim();
                    if (!item.isEmpty()) {
                        whitelist.add(item);
                    }
                }
            }
            return new RegionAccess(
                    json.optBoolean("enabled", false),
                    json.optBoolean("allowed", true),
                    json.optString("region", ""),
                    whitelist);
        }
    }

    public static class StartupNetworkProbeConfig {
        public final boolean enabled;
        public final double maxPacketLossPercent;
        public final int maxRttMs;

        /**
         * Negative limits are clamped to 0.
         */
        public StartupNetworkProbeConfig(boolean enabled, double maxPacketLossPercent, int maxRttMs) {
            this.enabled = enabled;
            this.maxPacketLossPercent = Math.max(0.0, maxPacketLossPercent);
            this.maxRttMs = Math.max(0, maxRttMs);
        }

        /**
         * Missing fields default to enabled, a 20.0 percent loss limit and an RTT limit of 0; a
         * non-numeric value also falls back to these defaults.
         */
        public static StartupNetworkProbeConfig fromJson(JSONObject json) {
            return new StartupNetworkProbeConfig(
                    json.optBoolean("enabled", true),
                    json.optDouble("max_packet_loss_percent", 20.0),
                    json.optInt("max_rtt_ms", 0));
        }
    }

    public static class ClientVersionPolicy {
        public final boolean updateRequired;
        public final int latestVersionCode;
        public final String latestVersionName;
        public final String title;
        public final String message;
        public final String downloadUrl;
        public final String apkSha256;

        public ClientVersionPolicy(boolean updateRequired, int latestVersionCode, String latestVersionName,
                                   String title, String message, String downloadUrl, String apkSha256) {
            // A negative version code is stored as 0, and every text field is non-null.
            this.updateRequired = updateRequired;
            this.latestVersionCode = Math.max(0, latestVersionCode);
            this.latestVersionName = latestVersionName != null ? latestVersionName : "";
            this.title = title != null ? title : "";
            this.message = message != null ? message : "";
            this.downloadUrl = downloadUrl != null ? downloadUrl : "";
            this.apkSha256 = apkSha256 != null ? apkSha256 : "";
        }

        public static ClientVersionPolicy fromJson(JSONObject json) {
            return new ClientVersionPolicy(
                    json.optBoolean("update_required", false),
                    json.optInt("latest_version_code", 0),
                    json.optString("latest_version_name", ""),
                    json.optString("title", ""),
                    json.optString("message", ""),
                    json.optString("download_url", ""),
                    json.optString("apk_sha256", ""));
        }
    }

    /**
     * Policy flags with two hours of the day; nothing enforces any order between the start hour
     * and the end hour.
     */
    public static class YouthModePolicy {
        public final boolean enabled;
        public final boolean forceEnabled;
        public final boolean showStartupNotice;
        public final boolean enforceRestrictions;
        public final boolean restrictPayments;
        public final boolean requireMainlandIdentity;
        public final int restrictedStartHour;
        public final int restrictedEndHour;

        public YouthModePolicy(boolean enabled, boolean forceEnabled, boolean showStartupNotice,
                               boolean enforceRestrictions, boolean restrictPayments,
                               boolean requireMainlandIdentity, int restrictedStartHour,
                               int restrictedEndHour) {
            this.enabled = enabled;
            this.forceEnabled = forceEnabled;
            this.showStartupNotice = showStartupNotice;
            this.enforceRestrictions = enforceRestrictions;
            this.restrictPayments = restrictPayments;
            this.requireMainlandIdentity = requireMainlandIdentity;
            // Both hours are clamped to 0..23, so 24 becomes 23 and -1 becomes 0.
            this.restrictedStartHour = Math.max(0, Math.min(23, restrictedStartHour));
            this.restrictedEndHour = Math.max(0, Math.min(23, restrictedEndHour));
        }

        public static YouthModePolicy fromJson(JSONObject json) {
            // Missing fields default to the stricter setting: enabled, notice shown and
            // restrictions on, with force_enabled off and hours 22 and 8.
            return new YouthModePolicy(
                    json.optBoolean("enabled", true),
                    json.optBoolean("force_enabled", false),
                    json.optBoolean("show_startup_notice", true),
                    json.optBoolean("enforce_restrictions", true),
                    json.optBoolean("restrict_payments", true),
                    json.optBoolean("require_mainland_identity", true),
                    json.optInt("restricted_start_hour", 22),
                    json.optInt("restricted_end_hour", 8));
        }
    }

    public static class NodeInfo {
        public final String code;
        public final String name;
        public final String status;
        public final int currentSessions;
        public final int maxSessions;
        public final String moonlightHost;
        public final int moonlightPort;
        public final int udpProbePort;

        /**
         * A null or empty name falls back to the code, a port of zero or less to 47989, and a
         * negative probe port to 0.
         */
        public NodeInfo(String code, String name, String status, int currentSessions, int maxSessions,
                        String moonlightHost, int moonlightPort, int udpProbePort) {
            this.code = code != null ? code : "";
            this.name = name != null && !name.isEmpty() ? name : this.code;
            this.status = status != null ? status : "";
            this.currentSessions = currentSessions;
            this.maxSessions = maxSessions;
            this.moonlightHost = moonlightHost != null ? moonlightHost : "";
            this.moonlightPort = moonlightPort > 0 ? moonlightPort : 47989;
            this.udpProbePort = udpProbePort > 0 ? udpProbePort : 0;
        }

        /**
         * Case-insensitive, so "ONLINE" also counts.
         */
        public boolean isOnline() {
            return "online".equalsIgnoreCase(status);
        }

        public boolean isAvailable() {
            // A max of zero or less means no session limit. For example, an online node with 3 of
            // 3 sessions is not available, while one with 5 sessions and max 0 is.
            return isOnline() && (maxSessions <= 0 || currentSessions < maxSessions);
        }

        public boolean isSelectable() {
            // Same test as isAvailable.
            return isAvailable();
        }
    }

    /**
     * IOException that carries the server's reason code. httpCode is 0 unless the exception came
     * from buildRequestException.
     */
    public static class BusinessException extends IOException {
        public final String reason;
        public final int httpCode;

        public BusinessException(String reason, String message) {
            this(reason, message, 0);
        }

        public BusinessException(String reason, String message, int httpCode) {
            // The message is fixed at construction in the UI language current then, so a later
            // language change does not alter it.
            super(buildBusinessMessage(reason, message));
            this.reason = reason != null ? reason : "";
            this.httpCode = httpCode;
        }

        public String getUserMessage() {
            // Passes no fallback, so an unknown reason gives "The service returned: <reason>" in
            // the UI language, and an empty reason gives the generic failure text.
            return buildBusinessMessage(reason, null);
        }
    }

    /**
     * Known reason codes map to fixed texts in Chinese, English and Thai, and the fallback message
     * is ignored for them. "save_failed" and any reason with the save-state prefix share one text.
     * For other reasons, the chain tries the fallback, then an echo of the reason, then a generic
     * text.
     */
    public static String buildBusinessMessage(String reason, String fallbackMessage) {
        if ("host_busy".equals(reason)) {
            return localizedMessage(
                    "当前机器已有用户在玩，请稍后重试或进入排队。",
                    "This cloud machine is currently in use. Try again later or join the queue.",
                    "เครื่องเซิร์ฟเวอร์กำลังมีผู้เล่นใช้งานอยู่ โปรดลองใหม่ภายหลังหรือเข้าคิว");
        }
        if ("host_unavailable".equals(reason)) {
            return localizedMessage(
                    "云游戏节点不可用。",
                    "The cloud gaming node is unavailable.",
                    "โหนดเกมบนคลาวด์ไม่พร้อมใช้งาน");
        }
        if ("game_unavailable".equals(reason)) {
            return localizedMessage(
                    "游戏暂不可用。",
                    "This game is currently unavailable.",
                    "เกมนี้ยังไม่พร้อมให้บริการ");
        }
        if ("vm_unavailable".equals(reason)) {
            return localizedMessage(
                    "云游戏隔离环境未启用。",
                    "The isolated cloud gaming environment is not enabled.",
                    "ระบบแยกสภาพแวดล้อมเกมบนคลาวด์ยังไม่ได้เปิดใช้งาน");
        }
        if ("vm_agent_secret_not_configured".equals(reason)) {
            return localizedMessage(
                    "节点配置异常，请联系管理员。",
                    "The node is not configured correctly. Contact support.",
                    "การตั้งค่าโหนดไม่ถูกต้อง โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("vm_restore_failed".equals(reason)) {
            return localizedMessage(
                    "云游戏环境恢复失败。",
                    "The cloud gaming environment could not be restored.",
                    "ไม่สามารถกู้คืนสภาพแวดล้อมเกมบนคลาวด์ได้");
        }
        if ("user_state_ensure_failed".equals(reason)) {
            return localizedMessage(
                    "用户状态盘创建失败。",
                    "Your cloud profile storage could not be created.",
                    "ไม่สามารถสร้างพื้นที่จัดเก็บโปรไฟล์บนคลาวด์ได้");
        }
        if ("user_state_mount_failed".equals(reason)) {
            return localizedMessage(
                    "用户状态盘挂载失败。",
                    "Your cloud profile storage could not be mounted.",
                    "ไม่สามารถเชื่อมต่อพื้นที่จัดเก็บโปรไฟล์บนคลาวด์ได้");
        }
        if ("vm_sunshine_apps_sync_failed".equals(reason)) {
            return localizedMessage(
                    "云游戏环境启动成功，但同步游戏入口失败。",
                    "The cloud environment started, but the game library could not be synchronized.",
                    "สภาพแวดล้อมบนคลาวด์เริ่มทำงานแล้ว แต่ซิงค์คลังเกมไม่สำเร็จ");
        }
        if ("vm_start_failed".equals(reason)) {
            return localizedMessage(
                    "云游戏环境启动失败。",
                    "The cloud gaming environment failed to start.",
                    "ไม่สามารถเริ่มสภาพแวดล้อมเกมบนคลาวด์ได้");
        }
        if ("vm_agent_unavailable".equals(reason)) {
            return localizedMessage(
                    "云游戏环境未就绪。",
                    "The cloud gaming environment is not ready.",
                    "สภาพแวดล้อมเกมบนคลาวด์ยังไม่พร้อม");
        }
        if ("vm_prepare_failed".equals(reason)) {
            return localizedMessage(
                    "用户游戏状态准备失败。",
                    "Your game profile could not be prepared.",
                    "ไม่สามารถเตรียมโปรไฟล์เกมของคุณได้");
        }
        if ("vm_game_launch_failed".equals(reason)) {
            return localizedMessage(
                    "游戏启动失败。",
                    "The game failed to start.",
                    "ไม่สามารถเริ่มเกมได้");
        }
        if ("bare_metal_prepare_failed".equals(reason)) {
            return localizedMessage(
                    "裸机游戏环境准备失败。",
                    "The dedicated gaming environment could not be prepared.",
                    "ไม่สามารถเตรียมเครื่องเกมเฉพาะได้");
        }
        if ("bare_metal_launch_failed".equals(reason)) {
            return localizedMessage(
                    "裸机游戏启动失败。",
                    "The game failed to start on the dedicated machine.",
                    "ไม่สามารถเริ่มเกมบนเครื่องเฉพาะได้");
        }
        if ("bare_metal_cleanup_failed".equals(reason)) {
            return localizedMessage(
                    "裸机游戏清理失败，请联系管理员。",
                    "The dedicated machine could not be reset. Contact support.",
                    "ไม่สามารถรีเซ็ตเครื่องเกมเฉพาะได้ โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("steam_login_required".equals(reason)) {
            return localizedMessage(
                    "游戏账号需要登录，请连接后在云游戏画面中完成登录。",
                    "Your game account needs you to sign in. Complete sign-in after connecting to the cloud game.",
                    "บัญชีเกมของคุณต้องลงชื่อเข้าใช้ โปรดลงชื่อเข้าใช้ในหน้าจอเกมหลังเชื่อมต่อ");
        }
        if ("launch_timeout".equals(reason)) {
            return localizedMessage(
                    "云游戏环境启动超时，请稍后重试。",
                    "The cloud gaming environment took too long to start. Try again later.",
                    "การเริ่มสภาพแวดล้อมเกมบนคลาวด์ใช้เวลานานเกินไป โปรดลองอีกครั้งภายหลัง");
        }
        if ("game_process_not_started".equals(reason)) {
            return localizedMessage(
                    "游戏进程未启动。",
                    "The game process did not start.",
                    "โปรเซสของเกมไม่เริ่มทำงาน");
        }
        if ("insufficient_balance".equals(reason)) {
            return localizedMessage(
                    "余额不足，请充值后再试。",
                    "You do not have enough tokens. Top up and try again.",
                    "โทเคนไม่เพียงพอ โปรดเติมโทเคนแล้วลองอีกครั้ง");
        }
        // Three token and account failures share the sign-in-again text.
        if ("missing token".equals(reason) || "invalid token".equals(reason) || "user not found".equals(reason)) {
            return localizedMessage(
                    "登录状态已失效，请重新登录。",
                    "Your session has expired. Sign in again.",
                    "เซสชันของคุณหมดอายุแล้ว โปรดลงชื่อเข้าใช้อีกครั้ง");
        }
        if ("bad credentials".equals(reason)) {
            return localizedMessage(
                    "用户名或密码错误。",
                    "The username or password is incorrect.",
                    "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง");
        }
        if ("username already exists".equals(reason)) {
            return localizedMessage(
                    "用户名已存在，请直接登录或换一个用户名。",
                    "That username already exists. Sign in or choose another username.",
                    "ชื่อผู้ใช้นี้มีอยู่แล้ว โปรดลงชื่อเข้าใช้หรือเลือกชื่ออื่น");
        }
        if ("vm_cleanup_failed".equals(reason) || "cleanup_failed".equals(reason)) {
            return localizedMessage(
                    "清理失败，请联系管理员。",
                    "The cloud session could not be reset. Contact support.",
                    "ไม่สามารถรีเซ็ตเซสชันบนคลาวด์ได้ โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("save_failed".equals(reason) || startsWithSaveStateFailure(reason)) {
            return localizedMessage(
                    "游戏存档保存失败，请联系管理员确认存档上传状态。",
                    "Your game save could not be uploaded. Contact support to check its status.",
                    "อัปโหลดไฟล์เซฟเกมไม่สำเร็จ โปรดติดต่อฝ่ายสนับสนุนเพื่อตรวจสอบสถานะ");
        }
        if ("save_upload_pending".equals(reason)) {
            return localizedMessage(
                    "上一个存档还在处理中，请稍后再启动这款游戏。",
                    "Your previous save is still being uploaded. Please wait a moment before launching this game again.",
                    "ไฟล์เซฟครั้งก่อนยังอัปโหลดไม่เสร็จ โปรดรอสักครู่ก่อนเปิดเกมนี้อีกครั้ง");
        }
        if ("session_not_found".equals(reason)) {
            return localizedMessage(
                    "会话不存在，请重新开始。",
                    "This cloud session no longer exists. Start again.",
                    "ไม่พบเซสชันบนคลาวด์นี้ โปรดเริ่มใหม่");
        }
        if ("session_not_launchable".equals(reason)) {
            return localizedMessage(
                    "当前会话状态不能启动。",
                    "This cloud session cannot be started in its current state.",
                    "ไม่สามารถเริ่มเซสชันบนคลาวด์ในสถานะปัจจุบันได้");
        }
        if ("session_not_pairable".equals(reason) || "session_not_ready_for_pairing".equals(reason)) {
            return localizedMessage(
                    "当前会话状态不能配对，请先准备云游戏环境。",
                    "This session is not ready to pair. Prepare the cloud environment first.",
                    "เซสชันนี้ยังไม่พร้อมจับคู่ โปรดเตรียมสภาพแวดล้อมบนคลาวด์ก่อน");
        }
        if ("invalid_pin_format".equals(reason)) {
            return localizedMessage(
                    "PIN 格式错误。",
                    "The PIN format is invalid.",
                    "รูปแบบ PIN ไม่ถูกต้อง");
        }
        if ("pin_rejected".equals(reason)) {
            return localizedMessage(
                    "PIN 错误或已过期，请重新输入。",
                    "The PIN is incorrect or has expired. Enter a new PIN.",
                    "PIN ไม่ถูกต้องหรือหมดอายุแล้ว โปรดป้อน PIN ใหม่");
        }
        if ("sunshine_request_failed".equals(reason)) {
            return localizedMessage(
                    "安全连接服务暂不可用。",
                    "The secure streaming service is temporarily unavailable.",
                    "บริการสตรีมที่ปลอดภัยไม่พร้อมใช้งานชั่วคราว");
        }
        if ("sunshine_web_not_initialized".equals(reason)) {
            return localizedMessage(
                    "安全连接服务未初始化，请联系管理员检查节点配置。",
                    "The secure streaming service is not initialized. Contact support.",
                    "บริการสตรีมที่ปลอดภัยยังไม่ได้เริ่มต้น โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("sunshine_auth_failed".equals(reason)) {
            return localizedMessage(
                    "安全连接服务认证失败，请联系管理员检查节点配置。",
                    "The secure streaming service could not authenticate. Contact support.",
                    "บริการสตรีมที่ปลอดภัยยืนยันตัวตนไม่สำเร็จ โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("windows_user_not_ready".equals(reason)) {
            return localizedMessage(
                    "Windows 用户会话尚未准备好，请稍后重试。",
                    "Your Windows session is not ready yet. Try again shortly.",
                    "เซสชัน Windows ของคุณยังไม่พร้อม โปรดลองอีกครั้งในอีกสักครู่");
        }
        if ("windows_user_not_bound".equals(reason)) {
            return localizedMessage(
                    "当前平台用户还没有绑定可用的游戏运行槽位。",
                    "Your account does not have an available gaming slot.",
                    "บัญชีของคุณยังไม่มีสล็อตเครื่องเกมที่พร้อมใช้งาน");
        }
        if ("target_session_not_found".equals(reason)) {
            return localizedMessage(
                    "目标 Windows 会话不存在，请联系管理员处理。",
                    "The target Windows session was not found. Contact support.",
                    "ไม่พบเซสชัน Windows เป้าหมาย โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("launch_user_mismatch".equals(reason)) {
            return localizedMessage(
                    "用户与 Windows 运行槽位绑定不匹配，请联系管理员处理。",
                    "Your account does not match the assigned Windows gaming slot. Contact support.",
                    "บัญชีของคุณไม่ตรงกับสล็อตเกม Windows ที่ได้รับ โปรดติดต่อฝ่ายสนับสนุน");
        }
        if ("no_connection".equals(reason)) {
            return localizedMessage(
                    "游戏账号网络或登录状态异常，请稍后重试。",
                    "The game account is offline or signed out. Try again later.",
                    "บัญชีเกมออฟไลน์หรือออกจากระบบอยู่ โปรดลองอีกครั้งภายหลัง");
        }
        if ("slot_unavailable".equals(reason)) {
            return localizedMessage(
                    "暂无可用游戏运行槽位，请稍后重试。",
                    "No gaming slots are available right now. Try again later.",
                    "ขณะนี้ไม่มีสล็อตเครื่องเกมว่าง โปรดลองอีกครั้งภายหลัง");
        }
        String uiLanguage = getUiLanguage();
        // The server's own message is used only when it is non-empty and the UI is not Thai, and
        // the UI is Chinese or the text has no Han characters. For example, with an English UI a
        // Chinese fallback is skipped and the reason is echoed instead.
        if (fallbackMessage != null && !fallbackMessage.isEmpty()
                && !"th".equalsIgnoreCase(uiLanguage)
                && ("zh".equalsIgnoreCase(uiLanguage) || !containsHanCharacters(fallbackMessage))) {
            return fallbackMessage;
        }
        // Reached for unknown reasons when the fallback was empty or rejected above.
        if (reason != null && !reason.isEmpty()) {
            return localizedMessage(
                    "中心服务端返回状态：" + reason,
                    "The service returned: " + reason,
                    "บริการตอบกลับด้วยสถานะ: " + reason);
        }
        return localizedMessage(
                "中心服务端请求失败。",
                "The service request failed.",
                "ส่งคำขอไปยังบริการไม่สำเร็จ");
    }

    /**
     * Any language other than zh or th, including an empty one, gets the English text.
     */
    private static String localizedMessage(String zh, String en, String th) {
        String language = getUiLanguage();
        if ("zh".equalsIgnoreCase(language)) {
            return zh;
        }
        if ("th".equalsIgnoreCase(language)) {
            return th;
        }
        return en;
    }

    /**
     * An explicit tag wins, so "zh-Hant-TW" gives "zh". A tag with no parseable language gives "",
     * which localizedMessage treats as English. Without a tag, the system locale's language is
     * used, or "en" when there is none.
     */
    private static String getUiLanguage() {
        if (uiLanguageTag != null) {
            return Locale.forLanguageTag(uiLanguageTag).getLanguage();
        }
        Locale locale = getSystemLocale();
        return locale != null ? locale.getLanguage() : "en";
    }

    /**
     * Checks each UTF-16 unit on its own. Japanese text that contains kanji also counts, while
     * kana or Hangul alone do not.
     */
    private static boolean containsHanCharacters(String text) {
        for (int index = 0; index < text.length(); index++) {
            if (Character.UnicodeScript.of(text.charAt(index)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a log-only JSON summary that leaves out host and port. "idle" holds isAvailable. A
     * JSONException leaves that entry partly filled but still added.
     */
    private static String describeNodes(List<NodeInfo> nodes) {
        JSONArray array = new JSONArray();
        for (NodeInfo node : nodes) {
            JSONObject item = new JSONObject();
            try {
                item.put("node_code", node.code);
                item.put("node_name", node.name);
                item.put("status", node.status);
                item.put("current_sessions", node.currentSessions);
                item.put("max_sessions", node.maxSessions);
                item.put("udp_probe_port", node.udpProbePort);
                item.put("online", node.isOnline());
                item.put("idle", node.isAvailable());
            } catch (JSONException e) {
                // Ignore logging serialization errors.
            }
            array.put(item);
        }
        return array.toString();
    }
}
