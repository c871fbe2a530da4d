package com.zallador.cis.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.zallador.cis.server.CISConfig;

/**
 * Static helpers to read and write files of the file system. Text files are read and written in
 * the text encoding of the configuration (cisconfig textencoding, UTF-8 before the configuration
 * is read) unless the method name says UTF8 or DEFENCODING (the platform's default encoding).
 * Where a method takes a boolean fatalException, a failure throws an Error if it is true and
 * otherwise gives an empty result ("", no lines, null bytes; nothing written); the other
 * reading and writing methods throw an Error on failure.
 */
public class FileManager {
	// ---------------------------------------------------------------------------------------
	// file system
	// ---------------------------------------------------------------------------------------

	public static boolean checkIfFileExists(String fileName) {
		if (fileName == null)
			return false;
		return new File(fileName).exists();
	}

	/**
	 * Removes a file; a missing file is no error.
	 */
	public static void removeFile(String fileName) {
		new File(fileName).delete();
	}

	/**
	 * Removes a file; a missing file is no error.
	 */
	public static void deleteFile(String fileName) {
		removeFile(fileName);
	}

	/**
	 * Creates the directory and missing parent directories.
	 */
	public static void createDirectory(String directoryName) {
		new File(directoryName).mkdirs();
	}

	/**
	 * Creates the directory (with parents) if it does not exist yet. Returns true if the
	 * directory existed before.
	 */
	public static boolean ensureThatDirectoryExists(String directoryName) {
		File dir = new File(directoryName);
		if (dir.isDirectory())
			return true;
		dir.mkdirs();
		return false;
	}

	/**
	 * Returns the names (not paths) of the files in the directory whose name ends with the
	 * extension ("jar" and ".jar" both work; "" or null means all files), sorted by name. A
	 * missing directory gives an empty array.
	 */
	public static String[] getFileNamesOfDiretory(String directoryName, String extension) {
		File[] files = new File(directoryName).listFiles();
		if (files == null)
			return new String[0];
		String ending = null;
		if (extension != null && extension.length() > 0)
			ending = extension.startsWith(".") ? extension : "." + extension;
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile())
				continue;
			if (ending == null || files[i].getName().endsWith(ending))
				names.add(files[i].getName());
		}
		String[] result = names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return result;
	}

	/**
	 * Returns the names of the sub directories of the directory, sorted by name.
	 */
	public static String[] getDirectoryNamesOfDirectory(String directoryName) {
		File[] dirs = getDirectoriesOfDirectory(directoryName);
		String[] result = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++)
			result[i] = dirs[i].getName();
		return result;
	}

	/**
	 * Returns the sub directories of the directory, sorted by name.
	 */
	public static File[] getDirectoriesOfDirectory(String directoryName) {
		File[] files = new File(directoryName).listFiles();
		if (files == null)
			return new File[0];
		ArrayList<File> dirs = new ArrayList<File>();
		for (int i = 0; i < files.length; i++)
			if (files[i].isDirectory())
				dirs.add(files[i]);
		File[] result = dirs.toArray(new File[dirs.size()]);
		Arrays.sort(result);
		return result;
	}

	// ---------------------------------------------------------------------------------------
	// reading
	// ---------------------------------------------------------------------------------------

	public static byte[] readFileIntoByteArray(String fileName, boolean fatalException) {
		try {
			return Files.readAllBytes(new File(fileName).toPath());
		} catch (Exception e) {
			if (fatalException)
				throw new Error("Could not read file " + fileName + ": " + e);
			return null;
		}
	}

	/**
	 * Returns the whole content of the text file.
	 */
	public static String readTextFileIntoString(String fileName) {
		return readContent(fileName, getTextEncoding(), true);
	}

	public static String readTextFileIntoString(String fileName, boolean fatalException) {
		return readContent(fileName, getTextEncoding(), fatalException);
	}

	public static String readTextFileIntoStringUTF8(String fileName) {
		return readContent(fileName, StandardCharsets.UTF_8, true);
	}

	public static String readTextFileIntoStringDEFENCODING(String fileName) {
		return readContent(fileName, Charset.defaultCharset(), true);
	}

	/**
	 * Returns the lines of the text file, each followed by CRLF.
	 */
	public static String readTextFileIntoStringWithLinebreak(String fileName) {
		return joinLines(readLines(fileName, getTextEncoding(), true));
	}

	public static String readTextFileIntoStringWithLinebreakDEFENCODING(String fileName) {
		return joinLines(readLines(fileName, Charset.defaultCharset(), true));
	}

	/**
	 * Returns the lines of the text file (without line breaks).
	 */
	public static String[] readTextFileIntoStrings(String fileName, boolean fatalException) {
		return readLines(fileName, getTextEncoding(), fatalException);
	}

	// ---------------------------------------------------------------------------------------
	// writing
	// ---------------------------------------------------------------------------------------

	public static void writeFileIntoByteArray(String fileName, byte[] content, boolean fatalException) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			if (fatalException)
				throw new Error("Could not write file " + fileName + ": " + e);
		}
	}

	public static void writeStringIntoTextFile(String fileName, String content) {
		writeContent(fileName, content, getTextEncoding());
	}

	public static void writeStringIntoTextFileUTF8(String fileName, String content) {
		writeContent(fileName, content, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the lines, each followed by a line feed.
	 */
	public static void writeStringsIntoTextFile(String fileName, String[] lines) {
		writeContent(fileName, joinLinesLF(lines), getTextEncoding());
	}

	public static void writeStringsIntoTextFileDEFENCODING(String fileName, String[] lines) {
		writeContent(fileName, joinLinesLF(lines), Charset.defaultCharset());
	}

	// ---------------------------------------------------------------------------------------
	// private
	// ---------------------------------------------------------------------------------------

	private static Charset getTextEncoding() {
		if (CISConfig.getInstance() != null && CISConfig.getInstance().getTextEncoding() != null)
			return Charset.forName(CISConfig.getInstance().getTextEncoding());
		return StandardCharsets.UTF_8;
	}

	private static String readContent(String fileName, Charset charset, boolean fatalException) {
		try {
			return new String(Files.readAllBytes(new File(fileName).toPath()), charset);
		} catch (Exception e) {
			if (fatalException)
				throw new Error("Could not read file " + fileName + ": " + e);
			return "";
		}
	}

	private static String[] readLines(String fileName, Charset charset, boolean fatalException) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset));
			try {
				ArrayList<String> lines = new ArrayList<String>();
				String line;
				while ((line = reader.readLine()) != null)
					lines.add(line);
				return lines.toArray(new String[lines.size()]);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			if (fatalException)
				throw new Error("Could not read file " + fileName + ": " + e);
			return new String[0];
		}
	}

	private static String joinLines(String[] lines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			sb.append(lines[i]).append("\r\n");
		return sb.toString();
	}

	private static String joinLinesLF(String[] lines) {
		StringBuilder sb = new StringBuilder();
		if (lines != null)
			for (int i = 0; i < lines.length; i++)
				sb.append(lines[i] == null ? "" : lines[i]).append('\n');
		return sb.toString();
	}

	private static void writeContent(String fileName, String content, Charset charset) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), charset);
			try {
				writer.write(content == null ? "" : content);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new Error("Could not write file " + fileName + ": " + e);
		}
	}
}
