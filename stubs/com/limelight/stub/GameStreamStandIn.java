/*
 * Stand-in for the game machine's stream (video out, input channel in), which can't be had here.
 * It listens on 127.0.0.1 where the backend stand-in's node says the stream is (moonlight_host and
 * moonlight_port), sends numbered frame records at the session's frame rate, sized to its bitrate,
 * answers pings so the app can measure the round trip, and keeps every input event the app sends.
 * Nothing is encoded, decoded or drawn.
 */
package com.limelight.stub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameStreamStandIn implements Closeable {
    // Frames stay small whatever the bitrate, so a test run doesn't push megabytes through loopback.
    private static final int MAX_FRAME_PAYLOAD = 4096;

    private final ServerSocket server;
    private final List<JSONObject> inputEvents = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private final List<JSONObject> hellos = new ArrayList<>();

    private GameStreamStandIn() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread accept = new Thread(this::acceptLoop, "game-stream-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static GameStreamStandIn start() throws IOException {
        return new GameStreamStandIn();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Every input event received so far, in arrival order. */
    public List<JSONObject> inputEvents() {
        synchronized (inputEvents) {
            return new ArrayList<>(inputEvents);
        }
    }

    /** The hellos the app opened its streams with (session id, fps, bitrate, resolution). */
    public List<JSONObject> hellos() {
        synchronized (clients) {
            return new ArrayList<>(hellos);
        }
    }

    /** Drops every open stream, as a lost network would. */
    public void disconnectAll() {
        synchronized (clients) {
            for (Socket client : clients) closeQuietly(client);
            clients.clear();
        }
    }

    @Override
    public void close() {
        closeQuietly(server);
        disconnectAll();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread reader = new Thread(() -> serve(client), "game-stream-stand-in-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // The server socket was closed.
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                switch (json.optString("type")) {
                    case "hello":
                        synchronized (clients) {
                            hellos.add(json);
                        }
                        startFrames(client, out, Math.max(1, json.optInt("fps", 60)), Math.max(1, json.optInt("bitrate_mbps", 10)));
                        break;
                    case "ping":
                        writeLine(out, new JSONObject().put("type", "pong").put("t", json.optLong("t")));
                        break;
                    default:
                        synchronized (inputEvents) {
                            inputEvents.add(json);
                        }
                }
            }
        } catch (IOException | JSONException e) {
            // The app hung up or sent something unreadable; this stream ends.
        } finally {
            closeQuietly(client);
        }
    }

    private void startFrames(Socket client, Writer out, int fps, int bitrateMbps) {
        int payload = (int) Math.min(MAX_FRAME_PAYLOAD, bitrateMbps * 1_000_000L / 8 / fps);
        String data = "x".repeat(payload);
        long intervalNanos = 1_000_000_000L / fps;
        Thread frames = new Thread(() -> {
            long seq = 0;
            long next = System.nanoTime();
            try {
                while (!client.isClosed()) {
                    writeLine(out, new JSONObject().put("type", "frame").put("seq", seq++).put("data", data));
                    next += intervalNanos;
                    long sleep = next - System.nanoTime();
                    if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
                }
            } catch (IOException | InterruptedException | JSONException e) {
                closeQuietly(client);
            }
        }, "game-stream-stand-in-frames");
        frames.setDaemon(true);
        frames.start();
    }

    private static void writeLine(Writer out, JSONObject json) throws IOException {
        synchronized (out) {
            out.write(json.toString());
            out.write("\n");
            out.flush();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
