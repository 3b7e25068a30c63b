/*
 * Tests MapValidatorCommandProcessor's key checks on one map parameter. A missing required key or
 * an undeclared key raises BadInputException naming the option as typed, which is -t because the
 * option has only a short name. A declared key * admits any extra key but does not excuse a
 * missing required one.
 */
package amazon.fws.clicommando.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.MapKeyConfig;
import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MapValidatorCommandProcessorTest {

    /**
     * A command whose one map option, -t, declares the given keys and holds the given value.
     */
    private static Command command(Map<String, String> value, MapKeyConfig... keys) {
        ParamConfig param = new ParamConfig("Tags", ParamConfig.Type.MAP, 0, new OptionConfig(null, "t", null, null, null));
        for (MapKeyConfig key : keys) {
            param.getMapConfig().getKeys().put(key.getName(), key);
        }
        param.getValuesMap().add(value);
        CommandConfig config = new CommandConfig();
        config.getParameters().put("Tags", param);
        return new Command(config, null);
    }

    private static String error(Command command) {
        return assertThrows(BadInputException.class, () -> new MapValidatorCommandProcessor().process(command)).getMessage();
    }

    @Test
    void checksKeysAgainstTheDeclaredOnes() {
        MapKeyConfig color = new MapKeyConfig("Color", true);
        MapKeyConfig size = new MapKeyConfig("Size", false);
        // Each listed key is followed by a space, so the expected messages end in one.
        assertEquals("Missing required keys for -t: Color ", error(command(Map.of("Size", "L"), color, size)));
        assertEquals("Illegal keys for -t: Shape ", error(command(Map.of("Color", "red", "Shape", "x"), color, size)));

        Command any = command(Map.of("Color", "red", "Shape", "x"), color, new MapKeyConfig("*", false));
        // On success process returns the same command it was given.
        assertEquals(any, new MapValidatorCommandProcessor().process(any));
        assertEquals("Missing required keys for -t: Color ", error(command(Map.of("Shape", "x"), color, new MapKeyConfig("*", false))));
    }
}
