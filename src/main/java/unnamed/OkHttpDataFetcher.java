/*
 * Fetches a URI over HTTP with an OkHttp client and hands back the body stream, whether it came
 * from cache, and its length. The constructors chain down to the one taking a client. The Context
 * and File forms pick a cache directory and size through jJ, then build a client with a 15 s
 * connect timeout and 20 s read and write timeouts, and attach a disk cache. Each call to a turns
 * its cache flag into per-request CacheControl before running the request synchronously.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpDataFetcher implements LI {
    // 15 seconds
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 15 * 1000;

    // 20 seconds
    public static final int DEFAULT_READ_TIMEOUT_MS = 20 * 1000;

    // 20 seconds
    public static final int DEFAULT_WRITE_TIMEOUT_MS = 20 * 1000;

    public final OkHttpClient client;

    public OkHttpDataFetcher(Context context) {
        this(jJ.f(context));
    }

    public OkHttpDataFetcher(File cacheDir) {
        this(cacheDir, jJ.a(cacheDir));
    }

    public OkHttpDataFetcher(File cacheDir, long maxCacheSize) {
        this(createDefaultClient());

        // If the cache cannot be created the IOException is swallowed and the client runs without
        // a disk cache.
        try {
            client.setCache(new Cache(cacheDir, maxCacheSize));
        } catch (IOException ignored) {
        }
    }

    public OkHttpDataFetcher(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpClient createDefaultClient() {
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(DEFAULT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(DEFAULT_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return client;
    }

    @Override
    public LI.a a(Uri url, int cacheFlag) throws IOException {
        LI.a result;

        CacheControl cacheControl = null;
        // A flag of 0 sends no CacheControl, leaving the choice to the client and the response
        // headers.
        if (cacheFlag != 0) {
            if (TI.a(cacheFlag)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
                if (!TI.b(cacheFlag)) {
                    cacheControlBuilder.noCache();
                }
                if (!TI.c(cacheFlag)) {
                    cacheControlBuilder.noStore();
                }
                cacheControl = cacheControlBuilder.build();
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(url.toString());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }
        Response response = client.newCall(requestBuilder.build()).execute();
        int statusCode = response.code();
        // Any status below 300 counts as success; the open body stream passes to the caller, who
        // has to close it.
        if (statusCode < 300) {
            boolean fromCache = response.cacheResponse() != null;

            ResponseBody body = response.body();
            result = new LI.a(body.byteStream(), fromCache, body.contentLength());
        } else {
            // The body is closed before throwing so the connection is released.
            response.body().close();
            throw new LI.b(statusCode + " " + response.message(), cacheFlag, statusCode);
        }

        return result;
    }
}
