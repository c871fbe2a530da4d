package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.REPORTCellFormat;
import com.zallador.cis.server.util.REPORTInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Report delegate built from an NDO. The "repstyle" children become cell formats keyed by their
 * id, and the "paragraph" children become report output.
 */
public class NDOREPORTInfo extends REPORTInfo implements INDOBinding {

	INDOObject m_ndo;
	String m_ndoChangeIndex;

    HashMap m_cellStyles = new HashMap();

	public NDOREPORTInfo() {
		super();
    }

    public void beforeDataSourceChange() {
    }

    public void loadFromDataSource() {
        try {
            ServerLog.append("I","");

		    // The report is rebuilt only when changeIndex differs from the last one seen. A null
		    // stored index, as on the first load, always forces a rebuild.
		    String changeIndex = (String)m_ndo.getAttributeValue("changeIndex");

            // index changed : update data
            if ((m_ndoChangeIndex == null) ||
                (!m_ndoChangeIndex.equals(changeIndex))) {
                // This index is stored before rebuilding. If parsing fails below, the next call
                // with the same index does not try again.
                m_ndoChangeIndex = changeIndex;

                // get content from ndo structure
                clear();

                // clear cell styles
                m_cellStyles.clear();

                // get the list of cell styles
                NDOList cellStyles = (NDOList)m_ndo.getChild("repstyle");
		        // Styles must be read before paragraphs, because paragraphs look up their format
		        // by id in m_cellStyles.
		        for (INDOObject cellStyle : (List<INDOObject>)cellStyles.getChildren()) {

                    // get the cell style values
                    String align = (String)cellStyle.getAttributeValue("align");
                    String fontFamily = (String)cellStyle.getAttributeValue("fontfamily");
                    String fontSize = (String)cellStyle.getAttributeValue("fontsize");
                    String fontWeight = (String)cellStyle.getAttributeValue("fontweight");
                    String textColor = (String)cellStyle.getAttributeValue("textcolor");
                    String backgroundColor = (String)cellStyle.getAttributeValue("backgroundcolor");
                    // A missing id stores the format under a null key. A duplicate id replaces the
                    // earlier style.
                    String id = (String)cellStyle.getAttributeValue("id");

                    boolean whitespacePreserve = false;
                    Object whitespacePreserveObj = cellStyle.getAttributeValue("whitespacepreserve");
                    if (whitespacePreserveObj != null) {
                        // Only "true", in any letter case, turns whitespace preservation on.
                        whitespacePreserve = "TRUE".equalsIgnoreCase(whitespacePreserveObj.toString());
                    }

                    int tabSpaces = 0;
                    Object tabSpacesObj = cellStyle.getAttributeValue("tabspaces");
                    if (tabSpacesObj != null && tabSpacesObj.toString().length() > 0) {
                        try {
                            // A non-numeric value is logged and tabSpaces stays 0, so the report
                            // still builds.
                            tabSpaces = Integer.parseInt(tabSpacesObj.toString());
                        }
                        catch(Throwable ex){
                        	ServerLog.append("W", "tabspaces value invalid - ignore");
                        }
                    }

                    REPORTCellFormat currentCellStyle = new REPORTCellFormat();

                    // Missing or empty attributes leave the default of the new REPORTCellFormat
                    // unchanged.
                    if (align != null && align.length() > 0) {
                        currentCellStyle.setAlign(align);
                    }
                    if (fontSize != null && fontSize.length() > 0) {
                        currentCellStyle.setFontSize(fontSize);
                    }
                    if (fontFamily != null && fontFamily.length() > 0) {
                        currentCellStyle.setFontFamily(fontFamily);
                    }
                    if (fontWeight != null && fontWeight.length() > 0) {
                        currentCellStyle.setFontWeight(fontWeight);
                    }
                    if (textColor != null && textColor.length() > 0) {
                        currentCellStyle.setTextColor(textColor);
                    }
                    if (backgroundColor != null && backgroundColor.length() > 0) {
                        currentCellStyle.setBackgroundColor(backgroundColor);
                    }

                    currentCellStyle.setWhitespacepreserve(whitespacePreserve);

                    currentCellStyle.setTabspaces(tabSpaces);

                    // Put the cell style information in the map with the id key
                    m_cellStyles.put(id, currentCellStyle);

                }

                // get the list of paragraphs
                NDOList paragraphs = (NDOList)m_ndo.getChild("paragraph");
		        for (INDOObject paragraph : (List<INDOObject>)paragraphs.getChildren()) {
                    outputParagraph(paragraph);
                }
            }
        } catch (Throwable ex) {
            // Any failure here is logged and swallowed, including a missing "repstyle" or
            // "paragraph" child. The report keeps whatever was added before the error.
            ServerLog.appendException(ex);
            ServerLog.append("E","Error happened when parsing XML data source");
        }
    }

	/**
	 * This also sets m_model from the NDO's graph, so the NDO must already belong to a graph.
	 */
	public void setNDO(INDOObject ndo) {
		m_ndo = ndo;

	    // get root adapter that called us
        m_model = m_ndo.getGraph().getAdapter();
	}

	public void discard() {
		m_ndo = null;
	}

    public void onGeneratePDF() {
        super.onGeneratePDF();
    }

    public void onUploadPDF() {
        // generate PDF
        byte[] bytes = super.onGeneratePDFContent();

        // add PDF as transient BLOB to page context
        String blobId = "onUploadPDF";

        // The PDF is registered as a blob under the fixed id "onUploadPDF" before the adapter
        // method runs, so it exists during that call.
        NDOUtil.getBlobManager(m_ndo).appendObject(blobId,
            "application/pdf",
            com.zallador.sdo.impl.util.DataConverter.encodeBase64(bytes).getBytes(java.nio.charset.StandardCharsets.UTF_8),
            NDOUtil.getPagecontext(m_ndo).getXCIData());

        // call adapter internal method
        String methodName = NDOUtil.generateMethodName(m_ndo, "onUploadPDF");
        AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndo.getGraph().getAdapter();
        adapter.invokeMethod(methodName);
    }

    /**
     * Output a paragraph using the style of the Delegate
     * @param paragraph the paragraph object to output
     */
    protected void outputParagraph(INDOObject paragraph) {

        // Get the parameter to pass to the Delegate
        String verticalDistancePre = (String)paragraph.getAttributeValue("verticaldistancepre");

        // Send the vertical distance to the Delegate
        if (verticalDistancePre != null) {
            addVerticalDistance(verticalDistancePre);
        }

        // Get the horizontalindent parameter
        String horizontalIndent = (String)paragraph.getAttributeValue("horizontalindent");
        // A missing or empty indent becomes "0". The same value is passed to addText below.
        if (horizontalIndent == null || horizontalIndent.length() == 0) {
            horizontalIndent = "0";
        }

        // Set the indentation of the paragraph
        setIndent(horizontalIndent);

        // Get the text to output
        String text = (String)paragraph.getAttributeValue("text");

        // Send the text to output to the delegate
        if (text != null) {
            // Get the style for the paragraph
            String textstyle = (String)paragraph.getAttributeValue("textstyle");

            // Send the text to the delegate
            if (textstyle != null && textstyle.length() != 0) {
                // A textstyle id with no matching repstyle gives a null format.
                addText(text, horizontalIndent, (REPORTCellFormat)m_cellStyles.get(textstyle));
            } else {
                addText(text, horizontalIndent);
            }
        }

        // if there are tables to output, then add a vertical distance after the text
        NDOList repcells = (NDOList)paragraph.getChild("repcell");
        // A paragraph without a "repcell" child throws here. A spacing of 20 separates the table
        // from the text only when text was output.
        if (repcells.getChildren().size() > 0) {
            if (text != null) {
                addVerticalDistance("20");
            }

            // add the new table to the delegate
            addNewTable();

            // Create the table content in the Delegate
	        for (INDOObject cell : (List<INDOObject>)repcells.getChildren()) {

                // get the cell parameters
                Boolean isLinebreak = (Boolean)cell.getAttributeValue("islinebreak");
                // A null flag counts as false.
                Boolean isHeader = (Boolean)cell.getAttributeValue("isheader");
                String width = (String)cell.getAttributeValue("width");
                String cellText = (String)cell.getAttributeValue("text");
                String style = (String) cell.getAttributeValue("style");


                // Check if it is a line break
                if (isLinebreak != null && isLinebreak) {
                    // if line break add a new line in the delegate
                    addNewLine();
                } else {
                    // Handle if the cell has a style or not
                    REPORTCellFormat cellFormat = null;
                    if (style != null && style.length() > 0) {
                        cellFormat = (REPORTCellFormat) m_cellStyles.get(style);
                    }

    				// check if it is a headline cell
                    if (isHeader != null && isHeader) {
                        // It is is a headline + width is set
                        addHeadlineCell(cellText, width, cellFormat);
                    } else {
                        // It is a normal content cell, the cell must span 1 column
                        addContentCell(cellText, 1, cellFormat);
                    }
                }
            }
        }

        // Send the vertical distance to the Delegate
        String verticalDistancePost = (String)paragraph.getAttributeValue("verticaldistancepost");
        if (verticalDistancePost != null) {
            addVerticalDistance(verticalDistancePost);
        }
    }

    /**
     * Dynamic property access is not supported: these methods return null or do nothing.
     */
    public String[] findDynamicAccessProperties() {
		return null;
	}
	public Class getClassForProperty(String propName) {
		return null;
	}
	public Object getPropertyValue(String propName) {
		return null;
	}
	public void invokeMethod(String propName) {
		;
	}
	public void setPropertyValue(String propName, Object propValue) {
		;
	}
}
