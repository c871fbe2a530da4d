/*
 * Moves a file already uploaded for the bound object into the blob store when the object is
 * loaded, and removes it again on request. onLoadObject reads the bytes for the temporary id in
 * the "contentid" attribute, from the session's persisted files in HA mode or from the webapp temp
 * directory otherwise. It drops the blob recorded in m_currentContentid and stores the data
 * base64-encoded under cname plus an optional ".cext", writing that name back to "contentid".
 * onRemoveObject deletes that blob and clears the three attributes, and m_currentContentid
 * survives through serializeState and deserializeState.
 */
package com.zallador.cis.bmobile.info;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.IPageContext;
import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.sdo.impl.util.DataConverter;

import java.io.File;
import java.io.IOException;

public class FILEUPLOAD2Info extends FILEUPLOADInfo {
	private String m_currentContentid;

	public void onLoadObject() {
		INDOObject ndo = super.findNDO();
		if (ndo == null)
			return;
		try {
			String contentid = (String) ndo.getAttributeValue(("contentid"));

			IPageContext context = NDOUtil.getPagecontext(ndo);
			BlobManager blobManager = NDOUtil.getBlobManager(ndo);
			byte[] data = null;

			if (CISConfig.getInstance().isHA()) {
				// In HA mode a missing persisted file leaves data null, so the method returns
				// without touching the blob store.
				if (SerPersister.checkIfPersistedFileExists(super.findSessionId(), contentid))
					data = SerPersister.readPersistedFileContent(super.findSessionId(), contentid);
			} else
				data = FileManager.readFileIntoByteArray(tempFileName(contentid), false);

			if (data == null)
				return;
			String cname = "" + ndo.getAttributeValue("cname");
			// The old blob is removed before the new one is appended, so when both names are equal
			// the freshly stored data is not deleted afterwards.
			if (m_currentContentid != null && !m_currentContentid.isEmpty())
				blobManager.removeObject(m_currentContentid, context.getXCIData());

			if (ndo.getAttributeValue("cext") != null)
				cname = cname + "." + ndo.getAttributeValue("cext");
			// From here on "contentid" names the blob rather than the temporary file, and this is
			// the name onRemoveObject later deletes.
			ndo.setAttributeValue("contentid", cname);
			blobManager.appendObject(cname, m_contenttype, DataConverter.encodeBase64(data).getBytes("UTF-8"),
					context.getXCIData());
			NDOUtil.suppressProcessAsDefault(ndo);
			m_currentContentid = cname;
		} catch (Exception e) {
			ServerLog.appendException(e);
			// Cleanup after any failure removes whichever blob the "contentid" attribute names at
			// that moment and clears the attributes.
			onRemoveObject();
		}
	}

	private static String tempFileName(String contentid) throws IOException {
		String base = Params.getWebappTempDirectoryName();
		String fileName = base + contentid;
		File baseDir = new File(base.isEmpty() ? "." : base).getCanonicalFile();
		File file = new File(fileName).getCanonicalFile();
		// Canonical paths resolve ".." and links, so an id such as "../x" that leads outside the
		// temp directory, or an empty id that resolves to the directory itself, raises IOException
		// instead of returning a path; an empty base is compared against the current directory.
		if (file.equals(baseDir) || !file.toPath().startsWith(baseDir.toPath()))
			throw new IOException("Invalid content id: " + contentid);
		return fileName;
	}

	public void onRemoveObject() {
		INDOObject ndo = super.findNDO();
		if (ndo == null)
			return;

		String contentid = (String) ndo.getAttributeValue(("contentid"));
		IPageContext context = NDOUtil.getPagecontext(ndo);
		BlobManager blobManager = NDOUtil.getBlobManager(ndo);
		// Deletes by the current attribute value, which after a successful onLoadObject is the
		// cname-based blob name.
		blobManager.removeObject(contentid, context.getXCIData());
		ndo.unset("cname");
		ndo.unset("cext");
		ndo.unset("contentid");
		m_currentContentid = null;
		NDOUtil.suppressProcessAsDefault(ndo);
	}

	public ISerAdapterItem serializeState() {
		FILEUPLOAD2InfoState state = new FILEUPLOAD2InfoState();
		state.m_currentContentid = m_currentContentid;
		return state;
	}

	public void deserializeState(ISerAdapterItem item) {
		if (!(item instanceof FILEUPLOAD2InfoState))
			return;
		m_currentContentid = ((FILEUPLOAD2InfoState) item).m_currentContentid;
	}

	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
	public static class FILEUPLOAD2InfoState implements ISerAdapterItem {
		/**
		 * The only state kept across serialization; it is null until a file has been stored.
		 */
		String m_currentContentid;
	}

}
