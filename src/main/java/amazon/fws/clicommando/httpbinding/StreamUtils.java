package amazon.fws.clicommando.httpbinding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies all of the input to the output and flushes it; neither stream is closed.
     */
    public static void copyStreamData(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
        out.flush();
    }
}
