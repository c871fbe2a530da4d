/*
 * Builds a two-level tree of the control tags known to the ControlWizard singleton, grouped under
 * nodes named after each tag prefix, and turns the attribute configuration of a selected tag into
 * documentation. Selecting a tag renders an HTML table into the session buffer, publish writes one
 * template-based .ent file per selected tag, and publishForEclipseHelp writes a single
 * contexts.xml of help entries. All three walk the same data: the tag's ranges from
 * m_controlWizard, each range's attributes, their description IDs translated through
 * replaceLiteralFromProject, and valid values and page attributes from m_configuration. init sets
 * both singletons and the template and output paths, which the other paths rely on.
 * m_printedAttributes is shared state that is cleared for each tag and used to mark attributes
 * that repeat.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.util.VectorUtil;

import java.util.Hashtable;
import java.util.Vector;

public class DocumentationAdapter extends Adapter
{
  /**
   * A valid value whose id equals this text, ignoring case, is published as the _REPLACE string
   * below instead of itself, after each <br> in that string is turned into the caller's
   * end-of-line marker; all other ids are only escaped.
   */
  private static final String strExceptionHandling_01 = "[a-zA-Z0-9_.-]{1,}\\\\@[a-zA-Z0-9_.-]{1,}\\\\.\\\\w{2,}";
  private static final String strExceptionHandling_01_REPLACE = "[a-zA-Z0-9_.-]<br>  {1,}\\\\@[a-zA-Z0-9_.-]<br>  {1,}\\\\.\\\\w{2,}";

  /**
   * Keys of attributes already documented for the current tag; cleared at the start of each tag.
   * publish keys by name plus a cit or njx suffix, reactOnSelect by name alone, and a repeated key
   * produces an "(already explained above)" row.
   */
  private Hashtable<String,String> m_printedAttributes  = new Hashtable<String,String>();

  /**
   * Folder that publish writes .ent files into; init points it at documentation/res beside the CIS
   * directory, and publishForEclipseHelp writes into a reseclipse folder next to it.
   */
  String m_pathToRessources;

  String m_widthLeft;

  /**
   * While m_selectedProj equals this value, reactOnSelect shows njx: attributes and looks up
   * prop/method descriptions under the njx_ prefix; any other value hides njx: attributes.
   */
  private static final int ALL_REF = 3;

  // default selection - show the entries of all projects in the documentation
  int m_selectedProj = ALL_REF;

  public String getPathToRessources()
  {
    return m_pathToRessources;
  }

  public void setPathToRessources(String pathToRessources)
  {
    m_pathToRessources = pathToRessources;
  }

  public String getWidthLeft()
  {
    return m_widthLeft;
  }

  public void setWidthLeft(String widthLeft)
  {
    m_widthLeft = widthLeft;
  }

  public int getSelectedProj()
  {
    return m_selectedProj;
  }

  /**
   * Changing the filter re-renders the currently selected tag's page so it reflects the new value
   * at once.
   */
  public void setSelectedProj(int selectedProj)
  {
    m_selectedProj = selectedProj;
    refreshSubPage();
  }

  /**
   * publish
   *   get all the documentation and publish it into an external file for ENTITIES project
   */
  public void onPublish()
  {
    // The <row> delimiter switches on the row-specific branches in publish (product-tagged rows,
    // two passes for prop/method attributes); each <br> in a description becomes </p><p>, and
    // descriptions and valid values are wrapped in <p>...</p>.
    publish("<row>", "</row>", "</p><p>", "<p>", "</p>", getPathToRessources(), getSagTemplate());

  }


  public void onEclipsePublish()
  {
    // Uses the Eclipse context template set by init rather than the table template used by
    // onPublish.
    publishForEclipseHelp("<p>", "</p>", getPathToRessources());
  }

  /**
   * For each selected tag, appends one filled copy of the context template per attribute pass to a
   * <contexts> document, then writes it to reseclipse/contexts.xml beside the publish folder.
   * Attributes ending in prop or method get two passes, the second looking up an njx_ description.
   */
  void publishForEclipseHelp(String td1, String td2, String pathToRessources)
  {
    String publishFolder = pathToRessources;
    String notify = null;
    // make sure the path exists
    FileManager.ensureThatDirectoryExists(publishFolder);

    // read the template
    String readTemplate = FileManager.readTextFileIntoStringDEFENCODING(m_eclipseTemplate);

    TREECollection.ItemIndex[] indices = getTree().getSelectedItemIndices();
    StringBuilder building = new StringBuilder();
    building.append("<contexts>");
    for (int j = 0; j < indices.length; j++)
    {
      m_printedAttributes.clear();
      TreeItem selectedTreeItem = (TreeItem)getTree().getItems()[indices[j].getIndex()];
      // what is selected in the tree
      if (selectedTreeItem.getLevel()==0)
      {
        // A selected group node ends the whole method, so contexts.xml is not written in that run.
        return;
      }

      // Project and multilanguage file decide where replaceLiteralFromProject finds each
      // description text.
      String project = m_controlWizard.getTagProject(selectedTreeItem.getText());
      String multilanguageFile = m_controlWizard.getTagMultilanguageFile(selectedTreeItem.getText());

      String rangeNames[] = m_controlWizard.getTagRanges(selectedTreeItem.getText());

      for (int i=0; i<rangeNames.length; i++)//ranges
      {
        ControlWizard.AttributeConfig [] attrConfig = m_controlWizard.getRangeAttributes(selectedTreeItem.getText(), rangeNames[i]);

        // number the attributes in a range
        int count = 1;
        for (int k=0; k<attrConfig.length; k++)
        {

          String attributeName = attrConfig[k].getAttributeName();

          String attributeNameNorm = StringMgmt.toLowerCase(attributeName);
          int  maxLoopCount = 1;
          boolean isNjxEntry = false;

          // retrieve all the "prop/method"  attributes
          if ((attributeNameNorm.endsWith("prop") ||
               attributeNameNorm.endsWith("method")))
          {
            maxLoopCount = 2;
          }

          if (attributeNameNorm.startsWith("njx:"))
          {
            isNjxEntry = true;
          }


          // Example: a non-njx attribute valueProp with ID valueProp is written twice, with
          // valueProp and then njx_valueProp; an attribute named njx:foo with ID foo uses njx_foo
          // on every pass. The prefix is never added to an ID starting with njx:, nor, for njx:
          // attributes, to one already starting with njx_.
          for (int l=1; l<=maxLoopCount; l++)
          {

            String attributeDescID = attrConfig[k].getAttributeDescriptionID();
            if (l==2 && !isNjxEntry)
            {
              // second pass: use the njx resource
              if((attributeDescID != null) &&
                 (!attributeDescID.equals("")) &&
                 (!attributeDescID.startsWith("njx:")))
              {
                attributeDescID = "njx_"+attributeDescID;
              }
            }
            else if (isNjxEntry)
            {
              // njx scripting attribute: use the njx resource
              if((attributeDescID != null) &&
                 (!attributeDescID.equals("")) &&
                 (!attributeDescID.startsWith("njx:") )&&  // the declaration is for easyscreens scripting
                 (!attributeDescID.startsWith("njx_")) )  // there is already a "njx_" prefix
              {
                attributeDescID= "njx_"+attributeDescID;
              }
            }

            // Without a description ID the attribute name itself is the text; otherwise the
            // translated literal replaces it.
            String attributeDescriptionToInsert = attrConfig[k].getAttributeName();
            if((attributeDescID != null) &&
               (!attributeDescID.equals("")) )
            {
              // translation for the attribute description
              attributeDescriptionToInsert = replaceLiteralFromProject(project, multilanguageFile, attributeDescID);
            }

            // Unlike publish, which turns <br> into its end-of-line marker, this output drops all
            // break, bold and paragraph tags, and every & becomes "and", so "&amp;" ends up as
            // "andamp;".
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<br>", ""); // clean up
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("</br>", ""); // clean up
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<br/>", ""); // clean up
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<b>", ""); // clean up
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("</b>", ""); // clean up


            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("&", "and"); // remove & signes in publish

            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("</p>", "");
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<p>", "");
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<p/>", "");



            try
            {
              // The tag name with : turned into _ forms the entry title and, joined with the
              // description ID, the entry id; e.g. tag njx:button and ID caption give id
              // njx_button_caption.
              String attrName = selectedTreeItem.getText();
              attrName = attrName.replaceAll(":", "_");
              String contextEntry = readTemplate.replaceAll("XX_ID_XX", attrName+"_"+ attributeDescID).replaceFirst("XX_TITLE_XX", attrName);
              // Dollar signs are removed because replaceFirst reads $ in its replacement text as a
              // group reference, which would fail or substitute other text.
              String description = attributeDescriptionToInsert.replaceAll("\\$", "");
              // skip resource bundle value
              if (!(description.startsWith("en/popupwizard")))
              {
                building.append(contextEntry.replaceFirst("XX_DESCRIPTION_XX", description));
                building.append("\n");
              }
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }


    building.append("</contexts>");

    // The reseclipse folder is a sibling of the publish folder and is created through
    // createDirectory when the existence check returns false.
    boolean isResEclipseExist = FileManager.ensureThatDirectoryExists(publishFolder+"/../reseclipse");
    if (!isResEclipseExist)
    {
      // create the folder
      FileManager.createDirectory(publishFolder+"/../reseclipse");
    }

    FileManager.writeStringIntoTextFile(publishFolder+"/../reseclipse/contexts.xml", building.toString());
  }


  /**
   * For each selected tag, rebuilds the template with one range header per range and one row per
   * attribute pass, then writes the result into pathToRessources. td1 and td2 delimit rows in the
   * template, eol replaces each <br> in descriptions and in the special valid value, and
   * td1Replacement and td2Replacement wrap the description and the valid-value block.
   */
  public void publish(String td1, String td2, String eol, String td1Replacement,
                      String td2Replacement, String pathToRessources, String template)
  {

    // tokens for the transformation
    String rangePart    = "$RANGE$";
    // $ATR_1$ to $ATR_4$ receive attribute name, description, modus and valid values; only the
    // first occurrence of each token in a row copy is replaced, as with $RANGE$ in the header
    // copy.
    String property_1_1 = "$ATR_1$";
    String property_1_2 = "$ATR_2$";
    String property_1_3 = "$ATR_3$";
    String property_1_4 = "$ATR_4$";

    String publishFolder = pathToRessources;
    String notify = null;
    // make sure the path exists
    FileManager.ensureThatDirectoryExists(publishFolder);

    // read the template
    String readTemplate = FileManager.readTextFileIntoStringDEFENCODING(template);
    // The first td1..td2 span becomes the range header, the next one after it the attribute row;
    // text before the header and after the attribute row is copied around the generated rows,
    // while text between the two spans is dropped.
    StringBuffer allDocumentation = new StringBuffer(readTemplate);

    // lets modify the table template
    // the template is crafted to have one table row for the main tag information
    // and one row for the attributes

    // the document template shall countain a content part that shall be cloned

    // find the first row definition where we have inserted a content

    int rangeHeaderStart = allDocumentation.indexOf(td1);
    int rangeHeaderEnd   = allDocumentation.indexOf(td2) + td2.length();
    int tbodyStart       = allDocumentation.indexOf(td1, rangeHeaderEnd);
    int tbodyEnd         = allDocumentation.indexOf(td2, tbodyStart) + td2.length();

    // create two basic insertion sources
    // these two might be cloned by the transformation
    // #1 top of the table
    StringBuffer rangeHeader = new StringBuffer(allDocumentation.substring(rangeHeaderStart, rangeHeaderEnd));
    // #2 template for the individual row
    StringBuffer rowBody = new StringBuffer(allDocumentation.substring(tbodyStart,tbodyEnd));

    TREECollection.ItemIndex[] indices = getTree().getSelectedItemIndices();
    for (int j = 0; j < indices.length; j++)
    {
      m_printedAttributes.clear();
      TreeItem selectedTreeItem = (TreeItem)getTree().getItems()[indices[j].getIndex()];
      // what is selected in the tree
      if (selectedTreeItem.getLevel()==0)
      {
        // A selected group node stops publishing; files already written for earlier items remain
        // and later items are skipped.
        return;
      }

      // get the part before the actual content
      StringBuffer transferred = new StringBuffer();
      transferred.append(allDocumentation.toString().substring(0, rangeHeaderStart)); // table setup

      String project = m_controlWizard.getTagProject(selectedTreeItem.getText());
      String multilanguageFile = m_controlWizard.getTagMultilanguageFile(selectedTreeItem.getText());


      String rangeNames[] = m_controlWizard.getTagRanges(selectedTreeItem.getText());

      for (int i=0; i<rangeNames.length; i++)//ranges
      {
        // A fresh header copy per range receives the range name, with bare & turned into "and" by
        // handleAmpersand.
        StringBuffer rangeHeaderP = new StringBuffer(rangeHeader.toString());
        int rangeMarkerPos = rangeHeaderP.indexOf(rangePart);
        String cleanRange = handleAmpersand(rangeNames[i]);
        rangeHeaderP.replace(rangeMarkerPos,
                             rangeMarkerPos+rangePart.length(),
                             cleanRange);

        // The header is appended lazily, just before the first row of the range, so a range whose
        // every attribute is skipped leaves no header in the output.
        boolean rangeEntryCreatedAnother = false;
        // the range header is marked as njx once a njx row was filled
        boolean rangeHeaderIsNjx = false;

        ControlWizard.AttributeConfig [] attrConfig = m_controlWizard.getRangeAttributes(selectedTreeItem.getText(), rangeNames[i]);

        // number the attributes in a range
        int count = 1;
        for (int k=0; k<attrConfig.length; k++)
        {

          String attributeName = attrConfig[k].getAttributeName();
          String attributeNameNorm = StringMgmt.toLowerCase(attributeName);
          int  maxLoopCount = 1;
          boolean attributeIsNjxScripting = false;
          boolean isPageNonNjx = false;

          // The flag is false only for a tag without the njx: prefix that the configuration lists
          // as a control for page; njx: tags and unlisted tags get true, which routes their rows
          // to the njx product.
          if (!selectedTreeItem.getText().startsWith("njx:") && m_configuration.isControlForPage(selectedTreeItem.getText(), "page"))
          {
            isPageNonNjx = false;
          }
          else
          {
            isPageNonNjx = true;
          }


          // Only the <row> format splits prop/method attributes into two passes and tags rows by
          // product; other delimiters give one plain row per attribute.
          if ((td1.startsWith("<row") &&
               (attributeNameNorm.endsWith("prop") ||
                attributeNameNorm.endsWith("method"))))
          {
            maxLoopCount = 2;
          }

          if (td1.startsWith("<row") && attributeNameNorm.startsWith("njx:"))
          {
            attributeIsNjxScripting = true;
          }

          for (int l=1; l<=maxLoopCount; l++)
          {
            String attributeDescID = attrConfig[k].getAttributeDescriptionID();
            StringBuffer rowBodyP = new StringBuffer(rowBody.toString());
            String relateTo = "";
            // pick the right row
            if (td1.startsWith("<row"))
            {
              // For prop/method attributes of an njx tag, or of a tag flagged isPageNonNjx, only
              // pass 1 is skipped, so such attributes get their njx row from pass 2.
              if(  l==1 && maxLoopCount==2 && (attributeIsNjxScripting || isPageNonNjx) )
              {
                // do not add cit part which will be taken from the njx part
                continue;
              }
              else
              {
                // On pass 1 of a two-pass attribute, a cit row is written only if the page
                // configuration lists the attribute name, ignoring case; otherwise pass 1 is
                // skipped and only the njx row from pass 2 appears.
                if (l==1 && maxLoopCount==2)
                {
                  // only add a cit part if the attribute is specifactlly a cit one
                  // retrieve the available attributes for the cit part
                  String [] attrConfigCit = m_configuration.getAttributesForTag(selectedTreeItem.getText(), "page");
                  boolean forProjectAddAttr = true;
                  String attrName = attrConfig[k].getAttributeName();
                  for (int z=0;z<attrConfigCit.length; z++)
                  {
                    if (attrConfigCit[z].equalsIgnoreCase(attrName))
                    {
                      // the attribute is known for the page, hence a cit part is written
                      forProjectAddAttr = false;
                      break;
                    }
                  }

                  if (forProjectAddAttr)
                  {
                    continue;
                  }
                  else
                  {
                    // get resources for CIT
                    relateTo = "cit";
                    int rowProjStart = rowBodyP.indexOf(td1);
                    rowBodyP.replace(rowProjStart, rowProjStart+td1.length(),  "<row product=\"cit\">");
                  }
                }


                // Example: valueProp on a page-listed tag gives a cit row with ID valueProp and an
                // njx row with njx_valueProp; a one-pass attribute of an njx: tag gets only an njx
                // row and keeps its ID unprefixed, because the prefix is added on pass 2 only.
                if (  l==2 || (attributeIsNjxScripting || isPageNonNjx) )
                {
                  // Fill out NJX part
                  relateTo ="njx";
                  int rowProjStart = rowBodyP.indexOf(td1);
                  rowBodyP.replace(rowProjStart, rowProjStart+td1.length(),  "<row product=\"njx\">");

                  if (!((attributeDescID == null) ||
                        (attributeDescID.equals("")) ||
                        attributeDescID.startsWith("njx:") ||
                        attributeDescID.startsWith("njx_")) &&
                      l==2)
                  {
                    // attribute description ID does not have any project prefix, use the njx resource
                    attributeDescID= "njx_"+attributeDescID;
                  }

                  // Set before the header check below, so the header is marked njx only when the
                  // range's first emitted row is an njx row of an njx:-named attribute or of a tag
                  // with isPageNonNjx set.
                  if ( attributeIsNjxScripting || isPageNonNjx)
                    rangeHeaderIsNjx = true;

                }
              }
            }

            if (!rangeEntryCreatedAnother)
            {
              if (rangeHeaderIsNjx)
              {
                int rangeProjStart = rangeHeaderP.indexOf(td1);
                rangeHeaderP.replace(rangeProjStart, rangeProjStart+td1.length(),  "<row product=\"njx\">");
              }
              transferred.append(rangeHeaderP);
              rangeEntryCreatedAnother = true;
            }

            String attrNameToInsert = attrConfig[k].getAttributeName();


            int attr1 = rowBodyP.indexOf(property_1_1);
            rowBodyP.replace(attr1, attr1+property_1_1.length(), attrNameToInsert);
            // The key joins name and product, so valueProp may appear once as cit and once as njx;
            // any later row with the same key gets "(already explained above)" with empty modus
            // and valid values.
            if (!m_printedAttributes.containsKey(attrNameToInsert+relateTo))
            {
              // remember that this attribute is written now

              m_printedAttributes.put(attrNameToInsert+relateTo , attrNameToInsert);
            }
            else
            {
              // finish the row but mark that this attribute was already written
              int attr2 = rowBodyP.indexOf(property_1_2);
              rowBodyP.replace(attr2, attr2+property_1_2.length(), "(already explained above)");
              int attr3 = rowBodyP.indexOf(property_1_3);
              rowBodyP.replace(attr3, attr3+property_1_3.length(), "");

              int attr4 = rowBodyP.indexOf(property_1_4);
              rowBodyP.replace(attr4, attr4+property_1_4.length(), "");

              transferred.append(rowBodyP);
              continue;
            }

            String attributeDescriptionToInsert = attrConfig[k].getAttributeName();
            if((attributeDescID != null) &&
               (!attributeDescID.equals("")) )
            {
              // translation for the attribute description
              attributeDescriptionToInsert = replaceLiteralFromProject(project, multilanguageFile, attributeDescID);
            }

            // Example with onPublish: "a<br>b" becomes "a</p><p>b", and the wrapping below yields
            // "<p>a</p><p>b</p>".
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<br>", eol); // new line

            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("<b>", ""); // clean up
            attributeDescriptionToInsert = attributeDescriptionToInsert.replaceAll("</b>", ""); // clean up

            // remove entity helpers
            attributeDescriptionToInsert = handleAmpersand(attributeDescriptionToInsert);

            int attr2 = rowBodyP.indexOf(property_1_2);
            String att = td1Replacement + attributeDescriptionToInsert + td2Replacement;
            rowBodyP.replace(attr2, attr2+property_1_2.length(), att);

            // add modus
            String modus = "Optional";
            // A modus other than obligatory or sometimesobligatory (ignoring case), or none at
            // all, is documented as Optional.
            String modusT = attrConfig[k].getAttributeModus();

            if(modusT != null)
            {
              if (modusT.equalsIgnoreCase("obligatory"))
              {
                modus= "Obligatory";
              }

              if (modusT.equalsIgnoreCase("sometimesobligatory"))
              {
                modus= "Sometimes obligatory";
              }
            }

            int attr3 = rowBodyP.indexOf(property_1_3);
            rowBodyP.replace(attr3, attr3+property_1_3.length(), modus);

            // in case there are valid values
            StringBuffer validValues = new StringBuffer();
            ValidValueLine validVales[] = m_configuration.findValidValuesForTagAttribute(selectedTreeItem.getText(),
                                                                                   attrConfig[k].getAttributeName());

            // Non-empty ids are escaped for < and > and each is followed by eol; the block is
            // wrapped in td1Replacement/td2Replacement only when something was added, so an
            // attribute without values gets an empty cell.
            if(validVales != null)
            {
              for (int z=0; z<validVales.length; z++)
              {
                String id = validVales[z].getId();
                if (id.equalsIgnoreCase(strExceptionHandling_01))
                {
                  validValues.append(strExceptionHandling_01_REPLACE.replaceAll("<br>", eol));
                }
                else if(!id.equalsIgnoreCase(""))
                {
                  String idPublish = id.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                  validValues.append(idPublish+eol);
                }
              }
            }

            if (validValues.length()!=0)
            {
              validValues.insert(0, td1Replacement);
              validValues.append(td2Replacement);
            }


            int attr4 = rowBodyP.indexOf(property_1_4);
            rowBodyP.replace(attr4, attr4+property_1_4.length(), validValues.toString());

            transferred.append(rowBodyP);
          }

        }
      }

      transferred.append(allDocumentation.substring(tbodyEnd));

      String strTransferred = transferred.toString();

      // The file name is the tag text with : replaced by _, e.g. njx:button gives njx_button.ent.
      FileManager.writeStringIntoTextFile(publishFolder+"/"+selectedTreeItem.getText().replaceAll(":", "_")+".ent", strTransferred);
    }
  }

  public String getSagTemplate()
  {
    return m_sagTemplate;
  }

  public void setSagTemplate(String sagTemplate)
  {
    m_sagTemplate = sagTemplate;
  }

  /**
   * Holds the value returned by addDocument for the page rendered by the latest selection.
   */
  public String getTagDescription()
  {
    return m_tagDescription;
  }

  public void setTagDescription(String tagDescription)
  {
    m_tagDescription = tagDescription;
  }

  /**
   * True from a tag selection until the next reactOnDataCollectionEnd.
   */
  public boolean getSubPageRefresh()
  {
    return m_subPageRegresh;
  }

  public void setSubPageRefresh(boolean subPageRegresh)
  {
    m_subPageRegresh = subPageRegresh;
  }

  String m_tagDescription;
  boolean m_subPageRegresh;

  private ControlWizard m_controlWizard;
  private Configuration m_configuration;


  TREECollection m_tree = new TREECollection();

  protected boolean  m_editVis;
  protected String   m_editButtonText;


  private String m_sessionName = null;

  String m_sagTemplate;

  private String m_eclipseTemplate;
  private static final String ECLIPSE_ID="XX_ID_XX";
  private static final String ECLIPSE_TITLE="XX_TITLE_XX";
  private static final String ECLIPSE_DESCRIPTION="XX_DESCRIPTION_XX";



  public TREECollection getTree()
  {
    return m_tree;
  }

  public boolean getEditVis()
  {
    return m_editVis;
  }

  public void setEditVis(boolean editVis)
  {
    m_editVis = editVis;
  }

  public String getEditButtonText()
  {
    return m_editButtonText;
  }

  public void setEditButtonText(String editButtonText)
  {
    m_editButtonText = editButtonText;
  }

  /**
   * Opens the DocumentationEditor popup for the selected tree item; nothing happens when no item
   * is selected.
   */
  public void onEdit()
  {
    TreeItem selectedTreeItem = (TreeItem)m_tree.findSelectedItem();
    if (selectedTreeItem!=null)
    {
      setPopupFeatures (-1,-1, 1000, 700, null);
      setPopupTitle("Control Wizard Documentation");
      DocumentationEditor docuEditor =  (DocumentationEditor)findAdapter (DocumentationEditor.class);
      docuEditor.init(selectedTreeItem.getText());

     openPopup(docuEditor.createURL());
    }
  }

  /**
   * Same as onEdit but opens the DocumentationEditorText popup.
   */
  public void onEditText()
  {
    TreeItem selectedTreeItem = (TreeItem)m_tree.findSelectedItem();
    if (selectedTreeItem!=null)
    {
      setPopupFeatures (-1,-1, 1000, 700, null);
      setPopupTitle("Control Properties Documentation");
      DocumentationEditorText docuEditor =  (DocumentationEditorText)findAdapter (DocumentationEditorText.class);
      docuEditor.init(selectedTreeItem.getText());

     openPopup(docuEditor.createURL());
    }
  }


  /**
   * refreshSubPage
   */
  public void refreshSubPage()
  {

    // Re-running the selection handler rebuilds the page with current settings such as
    // m_selectedProj; without a selection nothing is rendered.
    TreeItem oldSelected = (TreeItem)(m_tree.findSelectedItem());
    if (oldSelected!=null)
    {

      // must come again
      oldSelected.reactOnSelect();
    }
  }



  /**
   * Removes the page stored by the previous render from the session buffer and picks a new unique
   * name, so each render replaces the last one instead of adding to it.
   */
  private void setSessionBuffer()
  {
    if (m_sessionName!=null)
      findCISSessionContext().getSessionBuffer().remove(m_sessionName);
    m_sessionName = "Docu"+ UniqueIdMgmt.createPseudoGUID();
  }


   /**
    * Fetches the Configuration and ControlWizard singletons, fills the tree and sets the template
    * and output paths used by selection and publishing. If the wizard is still missing after
    * initSingleton, it returns with an empty tree and no paths set.
    */
   public void init()
   {
     //Create initially the tree elements
     InteractionSessionMgr.s_singleton.checkPackage(findSessionId()); // initialize the packages


     TreeItem currentParent = null;

     // get the configuration instance for verifying that it was initially called
     m_configuration = Configuration.getInstance();

     // get the control array through the app Control wizard
     m_controlWizard = ControlWizard.getInstance();
     if(m_controlWizard==null)
     {
       // by default initialize the control wizard for everybody who needs the documentation
       ControlWizard.initSingleton();
       m_controlWizard = ControlWizard.getInstance();
     }

     if(m_controlWizard==null)
       return;


     // get the list of all controls enreg by the wizard and sort them
     String [] availTags = m_controlWizard.getTags();
     Vector<item> vt = new Vector<item>();
     for (int i=0; i<availTags.length; i++)
     {
       String name = availTags[i];
       int index = name.indexOf(':');
       // Tags without a prefix get the HTMLBasedGUI prefix with a leading space, so every name has
       // a colon for the grouping below; e.g. input becomes " HTMLBasedGUI:input".
       if(index<0)
       {
         String prefix = " HTMLBasedGUI";
         name = prefix+":"+ availTags[i];
       }
       vt.addElement(new item(name));
     }

     VectorUtil.sortVector(vt, "name", true);

     // the loop describes here the list of all the main tags available inthe global list
     // the second loop introduces the secondary level than children of the main tag

     String prevTagPrefix ="";

     // A group node is created whenever the prefix differs from the previous name's, so grouping
     // relies on the sort keeping equal prefixes together; cisfo and casafo each get their own
     // node, both labelled PDF Controls.
     for (int i=0; i<vt.size(); i++)
     {

       // get the module and tje second level name
       String parentTagAndControlTag = vt.get(i).getName();
       int index = parentTagAndControlTag.indexOf(':');
       String parentTag = parentTagAndControlTag.substring(0, index);
       if (!prevTagPrefix.equals(parentTag))
       {
         String toPrint = parentTag;
         if (toPrint.equals(" HTMLBasedGUI"))
           toPrint = "HTML Controls";
         if (toPrint.equalsIgnoreCase("cisfo") || toPrint.equalsIgnoreCase("casafo"))
           toPrint = "PDF Controls";

         currentParent = new TreeItem(toPrint);
         m_tree.addTopNode(currentParent, false);// we do not validate
         m_tree.toggleNode(currentParent);
         prevTagPrefix = parentTag;
       }

       if (parentTag.equals(" HTMLBasedGUI"))
       {
         // The added prefix is stripped so the child's text is the tag name as the wizard returned
         // it, which later lookups by getText() need; other children keep prefix:tag, which is
         // already the wizard's name.
         parentTagAndControlTag = parentTagAndControlTag.substring(index+1,parentTagAndControlTag.length());
       }


       //insert secondary level
       TreeItem child = new TreeItem(parentTagAndControlTag);
       m_tree.addSubNode(child, currentParent, true, false);

     }

     // Paths are relative to the CIS directory; the Eclipse output lands in
     // documentation/reseclipse beside res.
     m_pathToRessources = Params.getCISDirectoryName() + "/../documentation/res";

     m_eclipseTemplate = Params.getCISDirectoryName() + "/../documentation/contextItemTemplate.xml";

     m_sagTemplate = Params.getCISDirectoryName() + "/../documentation/table-template-sag.xml";

     m_widthLeft = "30%";

   }



  private String handleAmpersand(String attributeDescriptionToInsert)
  {
    // "&amp" is parked under a placeholder so that only bare ampersands become "and". For example,
    // "A &amp; B & C" becomes "A &amp; B and C". Input that already contains the placeholder text
    // also comes out as "&amp".
    return attributeDescriptionToInsert.replaceAll("&amp", "ZZZZZZZamp").replaceAll("&", "and").replaceAll("ZZZZZZZamp", "&amp");
  }

  public void reactOnDataTransferStart()
   {
     super.reactOnDataTransferStart();
   }

   public void reactOnDataTransferEnd()
   {
     super.reactOnDataTransferEnd();

   }

   public void reactOnDataCollectionStart()
   {
     super.reactOnDataCollectionStart();
   }

   public void reactOnDataCollectionEnd()
   {
     super.reactOnDataCollectionEnd();
     // Clearing the flag here ends the refresh signal that reactOnSelect raised.
     m_subPageRegresh = false;
   }


  /**
   * Tree node whose text is a tag name, or a group label at level 0; selecting a tag node renders
   * that tag's documentation.
   */
  public class TreeItem extends NODEInfo
  {
    public TreeItem(String s)
    {
      super(s);
    }

    public void reactOnToggle()
    {
    }

    /**
     * Renders the selected tag as an HTML page: heading, translated tag description, then per
     * range a yellow header row and one four-column row per attribute with name, description,
     * modus and valid values. The page is stored in the session buffer under a fresh name, and the
     * edit button is shown and relabelled.
     */
    public void reactOnSelect()
    {
      if (getLevel()==0)
      {
        // group nodes have no documentation page
        return;
      }

      StringBuffer content = new StringBuffer();
      m_printedAttributes.clear();


      content.append("<!DOCTYPE html>");
      content.append("<html>");
      content.append("<head>");
      content.append("<title>Documentation of the wizard</title>");
      content.append("</head>");
      content.append("<body>");

      content.append("<div align=\"left\">");
      // add grid layout
      content.append("<font face=\"Verdana\">");
      content.append("<table border=\"0\" style=\"border-collapse:collapse; border-spacing:3px; vertical-align:top; font-size:9pt; empty-cells:show; padding:2px\">");

      // add main topic
      String selectedItem  = getText();
      // The upper-cased tag name becomes the heading; the description row is added only when the
      // translated text is non-empty.
      selectedItem = StringMgmt.toUpperCase(selectedItem);

      content.append("<tr><td colspan=\"4\">");
      content.append("<span style=\"font-weight:bold; font-size:16pt\">"+selectedItem+"</span>");
      content.append("</td></tr>");

      content.append("<tr><td colspan=\"4\">");
      content.append("<br>"); // add seperator
      content.append("</td></tr>");

      String project = m_controlWizard.getTagProject(getText());
      String multilanguageFile = m_controlWizard.getTagMultilanguageFile(getText());
      String tagDescriptionID = m_controlWizard.getTagDescriptionID(getText());


      if (tagDescriptionID!=null &&
          !tagDescriptionID.equals(""))
      {
        String tagDescription = replaceLiteralFromProject(project, multilanguageFile, tagDescriptionID);
        if (tagDescription!=null &&
            !tagDescription.equals(""))
        {
          content.append("<tr><td colspan=\"4\">");
          content.append(tagDescription);
          content.append("</td></tr>");

          content.append("<tr><td colspan=\"4\">");
          content.append("<br>"); // add seperator
          content.append("</td></tr>");
        }
      }

      // add attribute topic
      content.append("<tr><td colspan=\"4\">");
      content.append("<span style=\"font-weight:bold; font-size:12pt\">"+"Attributes"+"</span>");
      content.append("</td></tr>");

      content.append("<tr><td colspan=\"4\">");
      content.append("<br>"); // add seperator
      content.append("</td></tr>");

      String rangeNames[] = m_controlWizard.getTagRanges(getText());

      for (int i=0; i<rangeNames.length; i++)//ranges
      {
        ControlWizard.AttributeConfig [] attrConfig = m_controlWizard.getRangeAttributes(getText(), rangeNames[i]);

        // number the attributes in a range
        int count = 0;
        boolean rangeEntryCreatedAnother = false;
        for (int k=0; k<attrConfig.length; k++)
        {
          String attributeDescID = attrConfig[k].getAttributeDescriptionID();
          String attributeName = attrConfig[k].getAttributeName();
          boolean isNjxEntry = StringMgmt.toLowerCase(attributeName).startsWith("njx:");
          String normalized = StringMgmt.toLowerCase(attributeDescID);

          // For all projects, a description ID ending in prop or method, after lower-casing, that
          // does not start with njx: is looked up as njx_ plus the lower-cased ID; e.g. ValueProp
          // becomes njx_valueprop. Unlike publish, every lookup here uses the lower-cased ID.
          boolean isProjSpecficEntry = (m_selectedProj == ALL_REF) && normalized != null && (normalized.endsWith("prop") ||
                                                                       normalized.endsWith("method")) &&
                                                                       !normalized.startsWith("njx:");

          if (isNjxEntry && m_selectedProj != ALL_REF)
          {
            // do not write njx entries in case we show non easyscreens
            continue;
          }

          // As in publish, a range header is written only once a shown attribute reaches it, so a
          // range holding only hidden njx: attributes produces no header.
          if (!rangeEntryCreatedAnother)
          {
            content.append("<tr><td colspan=\"4\"  bgcolor=\"#FFFF99\" style=\"font-weight:bold; padding:2px; border-style:solid; border-width:1px; border-color:black\">");
            content.append(rangeNames[i]);
            content.append("</td></tr>");
            rangeEntryCreatedAnother = true;
          }

          content.append("<tr>");
          attributeName = attrConfig[k].getAttributeName();


          content.append("<td bgcolor=\"#CCCCCC\" style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black\">"+attributeName+"</td>");

          // in case the attribute was already printed, than give the hint to take it here
          if (m_printedAttributes.containsKey(attributeName))
          {
            content.append("<td style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black; text-align:left\">"+"(already explained above)"+"</td>");
            content.append("<td bgcolor=\"#CCCCCC\" style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black\">"+""+"</td>");
            content.append("<td style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black; text-align:left\">"+""+"</td>");
          }
          else
          {
            // Keys are attribute names alone, so a name repeated later in the same tag, in any
            // range, shows "(already explained above)" instead of its description.
            m_printedAttributes.put(attributeName, attributeName);

            if((normalized != null) &&
               (!normalized.equals("")) )
            {
              if (isProjSpecficEntry)
              {
                normalized = "njx_"+normalized;
              }
              // attributeName is reused to hold the description text; without an ID the name
              // itself fills the description column.
              attributeName = replaceLiteralFromProject(project, multilanguageFile, normalized);
            }


            content.append("<td style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black; text-align:left\">"+attributeName+"</td>");

            String modus = "Optional";
            String modusT = attrConfig[k].getAttributeModus();
            if(modusT != null)
            {
              if (modusT.equalsIgnoreCase("obligatory"))
              {
                modus= "Obligatory";
              }

              if (modusT.equalsIgnoreCase("sometimesobligatory"))
              {
                modus= "Sometimes obligatory";
              }
            }

            content.append("<td bgcolor=\"#CCCCCC\" style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black\">"+modus+"</td>");
            content.append("<td style=\"vertical-align:top; padding:2px; border-style:solid; border-width:1px; border-color:black; text-align:left\">");

            // Valid values are listed one per line with < and > escaped and empty ids skipped;
            // unlike publish, no special id is swapped for other text.
            ValidValueLine validVales[] = m_configuration.findValidValuesForTagAttribute(getText(),
                                                                                      attrConfig[k].getAttributeName());

            if(validVales != null)
            {
              for (int j=0; j<validVales.length; j++)
              {
                 String id = validVales[j].getId();
                 if(!id.equalsIgnoreCase(""))
                  content.append(id.replaceAll("<", "&lt;").replaceAll(">", "&gt;")+"<br>");

              }
            }

            content.append("</td>");
            content.append("</tr>");
          }
        }
      }

      // close the table
      content.append("</table>");
      content.append("</div>");

      content.append("</body>");
      content.append("</html>");

      // reset and set the session buffer
      setSessionBuffer();

      // The value returned by addDocument is kept in m_tagDescription for the getter, and the
      // flags below show the page and an edit button labelled with the upper-cased tag.
      m_tagDescription  = findCISSessionContext().getSessionBuffer().addDocument(m_sessionName,
                                                                            content.toString().getBytes(),
                                                                            "text/html");
      // appear
      m_subPageRegresh = true;
      m_editVis = true;
      // rename the button
      m_editButtonText = "Edit "+StringMgmt.toUpperCase(getText());
    }
  }

  //
  // Some Non UI Helper
  //
  public class item
  {
    /**
     * Name used as the sort key in init, already carrying its group prefix.
     */
    String m_name;
    public item(String name)
    {
      m_name = name;
    }
    public String getName()
    {
      return m_name;
    }
  }
}
