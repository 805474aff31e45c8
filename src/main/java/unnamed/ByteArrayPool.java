/*
 * Gives Pool2 the byte-array specifics: size is the array length, each element is one byte, arrays
 * are allocated by length, and the log tag.
 */
package unnamed;

/**
 * 字节数组池
 */
public final class ByteArrayPool implements Pool2<byte[]>
  {

    @Override
    public int sizeOf(byte[] data)
      {
        return data.length;
      }

    @Override
    public byte[] newArray(int length)
      {
        return new byte[length];
      }

    @Override
    public int getElementSize()
      {
        return 1;
      }

    @Override
    public String getTag()
      {
        return "ByteArrayPool";
      }
  }
