/*
 * Finishes a file upload for the bound object in one of two modes chosen by the "filestoragemode"
 * property. In file mode the temporary upload named by the cached contentid is copied by
 * FileuploadUtil to destpath/subpath under cname plus an optional ".cext", and the name and result
 * code are written back as attributes. In the default blob mode the bytes come from the session's
 * persisted files (HA) or the temp directory and are stored base64-encoded in the blob manager
 * under that name. Afterwards the adapter's generated "onUploadFinished" method is invoked; any
 * exception is logged and the upload attributes are cleared.
 */
package com.zallador.cis.bmobile.info;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.IPageContext;
import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.util.FileuploadUtil;
import com.zallador.sdo.impl.util.DataConverter;

import java.io.File;
import java.io.IOException;

public class FILEUPLOADInfo extends NDOCustomControlInfoBase {
	protected String m_contenttype;
	/**
	 * Default "blob"; any other value, compared ignoring case, selects file-system storage in
	 * onUploadFinished.
	 */
	protected String m_filestorageMode = "blob";
	protected boolean m_overwrite = true;

	protected String m_cname;
	protected String m_cext;
	protected String m_contentid;

	public void setContenttype(String contenttype) {
		m_contenttype = contenttype;
	}

	@Override
	public void setPropertyValue(String propertyName, Object value) {
		// A null storage mode fails this test and falls through to the last branch, so it reaches
		// super.setPropertyValue instead of changing the mode.
		if (propertyName.equalsIgnoreCase("filestoragemode") && value != null) { //$NON-NLS-1$
			m_filestorageMode = "" + value; //$NON-NLS-1$
		} else if (propertyName.equalsIgnoreCase("overwrite")) {
			// Only the text "false" in any letter case turns overwriting off; null becomes "null"
			// and leaves it on, as does any other value.
			m_overwrite = !"false".equalsIgnoreCase(String.valueOf(value));
		} else {
			// These cached copies feed file mode only; the property is still forwarded to super
			// below, and null is cached as empty text.
			if ("cname".equalsIgnoreCase(propertyName)) {
				if (value == null)
					m_cname = "";
				else
					m_cname = "" + value;
			}
			if ("cext".equalsIgnoreCase(propertyName)) {
				if (value == null)
					m_cext = "";
				else
					m_cext = "" + value;
			}
			if ("contentid".equalsIgnoreCase(propertyName)) {
				if (value == null)
					m_contentid = "";
				else
					m_contentid = "" + value;
			}
			super.setPropertyValue(propertyName, value);
		}
	}

	private static String tempFileName(String contentid) throws IOException {
		String base = Params.getWebappTempDirectoryName();
		String fileName = base + contentid;
		File baseDir = new File(base.isEmpty() ? "." : base).getCanonicalFile();
		File file = new File(fileName).getCanonicalFile();
		// Rejects with IOException any id whose canonical path is the temp directory itself or
		// lies outside it, for example "../x"; onUploadFinished's catch block then logs it and
		// clears the attributes.
		if (file.equals(baseDir) || !file.toPath().startsWith(baseDir.toPath()))
			throw new IOException("Invalid content id: " + contentid);
		return fileName;
	}

	@SuppressWarnings("null")
	public void onUploadFinished() {
		INDOObject ndo = super.findNDO();
		String contentid = null;
		IPageContext context = null;
		BlobManager blobManager = null;
		if (ndo == null)
			return;
		try {
			// (1) store the upload either in the file system or as blob
			if (!"blob".equalsIgnoreCase(m_filestorageMode)) { //$NON-NLS-1$
				// A missing or blank cname or contentid ends the method quietly, without the
				// adapter callback.
				if (m_cname == null || m_cname.isBlank())
					return;
				if (m_contentid == null || m_contentid.isBlank())
					return;
				Object destpath = ndo.getAttributeValue("destpath"); //$NON-NLS-1$
				Object subpath = ndo.getAttributeValue("subpath"); //$NON-NLS-1$

				// copy file from the temp directory to destpath/subpath/cname
				String fileName = tempFileName(m_contentid);
				String name = m_cname;

				if (m_cext != null && !m_cext.isBlank())
					name = name + "." + m_cext; //$NON-NLS-1$
				ndo.setAttributeValue("destname", name); //$NON-NLS-1$

				// m_overwrite is passed through as given, and the returned code is stored
				// unchanged in "resultcode".
				String resultCode = FileuploadUtil.uploadFile(fileName, "" + destpath, "" + subpath, name, m_overwrite);
				ndo.setAttributeValue("resultcode", resultCode); //$NON-NLS-1$
			} else {
				// Blob mode takes contentid, cname and cext from the object's attributes, not from
				// the fields cached by setPropertyValue.
				String tempContentid = ("" + ndo.getAttributeValue(("contentid"))); //$NON-NLS-1$

				byte[] data = null;

				if (CISConfig.getInstance().isHA()) {
					if (SerPersister.checkIfPersistedFileExists(super.findSessionId(), tempContentid))
						data = SerPersister.readPersistedFileContent(super.findSessionId(), tempContentid);
				} else
					data = FileManager.readFileIntoByteArray(tempFileName(tempContentid), false);

				// Without data neither a blob nor the adapter callback is produced.
				if (data == null)
					return;
				context = NDOUtil.getPagecontext(ndo);
				blobManager = NDOUtil.getBlobManager(ndo);
				contentid = ("" + ndo.getAttributeValue("cname")); //$NON-NLS-1$
				if (ndo.getAttributeValue("cext") != null) //$NON-NLS-1$
					contentid = contentid + "." + ndo.getAttributeValue("cext"); //$NON-NLS-1$
				// The attribute now switches from the temporary id to the blob name cname[.cext].
				ndo.setAttributeValue("contentid", contentid);
				blobManager.appendObject(contentid, m_contenttype, DataConverter.encodeBase64(data).getBytes("UTF-8"), //$NON-NLS-1$
						context.getXCIData());
			}

			// (2) call onUploadFinished
			AbstractNDOAdapter adapter = (AbstractNDOAdapter) (Object) ndo.getGraph().getAdapter();
			// The callback runs only after storage succeeded; an exception thrown inside it also
			// reaches the catch block below.
			adapter.invokeMethod(NDOUtil.generateMethodName(ndo, "onUploadFinished")); //$NON-NLS-1$
		} catch (Exception e) {
			ServerLog.appendException(e);
			// The blob is removed only if the blob branch got as far as naming it; in file mode
			// these three stay null and only the attributes are cleared.
			if (blobManager != null && contentid != null && context != null)
				blobManager.removeObject(contentid, context.getXCIData());
			ndo.unset("cname"); //$NON-NLS-1$
			ndo.unset("cext"); //$NON-NLS-1$
			ndo.unset("contentid");
			NDOUtil.suppressProcessAsDefault(ndo);
		}
	}
}
