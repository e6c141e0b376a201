/*
 * Stand-in for the app's own backend (app-api.service.example, ntyyap/agmbrv/...): the version
 * config (configInfo/list), the agreement addresses (protocol/config/getConfig) and the pages they
 * point at, and the feedback box (feedback/add.json). Part of StandInServer; it answers from the
 * data it holds below and keeps every feedback it receives.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.StandInServer.body;
import static server.StandInServer.json;
import static server.StandInServer.send;
import static server.StandInServer.str;

public class AppBackend {
    static final String BASE = "/ntyyap/agmbrv/";

    /** The release the version config offers ("version_message_info"). */
    public volatile String versionId = "1.1.0";
    public volatile String versionBody = "1. 新增水印模板\n2. 修复已知问题";
    public volatile String mustUpdate = "0";
    /** While set, the backend's calls answer code 500 with this message (the service is down for maintenance). */
    public volatile String outage = null;
    /** Every feedback received, its fields as sent, in order. */
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    AppBackend(StandInServer server) {
        server.route(BASE + "configInfo/list.json", this::configInfo);
        server.route(BASE + "protocol/config/getConfig.json", this::agreements);
        server.route(BASE + "feedback/add.json", this::feedback);
        server.route("/agreement/", this::agreementPage);
    }

    // POST configInfo/list.json {appSource, channelName, configKey}: the config entry, its value a JSON text
    void configInfo(HttpExchange ex) throws IOException {
        if (down(ex)) return;
        Map<String, String> req = flatJson(body(ex));
        if (req == null || !"version_message_info".equals(req.get("configKey"))) {
            json(ex, "{\"code\":404,\"message\":\"配置不存在\",\"data\":null}");
            return;
        }
        String value = "{\"versionId\":" + str(versionId) + ",\"versionBody\":" + str(versionBody)
                + ",\"downloadUrl\":" + str(host(ex) + "download/app-" + versionId + ".apk")
                + ",\"mustUpdate\":" + str(mustUpdate) + "}";
        json(ex, "{\"code\":200,\"message\":\"success\",\"data\":{\"id\":1,\"status\":1,\"type\":1,\"deleted\":0"
                + ",\"appSource\":" + str(req.get("appSource")) + ",\"channelName\":" + str(req.get("channelName"))
                + ",\"configKey\":\"version_message_info\",\"name\":\"版本信息\",\"configValue\":" + str(value) + "}}");
    }

    // POST protocol/config/getConfig.json: type 1 privacy policy, type 2 user agreement
    void agreements(HttpExchange ex) throws IOException {
        if (down(ex)) return;
        json(ex, "{\"code\":200,\"message\":\"success\",\"data\":["
                + "{\"appSource\":\"ymxj\",\"channel\":\"official\",\"protocolType\":1,\"protocolUrl\":" + str(host(ex) + "agreement/privacy.html") + "},"
                + "{\"appSource\":\"ymxj\",\"channel\":\"official\",\"protocolType\":2,\"protocolUrl\":" + str(host(ex) + "agreement/user.html") + "}]}");
    }

    void agreementPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title = path.endsWith("/privacy.html") ? "隐私政策" : path.endsWith("/user.html") ? "用户服务协议" : null;
        if (title == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>水印相机尊重并保护您的个人信息。</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // POST feedback/add.json {appSource, appVersion, contactInformation, content, deviceId, feedbackType}
    void feedback(HttpExchange ex) throws IOException {
        if (down(ex)) return;
        Map<String, String> f = flatJson(body(ex));
        if (f == null || isEmpty(f.get("content")) || isEmpty(f.get("contactInformation"))
                || !f.getOrDefault("feedbackType", "").matches("\\d+")) {
            json(ex, "{\"code\":400,\"message\":\"参数错误\",\"data\":null}");
            return;
        }
        feedbacks.add(f);
        json(ex, "{\"code\":200,\"message\":\"success\",\"data\":" + str("反馈已收到，编号" + feedbacks.size()) + "}");
    }

    boolean down(HttpExchange ex) throws IOException {
        String message = outage;
        if (message == null) return false;
        json(ex, "{\"code\":500,\"message\":" + str(message) + ",\"data\":null}");
        return true;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String host(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+(?:\\.\\d+)?|true|false|null)\\s*(,|\\})");

    /** The fields of a flat JSON object (strings, numbers, booleans; null values left out), or null if the text isn't one. */
    static Map<String, String> flatJson(String text) {
        String s = text.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) return null;
        Map<String, String> map = new LinkedHashMap<>();
        String inner = s.substring(1, s.length() - 1).trim();
        if (inner.isEmpty()) return map;
        Matcher m = FIELD.matcher(inner + "}");
        int pos = 0;
        while (true) {
            while (pos < inner.length() && Character.isWhitespace(inner.charAt(pos))) pos++;
            if (!m.find(pos) || m.start() != pos) return null;
            if (!"null".equals(m.group(2))) map.put(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
            pos = m.end();
            if (m.group(4).equals("}")) return pos == inner.length() + 1 ? map : null;
        }
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: b.append(n);
            }
        }
        return b.toString();
    }
}
