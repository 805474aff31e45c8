/*
 * Wraps an image source that must be inspected and decoded more than once. Each reader rewinds its
 * source before every decode, so orientation, type and bitmap calls can come in any order.
 * ParcelImageReader reads from a file descriptor, while StreamImageReader reads a stream wrapped
 * together with the array pool. close on the stream reader fixes its mark limits, while the
 * descriptor reader's close does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sa {
  int getOrientation() throws IOException;
  Bitmap decodeBitmap(BitmapFactory.Options options);
  void close();

  ImageHeaderParser.ImageType getImageType() throws IOException;

  final class ParcelImageReader implements Sa {
    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final ParcelFileDescriptorRewinder rewinder;

    public ParcelImageReader(
        ParcelFileDescriptor parcelFileDescriptor,
        List<ImageHeaderParser> parsers,
        ArrayPool arrayPool) {
      this.arrayPool = (ArrayPool) Preconditions.checkNotNull(arrayPool);
      this.parsers = (List<ImageHeaderParser>) Preconditions.checkNotNull(parsers);
      this.rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    @Override
    public int getOrientation() throws IOException {
      // The rewinder object itself goes to the header parsers here, while the stream reader passes
      // an already rewound stream.
      return ImageHeaderParserUtils.getOrientation(
          this.parsers,
          this.rewinder,
          this.arrayPool);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
      // The descriptor is rewound first so decoding starts at the file's beginning even after
      // header queries moved its position.
      return BitmapFactory.decodeFileDescriptor(
          rewinder
              .rewindAndGet()
              .getFileDescriptor(),
          null,
          options);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(
          this.parsers,
          this.rewinder,
          this.arrayPool);
    }

    @Override
    public void close() { }
  }

  final class StreamImageReader implements Sa {
    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final InputStreamRewinder bufferedStream;

    public StreamImageReader(
        InputStream is,
        List<ImageHeaderParser> parsers,
        ArrayPool arrayPool) {
      this.arrayPool = (ArrayPool) Preconditions.checkNotNull(arrayPool);
      this.parsers = (List<ImageHeaderParser>) Preconditions.checkNotNull(parsers);
      // The same pool goes to the stream wrapper and to every header query.
      this.bufferedStream = new InputStreamRewinder(is, arrayPool);
    }

    @Override
    public int getOrientation() throws IOException {
      return ImageHeaderParserUtils.getOrientation(
          this.parsers,
          bufferedStream.rewindAndGet(),
          this.arrayPool);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
      // Decoding reads the rewound stream, so an earlier getOrientation or getImageType doesn't
      // shift where the bitmap data starts.
      return BitmapFactory.decodeStream(
          bufferedStream.rewindAndGet(),
          null,
          options);
    }

    @Override
    public void close() {
      // Only the stream reader has state to settle on close.
      bufferedStream.fixMarkLimits();
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(
          parsers,
          bufferedStream.rewindAndGet(),
          arrayPool);
    }
  }
}
