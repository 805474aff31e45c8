// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): reads a range of
// an http(s) URI with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final RequestProperties defaultRequestProperties;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;
    private long bytesToSkip;
    private long bytesToRead;
    private long bytesSkipped;
    private long bytesRead;

    /**
     * The transfer listener and allowCrossProtocolRedirects are ignored here, whereas the real
     * source reports transfers to the listener and follows http/https redirects when that flag is
     * set.
     */
    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate,
            TransferListener<? super DefaultHttpDataSource> listener, int connectTimeoutMillis, int readTimeoutMillis,
            boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        bytesSkipped = 0;
        bytesRead = 0;
        // Connection failures propagate as raw IOExceptions; the real source wraps them in
        // HttpDataSourceException.
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        if (defaultRequestProperties != null) {
            for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        if (dataSpec.position != 0 || dataSpec.length != -1) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != -1) range += dataSpec.position + dataSpec.length - 1;
            connection.setRequestProperty("Range", range);
        }
        connection.setRequestProperty("User-Agent", userAgent);
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            closeConnection();
            // A plain IOException, where the real source throws InvalidResponseCodeException
            // carrying the code and response headers.
            throw new IOException("Response code: " + responseCode + " for " + uri);
        }
        String contentType = connection.getContentType();
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            closeConnection();
            // A plain IOException, where the real source throws InvalidContentTypeException.
            throw new IOException("Invalid content type: " + contentType + " for " + uri);
        }
        // A 200 answer to a range request carries the whole resource: skip to the position.
        bytesToSkip = responseCode == 200 ? dataSpec.position : 0;
        long contentLength = connection.getContentLengthLong();
        bytesToRead = dataSpec.length != -1 ? dataSpec.length : contentLength != -1 ? contentLength - bytesToSkip : -1;
        inputStream = connection.getInputStream();
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        byte[] skipBuffer = new byte[4096];
        while (bytesSkipped < bytesToSkip) {
            int skipped = inputStream.read(skipBuffer, 0, (int) Math.min(skipBuffer.length, bytesToSkip - bytesSkipped));
            if (skipped == -1) throw new IOException("Unexpected end of input while skipping");
            bytesSkipped += skipped;
        }
        if (readLength == 0) return 0;
        if (bytesToRead != -1) {
            if (bytesToRead - bytesRead == 0) return -1;
            readLength = (int) Math.min(readLength, bytesToRead - bytesRead);
        }
        int read = inputStream.read(buffer, offset, readLength);
        if (read == -1) {
            if (bytesToRead != -1) throw new IOException("Unexpected end of input");
            return -1;
        }
        bytesRead += read;
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) inputStream.close();
        } finally {
            inputStream = null;
            closeConnection();
        }
    }

    protected final long bytesRead() {
        return bytesRead;
    }

    protected final long bytesSkipped() {
        return bytesSkipped;
    }

    protected final long bytesRemaining() {
        return bytesToRead == -1 ? bytesToRead : bytesToRead - bytesRead;
    }

    private void closeConnection() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
