/*
 * Keeps detachable session state as one JSON file per item in a single directory, naming each file
 * from the namespace prefix, a validated session id and further key parts. Sessions, adapters,
 * internal objects and counters are written with the shared Jackson mapper. File-buffer entries
 * are split into a raw content file and a JSON info file, both named from a SHA-256 digest of the
 * entry name. Most failures are logged and rethrown as DelegateError through logAndWrap;
 * file-buffer reads and counter reads log and fall back to null or 0 instead. The directory is
 * looked up again, and created if absent, on every name lookup.
 */
package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

/**
 * File-based JSON persistence implementation for detachable serialized state.
 * <p>
 * The file backend stores serialized sessions, dynamic models, internal NJX
 * persisted objects, HA request sequential number state, and file-buffer
 * payloads below one application namespace in the configured persistence
 * directory or the appserver work area.
 */
public class SerPersisterJsonFile implements ISerPersister, IServerLogConstants {

	/**
	 * Used as the file-name prefix only when no application id is configured; the constructor adds
	 * the trailing underscore where needed.
	 */
	private static final String NJX_DEFAULT_NAMESPACE = "NJXSER_";
	private static final String HA_SEQUENTIAL_NUMBER_STATE_SUFFIX = "#haSequentialNumber";
	/**
	 * The '#' keeps the counter file apart from every session file, since session ids match
	 * SAFE_PATTERN.
	 */
	private static final String SESSION_ID_COUNTER_NAME = "#sessionId";
	/**
	 * Letters, digits, dot, underscore and hyphen only, so an id checked against it cannot contain
	 * a path separator.
	 */
	private static final String SAFE_PATTERN = "^[a-zA-Z0-9._-]+$";
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
	private String m_appNamespace = NJX_DEFAULT_NAMESPACE;
	/**
	 * Shared by all instances and guarded by the class lock in createSessionId; it is reloaded
	 * from the counter file on each call, so its in-memory value only matters when that file is
	 * absent.
	 */
	private static long s_sessionIdCounter = 0L;

	public SerPersisterJsonFile() {
		String persistenceDirectory = findDirectoryName();
		ServerLog.append("I", "Initializing file session persistence in directory " + persistenceDirectory
				+ (isConfiguredPersistenceRootActive() ? " (configured persistsessiondir)" : " (appserver work directory)"));
		// A configured application id replaces the default prefix, e.g. "app1" becomes "app1_",
		// keeping several applications apart in one directory.
		String applicationId = CISConfig.getInstance().getApplicationid();
		if (applicationId != null && !applicationId.isBlank()) {
			m_appNamespace = applicationId;
		}
		if (!m_appNamespace.endsWith("_")) {
			m_appNamespace += "_";
		}
	}

	@Override
	public long createSessionId() {
		// The last id is kept in a counter file of the namespace, so the ids go on after a restart
		// instead of meeting the session files of the earlier run.
		synchronized (SerPersisterJsonFile.class) {
			// Reads the stored id, increments it, writes it back and returns it: a file holding 41
			// is rewritten to 42 and 42 is returned. An unreadable counter file reads as 0, so
			// numbering restarts at 1. The lock covers threads in this JVM only.
			try {
				File serFile = new File(findDirectoryName() + m_appNamespace + SESSION_ID_COUNTER_NAME + ".ser");
				if (serFile.exists()) {
					s_sessionIdCounter = readPersistedCounterValue(serFile);
				}
				JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, ++s_sessionIdCounter);
				return s_sessionIdCounter;
			} catch (Exception e) {
				throw logAndWrap("createSessionId", e);
			}
		}
	}

	@Override
	 public boolean checkIfPersistedSessionExists(String aSessionId) {
	 String fileName = findSessionFileName(aSessionId);
	 if (fileName == null) {
	 return false;
	 }
	 return FileManager.checkIfFileExists(fileName);
	 }

	@Override
	public void persistSession(String aSessionId, SerSession aContainer) {
		try {
			String fileName = findSessionFileName(aSessionId);
			if (fileName == null) {
				throw new RuntimeException("Invalid sessionid");
			}
			File serFile = new File(fileName);
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, aContainer);
		} catch (Exception e) {
			throw logAndWrap("persistSession", e);
		}
	}

	@Override
	public void persistModel(String aSessionId, String aModelName, String aAdapterId, String aSubSessionKey, SerAdapter aSerAdapter) {
		try {
			String fileName = findModelFileName(aSessionId, aModelName, aAdapterId, aSubSessionKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid Model");
			}
			File serFile = new File(fileName);
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, aSerAdapter);
		} catch (Exception e) {
			throw logAndWrap("persistModel", e);
		}
	}

	@Override
	public SerSession readPersistedSession(String aSessionId) {
		try {
			String fileName = findSessionFileName(aSessionId);
			if (fileName == null) {
				throw new RuntimeException("Invalid sessionid");
			}
			File serFile = new File(fileName);
			return JSON_MAPPER.readValue(serFile, SerSession.class);
		} catch (Exception e) {
			throw logAndWrap("readPersistedSession", e);
		}
	}

	@Override
	public void removePersistedSession(String sessionId) {
		String fileName = findSessionFileName(sessionId);
		if (fileName == null) {
			throw new RuntimeException("Invalid sessionid");
		}
		File serFile = new File(fileName);
		if (serFile.exists()) {
			serFile.delete();
		}
	}

	@Override
	public void removePersistedSubsessionModelState(String sessionId, String modelName, String subSessionKey) {
		// Without a sub-key there is no detachable state of its own, so nothing is deleted.
		if (subSessionKey == null || subSessionKey.isBlank()) {
			return;
		}
		try {
			File dir = new File(findDirectoryName());
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			// With prefix "NJXSER_", session "7", model "M" and sub-key "K" this deletes
			// "NJXSER_7_M_K.ser", the HA counter "NJXSER_7_M_K#haSequentialNumber.ser", and every
			// file starting "NJXSER_7_M_K_", which includes the adapter files that
			// findModelFileName builds for that sub-key.
			String modelStatePrefix = m_appNamespace + sessionId + "_" + modelName + "_" + subSessionKey;
			String haStateName = modelStatePrefix + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX + ".ser";
			String attachedPayloadPrefix = modelStatePrefix + "_";
			for (File file : files) {
				String name = file.getName();
				if (name.equals(modelStatePrefix + ".ser") || name.equals(haStateName) || name.startsWith(attachedPayloadPrefix)) {
					file.delete();
				}
			}
		} catch (Exception e) {
			throw logAndWrap("removePersistedSubsessionModelState", e);
		}
	}

	@Override
	public SerAdapter readPersistedModel(String aSessionId, String aModelName, String aAdapterId, String aSubSessionKey) {
		try {
			String fileName = findModelFileName(aSessionId, aModelName, aAdapterId, aSubSessionKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid adapter");
			}
			File serFile = new File(fileName);
			SerAdapter serAdapter = null;
			// A missing adapter file yields null so the caller can start from fresh state.
			if (serFile.exists()) {
				serAdapter = JSON_MAPPER.readValue(serFile, SerAdapter.class);
			}
			return serAdapter;
		} catch (Exception e) {
			throw logAndWrap("readPersistedModel", e);
		}
	}

	@Override
	public Object readPersistedObject(String aSessionId, String aObjectId, String aObjectKey, String aClassName) {
		try {
			String fileName = findObjectFileName(aSessionId, aObjectId, aObjectKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid object or keys");
			}
			File serFile = new File(fileName);
			Object object = null;
			// The raw text is read first because it may need decrypting before Jackson can parse
			// it into the class named by aClassName; a missing file yields null.
			if (serFile.exists()) {
				String json = Files.readString(serFile.toPath());
				json = maybeDecryptPersistedObjectJson(json, aClassName);
				object = JSON_MAPPER.readValue(json, Class.forName(aClassName));
			}
			return object;
		} catch (Exception e) {
			throw logAndWrap("readPersistedObject", e);
		}
	}

	@Override
	public void persistObject(String aSessionId, String aObjectId, String aObjectKey, Object aObject) {
		try {
			String fileName = findObjectFileName(aSessionId, aObjectId, aObjectKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid object or keys");
			}
			File serFile = new File(fileName);
			// Serialized to a string rather than straight to the file so the optional encryption
			// step can change the text before it is written.
			String json = JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(aObject);
			json = maybeEncryptPersistedObjectJson(json, aObject);
			Files.writeString(serFile.toPath(), json);
		} catch (Exception e) {
			throw logAndWrap("persistObject", e);
		}
	}

	@Override
	public synchronized long reserveHASequentialNumber(String aSessionId, String aObjectId, String aObjectKey) {
		try {
			String fileName = findObjectFileName(aSessionId, aObjectId, aObjectKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid HA sequential number key");
			}
			File serFile = new File(fileName);
			long haSequentialNumber = 1;
			if (serFile.exists()) {
				haSequentialNumber = readPersistedCounterValue(serFile) + 1;
			}
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, haSequentialNumber);
			return haSequentialNumber - 1;
		} catch (Exception e) {
			throw logAndWrap("reserveHASequentialNumber", e);
		}
	}

	@Override
	public synchronized long undoReserveHASequentialNumber(String aSessionId, String aObjectId, String aObjectKey) {
		try {
			String fileName = findObjectFileName(aSessionId, aObjectId, aObjectKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid HA sequential number key");
			}
			File serFile = new File(fileName);
			long haSequentialNumber = 0;
			if (serFile.exists()) {
				haSequentialNumber = readPersistedCounterValue(serFile) - 1;
			}
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, haSequentialNumber);
			return haSequentialNumber - 1;
		} catch (Exception e) {
			throw logAndWrap("reserveHASequentialNumber", e);
		}
	}

	@Override
	public synchronized void resetHASequentialNumber(String aSessionId, String aObjectId, String aObjectKey) {
		try {
			String fileName = findObjectFileName(aSessionId, aObjectId, aObjectKey);
			if (fileName == null) {
				throw new RuntimeException("Invalid HA sequential number key");
			}
			File serFile = new File(fileName);
			// Writes 0 whether or not the counter file existed before, so the file is created if
			// absent.
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, 0L);
		} catch (Exception e) {
			throw logAndWrap("resetHASequentialNumber", e);
		}
	}

	@Override
	public boolean checkIfPersistedFileExists(String aSessionId, String aFileName) {
		// Existence is judged by the info file alone.
		String infoFileName = findFileInfoName(aSessionId, aFileName);
		if (infoFileName == null) {
			return false;
		}
		return FileManager.checkIfFileExists(infoFileName);
	}

	@Override
	public void persistFile(String aSessionId, String aFileName, SerDocument aSerDocument, byte[] aSerAdapter) {
		try {
			// Content is written before the info file, so if the content write fails no info file
			// is written and checkIfPersistedFileExists keeps reporting the entry as absent.
			String fileName = findFileContentName(aSessionId, aFileName);
			if (fileName == null) {
				throw new RuntimeException("Invalid file key");
			}
			File serFile = new File(fileName);
			Files.write(serFile.toPath(), aSerAdapter);

			fileName = findFileInfoName(aSessionId, aFileName);
			if (fileName == null) {
				throw new RuntimeException("Invalid file key");
			}
			serFile = new File(fileName);
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, aSerDocument);
		} catch (Exception e) {
			// Failures are logged and passed on to the caller as DelegateError.
			throw logAndWrap("persistFile(byte[])", e);
		}
	}

	@Override
	public void persistFile(String aSessionId, String aFileName, SerDocument aSerDocument, String aSerAdapter) {
		try {
			String fileName = findFileContentName(aSessionId, aFileName);
			if (fileName == null) {
				throw new RuntimeException("Invalid file key");
			}
			File serFile = new File(fileName);
			// Text payloads are stored as UTF-8 bytes; readPersistedFileContent returns those raw
			// bytes.
			Files.write(serFile.toPath(), aSerAdapter.getBytes(StandardCharsets.UTF_8));

			fileName = findFileInfoName(aSessionId, aFileName);
			if (fileName == null) {
				throw new RuntimeException("Invalid file key");
			}
			serFile = new File(fileName);
			JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(serFile, aSerDocument);
		} catch (Exception e) {
			throw logAndWrap("persistFile(String)", e);
		}
	}

	@Override
	public byte[] readPersistedFileContent(String aSessionId, String aFileName) {
		// Invalid keys, missing files and read errors all yield null instead of an exception.
		try {
			String fileName = findFileContentName(aSessionId, aFileName);
			if (fileName == null) {
				return null;
			}
			File serFile = new File(fileName);
			if (!serFile.exists()) {
				return null;
			}
			return Files.readAllBytes(serFile.toPath());
		} catch (Exception e) {
			logOnly("readPersistedFileContent", e);
			return null;
		}
	}

	@Override
	public SerDocument readPersistedFileInfo(String aSessionId, String aFileName) {
		try {
			String fileName = findFileInfoName(aSessionId, aFileName);
			if (fileName == null) {
				return null;
			}
			File fileBuffer = new File(fileName);
			if (!fileBuffer.exists()) {
				return null;
			}
			return JSON_MAPPER.readValue(fileBuffer, SerDocument.class);
		} catch (Exception e) {
			logOnly("readPersistedFileInfo", e);
			return null;
		}
	}

	/**
	 * Parses a counter file holding one JSON number; a JSON null or any parse failure is logged
	 * and read as 0.
	 */
	private long readPersistedCounterValue(File counterFile) throws Exception {
		try {
			Long value = JSON_MAPPER.readValue(counterFile, Long.class);
			return value != null ? value.longValue() : 0L;
		} catch (Exception e) {
			logOnly("readPersistedCounterValue", e);
			return 0L;
		}
	}

	private String findSessionFileName(String sessionId) {
		// Invalid ids yield null, which callers turn into an error, a false result or an early
		// return.
		if ((sessionId == null) || (sessionId.trim().length() == 0) || !sessionId.matches(SAFE_PATTERN)) {
			return null;
		}
		return (findDirectoryName() + m_appNamespace + sessionId + ".ser");
	}

	private String findModelFileName(String sessionId, String modelName, String adapterId, String subSessionKey) {
		if ((sessionId == null) || (sessionId.trim().length() == 0) || !sessionId.matches(SAFE_PATTERN)) {
			return null;
		}
		if ((modelName == null) || (modelName.trim().length() == 0) || !modelName.matches(SAFE_PATTERN)) {
			return null;
		}
		// adapterId and subSessionKey are not checked against SAFE_PATTERN, so the finished path
		// is checked by keepInsideDirectory instead.
		if ((adapterId == null) || (adapterId.trim().length() == 0)) {
			return null;
		}
		String directoryName = findDirectoryName();
		String fileName = directoryName + m_appNamespace + sessionId + "_" + modelName;
		if (subSessionKey != null && !subSessionKey.isBlank()) {
			fileName += ("_" + subSessionKey);
		}
		return keepInsideDirectory(directoryName, fileName + "_" + adapterId + ".ser");
	}

	private String findObjectFileName(String sessionId, String objectId, String objectKey) {
		if ((sessionId == null) || (sessionId.trim().length() == 0) || !sessionId.matches(SAFE_PATTERN)) {
			return null;
		}
		if ((objectId == null) || (objectId.trim().length() == 0) || !objectId.matches(SAFE_PATTERN)) {
			return null;
		}
		String directoryName = findDirectoryName();
		String fileName = directoryName + m_appNamespace + sessionId + "_" + objectId;
		// objectKey is not pattern-checked either; the HA keys carry a '#', e.g.
		// "K#haSequentialNumber".
		if (objectKey != null && objectKey.trim().length() != 0) {
			fileName += ("_" + objectKey);
		}
		return keepInsideDirectory(directoryName, fileName + ".ser");
	}

	/**
	 * Both paths are made absolute and normalized before comparing, so with directory "/d/" a name
	 * like "/d/NJXSER_1_M_/../../x.ser" normalizes to "/x.ser", falls outside "/d", and yields
	 * null. The directory itself is rejected too. The unnormalized name is returned on success.
	 */
	private String keepInsideDirectory(String directoryName, String fileName) {
		try {
			Path base = Paths.get(directoryName).toAbsolutePath().normalize();
			Path file = Paths.get(fileName).toAbsolutePath().normalize();
			if (file.equals(base) || !file.startsWith(base)) {
				return null;
			}
			return fileName;
		} catch (InvalidPathException e) {
			return null;
		}
	}

	/**
	 * A configured root wins; otherwise the webapp temp directory plus "serializedSessions/" is
	 * used. Failure to create the directory is rethrown as DelegateError.
	 */
	private String findDirectoryName() {
		String directoryName = findConfiguredPersistenceRootDirectory();
		if (directoryName == null) {
			directoryName = Params.getWebappTempDirectoryName() + "serializedSessions/";
		}
		Path pathDirectory = Paths.get(directoryName);
		try {
			if (Files.notExists(pathDirectory)) {
				Files.createDirectories(pathDirectory);
			}
			return directoryName;
		} catch (Exception e) {
			throw logAndWrap("createPersistenceDirectory", e);
		}
	}

	/**
	 * Blank or absent settings return null; otherwise the value is trimmed, backslashes become
	 * slashes and a trailing slash is added, so " C:\data\ser " becomes "C:/data/ser/".
	 */
	private String findConfiguredPersistenceRootDirectory() {
		CISConfig config = CISConfig.getInstance();
		if (config == null) {
			return null;
		}
		String configuredRoot = config.getPersistSessionDir();
		if (configuredRoot == null) {
			return null;
		}
		configuredRoot = configuredRoot.trim();
		if (configuredRoot.length() == 0) {
			return null;
		}
		configuredRoot = configuredRoot.replace('\\', '/');
		if (!configuredRoot.endsWith("/")) {
			configuredRoot += "/";
		}
		return configuredRoot;
	}

	private boolean isConfiguredPersistenceRootActive() {
		return findConfiguredPersistenceRootDirectory() != null;
	}

	/**
	 * The entry name is replaced by its digest, so names of any length or content map to a fixed
	 * 64-character hex part of the file name.
	 */
	private String findFileName(String sessionId, String aName) {
		if ((sessionId == null) || (sessionId.trim().length() == 0) || !sessionId.matches(SAFE_PATTERN)) {
			return null;
		}
		String safeName = createSafeFileStorageKey(aName);
		if (safeName == null) {
			return null;
		}
		return (findDirectoryName() + m_appNamespace + sessionId + "_sessionbuffer_" + safeName);
	}

	/**
	 * Maps an arbitrary file key to a file-name-safe hex SHA-256 digest.
	 */
	private String createSafeFileStorageKey(String fileKey) {
		if (fileKey == null) {
			return null;
		}
		// Trimming before hashing means " a " and "a" share the same stored entry.
		String trimmed = fileKey.trim();
		if (trimmed.length() == 0) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(trimmed.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder(hash.length * 2);
			// Each byte becomes two lowercase hex digits, high nibble first, so the 32-byte digest
			// yields 64 characters.
			for (byte singleByte : hash) {
				builder.append(Character.forDigit((singleByte >> 4) & 0xF, 16));
				builder.append(Character.forDigit(singleByte & 0xF, 16));
			}
			return builder.toString();
		} catch (Exception e) {
			throw logAndWrap("createSafeFileStorageKey", e);
		}
	}

	/**
	 * Payload file name: the shared base name plus "_content".
	 */
	private String findFileContentName(String sessionId, String aName) {
		String fileName = findFileName(sessionId, aName);
		if (fileName == null) {
			return null;
		}
		return fileName + "_content";
	}

	/**
	 * Metadata file name: the shared base name plus "_info", which is also what
	 * checkIfPersistedFileExists tests.
	 */
	private String findFileInfoName(String sessionId, String aName) {
		String fileName = findFileName(sessionId, aName);
		if (fileName == null) {
			return null;
		}
		return fileName + "_info";
	}

	/**
	 * Only objects of the one SerProcessor class pass through the optional encryption; every other
	 * object, and null, is stored as plain JSON.
	 */
	private String maybeEncryptPersistedObjectJson(String json, Object object) {
		if (object == null) {
			return json;
		}
		if (!"com.zallador.natural.SerProcessor".equals(object.getClass().getName())) {
			return json;
		}
		return OptionalJsonEncryptionSupport.encryptIfConfigured(json, "SerProcessor file JSON persistence");
	}

	/**
	 * Decryption is chosen by the requested class name, so a reader must request the same class
	 * that was written for encrypted text to be decoded.
	 */
	private String maybeDecryptPersistedObjectJson(String json, String className) {
		if (!"com.zallador.natural.SerProcessor".equals(className)) {
			return json;
		}
		return OptionalJsonEncryptionSupport.decryptIfConfigured(json, "SerProcessor file JSON persistence", false);
	}

	/**
	 * Returns the error rather than throwing it, so callers write "throw logAndWrap(...)" and the
	 * compiler sees the branch end.
	 */
	private DelegateError logAndWrap(String operation, Exception e) {
		ServerLog.append("E", "File persistence failed during " + operation + ": " + e.getMessage());
		ServerLog.appendException(e);
		return new DelegateError(e);
	}

	/**
	 * Used where a failure should fall back to a null or zero result instead of propagating.
	 */
	private void logOnly(String operation, Exception e) {
		ServerLog.append("E", "File persistence failed during " + operation + ": " + e.getMessage());
		ServerLog.appendException(e);
	}

}
