// Stand-in for the app's REST backend (the server behind WebApiManager.IWebApi): a small in-memory
// HTTP server on localhost. This file is the HTTP side: start/stop, requests (query, form, JSON and
// multipart bodies, the X-Auth-Token header), routing to Api, and JSON or error answers in the shape
// of the app's ErrorResponse/RestError {errorCode, devMsg, userMsg}.
package com.zenratra.battleme.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static Api api;

    private BackendServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in serving on http://localhost:" + port);
    }

    /** Starts a fresh server (empty store plus seed data) on localhost; does nothing if one runs. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        store = new Store("http://localhost:" + port);
        api = new Api(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** Stops the server and drops everything it kept. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        store = null;
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String userMsg) {
            super(userMsg);
            this.status = status;
        }
    }

    static final class Part {
        String fileName, type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** One request: path groups, query, form fields, multipart parts, JSON body and the caller. */
    static final class Req {
        String method, path, token;
        String[] groups;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        JsonElement json;
        Store.User user;
        final Map<String, String> outHeaders = new LinkedHashMap<>();

        String p(int n) {
            return groups[n];
        }

        String s(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            Part part = parts.get(name);
            return part == null || part.fileName != null ? null : part.text();
        }

        Integer i(String name) {
            String v = s(name);
            try {
                return v == null || v.isEmpty() ? null : Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad number in " + name);
            }
        }

        int i(String name, int def) {
            Integer v = i(name);
            return v == null ? def : v;
        }

        boolean b(String name) {
            return "true".equalsIgnoreCase(s(name));
        }

        JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String js(String name) {
            JsonElement e = body().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        Store.User me() {
            if (user == null) throw new ApiError(401, "Please sign in");
            return user;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
            } else if (ct.startsWith("multipart/")) {
                parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r.parts);
            } else if (body.length > 0) {
                try {
                    r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new ApiError(400, "Body is not JSON");
                }
            }
            Object result;
            synchronized (store) {
                r.token = ex.getRequestHeaders().getFirst("X-Auth-Token");
                Integer userId = r.token == null ? null : store.tokens.get(r.token);
                r.user = userId == null ? null : store.users.get(userId);
                if (r.user != null) r.user.lastSeen = Store.now();
                result = dispatch(r);
            }
            if (result == null) {
                status = 204;
                out = new byte[0];
            } else if (result instanceof Store.Blob) {
                type = ((Store.Blob) result).type;
                out = ((Store.Blob) result).data;
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.status, e.getMessage(), e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(500, String.valueOf(e), "Something went wrong");
        }
        for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (out.length > 0) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] error(int code, String devMsg, String userMsg) {
        return GSON.toJson(Store.obj("errorCode", code, "devMsg", devMsg, "userMsg", userMsg)).getBytes(StandardCharsets.UTF_8);
    }

    private static Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : api.routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.groups = new String[m.groupCount() + 1];
            for (int g = 0; g <= m.groupCount(); g++) r.groups[g] = m.group(g);
            return route.handler.handle(r);
        }
        throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into its parts by name (file parts keep name and type). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, Part> into) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new ApiError(400, "Multipart body without boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Part part = new Part();
            String name = null;
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
            if (name != null) into.put(name, part);
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Route table holder for Api. */
    static class Routes {
        final List<Route> routes = new ArrayList<>();

        void on(String method, String regex, Handler handler) {
            routes.add(new Route(method, regex, handler));
        }
    }
}
