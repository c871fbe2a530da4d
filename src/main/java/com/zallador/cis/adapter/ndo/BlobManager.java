/*
 * Keeps the binary content of a message (images and documents) in the session's SessionBuffer, and
 * converts property values between the strings the buffer returns and short "nat:" links.
 * evaluateCmds and appendObject decode the Base64 content of each "xciobjects" entry and store it
 * under the content id with the subsession id as prefix. The value the buffer returns is
 * remembered in m_names. removeObject and the CLEAR/REMOVE commands take entries out again. The
 * conversion methods rewrite the given property names plus every registered dynamic property
 * through SDOUpdateCmd, using m_names to map content ids back to stored values. Nothing reaches
 * the buffer when the session or its context cannot be found.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.context.SessionContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.InteractionSession;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.SessionBuffer;
import com.zallador.sdo.impl.util.DataConverter;

import commonj.sdo.DataObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlobManager {
	private String m_sessionId;
	private String m_subsessionId;
	/**
	 * Maps each content id, without the subsession prefix, to the string the session buffer
	 * returned when its content was added. The value is null when the entry had no content or
	 * adding failed.
	 */
	private Map    m_names;
	/**
	 * Extra property names whose values are converted together with the names passed to the
	 * convert methods. Filled by addDynamicProp and restoreState.
	 */
	private Set    m_dynamicProps;

	public BlobManager(String sessionId, String subsessionId) {
		m_names = new HashMap();
		m_dynamicProps = new HashSet();
		m_sessionId = sessionId;
		m_subsessionId = subsessionId;
	}
	/**
	 * Forgets names and dynamic properties only; entries already in the session buffer stay there.
	 */
	public void discard() {
		m_names.clear();
		m_dynamicProps.clear();
	}
	public String getValue(String contentid) {
		return (String)m_names.get(contentid);
	}
	public void addDynamicProp(String property) {
		if (!m_dynamicProps.contains(property))
			m_dynamicProps.add(property);
	}
	public Map getNamesCopy() {
		return new HashMap(m_names);
	}
	public Set getDynamicPropsCopy() {
		return new HashSet(m_dynamicProps);
	}
	/**
	 * Replaces both collections with the given ones, and a null argument leaves that collection
	 * empty. getNamesCopy and getDynamicPropsCopy hand out copies, so saved state is not changed
	 * by later adds.
	 */
	public void restoreState(Map names, Set dyn) {
		m_names.clear();
		m_dynamicProps.clear();
		if (names != null)
			m_names.putAll(names);
		if (dyn != null)
			m_dynamicProps.addAll(dyn);
	}
	public void evaluateCmds(DataObject message) {
		SessionBuffer buffer = findSessionBuffer();
		// Without a buffer the message is left untouched, including its contentid values.
		if (buffer == null)
			return;

		List objects = message.getList("xciobjects");
		int count = objects.size();
		for (int i = 0; i < count; i++) {
			DataObject obj = (DataObject)objects.get(i);
			if (obj.isSet("cmd")) {
				String cmd = obj.getString("cmd");
				// CLEAR and REMOVE run before the add below. After REMOVE on an entry without
				// content, doAdd still maps the id to null.
				if ("CLEAR".equalsIgnoreCase(cmd))
					doClear(buffer);
				if ("REMOVE".equalsIgnoreCase(cmd))
					doRemove(buffer, obj);
			}
			doAdd(buffer, obj);
			obj.unset("contentid");
		}
	}
	/**
	 * Content is expected as Base64 text bytes, which addObjectToSessionBuffer decodes. The new
	 * entry is added to obj even when no session buffer is found.
	 */
	public void appendObject(String contentid, String contenttype, byte[] content, DataObject obj) {
		DataObject res = obj.createDataObject("xciobjects");
		res.setString("contentid", contentid);
		res.setString("contenttype", contenttype);
		res.setBytes("content", content);

		SessionBuffer buffer = findSessionBuffer();
		if (buffer != null) doAdd(buffer, res);
	}
	public void removeObject(String contentid, DataObject obj) {
		if (contentid == null)
			return;

		// Only the first entry with a matching content id is removed. The break keeps the loop
		// from reading past the shortened list, whose size was taken before the removal.
		List reslist = obj.getList("xciobjects");
		int count = reslist.size();
		for (int i = 0; i < count; i++) {
			DataObject res = (DataObject)reslist.get(i);
			String rid = res.getString("contentid");
			if (contentid.equals(rid)) {
				reslist.remove(i);
				break;
			}
		}

		SessionBuffer buffer = findSessionBuffer();
		if (buffer != null) doRemove(buffer, contentid);
		// The id leaves the map even when no buffer was found.
		if (m_names.containsKey(contentid))
			m_names.remove(contentid);
	}
	/**
	 * Each property gets its own find, update and finish pass on the shared SDOUpdateCmd.
	 */
	public void convertUrls2BlobLinks(String names[], DataObject message) {
		SDOUpdateCmd sdocmd = new SDOUpdateCmd();

		// non-dynamic properties
		for (int i = 0; i < names.length; i++)
			performConvertUrls2BlobLinksCmd(sdocmd, message, names[i]);

		// dynamic properties
		Iterator it = m_dynamicProps.iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			performConvertUrls2BlobLinksCmd(sdocmd, message, name);
		}
	}
	public void convertBlobLinks2Urls(String[] names, DataObject message) {
		// non-dynamic properties
		SDOUpdateCmd sdocmd = new SDOUpdateCmd();
		for (int i = 0; i < names.length; i++)
			performConvertBlobLink2UrlCmd(sdocmd, message, names[i]);

		// dynamic properties
		Iterator it = m_dynamicProps.iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			performConvertBlobLink2UrlCmd(sdocmd, message, name);
		}
	}
	/**
	 * Turns "nat:<id>[?params]" back into the stored value after stripping the four-character
	 * prefix. It returns null for values NDOUtil does not accept and "" for ids not in m_names.
	 * Example: "nat:logo?w=10" with logo stored as "B" gives "B&w=10".
	 */
	public String convertBlobLink2Url(String value) {
		String result = null;
		if (NDOUtil.isNatImage(value)) {
			String tempStr = value.substring(4, value.length());
			int pos = tempStr.indexOf("?");
			String urlparams = null;
			// A '?' right after the prefix (pos 0) stays part of the id.
			if (pos > 0) {
            	   urlparams = tempStr.substring(pos + 1);
            	   tempStr = tempStr.substring(0, pos);
			}
			result = getValue(tempStr);
			if (result == null)
				result = "";
			else if (urlparams != null)
				result = result + "&" + urlparams;
		}
		return result;
	}
	private void performConvertUrls2BlobLinksCmd(SDOUpdateCmd sdocmd, DataObject message, String name) {
		// The order is needed: first collect the objects holding the property, then replace each
		// value through the listener, then finish the update.
		sdocmd.findUpdateObjects(message, name);
		ISDOUpdateCmdListener listener = new ISDOUpdateCmdListener() {
			public Object convertValue(Object value) {
				String result = null;
				if (value instanceof String) {
					// A ';' after the first character marks a CSV list whose tokens are converted
					// one by one. Values that are not strings give null.
					if (((String)value).indexOf(';') > 0)
						result = convertCSVUrls2BlobLinks((String)value);
					else
						result = convertUrl2BlobLink((String)value);
				}
				return result;
			}
		};
		sdocmd.updateWithListener(listener, false);
		sdocmd.finishUpdate();
	}
    private String getName(String url) {
        // delivers the content id
        String result = null;
        // Example: "../servlet/StartDynamicContent?NAME=s1_logo&w=10" gives "logo", since the id
        // runs from the first '_' after "NAME=" to the next '&' or the end. Any other form gives
        // null.
        if (url != null && url.startsWith("../servlet/StartDynamicContent")) {
            int nmstart = url.indexOf("NAME=");
            if (nmstart > 0) {
                int ix2 = url.indexOf("_", nmstart);
                if (ix2 > 0) {
                    int nmend = url.indexOf("&", ix2);
                    if (nmend < 0)
                        nmend = url.length();
                    result = url.substring(ix2 + 1, nmend);
                }
            }
        }
        return result;
    }
	private void performConvertBlobLink2UrlCmd(SDOUpdateCmd sdocmd, DataObject message, String name) {
		sdocmd.findUpdateObjects(message, name);
		ISDOUpdateCmdListener listener = new ISDOUpdateCmdListener() {
			public Object convertValue(Object value) {
				String result = null;
				if (value instanceof String) {
					if (((String)value).indexOf(';') > 0)
						result = convertCSVBlobLinks2Urls((String)value);
					else
						result = convertBlobLink2Url((String)value);
				}
				return result;
			}
		};
		sdocmd.updateWithListener(listener, false);
		sdocmd.finishUpdate();
	}
	private String convertCSVBlobLinks2Urls(String input) {
		String tokens[] = CSVManager.decodeString(input);
		String results[] = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			results[i] = convertBlobLink2Url(tokens[i]);
			// Tokens that are not links are kept as they are, so the re-encoded list keeps its
			// length and order.
			if (results[i] == null)
				results[i] = tokens[i];
		}
		return CSVManager.encodeString(results);
	}
    private String convertCSVUrls2BlobLinks(String input) {
        String[] tokens = CSVManager.decodeString(input);
        String[] results = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            results[i] = convertUrl2BlobLink(tokens[i]);
            if (results[i] == null)
                results[i] = tokens[i];
        }
        return CSVManager.encodeString(results);
    }
    private String convertUrl2BlobLink(String value) {
        String result = null;
        String cName = getName(value);
        if (cName != null) {
            result = "nat:" + cName;
            String baseUrl = getValue(cName);
            // keep the URL parameters that follow the stored base URL
            if (baseUrl != null) {
                // Text after the stored value, minus its one separator character, becomes the "?"
                // part. Example: stored "B" and value "B&w=10" give "nat:logo?w=10", which
                // convertBlobLink2Url turns back into "B&w=10".
                if (value.startsWith(baseUrl) && value.length() > baseUrl.length())
                    result = result + "?" + value.substring(baseUrl.length() + 1);
            }
        }
        return result;
    }
	private SessionBuffer findSessionBuffer() {
		// Each lookup step may yield null, and then no buffer is used.
		InteractionSession sess = InteractionSessionMgr.s_singleton.getSession(m_sessionId, "", false);
		if (sess == null)
			return null;
		SessionContext ctx = (SessionContext)sess.getLookupContext().lookup(SessionContext.S_BIND_SESSIONCONTEXT2, true);
		if (ctx == null)
			return null;
		return ctx.getSessionBuffer();
	}
	private String addObjectToSessionBuffer(DataObject obj, SessionBuffer buffer) {
		byte   byRaw[] = obj.getBytes("content");
		String cname   = obj.getString("contentid");
		String ctype   = obj.getString("contenttype");
		if (ctype == null)
			ctype = "";

		String value = null;
		// Entries without content add nothing and yield null.
		if (byRaw == null)
			return value;

		try {
			// The content bytes hold Base64 text, which is read as UTF-8 and decoded to the raw
			// data before storing.
			byRaw = DataConverter.decodeBase64(new String(byRaw, "UTF-8"));
			// The subsession prefix keeps equal content ids from different subsessions apart in
			// the buffer. doRemove builds the same name.
			cname = m_subsessionId + "_" + cname;
			// An existing entry of that name is removed first, so re-adding a content id replaces
			// it. hasName gets the URL-encoded name, while remove gets the plain one.
			if (buffer.hasName(SessionBuffer.encodeURL(cname)))
				buffer.remove(cname);
			// JPEG/JPG and GIF use their own add methods. PNG, BMP and TIF are stored as documents
			// with their MIME type, and any other type string, possibly "", is passed on unchanged
			// as the type.
			if ("JPEG".equalsIgnoreCase(ctype) || "JPG".equalsIgnoreCase(ctype))
				value = buffer.addJPEG(cname, byRaw);
			else if ("GIF".equalsIgnoreCase(ctype))
				value = buffer.addGIF(cname, byRaw);
			else if ("PNG".equalsIgnoreCase(ctype))
				value = buffer.addDocument(cname, byRaw, "image/png");
			else if ("BMP".equalsIgnoreCase(ctype))
				value = buffer.addDocument(cname, byRaw, "image/bmp");
			else if ("TIF".equalsIgnoreCase(ctype))
				value = buffer.addDocument(cname, byRaw, "image/tiff");
			else
				value = buffer.addDocument(cname, byRaw, ctype);
		}
		catch (UnsupportedEncodingException ex) {
			// After this error the method returns null, and doAdd maps the id to null.
			ServerLog.appendException(ex);
		}

		return value;
	}
	private void doClear(SessionBuffer buffer) {
		// Only ids known in m_names are removed from the buffer, and this happens before the map
		// is emptied.
		Iterator it = m_names.keySet().iterator();
		while (it.hasNext())
			doRemove(buffer, (String)it.next());
		m_names.clear();
	}
	private void doRemove(SessionBuffer buffer, DataObject obj) {
		doRemove(buffer, obj.getString("contentid"));
	}
	private void doRemove(SessionBuffer buffer, String cname) {
		if (cname == null)
			return;
		cname = m_subsessionId + "_" + cname;
		if (buffer.hasName(SessionBuffer.encodeURL(cname)))
			buffer.remove(cname);
	}
	private void doAdd(SessionBuffer buffer, DataObject obj) {
		String cname = obj.getString("contentid");
		if (cname == null)
			return;
		String value = addObjectToSessionBuffer(obj, buffer);
		// The id is mapped even when adding returned null, so getValue yields null and
		// convertBlobLink2Url gives "".
		m_names.put(cname, value);
	}
}
