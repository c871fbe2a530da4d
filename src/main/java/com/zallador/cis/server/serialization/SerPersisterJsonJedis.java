/*
 * Stores server session state in Redis as JSON, keeping one Redis hash per session named by the
 * application namespace plus the session id. That hash holds the session, its models, its
 * persisted objects and its HA sequential counters as separate fields. Uploaded files are kept as
 * separate string keys with a fixed one-hour expiry. Session locking goes to a SerSessionLockJedis
 * that shares the same namespace. Each method that touches Redis opens its own connection from
 * RedisManagerFactory in try-with-resources, and exceptions inside those blocks are logged and
 * rethrown as DelegateError.
 */
package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class SerPersisterJsonJedis implements ISerPersister, IServerLogConstants
{
  /**
   * Used only when no application id is configured.
   */
  private static final String NJX_DEFAULT_NAMESPACE = "NJXSER:";
  /**
   * Appended to a subsession id to name the counter field that a subsession removal also deletes,
   * e.g. "Cust:s1#haSequentialNumber".
   */
  private static final String HA_SEQUENTIAL_NUMBER_STATE_SUFFIX = "#haSequentialNumber";
  /**
   * Stamp companion field stored beside each session JSON, so the stamp can be read without
   * parsing the whole session.
   */
  private static final String SESSION_STAMP_FIELD_SUFFIX = "#stamp";
  /**
   * One or more letters, digits, dots, underscores or hyphens; colons are excluded, and the key
   * builders below use the colon as their separator.
   */
  private static final String SAFE_PATTERN = "^[a-zA-Z0-9._-]+$";
  /**
   * A single shared mapper; Jackson's ObjectMapper can be shared across threads once it is
   * configured.
   */
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  /**
   * Prefix of every key this class writes: session hashes are prefix plus id, file keys start with
   * prefix plus id, and the id counter is prefix plus "sessionid".
   */
  private String m_appNamespace = NJX_DEFAULT_NAMESPACE;
  /**
   * Expiry in seconds that is reapplied to the whole session hash by several writes; it stays 3600
   * unless the configured timeout is longer than five minutes.
   */
  private long m_sessionTimeoutSeconds = 3600;
  /**
   * Built from the final namespace, so lock keys and data keys share a prefix.
   */
  private SerSessionLockJedis m_sessionLock;

  public SerPersisterJsonJedis()
  {
    // Use the configured Applicationid as the Redis namespace.
    String applicationid = CISConfig.getInstance().getApplicationid();
    // A null or blank id keeps the default namespace.
    if (applicationid != null && !applicationid.isBlank()) {
      m_appNamespace = applicationid;
    }
    // Ensures a separator, e.g. "shop" becomes "shop:".
    if (!m_appNamespace.endsWith(":"))
      m_appNamespace = m_appNamespace + ":";

    long sessionTimeOutInMillisecons = CISConfig.getInstance().getSessionTimeOutInMillisecons();
    // The threshold is 300,000 ms: 1,800,000 ms gives 1800 seconds, while 240,000 ms leaves the
    // 3600 default.
    if (sessionTimeOutInMillisecons > 5 * 60 * 1000)  // use session-timeout when > 5 minutes, else use default timeout
      m_sessionTimeoutSeconds = (sessionTimeOutInMillisecons / 1000);

    m_sessionLock = new SerSessionLockJedis(m_appNamespace);
  }

  /**
   * Pure delegation; no Redis connection is opened here.
   */
  @Override
  public SerSessionLockHandle lockSession(String sessionId)
  {
    return m_sessionLock.lockSession(sessionId);
  }

  @Override
  public void unlockSession(SerSessionLockHandle lockHandle)
  {
    m_sessionLock.unlockSession(lockHandle);
  }

  /**
   * Returns null for an invalid id, a missing stamp field combined with a missing session, or no
   * session at all.
   */
  @Override
  public Long readPersistedSessionStamp(String sessionid)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findSessionRedisKey(sessionid);
      if (key == null)
        return null;

      String sessionHash = findSessionHash(sessionid);
      // The stamp field is tried first because it avoids deserializing the full session.
      String stampValue = jedis.hget(sessionHash, key + SESSION_STAMP_FIELD_SUFFIX);
      if (stampValue == null)
      {
        // No separate #stamp field: take the stamp from the persisted session JSON.
        String legacyJsonSession = jedis.hget(sessionHash, key);
        if (legacyJsonSession == null)
          return null;

        SerSession legacySession = JSON_MAPPER.readValue(legacyJsonSession, SerSession.class);
        return legacySession.getStampCounter();
      }

      // A non-numeric stamp throws NumberFormatException, which the catch wraps.
      return Long.valueOf(stampValue);
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedSessionStamp", e);
    }
  }

  /**
   * INCR treats a missing key as 0 and is atomic, so the first id is 1 and servers sharing this
   * Redis never get the same id.
   */
  @Override
  public long createSessionId()
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      return jedis.incr(m_appNamespace + "sessionid");
    }
    catch (Exception e)
    {
      throw logAndWrap("createSessionId", e);
    }
  }

  /**
   * An invalid id returns false without contacting Redis; only the session field is checked, not
   * model or object fields.
   */
  @Override
  public boolean checkIfPersistedSessionExists(String sessionid)
  {
    String key = findSessionRedisKey(sessionid);
    if (key == null)
      return false;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      return jedis.hexists(findSessionHash(sessionid), key);
    }
    catch (Exception e)
    {
      throw logAndWrap("checkIfPersistedSessionExists", e);
    }
  }

  /**
   * Writes the session JSON, then its stamp field, then resets the expiry of the whole hash, which
   * also extends model and object fields stored there.
   */
  @Override
  public void persistSession(String sessionId, SerSession session)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findSessionRedisKey(sessionId);
      if (key == null)
        throw new RuntimeException("Invalid sessionid");

      String sessionHash = findSessionHash(sessionId);
      jedis.hset(sessionHash, key, JSON_MAPPER.writeValueAsString(session));
      jedis.hset(sessionHash, key + SESSION_STAMP_FIELD_SUFFIX, Long.toString(session.getStampCounter()));
      jedis.expire(sessionHash, m_sessionTimeoutSeconds);
    }
    catch (Exception e)
    {
      throw logAndWrap("persistSession", e);
    }
  }

  /**
   * Unlike the existence check, an invalid id throws here; a missing session returns null.
   */
  @Override
  public SerSession readPersistedSession(String sessionid)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findSessionRedisKey(sessionid);
      if (key == null)
        throw new RuntimeException("Invalid sessionid");

      String retValue = jedis.hget(findSessionHash(sessionid), key);
      if (retValue == null)
        return null;

      return JSON_MAPPER.readValue(retValue, SerSession.class);
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedSession", e);
    }
  }

  /**
   * Deleting the hash removes the session, models, objects and counters together; file keys are
   * separate and expire on their own.
   */
  @Override
  public void removePersistedSession(String sessionId)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      jedis.del(findSessionHash(sessionId));
    }
    catch (Exception e)
    {
      throw logAndWrap("removePersistedSession", e);
    }
  }

  @Override
  public void removePersistedSubsessionModelState(String sessionId, String modelName, String subsessionId)
  {
    // A blank subsession returns early, so this scoped removal never touches session-wide model
    // state.
    if (subsessionId == null || subsessionId.isBlank())
      return;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String sessionHash = findSessionHash(sessionId);
      List<String> fieldsToRemove = findFieldsForSubsessionModelScope(jedis, sessionHash, modelName, subsessionId);
      // HDEL needs at least one field, so an empty match skips the call.
      if (!fieldsToRemove.isEmpty())
        jedis.hdel(sessionHash, fieldsToRemove.toArray(new String[0]));
      // The expiry is refreshed even when nothing was removed.
      jedis.expire(sessionHash, m_sessionTimeoutSeconds);
    }
    catch (Exception e)
    {
      throw logAndWrap("removePersistedSubsessionModelState", e);
    }
  }

  /**
   * With model "Cust", subsession "s1" and adapter "A" the field is "Cust:s1:A"; this write does
   * not refresh the hash expiry.
   */
  @Override
  public void persistModel(String sessionId, String modelName, String adapterName, String subsessionId, SerAdapter adapter)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findModelRedisKey(modelName, adapterName, subsessionId);
      if (key == null)
        throw new RuntimeException("Invalid Model");
      jedis.hset(findSessionHash(sessionId), key, JSON_MAPPER.writeValueAsString(adapter));
    }
    catch (Exception e)
    {
      throw logAndWrap("persistModel", e);
    }
  }

  @Override
  public SerAdapter readPersistedModel(String sessionid, String modelName, String adapterName, String subsessionId)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findModelRedisKey(modelName, adapterName, subsessionId);
      if (key == null)
        throw new RuntimeException("Invalid adapter");

      String retValue = jedis.hget(findSessionHash(sessionid), key);
      if (retValue == null)
        return null;

      return JSON_MAPPER.readValue(retValue, SerAdapter.class);
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedModel", e);
    }
  }

  /**
   * The target type is loaded by name, so an unknown class name ends as a wrapped
   * ClassNotFoundException.
   */
  @Override
  public Object readPersistedObject(String sessionId, String objectId, String keys, String className)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findObjectRedisKey(objectId, keys);
      if (key == null)
        throw new RuntimeException("Invalid object or keys");

      String json = jedis.hget(findSessionHash(sessionId), key);
      if (json == null)
        return null;

      // Decryption runs before parsing and applies only to the SerProcessor class name.
      json = maybeDecryptPersistedObjectJson(json, className);
      return JSON_MAPPER.readValue(json, Class.forName(className));
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedObject", e);
    }
  }

  @Override
  public void persistObject(String sessionId, String objectId, String keys, Object object)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findObjectRedisKey(objectId, keys);
      if (key == null)
        throw new RuntimeException("Invalid object or key");

      String json = JSON_MAPPER.writeValueAsString(object);
      // Only SerProcessor instances go through the optional encryption step.
      json = maybeEncryptPersistedObjectJson(json, object);
      jedis.hset(findSessionHash(sessionId), key, json);
    }
    catch (Exception e)
    {
      throw logAndWrap("persistObject", e);
    }
  }

  /**
   * HINCRBY creates a missing field at 0 before adding, so the first call stores 1 and returns 0;
   * the value before the increment is the reserved number.
   */
  @Override
  public long reserveHASequentialNumber(String sessionId, String objectId, String keys)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findObjectRedisKey(objectId, keys);
      if (key == null)
        throw new RuntimeException("Invalid HA sequential number key");

      String sessionHash = findSessionHash(sessionId);
      long nextValue = jedis.hincrBy(sessionHash, key, 1);
      jedis.expire(sessionHash, m_sessionTimeoutSeconds);
      return nextValue - 1;
    }
    catch (Exception e)
    {
      throw logAndWrap("reserveHASequentialNumber", e);
    }
  }

  /**
   * Takes a counter holding 3 down to 2 and returns 1, the new value minus one.
   */
  @Override
  public long undoReserveHASequentialNumber(String sessionId, String objectId, String keys)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findObjectRedisKey(objectId, keys);
      if (key == null)
        throw new RuntimeException("Invalid HA sequential number key");

      String sessionHash = findSessionHash(sessionId);
      long nextValue = jedis.hincrBy(sessionHash, key, -1);
      jedis.expire(sessionHash, m_sessionTimeoutSeconds);
      return nextValue - 1;
    }
    catch (Exception e)
    {
      throw logAndWrap("undoReserveHASequentialNumber", e);
    }
  }

  /**
   * After the reset, the next reservation returns 0.
   */
  @Override
  public void resetHASequentialNumber(String sessionId, String objectId, String keys)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String key = findObjectRedisKey(objectId, keys);
      if (key == null)
        throw new RuntimeException("Invalid HA sequential number key");

      String sessionHash = findSessionHash(sessionId);
      jedis.hset(sessionHash, key, "0");
      jedis.expire(sessionHash, m_sessionTimeoutSeconds);
    }
    catch (Exception e)
    {
      throw logAndWrap("resetHASequentialNumber", e);
    }
  }

  /**
   * Files use plain keys such as "app:42:sessionbuffer:report.pdf:content" and ":info", each with
   * a fixed one-hour expiry independent of the session timeout; the file name is not checked
   * against the pattern.
   */
  @Override
  public void persistFile(String sessionId, String fileName, SerDocument doc, byte[] content)
  {
    long ttl = 3600;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      // For an invalid session id the key is null, and the resulting NullPointerException is
      // rethrown as a DelegateError.
      byte[] contentKey = findFileContentRedisKey(sessionId, fileName).getBytes(StandardCharsets.UTF_8);
      // The binary overload stores the bytes unchanged.
      jedis.setex(contentKey, ttl, content);

      String infoKey = findFileInfoRedisKey(sessionId, fileName);
      // The cast selects Jedis's int-seconds overload of SETEX.
      jedis.setex(infoKey, (int) ttl, JSON_MAPPER.writeValueAsString(doc));
    }
    catch (Exception e)
    {
      // Failures are rethrown, so the caller can tell that nothing was stored.
      throw logAndWrap("persistFile(byte[])", e);
    }
  }

  /**
   * Same key layout as the byte version; Jedis encodes the string as UTF-8, so
   * readPersistedFileContent returns those bytes.
   */
  @Override
  public void persistFile(String sessionId, String fileName, SerDocument doc, String content)
  {
    long ttl = 3600;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      String contentKey = findFileContentRedisKey(sessionId, fileName);
      jedis.setex(contentKey, ttl, content);

      String infoKey = findFileInfoRedisKey(sessionId, fileName);
      jedis.setex(infoKey, (int) ttl, JSON_MAPPER.writeValueAsString(doc));
    }
    catch (Exception e)
    {
      throw logAndWrap("persistFile(String)", e);
    }
  }

  @Override
  public byte[] readPersistedFileContent(String sessionid, String fileName)
  {
    // An invalid id returns null before any connection is opened.
    String key = findFileContentRedisKey(sessionid, fileName);
    if (key == null)
      return null;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      byte[] retValue = jedis.get(key.getBytes(StandardCharsets.UTF_8));
      if (retValue == null)
        return null;

      // Null here and for an invalid id look the same to the caller; a Redis error is thrown.
      return retValue;
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedFileContent", e);
    }
  }

  @Override
  public SerDocument readPersistedFileInfo(String sessionid, String fileName)
  {
    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      // An invalid id throws here instead of returning null.
      String key = findFileInfoRedisKey(sessionid, fileName);
      if (key == null)
        throw new RuntimeException("Invalid adapter");

      String retValue = jedis.get(key);
      if (retValue == null)
        return null;

      return JSON_MAPPER.readValue(retValue, SerDocument.class);
    }
    catch (Exception e)
    {
      throw logAndWrap("readPersistedFileInfo", e);
    }
  }

  /**
   * Existence is judged by the info key only, not the content key.
   */
  @Override
  public boolean checkIfPersistedFileExists(String sessionid, String fileName)
  {
    String key = findFileInfoRedisKey(sessionid, fileName);
    if (key == null)
      return false;

    try (Jedis jedis = RedisManagerFactory.getJedis())
    {
      return jedis.exists(key);
    }
    catch (Exception e)
    {
      throw logAndWrap("checkIfPersistedFileExists", e);
    }
  }

  /*
   * Helpers
   */
  private String findSessionHash(String sessionid)
  {
    // No validation is done here; callers that skip findSessionRedisKey build the hash name from
    // the raw id, e.g. "app:" and "42" give "app:42".
    return (m_appNamespace + sessionid);
  }

  /**
   * Yields the id itself as the hash field name, or null for null, blank or out-of-pattern input.
   */
  private String findSessionRedisKey(String sessionid)
  {
    if (sessionid == null || sessionid.trim().length() == 0)
      return null;
    if (!sessionid.matches(SAFE_PATTERN))
      return null;

    return sessionid;
  }

  /**
   * Only the model name is matched against the pattern; the adapter only has to be non-blank, and
   * the subsession is inserted only when non-blank.
   */
  private String findModelRedisKey(String modelName, String adapterName, String subSessionName)
  {
    if (modelName == null || modelName.trim().length() == 0)
      return null;
    if (!modelName.matches(SAFE_PATTERN))
      return null;

    if (adapterName == null || adapterName.trim().length() == 0)
      return null;

    String key = modelName;
    if (subSessionName != null && !subSessionName.isBlank())
      key = key + ":" + subSessionName;
    return key + ":" + adapterName;
  }

  /**
   * The object id must match the pattern; keys are appended after a colon only when non-blank,
   * e.g. "ord" and "7" give "ord:7".
   */
  private String findObjectRedisKey(String objectId, String keys)
  {
    if (objectId == null || objectId.trim().length() == 0)
      return null;
    if (!objectId.matches(SAFE_PATTERN))
      return null;

    String key = objectId;
    if (keys != null && keys.trim().length() != 0)
      key += ":" + keys;

    return key;
  }

  /**
   * For model "Cust" and subsession "s1" this collects "Cust:s1", "Cust:s1#haSequentialNumber" and
   * every field starting with "Cust:s1:", such as adapter entries.
   */
  private List<String> findFieldsForSubsessionModelScope(Jedis jedis, String sessionHash, String modelName, String subsessionId)
  {
    List<String> fields = new ArrayList<>();
    String modelKey = findObjectRedisKey(modelName, subsessionId);
    String sequentialKey = findObjectRedisKey(modelName, subsessionId + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
    String keyPrefix = modelName + ":" + subsessionId + ":";

    // HKEYS loads every field name of the hash, so cost grows with the number of stored fields.
    Set<String> existingFields = jedis.hkeys(sessionHash);
    for (String field : existingFields)
    {
      if (field == null)
        continue;
      // If the model name fails the pattern, both exact keys are null and never equal a field, but
      // the prefix test still applies.
      if (field.equals(modelKey) || field.equals(sequentialKey) || field.startsWith(keyPrefix))
        fields.add(field);
    }

    return fields;
  }

  /**
   * Validates the session id; the file name is appended as given.
   */
  private String findFileRedisName(String sessionId, String fileName)
  {
    if (sessionId == null || sessionId.trim().length() == 0)
      return null;
    if (!sessionId.matches(SAFE_PATTERN))
      return null;

    return (m_appNamespace + sessionId + ":sessionbuffer:" + fileName);
  }

  private String findFileContentRedisKey(String sessionId, String fileName)
  {
    String key = findFileRedisName(sessionId, fileName);
    if (key == null) return null;

    return (key + ":content");
  }

  private String findFileInfoRedisKey(String sessionId, String fileName)
  {
    String key = findFileRedisName(sessionId, fileName);
    if (key == null) return null;

    return (key + ":info");
  }

  private String maybeEncryptPersistedObjectJson(String json, Object object)
  {
    if (object == null)
      return json;

    // Matches the runtime class name exactly, so a subclass is stored without this step.
    if (!"com.zallador.natural.SerProcessor".equals(object.getClass().getName()))
      return json;

    return OptionalJsonEncryptionSupport.encryptIfConfigured(json, "SerProcessor Redis JSON persistence");
  }

  private String maybeDecryptPersistedObjectJson(String json, String className)
  {
    // Matches the requested class name instead of an object, since reading has no instance yet.
    if (!"com.zallador.natural.SerProcessor".equals(className))
      return json;

    return OptionalJsonEncryptionSupport.decryptIfConfigured(json, "SerProcessor Redis JSON persistence", false);
  }

  /**
   * Returns the wrapper instead of throwing it, so callers write "throw logAndWrap(...)" and the
   * compiler sees that the method ends there.
   */
  private DelegateError logAndWrap(String operation, Exception e)
  {
    ServerLog.append("E", "Redis persistence failed during " + operation + ": " + e.getMessage());
    ServerLog.appendException(e);
    return new DelegateError(e);
  }
}
