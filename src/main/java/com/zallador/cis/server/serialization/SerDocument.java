package com.zallador.cis.server.serialization;

/**
 * The class can be used to declare additional response information
 */
public class SerDocument {

    /**
     * Plain holders with no validation. All four stay null after the no-argument constructor.
     */
    private String m_contentType;
    private String m_contentDisposition;
    /**
     * The name holds a path such as genfiles/app1/test.jpg, while the file name is a bare name
     * such as doc.jpg.
     */
    private String m_name;
    private String m_fileName;
    
    /**
     * Creates an empty instance of the SerDocument class
     */
    public SerDocument() {
     
    }
    

    /**
     * Creates an instance of the SerDocument class
     * 
     * @param contentType               the content type of the document (e.g. image/jpeg)
     * @param contentDisposition        the content disposition of the document (e.g. attachment)
     * @param name                      the name of the document (e.g. genfiles/app1/test.jpg)
     * @param fileName                  the filename of the document (e.g. doc.jpg)
     */
    public SerDocument(String contentType, String contentDisposition, String name, String fileName) {
        // Arguments are stored as given, with no null or format checks.
        m_contentType = contentType;
        m_contentDisposition = contentDisposition;
        m_name = name;
        m_fileName = fileName;
    }
    
    /**
     * Returns the content type
     * 
     * @return      the content type
     */
    public String getContentType() {
        return m_contentType;
    }
    
    /**
     * Returns the content disposition
     * 
     * @return      the content disposition
     */
    public String getContentDisposition() {
        return m_contentDisposition;
    }
    
    /**
     * Returns the name (file location)
     * 
     * @return      the name
     */
    public String getName() {
        return m_name;
    }
    
    /**
     * Returns the filename
     * 
     * @return      the filename
     */
    public String getFileName() {
        return m_fileName;
    }
    

    /**
     * Sets the content type
     * 
     * @param contentType       the content type
     */
    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    /**
     * Sets the content disposition
     * 
     * @param contentDisposition        the content disposition
     */
    public void setContentDisposition(String contentDisposition) {
        m_contentDisposition = contentDisposition;
    }

    /**
     * Sets the name (server file location)
     * 
     * @param name      the name
     */
    public void setName(String name) {
        m_name = name;
    }
    
    /**
     * Sets the filename
     * 
     * @param fileName     the filename
     */
    public void setFileName(String fileName) {
        m_fileName = fileName;
    }
}
