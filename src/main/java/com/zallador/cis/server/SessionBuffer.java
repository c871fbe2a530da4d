package com.zallador.cis.server;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.serialization.SerDocument;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.util.UniqueIdMgmt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this class manages content that is passed to the dynamic content servlet via
 * a session id and a "name".
 * 
 */
public class SessionBuffer {

  // inner classes
  public class BUFFERInfo {
    public String m_name;
    public String m_fileName;
  }

  public class HTMLInfo extends BUFFERInfo {
  }

  public class JPEGInfo extends BUFFERInfo {
  }

  public class PDFInfo extends BUFFERInfo {
  }

  public class SVGInfo extends BUFFERInfo {
  }

  public class DocumentInfo extends BUFFERInfo {
    public String m_contentType;
    public String m_contentDisposition;
  }

  public class SessionBufferContentInfo extends BUFFERInfo {
    public ISessionBufferContent m_sessionBufferContent;
  }

  // instance variables
  HashMap m_buffer = new HashMap();
  String m_sessionId;

  // constructor
  public SessionBuffer(String sessionId) {
    m_sessionId = sessionId;
  }

  // package protected methods
  /**
   * adds HTML content to the buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addHTML(String name, byte[] bytes) {
    // In HA mode the content goes through addDocument so that it is also persisted with
    // SerPersister. The returned URL then has the "/name" path form from buildURL instead of the
    // query-only form below.
    if (CISConfig.getInstance().isHA()) {
      return addDocument(name, bytes, "text/html");
    } else {
      String encodedName = encodeURL(name);

      HTMLInfo info = new HTMLInfo();
      info.m_name = encodedName;
      info.m_fileName = buildFileName();

      FileManager.writeFileIntoByteArray(info.m_fileName, bytes, true);

      // Keys in m_buffer are always the URL-encoded names. Adding the same name again replaces the
      // entry without deleting the earlier file; reactOnCloseSession removes such files by their
      // prefix.
      m_buffer.put(encodedName, info);

      return "../servlet/StartDynamicContent?SESSIONID=" + m_sessionId + "&NAME=" + encodedName;
    }
  }

  /**
   * adds a JPEG image to the buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the JPEG image
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addJPEG(String name, byte[] bytes) {
    if (CISConfig.getInstance().isHA()) {
      return addDocument(name, bytes, "image/jpeg");
    } else {
      String encodedName = encodeURL(name);

      JPEGInfo info = new JPEGInfo();
      info.m_name = encodedName;
      info.m_fileName = buildFileName();

      FileManager.writeFileIntoByteArray(info.m_fileName, bytes, true);

      m_buffer.put(encodedName, info);

      return "../servlet/StartDynamicContent?SESSIONID=" + m_sessionId + "&NAME=" + encodedName;
    }
  }

  /**
   * adds a PDF file to the buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the PDF file
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addPDF(String name, byte[] bytes) {
    if (CISConfig.getInstance().isHA()) {
      return addDocument(name, bytes, "application/pdf");
    } else {
      String encodedName = encodeURL(name);

      PDFInfo info = new PDFInfo();
      info.m_name = encodedName;
      info.m_fileName = buildFileName();

      FileManager.writeFileIntoByteArray(info.m_fileName, bytes, true);

      m_buffer.put(encodedName, info);

      // PDF content is served under the "StartDynamicContent.pdf" path, not the plain servlet path
      // used for HTML and JPEG.
      return "../servlet/StartDynamicContent.pdf?SESSIONID=" + m_sessionId + "&NAME=" + encodedName;
    }
  }

  /**
   * adds a SVG document to the buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param svg
   *          the contents of the SVG document encoded in UTF-8 format
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addSVG(String name, String svg) {
    // Any failure, including the UTF-8 conversion, is logged and rethrown as an Error that carries
    // only the exception's text.
    try {
      byte[] bytes = svg.getBytes("UTF-8");
      if (CISConfig.getInstance().isHA()) {
        return addDocument(name, bytes, "image/svg+xml; charset=UTF-8");
      } else {
        String encodedName = encodeURL(name);

        SVGInfo info = new SVGInfo();
        info.m_name = encodedName;
        info.m_fileName = buildFileName();

        FileManager.writeFileIntoByteArray(info.m_fileName, bytes, true);

        m_buffer.put(encodedName, info);

        // SVG content is served under the "StartDynamicContent.svg" path.
        return "../servlet/StartDynamicContent.svg?SESSIONID=" + m_sessionId + "&NAME=" + encodedName;
      }
    } catch (Throwable e) {
      ServerLog.appendException(e);
      throw new Error(e.toString());
    }
  }

  /**
   * adds a GIF image to the buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the GIF image
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addGIF(String name, byte[] bytes) {
    // GIF content always goes through addDocument, in HA and non-HA mode alike. When it is served,
    // the content type becomes "image/gif; charset=UTF-8".
    return addDocument(name, bytes, "image/gif");
  }

  /**
   * add a document to the session buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the document
   * @param contentType
   *          the content type of the document (ex.: "text/xml")
   * @return the name by which this document can be referenced from the
   *         session-buffer later on
   */
  public String addDocument(String name, byte[] bytes, String contentType) {
    return addDocumentInternally(name, bytes, contentType, null);
  }
  
  /**
   * add a document to the session buffer using UTF BOM
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the document
   * @param contentType
   *          the content type of the document (ex.: "text/xml")
   * @return the name by which this document can be referenced from the
   *         session-buffer later on
   */
  public String addDocumentBOM(String name, String bytes, String contentType) {
    return addDocumentInternallyBOM(name, bytes, contentType, null);
  }

  /**
   * add a document to the session buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the document
   * @param contentType
   *          the content type of the document (ex.: "text/xml")
   * @param contentDisposition
   *          used to further define the content like if it is an attachement
   * @return the name by which this document can be referenced from the
   *         session-buffer later on
   */
  public String addDocument(String name, byte[] bytes, String contentType, String contentDisposition) {
    return addDocumentInternally(name, bytes, contentType, contentDisposition);
  }

  /**
   * add a document to the session buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the document
   * @param contentType
   *          the content type of the document (ex.: "text/xml")
   * @param contentDisposition
   *          used to further define the content like if it is an attachement
   * @return the name by which this document can be referenced from the
   *         session-buffer later on
   */
  private String addDocumentInternally(String name, byte[] bytes, String contentType, String contentDisposition) {
    // In HA mode the bytes are handed to SerPersister instead of being written to the temp file.
    // The entry is still registered locally under the same encoded name.
    try {
      String encodedName = encodeURL(name);

      // create administration info
      DocumentInfo info = new DocumentInfo();
      info.m_name = encodedName;
      info.m_fileName = buildFileName();
      info.m_contentType = contentType;
      info.m_contentDisposition = contentDisposition;

      // write the content
      if (CISConfig.getInstance().isHA()) {
        SerDocument doc = new SerDocument(info.m_contentType, info.m_contentDisposition, info.m_name,
            info.m_fileName);
        SerPersister.persistFile(m_sessionId, encodedName, doc, bytes);
      } else {
        FileManager.writeFileIntoByteArray(info.m_fileName, bytes, true);
      }

      m_buffer.put(encodedName, info);

      return buildURL(info);
    } catch (Throwable e) {
      ServerLog.appendException(e);
      throw new Error(e.toString());
    }
  }
  
  /**
   * add a document to the session buffer
   * 
   * @param name
   *          the name that will later be used to refer to the content
   * @param bytes
   *          the contents of the document
   * @param contentType
   *          the content type of the document (ex.: "text/xml")
   * @param contentDisposition
   *          used to further define the content like if it is an attachement
   * @return the name by which this document can be referenced from the
   *         session-buffer later on
   */
  private String addDocumentInternallyBOM(String name, String bytes, String contentType, String contentDisposition) {
    try {
      String encodedName = encodeURL(name);

      // create administration info
      DocumentInfo info = new DocumentInfo();
      info.m_name = encodedName;
      info.m_fileName = buildFileName();
      info.m_contentType = contentType;
      info.m_contentDisposition = contentDisposition;

      // write the content
      File file = new File(info.m_fileName);
      // The content is always written to the local temp file, including in HA mode. The String
      // passed on to SerPersister does not include the byte order mark.
      OutputStream os = (OutputStream) new FileOutputStream(file);
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
      // U+FEFF written through the UTF-8 writer becomes the three bytes EF BB BF at the start of
      // the file.
      pw.write("\uFEFF");
      pw.write(bytes);
      pw.close();

      // add the info to the buffer
      m_buffer.put(encodedName, info);

      if (CISConfig.getInstance().isHA()) {
        SerDocument doc = new SerDocument(info.m_contentType, info.m_contentDisposition, info.m_name,
          info.m_fileName);
        SerPersister.persistFile(m_sessionId, encodedName, doc, bytes);
      }

      return buildURL(info);
    } catch (Throwable e) {
      ServerLog.appendException(e);
      throw new Error(e.toString());
    }
  }

  /**
   * The encoded name appears both as a path segment and as the NAME parameter. For example, name
   * "a.txt" and session "S1" give "../servlet/StartDynamicContent/a.txt?SESSIONID=S1&NAME=a.txt".
   */
  private String buildURL(DocumentInfo info) {
    StringBuffer sb = new StringBuffer();
    sb.append("../servlet/StartDynamicContent");
    sb.append("/");
    sb.append(info.m_name);
    sb.append("?SESSIONID=");
    sb.append(m_sessionId);
    sb.append("&NAME=");
    sb.append(info.m_name);

    return sb.toString();
  }

  /**
   * adds content to the buffer by a callback interface. Use this method if you
   * have a third party library that wants to pull the content if required.
   * 
   * @param name
   *          name to refer to the buffer content
   * @param sessionBufferContentExternallyRetrieved
   *          the callback interface that the third party library receives to
   *          write the information into the buffer.
   * @return the URL where the contant that has been added to the buffer can be
   *         retrieved
   */
  public String addSessionBufferContent(String name, ISessionBufferContent sessionBufferContentExternallyRetrieved) {
    // No file is written here; the callback supplies the bytes each time the content is served.
    // remove() notifies it through reactOnRemoveFromSessionBuffer.
    String encodedName = encodeURL(name);

    SessionBufferContentInfo info = new SessionBufferContentInfo();
    info.m_name = encodedName;

    info.m_sessionBufferContent = sessionBufferContentExternallyRetrieved;

    m_buffer.put(encodedName, info);

    return "../servlet/StartDynamicContent?SESSIONID=" + m_sessionId + "&NAME=" + encodedName;
  }

  /**
   * removes a buffer entry
   * 
   * @param name
   *          the name of the buffer entry in which the content was put to the
   *          buffer
   */
  public void remove(String name) {
    remove(m_buffer.containsKey(name) ? name : encodeURL(name), false);
  }
  
  /**
   *      
   * removes all buffer entries belonging to this session. This method will be called from
   * http session listeners when the session dies
   */

  public void removeAll() {
    // Entries are released with keepEntry=true because removing keys from m_buffer while iterating
    // its key set would throw a ConcurrentModificationException. destroy() discards the map
    // afterwards.
    ServerLog.append("I", "Session buffer is filled with " + m_buffer.size() + " values");
    Iterator iterator = m_buffer.keySet().iterator();
    while (iterator.hasNext()) {
      String name = (String) iterator.next();
      ServerLog.append("I", "Removing session buffer file for name = " + name);
      remove(name, true);
    }
  }

  /**
   * 
   * @param name
   *          the name of the buffer entry
   * @return true, if the buffer contains and entry for the specified key
   */
  public boolean hasName(String name) {
    // The name is looked up as given, without encoding, so callers must pass the encoded form. In
    // HA mode a miss first triggers a check against the persisted files, and a persisted entry is
    // loaded into m_buffer. The answer still comes only from m_buffer.
    if (!m_buffer.containsKey(name) && CISConfig.getInstance().isHA()) {
      if (SerPersister.checkIfPersistedFileExists(m_sessionId, name))
        getFileNameForBufferedContent(name);
    }
    return m_buffer.containsKey(name);
  }

  /**
   * removes a buffer entry
   * 
   * @param name
   *          the name of the buffer entry in which the content was put to the
   *          buffer
   * @param keepEntry
   *          if true, only the buffered content is released and the entry
   *          stays in the buffer (used by removeAll)
   */
  private void remove(String name, boolean keepEntry) {
    // Every Throwable is logged and swallowed, so this method never throws. If releasing content
    // fails, the entry stays in the map even when keepEntry is false.
    try {
      Object object = m_buffer.get(name);
      if (object != null) {
        String fileName = null;

        if (object instanceof HTMLInfo) {
          HTMLInfo info = (HTMLInfo) object;
          fileName = info.m_fileName;
        } else if (object instanceof JPEGInfo) {
          JPEGInfo info = (JPEGInfo) object;
          fileName = info.m_fileName;
        } else if (object instanceof PDFInfo) {
          PDFInfo info = (PDFInfo) object;
          fileName = info.m_fileName;
        } else if (object instanceof SVGInfo) {
          SVGInfo info = (SVGInfo) object;
          fileName = info.m_fileName;
        } else if (object instanceof DocumentInfo) {
          DocumentInfo info = (DocumentInfo) object;
          fileName = info.m_fileName;
        } else if (object instanceof SessionBufferContentInfo) {
          SessionBufferContentInfo info = (SessionBufferContentInfo) object;
          // Callback entries have no file. The callback itself is told that the content is being
          // released.
          info.m_sessionBufferContent.reactOnRemoveFromSessionBuffer();
        }

        if (fileName != null) {
          ServerLog.append("I", "Removing session buffer file " + fileName);
          FileManager.removeFile(fileName);
        }
      }

      if (!keepEntry) {
        m_buffer.remove(name);
      }
    } catch (Throwable e) {
      ServerLog.appendException(e);
    }
  }

  /**
   * isFromServlet=true makes DocumentInfo content be sent as a download attachment; see
   * fillResponseInternally.
   */
  void fillResponse(HttpServletRequest request, HttpServletResponse response, String name, boolean isFromServlet)
      throws IOException {
    fillResponseInternally(request, response, name, isFromServlet);
  }

  /**
   * fills the response with the content that has been stored in the session
   * buffer.
   * 
   * @param response
   *          the response that is sent to the browser
   * @param name
   *          the name of the content
   */
  protected void fillResponse(HttpServletRequest request, HttpServletResponse response, String name)
      throws IOException {
    fillResponseInternally(request, response, name, false);
  }

  private void fillResponseInternally(HttpServletRequest request, HttpServletResponse response, String name, boolean isFromServletRequest)
      throws IOException {

    // get the object for the specified name from the session buffer (HashMap)
    Object buffer = m_buffer.get(name);
    
    // Entries are stored under encoded names, so a caller passing the decoded name still finds the
    // entry on this second lookup.
    if (buffer == null){
      //Try to retrieve file from HashMap with the encoded filename
      buffer = m_buffer.get(encodeURL(name));
    }
    if (buffer == null) {
      // The file was not found in the HashMap: try to use the pathInfo from the request
      String pathInfo = request.getPathInfo();
      if (pathInfo != null) {
        // Replace "/" + filename with filename
        if (pathInfo.startsWith("/") && pathInfo.length() > 1) {
          pathInfo = pathInfo.substring(1, pathInfo.length());
        }
        pathInfo = encodeURL(pathInfo);
        buffer = m_buffer.get(pathInfo);
      }
    }
    // The lookup order is the raw name, then the encoded name, then the encoded path info. If all
    // three miss, an Error is thrown.
    if (buffer == null) {
      // name was not found in HashMap and pathInfo is also not usable
      throw new Error("No information available in session buffer for name=" + name);
    } else if (buffer instanceof HTMLInfo) {
      
      response.setContentType("text/html");
      // get buffer information from HashMap
      HTMLInfo info = (HTMLInfo) buffer;

      byte[] bytes = FileManager.readFileIntoByteArray(info.m_fileName, true);

      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();

    } else if (buffer instanceof JPEGInfo) {
      response.setContentType("image/jpeg");

      JPEGInfo info = (JPEGInfo) buffer;

      byte[] bytes = FileManager.readFileIntoByteArray(info.m_fileName, true);

      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();

    } else if (buffer instanceof PDFInfo) {
      response.setContentType("application/pdf");

      PDFInfo info = (PDFInfo) buffer;

      byte[] bytes = FileManager.readFileIntoByteArray(info.m_fileName, true);

      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();

    } else if (buffer instanceof SVGInfo) {
      response.setContentType("image/svg+xml; charset=UTF-8");

      SVGInfo info = (SVGInfo) buffer;

      byte[] bytes = FileManager.readFileIntoByteArray(info.m_fileName, true);

      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();
    } else if (buffer instanceof DocumentInfo) {
      DocumentInfo info = (DocumentInfo) buffer;
      boolean docAttached = false;

      if (isFromServletRequest) {
        response.setContentType("application/x-unknown; charset=UTF-8");
        docAttached = true;
        // urlencode the content-disposition (file name)
        int offset = name.indexOf("_");
        if (offset > 0)
        {
          //store document as attachment if it was opened via servlet
          name = name.substring(offset+1);
          // The characters \ / * ? : " < > | are replaced by "_". For example, "a/b?.txt" becomes
          // "a_b_.txt".
          name = name.replaceAll("[\\\\/*?:\"<>|]", "_");
          String encodedName = encodeURL(name).replace("+", "%20");
          // Two file names are sent: a plain decoded one in filename, and the percent-encoded
          // UTF-8 form in filename*.
          response.addHeader("content-disposition", "attachment; filename=\"" + URLDecoder.decode(encodedName, "UTF-8") +
            "\" ;filename*=UTF-8\'\'" + encodedName);
        }
            
      }
      
      // The stored content type is used only when the attachment path above was not taken. In that
      // case "; charset=UTF-8" is always appended.
      if (!docAttached)
        response.setContentType(info.m_contentType + "; charset=UTF-8");
      // A stored disposition is added only when no attachment header was already set, so at most
      // one content-disposition header is sent.
      if (info.m_contentDisposition != null && !response.containsHeader("content-disposition")) {
        response.addHeader("content-disposition", info.m_contentDisposition);
      }

      // Read file into byte array
      byte[] bytes = FileManager.readFileIntoByteArray(info.m_fileName, true);

      // Write byte array into output stream
      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();
    } else if (buffer instanceof SessionBufferContentInfo) {
      SessionBufferContentInfo info = (SessionBufferContentInfo) buffer;

      response.setContentType(info.m_sessionBufferContent.getContentType());

      byte[] bytes = info.m_sessionBufferContent.getContent();

      OutputStream os = response.getOutputStream();
      os.write(bytes);
      os.close();
    }
  }

  /**
   * Precondition: url must contain "StartDynamicContent" and a "?". For example,
   * "../servlet/StartDynamicContent?SESSIONID=S1&NAME=n" with "a.pdf" gives
   * "../servlet/StartDynamicContent/a.pdf?SESSIONID=S1&NAME=n".
   */
  public static String specifyFileNameInURL(String url, String fileName) {
    if (url == null) {
      throw new Error("parameter 'url' was passed as null");
    }
    int index1 = url.indexOf("StartDynamicContent");
    int index2 = url.indexOf("?");
    url = url.substring(0, index1 + "StartDynamicContent".length()) + "/" + fileName + url.substring(index2);
    return url;
  }

  /**
   * By calling this method you ask for temporary file name were the content of
   * the buffer NAME has been stored.
   * 
   * @return
   *      null if the buffer content does not exist, or it is not stored into a file,
   *      otherwise the file name
   */
  public String getFileNameForBufferedContent(String name) {
    if (name == null) {
      return null;
    }

    // Every value in m_buffer is a BUFFERInfo subclass. Callback entries return null here because
    // their m_fileName is never set.
    BUFFERInfo buffer = (BUFFERInfo) m_buffer.get(name);
    if ((buffer == null) && !CISConfig.getInstance().isHA()) {
      return null;
    }
    if ((buffer == null) && CISConfig.getInstance().isHA()) {
      // In HA mode a missing entry is rebuilt as a DocumentInfo from the persisted info. It is
      // cached in m_buffer so later lookups hit the map directly.
      SerDocument doc = SerPersister.readPersistedFileInfo(m_sessionId, name);
      if (doc == null) {
        return null;
      }
      buffer = new DocumentInfo();
      buffer.m_name = name;
      ((DocumentInfo)buffer).m_fileName = doc.getFileName();
      ((DocumentInfo)buffer).m_contentType = doc.getContentType();
      ((DocumentInfo)buffer).m_contentDisposition = doc.getContentDisposition();
      m_buffer.put(name, buffer);
    }

    return buffer.m_fileName;
  }

  // private methods
  private void destroy() {
    removeAll();

    m_buffer = new HashMap();
  }

  private String buildFileName() {
    // The "sessionId_" prefix is what reactOnCloseSession matches when it sweeps the temp
    // directory. The ".sessionbuffer" suffix follows the pseudo GUID.
    return Params.getWebappTempDirectoryName() + m_sessionId + "_" + UniqueIdMgmt.createPseudoGUID() + ".sessionbuffer";
  }

  /**
   * removes the buffer files that are assigned to this session from the file
   * system.
   * 
   * @param sessionId
   *          the session id of the client.
   */
  public void reactOnCloseSession(String sessionId) {
    // remove the information from the session
    destroy();

    // The directory is swept in addition to destroy(), so files no longer referenced by any map
    // entry are deleted as well. A failure on one file is logged, and the loop continues with the
    // next file.
    String webappTemp = Params.getWebappTempDirectoryName();
    String fileNames[] = FileManager.getFileNamesOfDiretory(webappTemp, "");

    for (int i = 0; i < fileNames.length; i++) {
      String fileName = fileNames[i];

      if (fileName.startsWith(sessionId + "_")) {
        String absoluteFileName = webappTemp + "/" + fileName;
        try {
          ServerLog.append("I", "SessionBuffer.reactOnCloseSession(): Removing file " + fileName);
          FileManager.removeFile(absoluteFileName);
        } catch (Throwable e) {
          ServerLog.append("E", "SessionBuffer.reactOnCloseSession(): Could not remove file "
              + fileName + ". Reason: " + e.toString());
        }
      }

    }
  }
  
  /** 
   * Checks if the parameter can be encoded in UTF-8 and returns the 
   * encoded parameter if possible.
   * 
   * @param param               - Name of URL.
   * @return                    - Return encoded URL or if not possible param.
   */
  public static String encodeURL(String param){
    // null is returned as null. If encoding fails, the input is returned unchanged. For example,
    // "a b/c" becomes "a+b%2Fc".
    String result = param;
    if (result!=null)
      try {
        result = URLEncoder.encode(param, "UTF-8");
      } catch (Throwable e) { 
        ServerLog.appendException(e);
      }
    return result;
  }
}
