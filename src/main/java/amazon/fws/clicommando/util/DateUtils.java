package amazon.fws.clicommando.util;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {
    private static final DateTimeFormatter TIMESTAMP_V4 = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    /**
     * The current UTC time as signature version 4 wants it, e.g. 20150830T123600Z.
     */
    public static String getFormattedTimestampV4() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(TIMESTAMP_V4);
    }
}
