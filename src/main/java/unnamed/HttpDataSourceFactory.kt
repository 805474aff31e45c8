/*
 * Builds HTTP data sources for playback that each load from the most recently set URI. A caller
 * stores the target with setUri, then the base factory's createDataSource path calls
 * createDataSourceInternal, which builds a CachingDataSource from the constructor settings and
 * hands it that URI.
 */
package unnamed

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

class HttpDataSourceFactory(private val userAgent: String, private val listener: TransferListener<in DataSource>?, private val connectTimeoutMillis: Int, private val readTimeoutMillis: Int, private val allowCrossProtocolRedirects: Boolean) : HttpDataSource.BaseFactory() {
    /**
     * Null until setUri is first called, and null is what new data sources receive in that case.
     */
    private var uri: Uri? = null

    fun setUri(uri: Uri, fromCache: Boolean = false) {
        this.uri = uri
    }

    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): DefaultHttpDataSource {
        val dataSource = CachingDataSource(userAgent, null, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties)
        // The URI is read when the source is built, so a later setUri reaches only sources created
        // after it.
        dataSource.setSource(uri)
        return dataSource
    }
}
