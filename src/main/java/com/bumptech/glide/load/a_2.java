package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.w_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.BufferPool;

/**
 * Each helper asks the parsers in list order and returns the first definite answer. An exception
 * from any parser stops the search and propagates.
 */
public final class a_2 {

    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a new stream over the descriptor returned by
     * parcelFileDescriptorRewinder.a(). a() is called again after the stream is closed, on success
     * and on failure.
     */
    @RequiresApi(21)
    public static int a(@NonNull List<ImageHeaderParser> list,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final BufferPool bufferPool) throws IOException {
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                w_2 stream = null;
                int orientation;
                try {
                    stream = new w_2(new FileInputStream(
                            parcelFileDescriptorRewinder.a().getFileDescriptor()),
                            bufferPool);
                    orientation = imageHeaderParser.b(stream, bufferPool);
                } catch (Throwable th) {
                    // Close errors are ignored so the parser's own throwable is the one rethrown.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e2) {
                        }
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                // The stream is non-null here because the try block finished without throwing.
                try {
                    stream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.a();
                return orientation;
            }
        });
    }

    public static int b(@NonNull List<ImageHeaderParser> list,
            @Nullable InputStream inputStream, @NonNull final BufferPool bufferPool) throws IOException {
        InputStream markableStream;
        // A null stream yields -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped in w_2 before mark is called.
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new w_2(inputStream, bufferPool);
        }
        // 5242880 bytes is 5 * 1024 * 1024 (5 MiB). A parser reading past this limit may leave
        // reset without a valid mark.
        markableStream.mark(5242880);
        final InputStream inputStream2 = markableStream;
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(inputStream2, bufferPool);
                } finally {
                    // Resetting in finally puts the next parser at the same start position, even
                    // when this one throws.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * -1 means a parser has no answer. An empty list, or no parser answering, returns -1.
     */
    private static int c(@NonNull List<ImageHeaderParser> list, f_2 orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationParser.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType d(@NonNull List<ImageHeaderParser> list,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final BufferPool bufferPool) throws IOException {
        // Same per-parser stream handling as the orientation lookup above.
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                w_2 stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new w_2(new FileInputStream(
                            parcelFileDescriptorRewinder.a().getFileDescriptor()),
                            bufferPool);
                    type = imageHeaderParser.c(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e2) {
                        }
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.a();
                return type;
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType e(@NonNull List<ImageHeaderParser> list,
            @Nullable InputStream inputStream, @NonNull final BufferPool bufferPool) throws IOException {
        InputStream markableStream;
        // A null stream yields UNKNOWN without consulting any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new w_2(inputStream, bufferPool);
        }
        // Same 5 MiB read limit as the orientation lookup.
        markableStream.mark(5242880);
        final InputStream inputStream2 = markableStream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType f(@NonNull List<ImageHeaderParser> list,
            @Nullable final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // The same buffer goes to every parser, and its position is not restored between them.
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.a(byteBuffer);
            }
        });
    }

    @NonNull
    private static ImageHeaderParser.ImageType g(@NonNull List<ImageHeaderParser> list, g_2 typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeParser.a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
