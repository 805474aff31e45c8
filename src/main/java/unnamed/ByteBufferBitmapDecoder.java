/*
 * Adapts Downsampler to ByteBuffer sources. handles defers the format check to the downsampler.
 * decode wraps the buffer in an InputStream and passes it on with the requested width, height and
 * options.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes {@link android.graphics.Bitmap Bitmaps} from {@link ByteBuffer ByteBuffers} using
 * {@link Downsampler}.
 */
public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
  public final Downsampler downsampler;

  public ByteBufferBitmapDecoder(Downsampler downsampler) {
    this.downsampler = downsampler;
  }

  @Override
  public boolean handles(ByteBuffer source, DecodeOptions options) {
    // The options are not consulted here; only the buffer decides.
    return downsampler.handles(source);
  }

  @Override
  public Resource2<Bitmap> decode(ByteBuffer source, int width, int height, DecodeOptions options)
      throws IOException {
    final InputStream is = ByteBufferUtil.toStream(source);
    return downsampler.decode(is, width, height, options);
  }
}
