/*
 * Writes the head markup of a generated page: stylesheet links, script includes and an inline
 * script that picks the page stylesheet. It does this when the start tag is handled. It first
 * reads the Bootstrap settings from CISConfig, then lets the tag's attributes override them, and
 * records the result on the ProtocolItem. It then appends all link tags before all script tags to
 * the shared StringBuffer. The protocol item's flags decide which libraries are included. When the
 * openajaxsupport attribute is "true", it finally scans everything already in the buffer and
 * registers the page's global names with the OpenAjax hub.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.util.URLManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.AttributeList;

public class PGHEADHandler implements ITagHandler {

    /**
     * Main page stylesheet. It holds the attribute value if one was given; otherwise
     * generateHTMLForStartTag fills in a configured Bootstrap default when Bootstrap is used.
     */
    String m_stylesheetfile;
    String m_responsivestylesheetfile;
    String m_datatablesstylesheetfile;
    /**
     * Both Bootstrap settings are overwritten from CISConfig at the start of each start-tag call,
     * so these initial values matter only before the first call.
     */
    boolean m_uselatestbootstrap = false;
    int m_bootstrapversion = 4;
    String m_addstylesheetfile;
    /**
     * Page-specific chart options script, loaded after the configured default chart config; the
     * chartconfigfile attribute replaces it.
     */
    String m_chartconfigfile = "../HTMLBasedGUI/general/RCHARTOptions.js"; // default config file
    /**
     * Kept as the raw attribute string and compared case-insensitively with "true", so "TRUE" also
     * enables OpenAjax output.
     */
    String m_openajaxsupport = "false";

    public void generateHTMLForStartTag(int elementNo, String elementName,
                                        AttributeList list, ITagHandler[] handlers, StringBuffer htmlCode,
                                        ProtocolItem protocolItem) {
        // Configuration is read before readAttributes so that tag attributes take precedence; for
        // example, config version 4 plus bootstrapversion="5" yields 5.
        m_uselatestbootstrap = CISConfig.getInstance().getUseLatestBootstrap();
        m_bootstrapversion = CISConfig.getInstance().getBootstrapVersion();
        readAttributes(list);
        protocolItem.setUseLatestBootstrap(m_uselatestbootstrap);
        protocolItem.setBootstrapVersion(m_bootstrapversion);
        fillProtocol(protocolItem);
        generateXSDForStartTag(protocolItem);

        // stylesheet explicitly given as attribute
        boolean personal = (m_stylesheetfile != null);

        if (protocolItem.isUseBootstrap()) {
            // Each default is chosen by the same rule: not latest uses the plain getter, latest
            // with version 5 uses the 5 getter, and latest with any other version uses the 4
            // getter. For example, uselatestbootstrap=true with bootstrapversion=3 selects
            // getDefaultBmobileCSS4.
            if (m_stylesheetfile == null) {
                if (m_uselatestbootstrap) {
                    if (m_bootstrapversion == 5) {
                        m_stylesheetfile = CISConfig.getInstance().getDefaultBmobileCSS5();
                    } else {
                        m_stylesheetfile = CISConfig.getInstance().getDefaultBmobileCSS4();
                    }
                } else {
                    m_stylesheetfile = CISConfig.getInstance().getDefaultBmobileCSS();
                }
            }
            if (m_responsivestylesheetfile == null) {
                if (m_uselatestbootstrap) {
                    if (m_bootstrapversion == 5) {
                        m_responsivestylesheetfile = CISConfig.getInstance().getDefaultResponsiveCSS5();
                    } else {
                        m_responsivestylesheetfile = CISConfig.getInstance().getDefaultResponsiveCSS4();
                    }
                } else {
                    m_responsivestylesheetfile = CISConfig.getInstance().getDefaultResponsiveCSS();
                }
            }
            if (m_datatablesstylesheetfile == null) {
                if (m_uselatestbootstrap) {
                    if (m_bootstrapversion == 5) {
                        m_datatablesstylesheetfile = CISConfig.getInstance().getDefaultDatatablesCSS5();
                    } else {
                        m_datatablesstylesheetfile = CISConfig.getInstance().getDefaultDatatablesCSS4();
                    }
                } else {
                    m_datatablesstylesheetfile = CISConfig.getInstance().getDefaultDatatablesCSS();
                }
            }
        }

        if (protocolItem.isUseJQuery()) {
            addJQueryUICSS(htmlCode);
        }
        // bootstrap icons from the local path, added before the bootstrap stylesheets
        addBootstrapIconsCSS(htmlCode);
        if (protocolItem.isUseBootstrap()) {
            addBootstrapCSS(htmlCode, protocolItem.isUseDatatables());
        }
        if (protocolItem.isUseChartJS()) {
            addChartJSCSS(htmlCode);
        }
        if (protocolItem.isUseOSM()) {
            addOSMJSCSS(htmlCode);
        }
        if (protocolItem.isUseTagify()) {
            addTagifyCSS(htmlCode);
        }
        // Fallback chain for the page stylesheet: attribute or Bootstrap default, then the
        // configured default CSS, then a fixed path. Without Bootstrap and without an attribute,
        // the configured default is used.
        String cssHref = m_stylesheetfile;
        if (cssHref == null) {
            cssHref = CISConfig.getInstance().getDefaultCSS();
        }
        if (cssHref == null) {
            cssHref = "../cis/styles/CIS_DEFAULT.css";
        }
        // The id lets the generated script below find this link element and replace its href at
        // runtime.
        htmlCode.append("<link id=\"casabacstylesheet\" rel=\"stylesheet\" type=\"text/css\" href=\"" + cssHref + "\">\n");
        // The additional stylesheet follows the main one, so under normal CSS cascade rules its
        // rules win on equal specificity.
        if (m_addstylesheetfile != null) {
            htmlCode.append("<link id=\"addcsshref\" rel=\"stylesheet\" type=\"text/css\" href=\"" + m_addstylesheetfile + "\">\n");
        }
        // jQuery is written before jQuery UI and Bootstrap, because jQuery UI is a jQuery plugin
        // and must find jQuery already loaded.
        if (protocolItem.isUseJQuery()) {
            addJQuery(htmlCode);
        }
        if (protocolItem.isUseJQuery()) {
            addJQueryUI(htmlCode);
        }
        if (protocolItem.isUseBootstrap()) {
            addBootstrap(htmlCode, protocolItem.isUseDatatables());
        }
        if (protocolItem.isUseChartJS()) {
            addChartJS(htmlCode);
        }
        if (protocolItem.isUseOSM()) {
            addOSMJS(htmlCode);
        }
        if (protocolItem.isUseTagify()) {
            addTagifyJS(htmlCode);
        }
        htmlCode.append("<script>\n");
        // With an explicit stylesheet, the page only exposes its name as CASAstylesheetfile and
        // never swaps it.
        if (personal) {
            htmlCode.append("var CASAstylesheetfile = '" + m_stylesheetfile + "';\n");
        } else {
            // take over the stylesheet set globally in one of the parent frames
            String globalstylesheet = "CasaSTYLESHEET";
            // Bootstrap pages read a separate global name, so Bootstrap and non-Bootstrap frames
            // can each keep their own shared stylesheet.
            if (protocolItem.isUseBootstrap()) {
                globalstylesheet = "CasaBMSTYLESHEET";
            }
            // The emitted script works as follows. If the direct parent lacks the global, it walks
            // up the ancestor frames until one has a non-empty value and copies that value onto
            // the parent. The walk stops at the top window, whose parent is itself. The link href
            // is then replaced when it differs. The catch swallows errors such as the exception
            // browsers throw when a cross-origin frame is accessed.
            htmlCode.append("try\n");
            htmlCode.append("{\n");
            htmlCode.append("if (parent." + globalstylesheet + " == null)\n");
            htmlCode.append("{\n");
            htmlCode.append("\tvar vParent = parent;\n");
            htmlCode.append("\twhile(vParent != null)\n");
            htmlCode.append("\t{\n");
            htmlCode.append(" \t\tif(vParent." + globalstylesheet + " != null && vParent." + globalstylesheet + " != '')\n");
            htmlCode.append("\t\t{\n");
            htmlCode.append("\t\t\tparent." + globalstylesheet + " = vParent." + globalstylesheet + ";\n");
            htmlCode.append("\t\t\tbreak;\n");
            htmlCode.append("\t\t}\n");
            htmlCode.append("\t\tif(vParent == vParent.parent) break;\n");
            htmlCode.append("\t\tvParent = vParent.parent;\n");
            htmlCode.append("\t}\n");
            htmlCode.append("}\n");
            htmlCode.append("if (parent." + globalstylesheet + " != null && parent." + globalstylesheet + " != '')\n");
            htmlCode.append("{\n");
            htmlCode.append("var vStyleSheet = document.getElementById('casabacstylesheet');\n");
            htmlCode.append("if (vStyleSheet.href != parent." + globalstylesheet + ") vStyleSheet.href = parent." + globalstylesheet + ";\n");
            htmlCode.append("}\n");
            htmlCode.append("}\n");
            htmlCode.append("catch (eeccxx) {}\n");
        }
        htmlCode.append("</script>\n");
        if ("true".equalsIgnoreCase(m_openajaxsupport)) {
            htmlCode.append("\n<!-- open ajax support - begin -->\n");
            htmlCode.append("<link rel='StyleSheet' href='../cis/openajax/hubtest.css' type='text/css'/>\n");
            htmlCode.append("<script type='text/javascript' src='../cis/openajax/OpenAjax.js'></script>\n");
            htmlCode.append("<script>OpenAjax.registerLibrary('ZallaDor.Ajax', 'http://www.vendor.example/Ajax', '2.3');</script>\n");
            htmlCode.append("\n<!-- open ajax support - end -->\n");
        }
        // Runs after every other head part has been appended, because appendUsageOfGlobals derives
        // names from the buffer's current content.
        if (m_openajaxsupport.equalsIgnoreCase("true")) {
            appendUsageOfGlobals(htmlCode);
        }
    }

    /**
     * This tag contributes no initialization script.
     */
    public void generateJavaScriptForInit(int elementNo, String tag, StringBuffer jsFunctionsCode) {

    }

    /**
     * Nothing is written for the end tag; all head output happens at the start tag.
     */
    public void generateHTMLForEndTag(String elementName, StringBuffer htmlCode) {
    }

    /**
     * Attribute names are matched exactly and case-sensitively; unknown names are ignored. Path
     * attributes pass through URLManager.determineRelativeAddress before being stored.
     */
    private void readAttributes(AttributeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            if (list.getName(i).equals("stylesheetfile")) {
                m_stylesheetfile = URLManager.determineRelativeAddress(list.getValue(i));
            } else if (list.getName(i).equals("responsivestylesheetfile")) {
                m_responsivestylesheetfile = URLManager.determineRelativeAddress(list.getValue(i));
            } else if (list.getName(i).equals("uselatestbootstrap")) {
                // Any value other than "true" in any case sets false, which overrides a config
                // value of true.
                m_uselatestbootstrap = "TRUE".equalsIgnoreCase(list.getValue(i));
            } else if (list.getName(i).equals("bootstrapversion")) {
                // Only "3", "4" and "5" change the version; any other value, such as "6", keeps
                // the configured value.
                if ("5".equalsIgnoreCase(list.getValue(i))) {
                    m_bootstrapversion = 5;
                }
                if ("3".equalsIgnoreCase(list.getValue(i))) {
                    m_bootstrapversion = 3;
                }
                if ("4".equalsIgnoreCase(list.getValue(i))) {
                    m_bootstrapversion = 4;
                }
            } else if (list.getName(i).equals("datatablesstylesheetfile")) {
                m_datatablesstylesheetfile = URLManager.determineRelativeAddress(list.getValue(i));
            } else if (list.getName(i).equals("addstylesheetfile")) {
                m_addstylesheetfile = URLManager.determineRelativeAddress(list.getValue(i));
            } else if (list.getName(i).equals("chartconfigfile")) {
                m_chartconfigfile = URLManager.determineRelativeAddress(list.getValue(i));
            } else if (list.getName(i).equals("openajaxsupport")) {
                m_openajaxsupport = list.getValue(i);
            }
        }
    }

    private void addJQuery(StringBuffer buffer) {
        // The jQuery build depends only on uselatestbootstrap, not on the Bootstrap version.
        if (m_uselatestbootstrap) {
            buffer.append("<script src=\"../HTMLBasedGUI/jquery3/jquery.min.js\"></script>\n");
        } else {
            buffer.append("<script src=\"../HTMLBasedGUI/jquery/jquery-2.2.4.min.js\"></script>\n");
        }
    }

    private void addJQueryUI(StringBuffer buffer) {
        buffer.append("<script src=\"../HTMLBasedGUI/jquery/jquery-ui.min.js\"></script>\n");
    }

    private void addJQueryUICSS(StringBuffer buffer) {
        buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/jquery/jquery-ui.min.css\" type=\"text/css\" >\n");
    }

    /**
     * The script order is the library first, then the configured default options, then the
     * page-specific options file.
     */
    private void addChartJS(StringBuffer buffer) {
        buffer.append("<script src=\"../HTMLBasedGUI/chart/chart.js\"></script>\n");
        buffer.append("<script src=\"" + CISConfig.getInstance().getDefaultChartConfig() + "\"></script>\n");
        buffer.append("<script src=\"" + m_chartconfigfile + "\"></script>\n");
    }

    private void addChartJSCSS(StringBuffer buffer) {
    }

    private void addOSMJS(StringBuffer buffer) {
        buffer.append("<script src=\"../HTMLBasedGUI/openlayers/ol.js\"></script>\n");
    }

    private void addOSMJSCSS(StringBuffer buffer) {
        buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/openlayers/ol.css\" type=\"text/css\" >\n");
    }

    private void addTagifyJS(StringBuffer buffer) {
        buffer.append("<script src=\"../HTMLBasedGUI/tagify/js/tagify.js\"></script>\n");
        buffer.append("<script src=\"../HTMLBasedGUI/tagify/js/njxTagifySupport.js\"></script>\n");
    }

    private void addTagifyCSS(StringBuffer buffer) {
        buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/tagify/css/tagify.css\" type=\"text/css\" >\n");
    }

    /**
     * Bootstrap 5 is used only when latest is on and the version is 5. Latest with version 3 or 4
     * loads the Bootstrap 4 bundle, and not latest loads the older Bootstrap scripts regardless of
     * the version.
     */
    private void addBootstrap(StringBuffer buffer, boolean datatables) {
        if (m_uselatestbootstrap) {
            if (m_bootstrapversion == 5) {
                buffer.append("<script>\n");
                // The emitted check runs only in browsers without window.Promise. It sets
                // njx_redirecturl to one of two pages, chosen by whether the current file name
                // starts with a fixed prefix.
                buffer.append("if (!window.Promise) {\n");
                buffer.append(" var njx_redirecturl = '../HTMLBasedGUI/general/naturalonebrowser.html';\n");
                buffer.append(" var fullUrl=window.location.href;\n");
                buffer.append(" var fileName=fullUrl.substring(fullUrl.lastIndexOf('/') + 1);\n");
                buffer.append(" if (fileName.indexOf('ZZZZZZZZ') === 0) njx_redirecturl = '../HTMLBasedGUI/general/naturaloneinternalbrowser.html';\n");
                buffer.append("}\n");
                buffer.append("</script>\n");
                buffer.append("<script src=\"../HTMLBasedGUI/bootstrap5/js/bootstrap.bundle.min.js\"></script>\n");
            } else {
                buffer.append("<script src=\"../HTMLBasedGUI/bootstrap4/js/bootstrap.bundle.min.js\"></script>\n");
            }
            if (datatables) {
                if (m_bootstrapversion == 5) {
                    buffer.append("<script src=\"../HTMLBasedGUI/datatables/js/datatables.bootstrap5.min.js\"></script>\n");
                } else {
                    buffer.append("<script src=\"../HTMLBasedGUI/datatables/js/datatables.bootstrap4.min.js\"></script>\n");
                }
            }
        } else {
            buffer.append("<script src=\"../HTMLBasedGUI/bootstrap/js/alert.js\"></script>\n");
            buffer.append("<script src=\"../HTMLBasedGUI/bootstrap/js/bootstrap.min.js\"></script>\n");
            if (datatables) {
                buffer.append("<script src=\"../HTMLBasedGUI/datatables/js/datatables.bootstrap3.min.js\"></script>\n");
            }
        }
    }

    private void addBootstrapIconsCSS(StringBuffer buffer) {
        buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/bootstrapicons/font/bootstrap-icons.css\" type=\"text/css\" >\n");
    }

    /**
     * The responsive stylesheet is always linked, even when its value is null, in which case the
     * text "null" is written into the href.
     */
    private void addBootstrapCSS(StringBuffer buffer, boolean datatables) {
        buffer.append("<link rel=\"stylesheet\" href=\"" + m_responsivestylesheetfile + "\" type=\"text/css\" >\n");
        if (datatables) {
            // m_datatablesstylesheetfile is normally filled by generateHTMLForStartTag whenever
            // Bootstrap is used. The fixed paths below are reached only when the configured getter
            // also returned null.
            if (m_datatablesstylesheetfile != null) {
                buffer.append("<link rel=\"stylesheet\" href=\"" + m_datatablesstylesheetfile + "\" type=\"text/css\" >\n");
            } else if (m_uselatestbootstrap) {
                if (m_bootstrapversion == 5) {
                    buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/datatables/css/datatables.bootstrap5.min.css\" type=\"text/css\" >\n");
                } else {
                    buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/datatables/css/datatables.bootstrap4.min.css\" type=\"text/css\" >\n");
                }
            } else {
                buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/datatables/css/datatables.bootstrap3.min.css\" type=\"text/css\" >\n");
            }
        }
    }

    private void fillProtocol(ProtocolItem protocolItem) {
    }

    /**
     * Protected and empty, so subclasses can override it; it runs once per start tag, after
     * fillProtocol.
     */
    protected void generateXSDForStartTag(ProtocolItem protocolItem) {
    }

    // collects the global names of the generated page and registers them at the OpenAjax hub
    private void appendUsageOfGlobals(StringBuffer buffer) {
        // A set collapses duplicates, so a name found several times is pushed once. HashSet
        // iteration order is unspecified, so the order of the pushes can vary.
        Set set = new HashSet();
        String code = buffer.toString();
        int p = 0;
        // variables declared as "var m_..."
        while (p >= 0) {
            p = code.indexOf("var m_", p);
            if (p < 0) {
                break;
            }
            int nIndexes[] = new int[3];
            // The search starts after "var m", so separators before the name are skipped. For "var
            // m_x = 1;" at p=0, the space is at 7, '=' at 8 and ';' at 11, so p2=7 and the name is
            // substring(4,7)="m_x".
            nIndexes[0] = code.indexOf(' ', p + 5);
            nIndexes[1] = code.indexOf('=', p + 5);
            nIndexes[2] = code.indexOf(';', p + 5);
            int p2 = findLowestIndex(nIndexes);
            if (p2 < 0) {
                break;
            }
            String name = code.substring(p + 4, p2).trim();
            set.add(name);
            p = p2;
        }
        p = 0;
        // names starting with "C" and containing an underscore
        while (p >= 0) {
            // Every uppercase C starts a candidate, even in mid-word. The candidate ends at the
            // first space, '=', ';', '.', ',', '(', single quote or double quote. Since the
            // character at p is 'C', p2 is always greater than p, so the loop advances. For
            // example, "CIS_DEFAULT.css" yields "CIS_DEFAULT".
            p = code.indexOf("C", p);
            if (p < 0) {
                break;
            }
            int nIndexes[] = new int[8];
            nIndexes[0] = code.indexOf(' ', p);
            nIndexes[1] = code.indexOf('=', p);
            nIndexes[2] = code.indexOf(';', p);
            nIndexes[3] = code.indexOf('.', p);
            nIndexes[4] = code.indexOf(',', p);
            nIndexes[5] = code.indexOf('(', p);
            nIndexes[6] = code.indexOf((char) 39, p);
            nIndexes[7] = code.indexOf((char) 34, p);
            int p2 = findLowestIndex(nIndexes);
            if (p2 < 0) {
                break;
            }
            String name = code.substring(p, p2).trim();
            p = p2;
            // Candidates without an underscore, such as "CasaBMSTYLESHEET", are dropped.
            if (name.indexOf('_') < 0) {
                continue;
            }
            // Candidates that still contain a carriage return after trimming span a line break and
            // are dropped.
            if (name.indexOf((char) 13) > 0) {
                continue;
            }
            set.add(name);
        }
        p = 0;
        // function names
        while (p >= 0) {
            p = code.indexOf("function ", p);
            if (p < 0) {
                break;
            }
            // For "function foo(a)", the name runs from p+9, just after "function ", up to the '('
            // and is trimmed to "foo". Continuing from p3 moves past this declaration.
            int p3 = code.indexOf('(', p + 5);
            if (p3 < 0) {
                break;
            }
            String name = code.substring(p + 9, p3).trim();
            set.add(name);
            p = p3;
        }
        buffer.append("\n<!-- Open AJAX Hub Registration -->\n");
        buffer.append("<script>\n");

        Iterator it = set.iterator();

        // These fixed names are pushed ahead of the scanned ones, including the array's own name
        // and vStyleSheet from the stylesheet script.
        buffer.append("var m_oags = [];\n");
        buffer.append("m_oags.push('m_oags');\n");
        buffer.append("m_oags.push('N');\n");
        buffer.append("m_oags.push('C');\n");
        buffer.append("m_oags.push('CL');\n");
        buffer.append("m_oags.push('CasaPAGE');\n");
        buffer.append("m_oags.push('CasaLOADING');\n");
        buffer.append("m_oags.push('vStyleSheet');\n");
        while (it.hasNext()) {
            buffer.append("m_oags.push('" + (String) it.next() + "');\n");
        }

        buffer.append("OpenAjax.registerGlobals('ZallaDor.Ajax',m_oags);\n");
        buffer.append("</script>\n");
    }

    // lowest non-negative index, -1 if there is none
    private int findLowestIndex(int[] arr) {
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < arr.length; i++){
            if (arr[i] >= 0){
                if (arr[i] < lowest) lowest = arr[i];
            }
        }
        if (lowest == Integer.MAX_VALUE){
            lowest = -1;
        }
    	return lowest;
    }
}
