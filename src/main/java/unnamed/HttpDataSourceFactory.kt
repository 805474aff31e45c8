package unnamed

import android.net.Uri

class HttpDataSourceFactory(private val userAgent: String, private val listener: Dn<in on>?, private val connectTimeoutMillis: Int, private val readTimeoutMillis: Int, private val allowCrossProtocolRedirects: Boolean) : zn.a() {
    private var uri: Uri? = null

    /**
     * Every data source created afterwards reads the last URI set; before any call it gets null.
     */
    fun setUri(uri: Uri, fromCache: Boolean = false) {
        this.uri = uri
    }

    override fun c(defaultRequestProperties: zn.e): vn {
        val dataSource = CachingDataSource(userAgent, null, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties)
        dataSource.setSource(uri)
        return dataSource
    }
}
