/*
 * Tests EscapingMapCliParamProcessor on --tags values read by a commons-cli parser. Double or
 * single quotes and backslashes keep ',' and '=' inside values, and several arguments merge into
 * one map. Each malformed input raises BadInputException naming the zero-based position of the bad
 * character, which is shown in brackets.
 */
package amazon.fws.clicommando.processors.cliparams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;

import java.util.Map;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.Test;

class EscapingMapCliParamProcessorTest {

    /**
     * Reads "--tags value..." and returns the map, or fails with the parser's message.
     */
    private static Map<String, String> parse(String... values) throws ParseException {
        ParamConfig param = new ParamConfig("Tags", ParamConfig.Type.ESCAPED_MAP, 0,
                new OptionConfig("tags", null, null, null, null));
        // The args array, --tags first, is both parsed and handed to the processor; hasArgs lets
        // the option take every following value.
        String[] args = new String[values.length + 1];
        args[0] = "--tags";
        System.arraycopy(values, 0, args, 1, values.length);
        Options options = new Options().addOption(Option.builder().longOpt("tags").hasArgs().build());
        new EscapingMapCliParamProcessor(param, args).loadValuesFromCommandLine(new DefaultParser().parse(options, args));
        // All pairs land in a single map, the first entry of getValuesMap().
        return param.getValuesMap().get(0);
    }

    private static String error(String value) {
        return assertThrows(BadInputException.class, () -> parse(value)).getMessage();
    }

    @Test
    void quotesAndEscapesKeepSeparatorsInValues() throws ParseException {
        assertEquals(Map.of("a", "x,y", "b", "p=q"), parse("a=\"x,y\",b='p=q'"));
        assertEquals(Map.of("a", "x,y", "b", "x\"y"), parse("a=x\\,y,b=\"x\\\"y\""));
        assertEquals(Map.of("a", "it's"), parse("a=\"it's\""));
        assertEquals(Map.of("a", "1", "b", "2"), parse("a=1", "b=2"));
    }

    @Test
    void rejectsBadInputAtItsPosition() {
        // Position trace: in a="x the characters a, = and " sit at 0 to 2, so the unterminated
        // quote is reported at x, position 3. In a=1,b the key b, which has no '=', is at 4.
        assertEquals("Bad request: Unterminated quoted string. Error at position 3: a=\"[x]", error("a=\"x"));
        assertEquals("Bad request: Found an unquoted '=' while reading the value. Error at position 3: a=b[=]c",
                error("a=b=c"));
        assertEquals("Bad request: Found an unquoted key pair terminator: ',' while reading the key."
                + " Error at position 1: a[,]b=1", error("a,b=1"));
        assertEquals("Bad request: Bad key or value. Key: \"\" -- Value: \"1\". Error at position 1: =[1]", error("=1"));
        assertEquals("Bad request: Bad key or value. Key: \"a\" -- Value: \"\". Error at position 1: a[=]", error("a="));
        assertEquals("Bad request: Found a key with no key-value separator: \"b\". Error at position 4: a=1,[b]",
                error("a=1,b"));
    }
}
