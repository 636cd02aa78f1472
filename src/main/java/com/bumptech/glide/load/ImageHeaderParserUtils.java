/*
 * Runs a list of image header parsers in order over one image source and returns the first
 * orientation other than -1, or the first type other than UNKNOWN. Each public entry point wraps
 * its source, whether a file descriptor rewinder, an InputStream or a ByteBuffer, in a small
 * reader callback. The two internal loops then call that reader once per parser. The descriptor
 * and stream readers move the source back to its start after each parser, by reopening the
 * descriptor or resetting to a mark set before the loop.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Callback that asks one parser for an orientation and then leaves the source ready for the
     * next parser in the list.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a new stream over the descriptor returned by
     * parcelFileDescriptorRewinder.rewindAndGet(). rewindAndGet() is called again after the stream
     * is closed, on success and on failure.
     */
    @RequiresApi(21)
    public static int getOrientation(@NonNull List<ImageHeaderParser> list,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final ArrayPool bufferPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(
                            parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                            bufferPool);
                    orientation = imageHeaderParser.getOrientation(stream, bufferPool);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e2) {
                        }
                    }
                    // Rewinding on the failure path as well means the descriptor is back at its
                    // start even when a parser throws. The throwable is then rethrown, which ends
                    // the loop in getOrientationInternal.
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // A failing close is ignored, so an orientation already read is still returned.
                try {
                    stream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> list,
            @Nullable InputStream inputStream, @NonNull final ArrayPool bufferPool) throws IOException {
        InputStream markableStream;
        // A null stream gives -1, the same result as no parser finding an orientation.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped in RecyclableBufferedInputStream before mark is
        // called.
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // Under the InputStream contract, reset() is only sure to return here while a parser reads
        // at most 5242880 bytes (5 MiB) past this mark.
        markableStream.mark(5242880);
        // Copied into a final local so the anonymous reader can capture it.
        final InputStream inputStream2 = markableStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, bufferPool);
                } finally {
                    // Resetting in finally puts the stream back at the mark even when the parser
                    // throws. The next parser, or the caller, therefore starts at the header
                    // again.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * Stops at the first parser that knows the orientation. For example, parsers returning -1 and
     * then 6 give 6, and any later parsers are never called. An empty list, or one where every
     * parser returns -1, gives -1.
     */
    private static int getOrientationInternal(@NonNull List<ImageHeaderParser> list, OrientationReader orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationParser.getOrientationAndRewind(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final ArrayPool bufferPool) throws IOException {
        // Uses the same open, parse, close and rewind sequence as the descriptor-based
        // getOrientation, but asks each parser for its image type.
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(
                            parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                            bufferPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list,
            @Nullable InputStream inputStream, @NonNull final ArrayPool bufferPool) throws IOException {
        InputStream markableStream;
        if (inputStream == null) {
            // A null stream gives UNKNOWN, the same result as no parser recognising the data.
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        markableStream.mark(5242880);
        final InputStream inputStream2 = markableStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list,
            @Nullable final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                // The same buffer object goes to every parser, and this reader does nothing itself
                // to restore its position between parsers.
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    @NonNull
    private static ImageHeaderParser.ImageType getTypeInternal(@NonNull List<ImageHeaderParser> list, TypeReader typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeParser.getTypeAndRewind(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
