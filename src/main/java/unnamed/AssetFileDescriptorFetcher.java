/*
 * Opens a content Uri as a read-only AssetFileDescriptor and closes it again on release, supplying
 * the descriptor-specific steps to UriDataFetcher, which is given the resolver and Uri from the
 * constructor.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * 检索{@link AssetFileDescriptor}资源的数据获取器
 * </p>
 */
public final class AssetFileDescriptorFetcher extends UriDataFetcher<AssetFileDescriptor>
  {

    public AssetFileDescriptorFetcher(ContentResolver contentResolver, Uri uri)
      {
        super(contentResolver, uri);
      }

    @Override
    public Class<AssetFileDescriptor> getDataClass()
      {
        return AssetFileDescriptor.class;
      }

    @Override
    public void release(AssetFileDescriptor assetFileDescriptor) throws IOException
      {
        assetFileDescriptor.close();
      }

    @Override
    public AssetFileDescriptor openDescriptor(Uri uri, ContentResolver contentResolver)
        throws FileNotFoundException
      {
        // Mode "r" opens for reading only; the resolver can return null here, which becomes
        // FileNotFoundException so callers get either a descriptor or an exception.
        AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uri, "r");
        if (descriptor == null)
          {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
          }
        return descriptor;
      }
  }
