/*
 * Copies everything from the input stream to the output stream until end of input using
 * InputStream.transferTo. Neither stream is closed here, so the caller keeps ownership of both.
 */
package verifier.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamConverter {
    public static void copyInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
