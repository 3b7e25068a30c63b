/*
 * Tests how LoadAWSCredentialFileCommandProcessor fills a command's key parameters. Keys given
 * directly are kept over a credential file's, one SecurityKeys entry is registered when keys are
 * found, and none when there is no file. A missing file, or one lacking either key, raises
 * BadInputException with a message that does not echo the file's secret.
 */
package amazon.fws.clicommando.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadAWSCredentialFileCommandProcessorTest {
    @TempDir
    Path dir;

    /**
     * A command with the two key parameters, and the file parameter when location is not null.
     */
    private static CommandConfig load(String keyId, String key, String location) {
        // All three parameters are SIMPLE with no option. A null location removes the file
        // parameter entirely, which differs from keeping it with an empty value, and
        // withoutAFileNoKeysAreRegistered checks both cases.
        CommandConfig config = new CommandConfig();
        for (String name : new String[]{"AWSAccessKeyId", "AWSSecretKey", "AWSCredentialFileLocation"}) {
            config.getParameters().put(name, new ParamConfig(name, ParamConfig.Type.SIMPLE, 0, null));
        }
        config.getParameter("AWSAccessKeyId").setValue(keyId);
        config.getParameter("AWSSecretKey").setValue(key);
        if (location == null) {
            config.getParameters().remove("AWSCredentialFileLocation");
        } else {
            config.getParameter("AWSCredentialFileLocation").setValue(location);
        }
        // The processor changes the config it was given, so the caller reads the results from the
        // returned config.
        new LoadAWSCredentialFileCommandProcessor().process(new Command(config, null));
        return config;
    }

    /**
     * Each call writes the same credentials file, so a later call overwrites an earlier one; use
     * each file before creating the next.
     */
    private String file(String text) throws IOException {
        return Files.writeString(dir.resolve("credentials"), text).toString();
    }

    @Test
    void keysGivenWinOverTheFile() throws IOException {
        CommandConfig config = load("Given", "GivenSecret", file("AWSAccessKeyId=File\nAWSSecretKey=FileSecret\n"));
        assertEquals("Given", config.getParameter("AWSAccessKeyId").getValue());
        // Only one key pair is registered, not one for the given keys and another for the file.
        assertEquals(1, config.getSecurityKeys().size());
    }

    @Test
    void withoutAFileNoKeysAreRegistered() {
        assertEquals(0, load(null, null, null).getSecurityKeys().size());
        assertEquals(0, load(null, null, "").getSecurityKeys().size());
    }

    @Test
    void aMissingOrIncompleteFileIsAnError() throws IOException {
        String missing = dir.resolve("none").toString();
        assertEquals("File not found: " + missing,
                assertThrows(BadInputException.class, () -> load(null, null, missing)).getMessage());

        String incomplete = file("AWSAccessKeyId=File\n");
        assertEquals("The credential file " + incomplete + " must hold both AWSAccessKeyId and AWSSecretKey.",
                assertThrows(BadInputException.class, () -> load(null, null, incomplete)).getMessage());
        // The key id is given but the file holds only a secret. The load still fails, and the
        // check is that the secret value Hidden never reaches the message.
        String noKeyId = file("AWSSecretKey=Hidden\n");
        assertFalse(assertThrows(BadInputException.class, () -> load("Given", null, noKeyId)).getMessage().contains("Hidden"));
    }
}
