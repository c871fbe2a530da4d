package com.zallador.cis.editor;

import com.zallador.cis.server.util.SelectableLine;
import com.zallador.cis.server.util.TEXTGRIDCollection;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Java source of an adapter class as shown and edited in the code assistant: the source
 * lines (a grid in which the user selects lines), a simple line-based introspection that finds
 * the properties with getter/setter, the methods and the inner classes, and the taking over of
 * generated code at the selected line.
 */
public class Introspected6Class {
	/** Method declaration: modifiers, return type, name, parameter list. */
	static final Pattern METHOD = Pattern.compile(
		"^\\s*((?:public|protected|private|static|final|synchronized|abstract)\\s+)*([\\w\\[\\]<>.,?\\s]+?)\\s+(\\w+)\\s*\\(([^)]*)\\)");
	static final Pattern CLASS = Pattern.compile("\\b(class|interface|enum)\\s+(\\w+)");

	/** One line of the source as a grid line. */
	public class SourceLine extends SelectableLine {
		String m_text;

		SourceLine(String text) {
			m_text = text;
		}

		public String getText() { return m_text; }

		/** Line number (1 based). */
		public int getLineNumber() { return m_sourceLines.indexOf(this) + 1; }
	}

	/** Parses a single line for a getter or setter declaration. */
	public class CodeLine {
		String m_line;

		public CodeLine(String line) {
			m_line = line;
		}

		public void setCodeLine(String line) {
			m_line = line;
		}

		/** Name of the property whose getter is declared in this line, or null. */
		public String containsGetterMethod() {
			return findGetterProperty(m_line);
		}

		/** Name of the property whose setter is declared in this line, or null. */
		public String containsSetterMethod() {
			return findSetterProperty(m_line);
		}
	}

	/** Members of one class found by introspectCode. */
	static class ClassMembers {
		Vector m_getters = new Vector();
		Vector m_setters = new Vector();
		Vector m_methods = new Vector();
	}

	EditorViewCoding6Adapter m_adapter;
	String                   m_fileName;
	long                     m_lastModified;
	boolean                  m_changed;
	int                      m_tabWidth = 4;
	TEXTGRIDCollection       m_sourceLines = new TEXTGRIDCollection();
	ClassMembers             m_mainClass = new ClassMembers();
	Vector                   m_innerClassNames = new Vector();
	Vector                   m_innerClasses = new Vector();

	public void init(EditorViewCoding6Adapter adapter) {
		m_adapter = adapter;
		m_sourceLines.clear();
		m_mainClass = new ClassMembers();
		m_innerClassNames.clear();
		m_innerClasses.clear();
		m_changed = false;
	}

	/** Reads the source file; throws if it cannot be read. */
	public void loadFile(String fileName) throws Exception {
		File f = new File(fileName);
		List lines = Files.readAllLines(f.toPath(), Charset.defaultCharset());
		m_sourceLines.clear();
		for (int i = 0; i < lines.size(); i++)
			m_sourceLines.add(new SourceLine((String) lines.get(i)));
		m_fileName = fileName;
		m_lastModified = f.lastModified();
		m_changed = false;
	}

	/** Takes the given lines as (not yet saved) source of the file. */
	public void initWithTemplate(String[] lines, String fileName) {
		m_sourceLines.clear();
		for (int i = 0; i < lines.length; i++) {
			// template lines may carry their own line break
			String line = lines[i];
			while (line.endsWith("\n") || line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			m_sourceLines.add(new SourceLine(line));
		}
		m_fileName = fileName;
		m_lastModified = 0;
		m_changed = true;
	}

	static String decapitalize(String s) {
		return s.length() == 0 ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	static String findGetterProperty(String line) {
		Matcher m = METHOD.matcher(stripComment(line));
		if (!m.find())
			return null;
		String type = m.group(2).trim();
		String name = m.group(3);
		if (m.group(4).trim().length() != 0 || type.endsWith("void") || type.equals("return") || type.equals("new"))
			return null;
		if (name.length() > 3 && name.startsWith("get") && Character.isUpperCase(name.charAt(3)))
			return decapitalize(name.substring(3));
		if (name.length() > 2 && name.startsWith("is") && Character.isUpperCase(name.charAt(2)) && type.endsWith("boolean"))
			return decapitalize(name.substring(2));
		return null;
	}

	static String findSetterProperty(String line) {
		Matcher m = METHOD.matcher(stripComment(line));
		if (!m.find())
			return null;
		String name = m.group(3);
		String params = m.group(4).trim();
		if (params.length() == 0 || params.indexOf(',') >= 0 || !m.group(2).trim().endsWith("void"))
			return null;
		if (name.length() > 3 && name.startsWith("set") && Character.isUpperCase(name.charAt(3)))
			return decapitalize(name.substring(3));
		return null;
	}

	static String findMethodName(String line) {
		Matcher m = METHOD.matcher(stripComment(line));
		if (!m.find())
			return null;
		if (m.group(4).trim().length() != 0 || !m.group(2).trim().endsWith("void"))
			return null;
		return m.group(3);
	}

	static String stripComment(String line) {
		int pos = line.indexOf("//");
		return pos >= 0 ? line.substring(0, pos) : line;
	}

	/**
	 * Finds the getters, setters and methods of the class and of its inner classes. Works on
	 * brace depth: members of the class stand at depth 1, members of inner classes at depth 2.
	 */
	public void introspectCode() {
		m_mainClass = new ClassMembers();
		m_innerClassNames.clear();
		m_innerClasses.clear();
		int depth = 0;
		boolean inBlockComment = false;
		ClassMembers currentInner = null;
		for (int i = 0; i < m_sourceLines.size(); i++) {
			String line = ((SourceLine) m_sourceLines.get(i)).m_text;
			String code = stripStringsAndComments(line, inBlockComment);
			inBlockComment = code.endsWith("\u0000");
			if (inBlockComment)
				code = code.substring(0, code.length() - 1);
			boolean classLine = false;
			if (depth == 1) {
				Matcher cm = CLASS.matcher(code);
				classLine = cm.find();
				if (classLine) {
					currentInner = new ClassMembers();
					m_innerClassNames.add(cm.group(2));
					m_innerClasses.add(currentInner);
				} else {
					collect(m_mainClass, code);
				}
			} else if (depth == 2 && currentInner != null) {
				collect(currentInner, code);
			}
			for (int c = 0; c < code.length(); c++) {
				if (code.charAt(c) == '{') depth++;
				else if (code.charAt(c) == '}') depth--;
			}
			// back at class level: the inner class ended (unless its brace follows on a later line)
			if (depth <= 1 && !classLine)
				currentInner = null;
		}
	}

	static void collect(ClassMembers cm, String code) {
		String p = findGetterProperty(code);
		if (p != null)
			cm.m_getters.add(p);
		p = findSetterProperty(code);
		if (p != null)
			cm.m_setters.add(p);
		p = findMethodName(code);
		if (p != null)
			cm.m_methods.add(p);
	}

	/**
	 * Blanks string/char literals and comments. A trailing \u0000 tells that a block comment is
	 * still open at the end of the line.
	 */
	static String stripStringsAndComments(String line, boolean inBlockComment) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < line.length()) {
			if (inBlockComment) {
				int end = line.indexOf("*/", i);
				if (end < 0)
					return sb.append('\u0000').toString();
				i = end + 2;
				inBlockComment = false;
				continue;
			}
			char c = line.charAt(i);
			if (line.startsWith("//", i))
				break;
			if (line.startsWith("/*", i)) {
				inBlockComment = true;
				i += 2;
				continue;
			}
			if (c == '"' || c == '\'') {
				int j = i + 1;
				while (j < line.length() && line.charAt(j) != c) {
					if (line.charAt(j) == '\\') j++;
					j++;
				}
				sb.append(c).append(c);
				i = j + 1;
				continue;
			}
			sb.append(c);
			i++;
		}
		if (inBlockComment)
			sb.append('\u0000');
		return sb.toString();
	}

	static String[] toArray(Vector v) {
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	ClassMembers findInner(String className) {
		int idx = m_innerClassNames.indexOf(className);
		return idx < 0 ? new ClassMembers() : (ClassMembers) m_innerClasses.elementAt(idx);
	}

	public String[] findGetter() { return toArray(m_mainClass.m_getters); }
	public String[] findSetter() { return toArray(m_mainClass.m_setters); }
	public String[] findMethods() { return toArray(m_mainClass.m_methods); }
	public String[] findInnerClassNames() { return toArray(m_innerClassNames); }
	public String[] findGetterOfInnerClass(String className) { return toArray(findInner(className).m_getters); }
	public String[] findSetterOfInnerClass(String className) { return toArray(findInner(className).m_setters); }

	/** Whether the file was changed on disk since it was loaded or saved. */
	public boolean checkIfSourceFileChangedOnDisk() {
		if (m_fileName == null)
			return false;
		File f = new File(m_fileName);
		return f.exists() && f.lastModified() != m_lastModified;
	}

	public void refreshLastModified() {
		if (m_fileName != null)
			m_lastModified = new File(m_fileName).lastModified();
	}

	void selectLine(int index) {
		for (int i = 0; i < m_sourceLines.size(); i++)
			((SourceLine) m_sourceLines.get(i)).setSelected(i == index);
		if (index >= 0)
			m_sourceLines.displayItem(m_sourceLines.get(index));
	}

	/** Selects the getter line of the property (or its setter line if there is no getter). */
	public void selectLineForProperty(String property) {
		int setterLine = -1;
		for (int i = 0; i < m_sourceLines.size(); i++) {
			String text = ((SourceLine) m_sourceLines.get(i)).m_text;
			if (property.equals(findGetterProperty(text))) {
				selectLine(i);
				return;
			}
			if (setterLine < 0 && property.equals(findSetterProperty(text)))
				setterLine = i;
		}
		if (setterLine >= 0)
			selectLine(setterLine);
	}

	/** Selects the declaration line of the method. */
	public void selectLineForMethod(String method) {
		for (int i = 0; i < m_sourceLines.size(); i++) {
			if (method.equals(findMethodName(((SourceLine) m_sourceLines.get(i)).m_text))) {
				selectLine(i);
				return;
			}
		}
	}

	public boolean getChanged() { return m_changed; }
	public void setChanged(boolean value) { m_changed = value; }

	public void setTabWidth(int value) { m_tabWidth = value; }

	public TEXTGRIDCollection getSourceCodeLines() { return m_sourceLines; }

	public String[] getSourceCodeLinesAsStrings() {
		String[] result = new String[m_sourceLines.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((SourceLine) m_sourceLines.get(i)).m_text;
		return result;
	}

	int findFirstSelectedLine() {
		for (int i = 0; i < m_sourceLines.size(); i++)
			if (((SourceLine) m_sourceLines.get(i)).getSelected())
				return i;
		return -1;
	}

	/** Removes the selected lines. */
	public void onRemoveLines() {
		for (int i = m_sourceLines.size() - 1; i >= 0; i--) {
			if (((SourceLine) m_sourceLines.get(i)).getSelected()) {
				m_sourceLines.remove(i);
				m_changed = true;
			}
		}
		introspectCode();
	}

	/** Whether an insert position (a selected line) exists for onTakeOver. */
	public boolean getInsertPosOK() {
		return findFirstSelectedLine() >= 0;
	}

	/** Inserts the adapter's generated code, indented by one tab width, after the selected line. */
	public void onTakeOver() {
		int pos = findFirstSelectedLine();
		String code = m_adapter == null ? null : m_adapter.getGeneratedCode();
		if (pos < 0 || code == null)
			return;
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < m_tabWidth; i++)
			indent.append(' ');
		String[] lines = code.replace("\r", "").split("\n", -1);
		int count = lines.length;
		// a trailing line break gives no extra empty line
		if (count > 0 && lines[count - 1].length() == 0)
			count--;
		for (int i = 0; i < count; i++) {
			String text = lines[i].length() == 0 ? "" : indent + lines[i];
			m_sourceLines.add(pos + 1 + i, new SourceLine(text));
		}
		m_changed = true;
		introspectCode();
	}
}
