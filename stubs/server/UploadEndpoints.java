/*
 * Issues upload tokens, accepts Qiniu-style multipart form uploads that carry one of those tokens,
 * and serves the stored bytes back under files/KEY. Tokens and files are both kept in the shared
 * Store.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Image upload: the upload tokens of com.evrodor.module.base.model.imagetoken.ImageTokenApi
 * (ResultImageToken {token, domain}) and, in place of Qiniu's upload server, the Qiniu SDK's form
 * upload (multipart POST to "/" with token, key, file[, crc32]; answer {"key","hash"}), which
 * the app's UploadManager is pointed at when yeemiao.api.host is set. Uploaded files are kept in
 * the Store and served at files/KEY (the token's domain is BASE/files/).
 */
public class UploadEndpoints {

    /** Seconds an upload token is good for. */
    static final long UPLOAD_TOKEN_SECONDS = 3600;

    private final BackendServer server;
    private final Store store;

    private UploadEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    public static void register(BackendServer server) {
        UploadEndpoints u = new UploadEndpoints(server);
        server.post("vcc/paper/getDigQiniuToken", c -> u.uploadToken("paper"));
        server.post("common/getChildIconToken", c -> u.uploadToken("child-icon"));
        server.raw("", u::upload);
        server.raw("files/", u::file);
    }

    /**
     * A token in Qiniu's form (accessKey:sign:base64url(putPolicy)), which the SDK parses for its
     * "scope" before it uploads; the server keeps it and takes uploads only with it.
     */
    Object uploadToken(String bucket) {
        long deadline = System.currentTimeMillis() / 1000 + UPLOAD_TOKEN_SECONDS;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        policy.addProperty("deadline", deadline);
        String encodedPolicy = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The middle part is random. Qiniu instead signs the encoded policy with HMAC-SHA1 using a
        // secret key. Here an upload is accepted only if its token is found in the Store.
        String token = "backend-stand-in:" + store.newSecret(10) + ":" + encodedPolicy;
        store.addUploadToken(token, deadline);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("domain", server.baseUrl() + "/files/");
        return data;
    }

    /** Qiniu form upload. */
    void upload(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", store.newSecret(8));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = "POST".equals(exchange.getRequestMethod()) ? multipart(contentType, body) : null;
        if (parts == null || !parts.containsKey("file")) {
            qiniuError(exchange, 400, "file or token not specified");
            return;
        }
        String token = text(parts.get("token"));
        if (!store.uploadTokenValid(token)) {
            qiniuError(exchange, 401, "bad token");
            return;
        }
        byte[] file = parts.get("file");
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && !text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            qiniuError(exchange, 406, "crc32 not match");
            return;
        }
        // The hash is the MD5 hex of the bytes, unlike Qiniu, whose hash is its SHA-1 based etag.
        // When there is no key part, the hash also becomes the key, as in Qiniu's default.
        String hash = BackendServer.md5Hex(new String(file, StandardCharsets.ISO_8859_1));
        String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
        store.putFile(key, file);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        BackendServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET files/KEY: a stored upload. */
    void file(HttpExchange exchange, byte[] body) throws IOException {
        String key = exchange.getRequestURI().getPath().replaceFirst("^/*files/", "");
        byte[] data = store.file(key);
        if (data == null) {
            BackendServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            BackendServer.send(exchange, 200, "application/octet-stream", data);
        }
    }

    private static void qiniuError(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        BackendServer.send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The named parts of a multipart/form-data body, or null if it isn't one. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    int n = line.indexOf("name=\"");
                    if (n >= 0) {
                        name = line.substring(n + 6, line.indexOf('"', n + 6));
                    }
                }
            }
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
