/*
 * Static logging helpers that write through a java.util.logging Logger, plus structured lines for
 * client API traffic. Request helpers prefix a tag built from a request ID. Client API request,
 * response and error records are built as key=value text, with bodies and errors sanitized first,
 * and each record goes to both Android's log under the CLIENT_API tag and the Logger.
 */
package com.limelight;

import android.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public abstract class LimeLog {
    private static final Logger LOGGER = Logger.getLogger(LimeLog.class.getName());
    /**
     * Shared by every caller across threads; getAndIncrement hands out 1, 2, 3 and so on, so two
     * calls never get the same ID within one process.
     */
    private static final AtomicLong CLIENT_API_REQUEST_SEQUENCE = new AtomicLong(1);

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warning(String message) {
        LOGGER.warning(message);
    }

    public static void severe(String message) {
        LOGGER.severe(message);
    }

    public static void requestInfo(String requestId, String message) {
        info(requestTag(requestId) + " " + message);
    }

    public static void requestWarning(String requestId, String message) {
        warning(requestTag(requestId) + " " + message);
    }

    public static String nextClientApiRequestId() {
        return String.valueOf(CLIENT_API_REQUEST_SEQUENCE.getAndIncrement());
    }

    /**
     * A null or empty body adds nothing, so the line ends at the url field.
     */
    public static void clientApiRequest(String requestId, String method, String url, String body) {
        clientApiInfo("direction=request request_id=" + requestId +
                " method=" + method +
                " url=" + url +
                bodyPart(body));
    }

    public static void clientApiResponse(String requestId, String method, String url, int status, long durationMs, String body) {
        clientApiInfo("direction=response request_id=" + requestId +
                " method=" + method +
                " url=" + url +
                " status=" + status +
                " duration_ms=" + durationMs +
                bodyPart(body));
    }

    public static void clientApiFailure(String requestId, String method, String url, long durationMs, String error) {
        // The error is always sanitized, so a null error logs as an empty error= field.
        clientApiWarning("direction=error request_id=" + requestId +
                " method=" + method +
                " url=" + url +
                " duration_ms=" + durationMs +
                " error=" + sanitizeClientApiBody(error));
    }

    private static String requestTag(String requestId) {
        // Locale.US keeps the uppercase form the same whatever the device locale; requestId must
        // not be null.
        return "REQUEST_" + requestId.toUpperCase(Locale.US);
    }

    private static void clientApiInfo(String message) {
        Log.i("CLIENT_API", message);
        info("CLIENT_API " + message);
    }

    private static void clientApiWarning(String message) {
        Log.w("CLIENT_API", message);
        warning("CLIENT_API " + message);
    }

    private static String bodyPart(String body) {
        if (body == null || body.isEmpty()) {
            return "";
        }
        return " body=" + sanitizeClientApiBody(body);
    }

    // Masks token, password and bearer values, flattens line breaks and caps the length
    private static String sanitizeClientApiBody(String body) {
        if (body == null) {
            return "";
        }
        // Only quoted string values of the listed JSON keys are masked, in any letter case, so
        // "Password": "abc" becomes "Password": "***".
        String sanitized = body
                .replaceAll("(?i)(\"(?:access_token|refresh_token|fcm_token|token|password|pin|authorization)\"\\s*:\\s*\")([^\"]*)(\")", "$1***$3")
                .replaceAll("(?i)(Bearer\\s+)[A-Za-z0-9._~+/=-]+", "$1***")
                .replace('\n', ' ')
                .replace('\r', ' ');
        // The cap applies after masking, so a 5000-character result keeps its first 4096
        // characters followed by "...(truncated, total=5000)".
        if (sanitized.length() > 4096) {
            return sanitized.substring(0, 4096) + "...(truncated, total=" + sanitized.length() + ")";
        }
        return sanitized;
    }
}
