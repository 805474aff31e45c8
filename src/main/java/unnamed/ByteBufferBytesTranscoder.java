/*
 * Turns a resource holding a byte-buffer source into a byte-array resource by passing the source's
 * buffer to Ac.d and wrapping the result in db.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ByteBufferBytesTranscoder
  implements zb<ByteBufferSource, byte[]>
{
  @Override
  public Resource2<byte[]> a(Resource2<ByteBufferSource> resource, DecodeOptions options)
  {
    ByteBuffer buffer = resource.get().getBuffer();
    return new db(Ac.d(buffer));
  }
}
