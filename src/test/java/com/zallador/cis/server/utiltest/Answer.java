package com.zallador.cis.server.utiltest;

import static com.zallador.cis.server.TestServer.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads the Connector's answer records (p, q with the name table of s, b/c nesting) into path => value. */
class Answer
{
	final Map<String, String> m_values = new LinkedHashMap<>();
	/** Answers of adapters included in this answer (record y), by adapter class name. */
	final Map<String, Answer> m_included = new HashMap<>();
	final String m_text;

	/** Sends a request of the given type (init, invoke, model...) with p tags and reads the answer. */
	static Answer send(String sid, String adapter, String page, String type, String param, String... props) throws Exception
	{
		StringBuilder sb = new StringBuilder(tag(type, "P1", adapter, page, param));
		for (int i = 0; i + 1 < props.length; i += 2)
			sb.append(prop(props[i], props[i + 1]));
		return new Answer(connector(sid, sb.toString()).body());
	}

	Answer(String text)
	{
		m_text = text;
		Map<Integer, String> names = new HashMap<>();
		ArrayList<String> stack = new ArrayList<>();
		int i = text.startsWith("l") ? 1 : 0;
		while (i < text.length())
		{
			char t = text.charAt(i);
			if (t == 's')
			{
				int digits = text.charAt(i + 1) - '0';
				int len = Integer.parseInt(text.substring(i + 2, i + 4));
				int index = Integer.parseInt(text.substring(i + 4, i + 4 + digits));
				names.put(index, text.substring(i + 4 + digits, i + 4 + digits + len));
				i += 4 + digits + len;
			}
			else if (t == 'p' || t == 'q')
			{
				int nlen = Integer.parseInt(text.substring(i + 1, i + 3));
				int vlen = Integer.parseInt(text.substring(i + 3, i + 8));
				String name = text.substring(i + 8, i + 8 + nlen);
				if (t == 'q')
					name = names.get(Integer.parseInt(name));
				m_values.put(path(stack, name), text.substring(i + 8 + nlen, i + 8 + nlen + vlen));
				i += 8 + nlen + vlen;
			}
			else if (t == 'b')
			{
				int nlen = Integer.parseInt(text.substring(i + 1, i + 3));
				stack.add(text.substring(i + 3, i + 3 + nlen));
				i += 3 + nlen;
			}
			else if (t == 'c')
			{
				stack.remove(stack.size() - 1);
				i++;
			}
			else if (t == 'y')
			{
				int[] len = { 2, 2, 3, 3, 10 };
				int pos = i + 1;
				for (int k = 0; k < 5; k++)
				{
					int l = Integer.parseInt(text.substring(pos, pos + len[k]));
					pos += len[k];
					len[k] = l;
				}
				int start = pos + len[0] + len[1];
				String className = text.substring(start, start + len[2]);
				start += len[2] + len[3];
				m_included.put(className, new Answer(text.substring(start, start + len[4])));
				i = start + len[4];
			}
			else if (t == 'x')
				i += 3 + Integer.parseInt(text.substring(i + 1, i + 3));
			else
				throw new IllegalStateException("unknown record at " + i + ": " + text.substring(i));
		}
	}

	private static String path(ArrayList<String> stack, String name)
	{
		return stack.isEmpty() ? name : String.join(".", stack) + "." + name;
	}

	String get(String path)
	{
		return m_values.get(path);
	}

	/** The values of one property of all items of a control, e.g. list("tree", "text"). */
	String list(String control, String prop)
	{
		return listOf(control + ".items", prop);
	}

	/** The values of one property of all elements of an array property, e.g. listOf("lines.dspIts", "name"). */
	String listOf(String array, String prop)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; m_values.containsKey(array + "[" + i + "]." + prop); i++)
			sb.append(i == 0 ? "" : ",").append(m_values.get(array + "[" + i + "]." + prop));
		return sb.toString();
	}

	public String toString()
	{
		return m_text;
	}
}
