/*
 * Adds optional, config-driven encryption to string values carried in JSON. encryptIfConfigured
 * marks its cipher text with ENCRYPTED_PREFIX, and decryptIfConfigured decrypts only values that
 * carry that prefix, passing every other value through. Both methods share one CryptoUtil, built
 * lazily from the key that resolveConfiguredValue finds, either as a direct setting or through a
 * named environment variable. Once the key is resolved, or found missing, that state is kept for
 * the life of the loaded class. Each missing-key notice is logged at most once, guarded by a
 * volatile flag that is checked under the class lock.
 */
package com.zallador.cis.server.serialization;

import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.ServerLog;

/**
 * Centralized helper for optional configuration-driven JSON field encryption.
 * When no encryption key is configured, values are stored in clear text.
 */
final class OptionalJsonEncryptionSupport implements IServerLogConstants {

    /**
     * Marks a stored value as cipher text. Values without it are read as clear text, so data
     * written before a key was configured still reads back.
     */
    private static final String ENCRYPTED_PREFIX = "NJXENC1:";
    /**
     * Stored in s_cryptoState once the lookup found no key, so that null can keep meaning "not
     * resolved yet" and the lookup is not repeated.
     */
    private static final Object NO_CRYPTO = new Object();
    private static final String SOURCE_UNSET = "unset";
    private static final String SOURCE_DIRECT = "direct-config";
    private static final String SOURCE_ENV = "environment";

    /**
     * Holds null before the first resolution, then NO_CRYPTO or the shared CryptoUtil. It is
     * volatile so that the unlocked fast path in getCryptoUtil sees a fully published value.
     */
    private static volatile Object s_cryptoState;
    private static volatile boolean s_missingKeyLogged;
    private static volatile boolean s_missingKeyDecryptLogged;

    private OptionalJsonEncryptionSupport() {
        // utility class
    }

    /**
     * Null and empty input, and any input while no key is configured, come back unchanged.
     * Otherwise the result is ENCRYPTED_PREFIX followed by encryptString(value). A failure to
     * encrypt is logged and thrown as IllegalStateException rather than falling back to clear
     * text.
     */
    static String encryptIfConfigured(String value, String description) {
        if ((value == null) || (value.length() == 0)) {
            return value;
        }

        CryptoUtil cryptoUtil = getCryptoUtil();
        if (cryptoUtil == null) {
            return value;
        }

        try {
            return ENCRYPTED_PREFIX + cryptoUtil.encryptString(value);
        } catch (Exception e) {
            ServerLog.append("E", "Could not encrypt " + description + ": " + e.getMessage());
            ServerLog.appendException(e);
            throw new IllegalStateException("Could not encrypt " + description, e);
        }
    }

    /**
     * Without a key, plainIfMissingConfig true returns the value with its prefix still attached,
     * while false throws IllegalStateException. Only the first such value in the class's lifetime
     * logs a warning.
     */
    static String decryptIfConfigured(String value, String description, boolean plainIfMissingConfig) {
        if ((value == null) || (value.length() == 0)) {
            return value;
        }

        if (!value.startsWith(ENCRYPTED_PREFIX)) {
            return value;
        }

        CryptoUtil cryptoUtil = getCryptoUtil();
        if (cryptoUtil == null) {
            logMissingKeyForDecryptOnce(description, plainIfMissingConfig);
            if (plainIfMissingConfig) {
                return value;
            }
            throw new IllegalStateException("Encrypted " + description + " found, but no encryption key is configured.");
        }

        try {
            return cryptoUtil.decryptString(value.substring(ENCRYPTED_PREFIX.length()));
        } catch (Exception e) {
            ServerLog.append("E", "Could not decrypt " + description + ": " + e.getMessage());
            ServerLog.appendException(e);
            throw new IllegalStateException("Could not decrypt " + description, e);
        }
    }

    /**
     * Uses double-checked lazy initialisation: the unlocked reads serve the usual case, and the
     * null check under the lock lets only one thread build the state. If createCryptoUtil throws,
     * s_cryptoState stays null and the next call tries again, logging again.
     */
    private static CryptoUtil getCryptoUtil() {
        Object cryptoState = s_cryptoState;
        if (cryptoState == NO_CRYPTO) {
            return null;
        }
        if (cryptoState instanceof CryptoUtil) {
            return (CryptoUtil) cryptoState;
        }

        synchronized (OptionalJsonEncryptionSupport.class) {
            if (s_cryptoState == null) {
                CryptoUtil cryptoUtil = createCryptoUtil();
                s_cryptoState = (cryptoUtil != null) ? cryptoUtil : NO_CRYPTO;
            }
        }

        return (s_cryptoState instanceof CryptoUtil) ? (CryptoUtil) s_cryptoState : null;
    }

    /**
     * The key goes through CryptoUtil.fromBase64. With no key this returns null, which disables
     * encryption. A key that fails to decode is logged with its source and thrown, so a bad key is
     * never treated as no key.
     */
    private static CryptoUtil createCryptoUtil() {
        CISConfig config = CISConfig.getInstance();
        ResolvedConfigValue keyValue = resolveConfiguredValue(
                "encryptionKey",
                (config != null) ? config.getEncryptionKey() : null,
                (config != null) ? config.getEncryptionKeyEnv() : null);

        if (keyValue.m_value == null) {
            logMissingKeyOnce();
            return null;
        }

        try {
            return new CryptoUtil(CryptoUtil.fromBase64(keyValue.m_value));
        } catch (RuntimeException e) {
            ServerLog.append(
                    "E",
                    "Invalid encryption key configured for optional JSON encryption (source="
                            + keyValue.m_source
                            + "): "
                            + e.getMessage());
            ServerLog.appendException(e);
            throw new IllegalStateException("Invalid encryption key configured for optional JSON encryption", e);
        }
    }

    /**
     * Trims the value and maps null or all-whitespace input to null, so blank settings count as
     * unset; for example " k1 " becomes "k1".
     */
    private static String normalizeConfiguredValue(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        if (normalized.length() == 0) {
            return null;
        }
        return normalized;
    }

    /**
     * A non-blank direct value wins, with a warning if an environment variable name is also set.
     * Otherwise the named variable is read. A name whose variable is missing or blank logs a
     * warning and yields null with source "unset".
     */
    private static ResolvedConfigValue resolveConfiguredValue(
            String settingName,
            String directValue,
            String environmentVariableName) {
        String normalizedDirectValue = normalizeConfiguredValue(directValue);
        String normalizedEnvVarName = normalizeConfiguredValue(environmentVariableName);

        if (normalizedDirectValue != null) {
            if (normalizedEnvVarName != null) {
                ServerLog.append(
                        "W",
                        "Both "
                                + settingName
                                + " and "
                                + settingName
                                + "Env are configured. Using "
                                + settingName
                                + " and ignoring environment variable '"
                                + normalizedEnvVarName
                                + "'.");
            }
            return new ResolvedConfigValue(normalizedDirectValue, SOURCE_DIRECT);
        }

        if (normalizedEnvVarName == null) {
            return new ResolvedConfigValue(null, SOURCE_UNSET);
        }

        String envValue = normalizeConfiguredValue(System.getenv(normalizedEnvVarName));
        if (envValue == null) {
            ServerLog.append(
                    "W",
                    settingName
                            + "Env is configured with environment variable '"
                            + normalizedEnvVarName
                            + "', but no value was found.");
            return new ResolvedConfigValue(null, SOURCE_UNSET);
        }

        return new ResolvedConfigValue(envValue, SOURCE_ENV);
    }

    private static void logMissingKeyOnce() {
        if (!s_missingKeyLogged) {
            synchronized (OptionalJsonEncryptionSupport.class) {
                if (!s_missingKeyLogged) {
                    ServerLog.append(
                            "I",
                            "No encryption key configured - optional JSON encryption is disabled.");
                    s_missingKeyLogged = true;
                }
            }
        }
    }

    /**
     * The message follows the plainIfMissingConfig value of the first caller only; later callers
     * in either mode log nothing.
     */
    private static void logMissingKeyForDecryptOnce(String description, boolean plainIfMissingConfig) {
        if (!s_missingKeyDecryptLogged) {
            synchronized (OptionalJsonEncryptionSupport.class) {
                if (!s_missingKeyDecryptLogged) {
                    String message = plainIfMissingConfig
                            ? "Encrypted "
                                    + description
                                    + " found, but no encryption key is configured. Returning stored value unchanged."
                            : "Encrypted "
                                    + description
                                    + " found, but no encryption key is configured. Deserialization is not possible.";
                    ServerLog.append("W", message);
                    s_missingKeyDecryptLogged = true;
                }
            }
        }
    }

    private static final class ResolvedConfigValue {

        private final String m_value;
        private final String m_source;

        private ResolvedConfigValue(String value, String source) {
            this.m_value = value;
            this.m_source = source;
        }
    }
}
