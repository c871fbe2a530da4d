/*
 * Hands out Jedis connections from a single JedisPool that is created on the first getJedis call.
 * The pool settings come from CISConfig. Host and port fall back to defaults, while user and
 * password are each resolved from a direct setting or a named environment variable. An SSL flag
 * switches on TLS with the JDK's default context. Once built, the pool is kept for the life of the
 * class, and each Jedis taken from it returns to the pool when the caller closes it.
 */
package com.zallador.cis.server.serialization;

import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.ServerLog;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.JedisPool;

public class RedisManagerFactory implements IServerLogConstants {

    private static final String DEFAULT_HOST = "localhost";
    private static final int DEFAULT_PORT = 6379;
    /**
     * Used for both the connect and the socket timeout: 3600000 ms is one hour, so a stalled Redis
     * call can hold its thread that long.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 3600000;
    private static final String SOURCE_UNSET = "unset";
    private static final String SOURCE_DIRECT = "direct-config";
    private static final String SOURCE_ENV = "environment";

    /**
     * Null until the first createJedisPool call succeeds. It is volatile so the unlocked check
     * sees a fully built pool.
     */
    private static volatile JedisPool s_jedisPool;

    private RedisManagerFactory() {
        // utility class
    }

    /**
     * Logs any failure and rethrows it unchanged, including errors from creating the pool on first
     * use.
     */
    public static Jedis getJedis() {
        try {
            return getJedisPool().getResource();
        } catch (RuntimeException e) {
            ServerLog.append("E", "Could not acquire Redis connection from pool: " + e.getMessage());
            ServerLog.appendException(e);
            throw e;
        }
    }

    /**
     * Double-checked locking creates only one pool. If createJedisPool throws, the field stays
     * null and the next call tries again.
     */
    private static JedisPool getJedisPool() {
        if (s_jedisPool == null) {
            synchronized (RedisManagerFactory.class) {
                if (s_jedisPool == null) {
                    s_jedisPool = createJedisPool();
                }
            }
        }

        return s_jedisPool;
    }

    /**
     * A missing CISConfig instance gives localhost, the default port, no credentials and no SSL.
     * The info log shows only where the user and password came from, never their values. SSL setup
     * errors are wrapped in IllegalStateException, and runtime errors are logged and rethrown as
     * they are.
     */
    private static JedisPool createJedisPool() {
        CISConfig config = CISConfig.getInstance();
        String host = normalizeHost((config != null) ? config.getRedishost() : null);
        int port = parsePort((config != null) ? config.getRedisport() : null);
        ResolvedConfigValue redisUser = resolveConfiguredValue(
                "redisuser",
                (config != null) ? config.getRedisuser() : null,
                (config != null) ? config.getRedisuserenv() : null);
        ResolvedConfigValue redisPassword = resolveConfiguredValue(
                "redispassword",
                (config != null) ? config.getRedispassword() : null,
                (config != null) ? config.getRedispasswordenv() : null);
        boolean useSsl = (config != null) && config.isRedisusessl();

        try {
            JedisClientConfig clientConfig = buildClientConfig(useSsl, redisPassword.m_value, redisUser.m_value);
            ServerLog.append(
                    "I",
                    "Initializing Redis pool for host "
                            + host
                            + ":"
                            + port
                            + (useSsl ? " (SSL)" : "")
                            + ", redisUserSource="
                            + redisUser.m_source
                            + ", redisPasswordSource="
                            + redisPassword.m_source);
            return new JedisPool(new HostAndPort(host, port), clientConfig);
        } catch (GeneralSecurityException e) {
            ServerLog.append("E", "Failed to initialize Redis SSL context: " + e.getMessage());
            ServerLog.appendException(e);
            throw new IllegalStateException("Redis SSL initialization failed", e);
        } catch (RuntimeException e) {
            ServerLog.append(
                    "E",
                    "Failed to initialize Redis pool for host " + host + ":" + port + ": " + e.getMessage());
            ServerLog.appendException(e);
            throw e;
        }
    }

    /**
     * Only non-null credentials are passed to the builder, so an unset user or password leaves the
     * builder's own default in place.
     */
    private static JedisClientConfig buildClientConfig(boolean useSsl, String password, String user) throws GeneralSecurityException {
        DefaultJedisClientConfig.Builder builder = DefaultJedisClientConfig.builder()
                .connectionTimeoutMillis(DEFAULT_TIMEOUT_MILLIS)
                .socketTimeoutMillis(DEFAULT_TIMEOUT_MILLIS);

        if (password != null) {
            builder.password(password);
        }
        if (user != null) {
            builder.user(user);
        }
        if (useSsl) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments make the JDK use its default key managers, trust managers and random
            // source, so server certificates are checked against the default trust store.
            sslContext.init(null, null, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            builder.ssl(true).sslSocketFactory(socketFactory);
        }

        return builder.build();
    }

    /**
     * A null or blank host falls back to localhost; any other host has its surrounding spaces
     * trimmed.
     */
    private static String normalizeHost(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            return DEFAULT_HOST;
        }
        return value.trim();
    }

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
     * Uses the same precedence as the encryption key lookup. A non-blank direct value wins, then
     * the named environment variable, and failing both the result is null with source "unset".
     * Conflicting settings or an empty variable log a warning.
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
                                + "env are configured. Using "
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
                            + "env is configured with environment variable '"
                            + normalizedEnvVarName
                            + "', but no value was found.");
            return new ResolvedConfigValue(null, SOURCE_UNSET);
        }
        return new ResolvedConfigValue(envValue, SOURCE_ENV);
    }

    /**
     * Blank input gives the default port. " 6380 " parses to 6380, while a non-numeric value such
     * as "63x9" logs a warning and falls back to 6379.
     */
    private static int parsePort(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            return DEFAULT_PORT;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            ServerLog.append("W", "Invalid redis port '" + value + "' configured - falling back to 6379");
            return DEFAULT_PORT;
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
