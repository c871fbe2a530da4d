/*
 * Stores server sessions, model adapters, named objects, HA counters and file buffers in Redis
 * through Jedis, serialized as JSON by one shared Jackson mapper. Each session owns a Redis hash
 * named namespace plus session id, and the session JSON, its stamp, models, objects and counters
 * are fields inside that hash. Model and object fields are also recorded in per-scope Redis SETs,
 * and a per-session registry SET lists those scope SETs, so removing one scope or a whole session
 * can delete the recorded keys directly. File content and file info live in separate string keys
 * outside the hash, with a fixed one-hour expiry. Locking goes to SerSessionLockJedis built on the
 * same namespace, and failures inside each Redis block are logged and rethrown as DelegateError.
 */
package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;

/**
 * Redis session persistence with JSON payload storage and SET-based model scope indexes.
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class SerPersisterJsonSetJedis implements ISerPersister, IServerLogConstants {

  // Key prefix used when the configured application id is null or blank.
  private static final String NJX_DEFAULT_NAMESPACE = "NJXSER:";
  // Marks object names that hold HA counter state; normalizeScopeModelId strips it so a counter
  // field is indexed in the same scope SET as its base object.
  private static final String HA_SEQUENTIAL_NUMBER_STATE_SUFFIX = "#haSequentialNumber";
  // Stored next to the session JSON so readPersistedSessionStamp can get the stamp without parsing
  // the whole session.
  private static final String SESSION_STAMP_FIELD_SUFFIX = "#stamp";
  // Registry key shape, e.g. session 42 under the default prefix gives "NJXSER:42:#scopeSets".
  private static final String SESSION_SCOPE_SET_REGISTRY_SUFFIX = ":#scopeSets";
  // Scope SET key shape, e.g. session 42, scope "main", id "7" gives "NJXSER:42:#scope:main:7".
  private static final String SESSION_SCOPE_SET_PREFIX = ":#scope:";
  // Whitelist for session ids and scopes; it rejects empty strings and any ':' or space, and key
  // builders return null for values that fail it.
  private static final String SAFE_PATTERN = "^[a-zA-Z0-9._-]+$";

  // Shared by every instance and thread; Jackson's ObjectMapper may be used concurrently once
  // configured.
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  // Ends in ':' once the constructor has run.
  private String m_appNamespace = NJX_DEFAULT_NAMESPACE;
  // Stays at 3600 unless the configured timeout exceeds five minutes.
  private long m_sessionTimeoutSeconds = 3600;
  private SerSessionLockJedis m_sessionLock;

  public SerPersisterJsonSetJedis() {
    // An application id of "app" becomes the namespace "app:", so session 42 lives in hash
    // "app:42".
    String applicationid = CISConfig.getInstance().getApplicationid();
    if (applicationid != null && !applicationid.isBlank()) {
      m_appNamespace = applicationid;
    }
    if (!m_appNamespace.endsWith(":")) {
      m_appNamespace = m_appNamespace + ":";
    }

    long sessionTimeOutInMillisecons = CISConfig.getInstance().getSessionTimeOutInMillisecons();
    // Only timeouts above 300000 ms are used: 1800000 ms gives 1800 s, while 120000 ms keeps the
    // 3600 s default.
    if (sessionTimeOutInMillisecons > 5 * 60 * 1000) {
      m_sessionTimeoutSeconds = sessionTimeOutInMillisecons / 1000;
    }

    // Built after the namespace is final so the lock receives the same prefix as the session data.
    m_sessionLock = new SerSessionLockJedis(m_appNamespace);
    ServerLog.append("I", "Using Redis JSON session persistence with SET-based scope indexes for model state cleanup.");
  }

  @Override
  public SerSessionLockHandle lockSession(String sessionId) {
    return m_sessionLock.lockSession(sessionId);
  }

  @Override
  public void unlockSession(SerSessionLockHandle handle) {
    m_sessionLock.unlockSession(handle);
  }

  @Override
  public Long readPersistedSessionStamp(String sessionId) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findSessionRedisKey(sessionId);
      if (redisKey == null) {
        return null;
      }

      String hash = findSessionHash(sessionId);
      String stampValue = jedis.hget(hash, redisKey + SESSION_STAMP_FIELD_SUFFIX);
      if (stampValue == null) {
        String json = jedis.hget(hash, redisKey);
        if (json == null) {
          return null;
        }
        return (JSON_MAPPER.readValue(json, SerSession.class)).getStampCounter();
      }
      // A non-numeric stamp makes Long.valueOf throw, which the catch wraps into DelegateError.
      return Long.valueOf(stampValue);
    } catch (Exception e) {
      throw logAndWrap("readPersistedSessionStamp", e);
    }
  }

  @Override
  public long createSessionId() {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      return jedis.incr(m_appNamespace + "sessionid");
    } catch (Exception e) {
      throw logAndWrap("createSessionId", e);
    }
  }

  @Override
  public boolean checkIfPersistedSessionExists(String sessionId) {
    // Invalid ids answer false without touching Redis.
    String redisKey = findSessionRedisKey(sessionId);
    if (redisKey == null) {
      return false;
    }

    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      return jedis.hexists(findSessionHash(sessionId), redisKey);
    } catch (Exception e) {
      throw logAndWrap("checkIfPersistedSessionExists", e);
    }
  }

  @Override
  public void persistSession(String sessionId, SerSession session) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findSessionRedisKey(sessionId);
      if (redisKey == null) {
        throw new RuntimeException("Invalid sessionid");
      }

      String hash = findSessionHash(sessionId);
      jedis.hset(hash, redisKey, JSON_MAPPER.writeValueAsString(session));
      jedis.hset(hash, redisKey + SESSION_STAMP_FIELD_SUFFIX, Long.toString(session.getStampCounter()));
      jedis.expire(hash, m_sessionTimeoutSeconds);
    } catch (Exception e) {
      throw logAndWrap("persistSession", e);
    }
  }

  @Override
  public SerSession readPersistedSession(String sessionId) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findSessionRedisKey(sessionId);
      if (redisKey == null) {
        throw new RuntimeException("Invalid sessionid");
      }

      String json = jedis.hget(findSessionHash(sessionId), redisKey);
      if (json == null) {
        return null;
      }
      return JSON_MAPPER.readValue(json, SerSession.class);
    } catch (Exception e) {
      throw logAndWrap("readPersistedSession", e);
    }
  }

  @Override
  public void removePersistedSession(String sessionId) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String hash = findSessionHash(sessionId);
      String registryKey = findSessionScopeRegistryKey(sessionId);
      Set modelScopeSets = jedis.smembers(registryKey);
      if (modelScopeSets != null && !modelScopeSets.isEmpty()) {
        // Two extra slots for the hash and the registry key.
        ArrayList keysToDelete = new ArrayList(modelScopeSets.size() + 2);
        keysToDelete.add(hash);
        keysToDelete.add(registryKey);
        keysToDelete.addAll(modelScopeSets);
        jedis.del((String[]) keysToDelete.toArray(new String[0]));
      } else {
        jedis.del(hash, registryKey);
      }
    } catch (Exception e) {
      throw logAndWrap("removePersistedSession", e);
    }
  }

  @Override
  public void removePersistedSubsessionModelState(String sessionId, String modelScope, String modelId) {
    if (modelId == null || modelId.isBlank()) {
      return;
    }

    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String hash = findSessionHash(sessionId);
      String scopeSetKey = findSubsessionModelScopeSetKey(sessionId, modelScope, modelId);
      String registryKey = findSessionScopeRegistryKey(sessionId);

      // The LinkedHashSet drops duplicate fields; HDEL needs at least one field, hence the
      // emptiness check below.
      LinkedHashSet fieldsToDelete = new LinkedHashSet(jedis.smembers(scopeSetKey));
      if (fieldsToDelete.isEmpty()) {
        fieldsToDelete.addAll(findFieldsForSubsessionModelScopeByHashScanFallback(jedis, hash, modelScope, modelId));
      }

      if (!fieldsToDelete.isEmpty()) {
        jedis.hdel(hash, (String[]) fieldsToDelete.toArray(new String[0]));
      }

      // Remove the processed SET index, but keep the session hash alive for the
      // remaining entries of this session.
      jedis.srem(registryKey, scopeSetKey);
      jedis.del(scopeSetKey);

      jedis.expire(hash, m_sessionTimeoutSeconds);
      // Redis deletes a set once its last member is removed, so the registry TTL is refreshed only
      // while other scope SETs remain listed.
      if (jedis.exists(registryKey)) {
        jedis.expire(registryKey, m_sessionTimeoutSeconds);
      }
    } catch (Exception e) {
      throw logAndWrap("removePersistedSubsessionModelState", e);
    }
  }

  @Override
  public void persistModel(String sessionId, String modelScope, String modelName, String modelId, SerAdapter adapter) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findModelRedisKey(modelScope, modelName, modelId);
      if (redisKey == null) {
        throw new RuntimeException("Invalid Model");
      }

      String hash = findSessionHash(sessionId);
      jedis.hset(hash, redisKey, JSON_MAPPER.writeValueAsString(adapter));
      long ttl = ensureSessionHashTtl(jedis, hash);
      registerFieldForSubsessionModelScope(jedis, sessionId, modelScope, modelId, redisKey, ttl);
    } catch (Exception e) {
      throw logAndWrap("persistModel", e);
    }
  }

  @Override
  public SerAdapter readPersistedModel(String sessionId, String modelScope, String modelName, String modelId) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findModelRedisKey(modelScope, modelName, modelId);
      if (redisKey == null) {
        throw new RuntimeException("Invalid adapter");
      }

      String json = jedis.hget(findSessionHash(sessionId), redisKey);
      if (json == null) {
        return null;
      }
      return JSON_MAPPER.readValue(json, SerAdapter.class);
    } catch (Exception e) {
      throw logAndWrap("readPersistedModel", e);
    }
  }

  @Override
  public Object readPersistedObject(String sessionId, String objectScope, String objectName, String className) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findObjectRedisKey(objectScope, objectName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid object or keys");
      }

      String json = jedis.hget(findSessionHash(sessionId), redisKey);
      if (json == null) {
        return null;
      }

      String plainJson = maybeDecryptPersistedObjectJson(json, className);
      return JSON_MAPPER.readValue(plainJson, Class.forName(className));
    } catch (Exception e) {
      throw logAndWrap("readPersistedObject", e);
    }
  }

  @Override
  public void persistObject(String sessionId, String objectScope, String objectName, Object o) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findObjectRedisKey(objectScope, objectName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid object or key");
      }

      String hash = findSessionHash(sessionId);
      jedis.hset(hash, redisKey, maybeEncryptPersistedObjectJson(JSON_MAPPER.writeValueAsString(o), o));
      long ttl = ensureSessionHashTtl(jedis, hash);
      registerFieldForSubsessionModelScope(jedis, sessionId, objectScope, normalizeScopeModelId(objectName), redisKey, ttl);
    } catch (Exception e) {
      throw logAndWrap("persistObject", e);
    }
  }

  @Override
  public long reserveHASequentialNumber(String sessionId, String objectScope, String objectName) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findObjectRedisKey(objectScope, objectName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid HA sequential number key");
      }

      String hash = findSessionHash(sessionId);
      long newValue = jedis.hincrBy(hash, redisKey, 1);
      jedis.expire(hash, m_sessionTimeoutSeconds);
      registerFieldForSubsessionModelScope(jedis, sessionId, objectScope, normalizeScopeModelId(objectName), redisKey, m_sessionTimeoutSeconds);

      return newValue - 1;
    } catch (Exception e) {
      throw logAndWrap("reserveHASequentialNumber", e);
    }
  }

  @Override
  public long undoReserveHASequentialNumber(String sessionId, String objectScope, String objectName) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findObjectRedisKey(objectScope, objectName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid HA sequential number key");
      }

      String hash = findSessionHash(sessionId);
      long newValue = jedis.hincrBy(hash, redisKey, -1);
      jedis.expire(hash, m_sessionTimeoutSeconds);
      registerFieldForSubsessionModelScope(jedis, sessionId, objectScope, normalizeScopeModelId(objectName), redisKey, m_sessionTimeoutSeconds);

      return newValue - 1;
    } catch (Exception e) {
      throw logAndWrap("reserveHASequentialNumber", e);
    }
  }

  @Override
  public void resetHASequentialNumber(String sessionId, String objectScope, String objectName) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findObjectRedisKey(objectScope, objectName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid HA sequential number key");
      }

      String hash = findSessionHash(sessionId);
      jedis.hset(hash, redisKey, "0");
      jedis.expire(hash, m_sessionTimeoutSeconds);
      registerFieldForSubsessionModelScope(jedis, sessionId, objectScope, normalizeScopeModelId(objectName), redisKey, m_sessionTimeoutSeconds);
    } catch (Exception e) {
      throw logAndWrap("resetHASequentialNumber", e);
    }
  }

  @Override
  public void persistFile(String sessionId, String fileName, SerDocument document, byte[] content) {
    // Files expire after a fixed hour, independent of the session timeout. Failures are rethrown,
    // so the caller can tell that nothing was stored.
    long expire = 3600;
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      // The key is passed as bytes so the binary overload of SETEX stores the content unchanged.
      // These keys are outside the session hash, so removePersistedSession leaves them to their
      // own expiry.
      jedis.setex(findFileContentRedisKey(sessionId, fileName).getBytes(StandardCharsets.UTF_8), expire, content);
      jedis.setex(findFileInfoRedisKey(sessionId, fileName), expire, JSON_MAPPER.writeValueAsString(document));
    } catch (Exception e) {
      throw logAndWrap("persistFile(byte[])", e);
    }
  }

  @Override
  public void persistFile(String sessionId, String fileName, SerDocument document, String content) {
    long expire = 3600;
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      jedis.setex(findFileContentRedisKey(sessionId, fileName), expire, content);
      jedis.setex(findFileInfoRedisKey(sessionId, fileName), expire, JSON_MAPPER.writeValueAsString(document));
    } catch (Exception e) {
      throw logAndWrap("persistFile(String)", e);
    }
  }

  @Override
  public byte[] readPersistedFileContent(String sessionId, String fileName) {
    String redisKey = findFileContentRedisKey(sessionId, fileName);
    if (redisKey == null) {
      return null;
    }

    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      byte[] bs = jedis.get(redisKey.getBytes(StandardCharsets.UTF_8));
      if (bs == null) {
        return null;
      }
      return bs;
    } catch (Exception e) {
      throw logAndWrap("readPersistedFileContent", e);
    }
  }

  @Override
  public SerDocument readPersistedFileInfo(String sessionId, String fileName) {
    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      String redisKey = findFileInfoRedisKey(sessionId, fileName);
      if (redisKey == null) {
        throw new RuntimeException("Invalid adapter");
      }

      String json = jedis.get(redisKey);
      if (json == null) {
        return null;
      }
      return JSON_MAPPER.readValue(json, SerDocument.class);
    } catch (Exception e) {
      throw logAndWrap("readPersistedFileInfo", e);
    }
  }

  @Override
  public boolean checkIfPersistedFileExists(String sessionId, String fileName) {
    String redisKey = findFileInfoRedisKey(sessionId, fileName);
    if (redisKey == null) {
      return false;
    }

    try (Jedis jedis = RedisManagerFactory.getJedis()) {
      return jedis.exists(redisKey);
    } catch (Exception e) {
      throw logAndWrap("checkIfPersistedFileExists", e);
    }
  }

  // No validation here; e.g. "NJXSER:" plus "42" gives "NJXSER:42".
  private String findSessionHash(String sessionId) {
    return m_appNamespace + sessionId;
  }

  // A valid id is returned unchanged and is the hash field for the session JSON: session "42" uses
  // field "42" and stamp field "42#stamp" in hash "NJXSER:42".
  private String findSessionRedisKey(String sessionId) {
    if (sessionId == null || sessionId.trim().length() == 0 || !sessionId.matches(SAFE_PATTERN)) {
      return null;
    }
    return sessionId;
  }

  // ("main", "Order", "7") gives "main:7:Order", and a blank id gives "main:Order". Only the scope
  // is checked against the pattern; name and id are not.
  private String findModelRedisKey(String modelScope, String modelName, String modelId) {
    if (modelScope == null || modelScope.trim().length() == 0 || !modelScope.matches(SAFE_PATTERN)) {
      return null;
    }
    if (modelName == null || modelName.trim().length() == 0) {
      return null;
    }

    String key = modelScope;
    if (modelId != null && !modelId.isBlank()) {
      key = key + ":" + modelId;
    }
    return key + ":" + modelName;
  }

  // ("main", null) gives "main" and ("main", "cart") gives "main:cart".
  private String findObjectRedisKey(String objectScope, String objectName) {
    if (objectScope == null || objectScope.trim().length() == 0 || !objectScope.matches(SAFE_PATTERN)) {
      return null;
    }

    String key = objectScope;
    if (objectName == null || objectName.trim().length() == 0) {
      return key;
    }
    return key + ":" + objectName;
  }

  private String findSessionScopeRegistryKey(String sessionId) {
    return findSessionHash(sessionId) + SESSION_SCOPE_SET_REGISTRY_SUFFIX;
  }

  // The scope and id are appended without validation.
  private String findSubsessionModelScopeSetKey(String sessionId, String modelScope, String modelId) {
    return findSessionHash(sessionId) + SESSION_SCOPE_SET_PREFIX + modelScope + ":" + modelId;
  }

  // "cart#haSequentialNumber" gives "cart"; null or blank gives null, which turns off indexing.
  private String normalizeScopeModelId(String objectName) {
    if (objectName == null || objectName.isBlank()) {
      return null;
    }
    if (objectName.endsWith(HA_SEQUENTIAL_NUMBER_STATE_SUFFIX)) {
      return objectName.substring(0, objectName.length() - HA_SEQUENTIAL_NUMBER_STATE_SUFFIX.length());
    }
    return objectName;
  }

  private long ensureSessionHashTtl(Jedis jedis, String hash) {
    // Redis TTL is -1 for a key without expiry and -2 for a missing key; both set the full
    // timeout. A positive TTL is returned without extending it.
    long ttl = jedis.ttl(hash);
    if (ttl <= 0) {
      jedis.expire(hash, m_sessionTimeoutSeconds);
      return m_sessionTimeoutSeconds;
    }
    return ttl;
  }

  private void registerFieldForSubsessionModelScope(Jedis jedis, String sessionId, String modelScope, String modelId,
      String field, long ttlSeconds) {
    // Fields without a usable id are left unindexed, and removePersistedSubsessionModelState
    // cannot reach them through a scope SET.
    if (field == null || modelId == null || modelId.isBlank()) {
      return;
    }

    String scopeSetKey = findSubsessionModelScopeSetKey(sessionId, modelScope, modelId);
    String registryKey = findSessionScopeRegistryKey(sessionId);
    // Adds the field to its scope SET and the SET key to the session registry; SADD ignores
    // members already present.
    jedis.sadd(scopeSetKey, field);
    jedis.sadd(registryKey, scopeSetKey);

    // Non-positive TTLs leave the SETs without expiry.
    if (ttlSeconds > 0) {
      jedis.expire(scopeSetKey, ttlSeconds);
      jedis.expire(registryKey, ttlSeconds);
    }
  }

  private List<String> findFieldsForSubsessionModelScopeByHashScanFallback(Jedis jedis, String hash,
      String modelScope, String modelId) {
    ArrayList fields = new ArrayList();
    String plainKey = findObjectRedisKey(modelScope, modelId);
    String stateKey = findObjectRedisKey(modelScope, modelId + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
    String prefix = modelScope + ":" + modelId + ":";

    for (String field : jedis.hkeys(hash)) {
      if (field == null) {
        continue;
      }
      // When the scope fails the pattern, both exact keys are null and equals returns false, so
      // only the prefix test can match.
      if (field.equals(plainKey) || field.equals(stateKey) || field.startsWith(prefix)) {
        fields.add(field);
      }
    }
    return fields;
  }

  private String findFileRedisName(String sessionId, String fileName) {
    if (sessionId == null || sessionId.trim().length() == 0 || !sessionId.matches(SAFE_PATTERN)) {
      return null;
    }
    // The file name is appended without validation, e.g. "NJXSER:42:sessionbuffer:report.pdf".
    return m_appNamespace + sessionId + ":sessionbuffer:" + fileName;
  }

  private String findFileContentRedisKey(String sessionId, String fileName) {
    String baseName = findFileRedisName(sessionId, fileName);
    if (baseName == null) {
      return null;
    }
    return baseName + ":content";
  }

  private String findFileInfoRedisKey(String sessionId, String fileName) {
    String baseName = findFileRedisName(sessionId, fileName);
    if (baseName == null) {
      return null;
    }
    return baseName + ":info";
  }

  private String maybeEncryptPersistedObjectJson(String json, Object o) {
    // Only objects whose runtime class name equals the fixed name below go through
    // encryptIfConfigured; all others are stored as plain JSON.
    if (o == null) {
      return json;
    }
    if (!"com.zallador.natural.SerProcessor".equals(o.getClass().getName())) {
      return json;
    }
    return OptionalJsonEncryptionSupport.encryptIfConfigured(json, "SerProcessor Redis JSON persistence with SET indexes");
  }

  private String maybeDecryptPersistedObjectJson(String json, String className) {
    // Chosen by the requested className, so JSON read under any other class name is passed to
    // Jackson unchanged.
    if (!"com.zallador.natural.SerProcessor".equals(className)) {
      return json;
    }
    return OptionalJsonEncryptionSupport.decryptIfConfigured(
        json, "SerProcessor Redis JSON persistence with SET indexes", false);
  }

  private DelegateError logAndWrap(String operation, Exception e) {
    // Returns the error rather than throwing it so callers write "throw logAndWrap(...)", which
    // lets the compiler see that the method ends there.
    ServerLog.append("E", "Redis SET persistence failed during " + operation + ": " + e.getMessage());
    ServerLog.appendException(e);
    return new DelegateError(e);
  }
}
