package amazon.fws.clicommando.security;

import amazon.fws.clicommando.config.ParamConfig;

/**
 * A key with its id, as registered on a command config, and where they came from.
 */
public class SecurityKeys {
    public enum KeyType { AWS_KEYS }

    private final KeyType keyType;
    private final String key;
    private final String keyId;
    private final ParamConfig.InputMode inputMode;

    public SecurityKeys(KeyType keyType, String key, String keyId, ParamConfig.InputMode inputMode) {
        this.keyType = keyType;
        this.key = key;
        this.keyId = keyId;
        this.inputMode = inputMode;
    }
}
