package com.zallador.cis.server;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * this class is responsible for starting components of an application when the
 * web application is started. Which application components are started is
 * defined in startapps.xml
 * 
 *  
 */
public class StartApps {

  // instance variables
  Vector m_classNames = new Vector();
  Vector m_objects = new Vector(); // of type IServletInitHandler
  ClassLoader m_loader;

  // constructor
  public StartApps(ClassLoader loader) {
    // The configuration is read and the handler objects are created during construction. initApps
    // only runs them.
    m_loader = loader;

    // read the configuration file
    init();
  }

  /**
   * initializes the application components.
   */
  public void initApps() {
    // Handlers run in the order their class names were read: the central file first, then the
    // project files. A failing handler is logged and does not stop the others.
    ServerLog
        .append("I", "StartApps.initApps(): Initializing applications in start up process");

    ServletConfig servletConfig = ConnectorAbstraction.getServletConfig();
    Enumeration enumeration = m_objects.elements();
    while (enumeration.hasMoreElements()) {
      try {
        IServletInitHandler servletInitHandler = (IServletInitHandler) enumeration
            .nextElement();

        ServerLog.append("I", "StartApps.initApps(): Starting application"
            + servletInitHandler.getClass().getName());

        // run the application's init method
        servletInitHandler.init(servletConfig);
      } catch (Throwable e) {
        ServerLog.appendException(e);
        ServerLog.append("E",
            "StartApps.initApps(): Problems starting the application");
      }
    }
  }

  /**
   * Handlers are destroyed in the same order as they were initialized. Failures are only printed
   * and do not stop the loop.
   */
  public void destroyApps() {
    Enumeration enumeration = m_objects.elements();
    while (enumeration.hasMoreElements()) {
      try {
        IServletInitHandler servletInitHandler = (IServletInitHandler) enumeration
            .nextElement();
        servletInitHandler.destroy();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  // private methods
  /**
   * initializes the data structures with information from the configuration
   * file startapps.xml (or user_startapps.xml, if present) and from the
   * startapps.xml files of the cis projects
   */
  private void init() {
    // read built-in startapps.xml
    String fileContent = "";
    if (Params.isInFileMode()) {
      String userFileName = Params.getConfigDirectoryWS() + "user_startapps.xml";
      String cisFileName = Params.getConfigDirectoryWS() + "startapps.xml";
      // If user_startapps.xml exists, it replaces startapps.xml completely; the two files are not
      // merged.
      if (FileManager.checkIfFileExists(userFileName)) {
        cisFileName = userFileName;
        ServerLog.append("I", "StartApps: user_startapps.xml found");
      }
      fileContent = FileManager.readTextFileIntoString(cisFileName, false);
    } else {
      String userFileName = Params.getConfigResourcePath() + "user_startapps.xml";
      
      String configFileName = Params.getConfigResourcePath() + "startapps.xml";
      String buffer[] = new String[0];
      // Any failure reading user_startapps.xml, including its absence, falls back to the built-in
      // startapps.xml.
      try {
        buffer = WebResourceReader.readTextFileIntoStrings(Connector.s_servletContext, userFileName, true);
        ServerLog.append("I", "StartApps: user_startapps.xml found");
      } catch (Throwable e) {
        buffer = WebResourceReader.readTextFileIntoStrings(Connector.s_servletContext, configFileName, true);
        ServerLog.append("I", "StartApps: No user_startapps.xml found");
      }
      fileContent = "";
      // The lines are joined again with "\n" so the SAX parser receives one document.
      for (int i = 0; i < buffer.length; i++) {
        fileContent = fileContent + buffer[i] + "\n";
      }
    }
    try {
      processStartappsXML(fileContent);
    } catch (Throwable t) {
      ServerLog.append("E", "ERROR reading cis/config/startapps.xml");
      ServerLog.appendException(t);
    }

    // search for startapps.xml in cis projects
    String xmls[];
    if (Params.isInFileMode()) {
      Vector vector = new Vector();
      String cisProjectNames[] = FileManager
          .getDirectoryNamesOfDirectory(Params.getCISDirectoryName());
      for (int i = 0; i < cisProjectNames.length; i++) {
        String fileName = Params.getApplicationDirectoryName(cisProjectNames[i])
            + "cisconfig/startapps.xml";
        // A project without cisconfig/startapps.xml, or one that cannot be read, is skipped
        // silently.
        try {
          fileContent = FileManager.readTextFileIntoString(fileName, false);
          vector.add(fileContent);
        } catch (Throwable t) {
          // intentionally left empty
        }
      }
      xmls = new String[vector.size()];
      vector.copyInto(xmls);
    } else {
      // startapps from webresources
      xmls = WebResourceReader.findProjectStartappsAsXML(Connector.s_servletContext);
    }

    for (int i = 0; i < xmls.length; i++) {
      try {
        processStartappsXML(xmls[i]);
      } catch (Throwable t) {
        ServerLog.append("E", "ERROR when parsing\n " + xmls[i]);
        ServerLog.appendException(t);
      }
    }
    
    // when all entries were read,
    // try to create java objects from the class names
    createObjectsFromClassNames();
  }

  private void processStartappsXML(String xml) throws Exception {
    // Empty or blank content, such as the "" initial value, adds no class names.
    if (xml == null || xml.trim().length() == 0) {
      return;
    }

    // get a new instance of parser
    SAXParser sp = XMLParserUtil.getSAXParserFactory().newSAXParser();

    // --------------------------------------------------------------------
    // parse the file
    StringReader sr = new StringReader(xml);
    sp.parse(new InputSource(sr), new ParserListener());
  }

  private void addStartClassName(String className) {
    m_classNames.addElement(className);
  }

  private void createObjectsFromClassNames() {
    // A fresh vector is used. A class name listed twice results in two separate handler instances.
    m_objects = new Vector();

    // now try to create objects from class names
    Enumeration enumeration = m_classNames.elements();
    while (enumeration.hasMoreElements()) {
      String className = (String) enumeration.nextElement();
      try {
        // The class is loaded through the given loader without being initialized. It must
        // implement IServletInitHandler and have a public no-argument constructor, otherwise it is
        // logged and skipped.
        Class startClass = Class.forName(className, false, m_loader);
        IServletInitHandler servletInitHandler = (IServletInitHandler) startClass
            .newInstance();
        m_objects.addElement(servletInitHandler);
      } catch (Throwable e) {
        e.printStackTrace();
        ServerLog.appendException(e);
      }
    }
  }

  // private classes
  /**
   * collects the class names of the "start" elements
   */
  class ParserListener extends HandlerBase {
    public void startElement(String name, AttributeList attrs)
        throws SAXException {

      // The element name is compared case-insensitively. A start element without a class
      // attribute, or with an empty one, is ignored.
      if (name.equalsIgnoreCase("start")) {
        String className = attrs.getValue("class");
        if (className == null || className.length() == 0) {
          return;
        }
        addStartClassName(className);
      }
    }
  }

}
