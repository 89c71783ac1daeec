/*
 * Sends JSON requests over HttpURLConnection to BASE plus a path and returns the parsed JSON
 * reply. post, get and put all go through request, which attaches a bearer token from Prefs when
 * one is stored and writes the body when one is given. It turns a status of 400 or more, an
 * unparsable reply, or a reply without ok set to true into an Exception whose message callers can
 * show.
 */
package com.ixralio.app.api;

import com.ixralio.app.util.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** 纯 Java 实现的后端调用（不用 OkHttp）。 */
public class Api {
    public static String BASE = "https://ledger.example/api";

    private final Prefs prefs;

    public Api(Prefs prefs) { this.prefs = prefs; }

    public JSONObject post(String path, JSONObject body) throws Exception {
        return request("POST", path, body);
    }

    public JSONObject get(String path) throws Exception {
        return request("GET", path, null);
    }

    public JSONObject put(String path, JSONObject body) throws Exception {
        return request("PUT", path, body);
    }

    /**
     * The connect timeout is 15 seconds and the read timeout 30 seconds; get passes a null body,
     * so no output stream or Content-Type is set for it.
     */
    private JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setRequestProperty("Accept", "application/json");
        String token = prefs.token();
        if (token != null && !token.isEmpty()) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] out = body.toString().getBytes("UTF-8");
            // Fixed-length streaming sends exactly this many bytes, so the length must be that of
            // the UTF-8 bytes, not of the string.
            c.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(out);
            }
        }
        int code = c.getResponseCode();
        // Error statuses are read from the error stream, so the server's error field can become
        // the thrown message.
        InputStream is = code >= 400 ? c.getErrorStream() : c.getInputStream();
        String text = readAll(is);
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            throw new Exception("服务器响应异常 (" + code + ")");
        }
        if (code >= 400 || !json.optBoolean("ok", false)) {
            throw new Exception(json.optString("error", "请求失败 (" + code + ")"));
        }
        return json;
    }

    private String readAll(InputStream is) throws IOException {
        if (is == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        return new String(bos.toByteArray(), "UTF-8");
    }
}
