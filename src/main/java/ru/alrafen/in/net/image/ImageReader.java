/*
 * Copies a response body stream into the file named at construction, creating parent directories
 * first, and returns an ImageResponse that points at that path. A failed copy deletes the file and
 * turns the IOException into a ResponseErrorException.
 */
package ru.alrafen.in.net.image;

import com.lid.android.commons.net.ResponseErrorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.base.BaseImageReader;

/**
 * Saves a downloaded image to its file; the response names that file.
 */
public class ImageReader extends BaseImageReader<ImageResponse> {

    private final String filename;

    public ImageReader(String filename) {
        this.filename = filename;
    }

    @Override
    public ImageResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        File file = new File(filename);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks. read returns -1 only at end of stream, and count may be
                // less than the buffer size, so only count bytes are written each time.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A partial file would pass for a cached image later.
            file.delete();
            throw new ResponseErrorException(e.getMessage(), e);
        }
        return new ImageResponse(filename);
    }
}
