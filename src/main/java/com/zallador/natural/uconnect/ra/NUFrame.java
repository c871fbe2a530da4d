package com.zallador.natural.uconnect.ra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One message on the socket between the resource adapter and the host: a 4-byte big-endian
 * length followed by that many bytes of UTF-8 text. The text is the frame type on the first line,
 * then one KEY=VALUE line per field (a key may repeat); in values a backslash, newline and
 * carriage return are written as \\, \n and \r.
 * <p>
 * Types to the host: LOGON, SCREEN, EXCEPTION, ACK, LOGOFF. Types from the host: INIT, START,
 * SCREEN, DISCONNECT, ERROR, STOP.
 */
public class NUFrame {

    /** Largest frame accepted (16 MB). */
    public static final int MAX_LENGTH = 16 * 1024 * 1024;

    private final String m_type;
    private final List<String[]> m_fields = new ArrayList<String[]>();

    public NUFrame(String type) {
        m_type = type;
    }

    public String getType() {
        return m_type;
    }

    /** Adds a field; null values are written as empty text. */
    public NUFrame add(String key, Object value) {
        m_fields.add(new String[] { key, value == null ? "" : value.toString() });
        return this;
    }

    /** The first value of the key, or null. */
    public String get(String key) {
        for (String[] f : m_fields) {
            if (f[0].equals(key)) {
                return f[1];
            }
        }
        return null;
    }

    /** The first value of the key as text, or def when missing. */
    public String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    /** The first value of the key as int, or def when missing or not a number. */
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first value of the key as boolean ("true"/"1"). */
    public boolean getBoolean(String key) {
        String v = get(key, "").trim();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** All values of the key, in order. */
    public List<String> getAll(String key) {
        List<String> l = new ArrayList<String>();
        for (String[] f : m_fields) {
            if (f[0].equals(key)) {
                l.add(f[1]);
            }
        }
        return l;
    }

    /** Writes the frame and flushes the stream. */
    public void write(DataOutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder(m_type);
        for (String[] f : m_fields) {
            sb.append('\n').append(f[0]).append('=');
            for (char c : f[1].toCharArray()) {
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    default: sb.append(c);
                }
            }
        }
        byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    /** Reads one frame; throws EOFException at the end of the stream. */
    public static NUFrame read(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0 || len > MAX_LENGTH) {
            throw new IOException("Bad frame length " + len);
        }
        byte[] b = new byte[len];
        in.readFully(b);
        String[] lines = new String(b, StandardCharsets.UTF_8).split("\n", -1);
        NUFrame f = new NUFrame(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            StringBuilder v = new StringBuilder();
            String raw = lines[i].substring(eq + 1);
            for (int k = 0; k < raw.length(); k++) {
                char c = raw.charAt(k);
                if (c == '\\' && k + 1 < raw.length()) {
                    char n = raw.charAt(++k);
                    v.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
                } else {
                    v.append(c);
                }
            }
            f.add(lines[i].substring(0, eq), v.toString());
        }
        return f;
    }
}
