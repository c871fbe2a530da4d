package com.zallador.cis.popups;

import com.zallador.cis.editor.ControlAttribute;
import com.zallador.cis.editor.ControlWizard;
import com.zallador.cis.editor.EditorMultiLineInputAdapter6;
import com.zallador.cis.editor.FormulaPageAdapter;
import com.zallador.cis.editor.HotkeyInputAdapter;
import com.zallador.cis.editor.IControlWizard;
import com.zallador.cis.editor.IControlWizardOpener;
import com.zallador.cis.editor.ValidationRulesEditorAdapter;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

/**
 * Model behind the tag wizard popup. It shows a tag's attributes one range at a time and edits the
 * ControlAttribute entries given in setAttributeValues. The calling frame gets new copies only on
 * save.
 */
public class PopupWizardModel extends Adapter implements IControlWizard
{
   ControlWizard          m_wizard           = null;
   ControlAttribute[]     m_attributeList;
   IControlWizardOpener   m_wizardOpener     = null;
   int                    m_actRangeIndex;
   ControlWizard.AttributeConfig actAttributes[] = null;

   boolean                showTagPage        = true;
   String                 m_tagNameProp      = "";
   String                 m_tagEntryPage;                                 //Der Name der Page wo sich das TAG existiert.
   String                 m_tagProjectName;                               //Der Name des Projekts, in dem das TAG definiert ist.
   String                 m_mulitlanguageFile;                            //Der Name des File in welchem die Übersetzungstexte
                                                                           //sich befinden.
   String                 m_editorType       = "property";
   String                 m_rootTagName;
      
   String           m_actRange         = "Range";
   String           m_actRangeShortDesc= "Short description range.";
   String           m_attributeDescription = "Attribute description";
   GRIDCollection   m_attrLines       = new GRIDCollection();
   boolean          m_backSelectable;
   boolean          m_nextSelectable;
   String           m_rangeImage;
   String           m_tagDescription   = "Tag description";
   String           m_tagImage         = "../HTMLBasedGUI/images/wizardImage.jpg";
   String           m_tagNameOut       = "Tag name";
   GRIDCollection   m_tagRange         = new GRIDCollection();

   public PopupWizardModel()
   {
   }

   /**
    * Opens a special popup for hotkeys, multiline input, validation rules and formulas;
    * all other combo fields use the default popup.
    */
   public void openIdValueCombo() {
           Object targetObject=this;

           AttrLinesItem attrLine = null;
           // A property path containing '[' or '.' points into a grid row, so it is resolved to
           // the AttrLinesItem behind it. Any other path leaves this model as the target, which
           // falls through to the default popup.
           if (m_fieldProperty.indexOf('[')>=0 || m_fieldProperty.indexOf('.')>=0) {
             targetObject = InteractionModel.findAccessPathInfo(m_fieldProperty,this).m_object;
           }
           if (targetObject instanceof AttrLinesItem) {
             attrLine =(AttrLinesItem)targetObject;
           }
           if( attrLine!= null && attrLine.m_attributeName != null &&
               attrLine.m_attributeName.equalsIgnoreCase( "hotkeys" ) )
           {
						 final HotkeyInputAdapter hotkeyInput
                        = (HotkeyInputAdapter) findAdapter(
                                              HotkeyInputAdapter.class );
						 hotkeyInput.init(attrLine);
						 setPopupTitle("Hotkeys");
             openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");
             return;
					}
					else if (attrLine!= null && attrLine.m_inputtype!= null && attrLine.m_inputtype.equalsIgnoreCase("multiline")) {
             final EditorMultiLineInputAdapter6 mlInput =(EditorMultiLineInputAdapter6)findAdapter(EditorMultiLineInputAdapter6.class);
             mlInput.init(attrLine);
						 setPopupTitle(replaceLiteral("CIS_EDIT","multilinePopupTitle") + " " + attrLine.m_attribute);
             openPopup("/HTMLBasedGUI/com.zallador.cis.editor.editormultilinetextinput.html");
           } 
					else if( attrLine!= null && attrLine.m_attributeName != null &&
						       attrLine.m_attributeName.equalsIgnoreCase( "validationrules" ) )
					{
  					 final ValidationRulesEditorAdapter vePage =(ValidationRulesEditorAdapter)findAdapter(ValidationRulesEditorAdapter.class);
						 // Needs setControlWizardOpener to have been called; the opener supplies
						 // the protocol for the rules editor.
						 vePage.init(attrLine, m_wizardOpener.buildProtocol());
						 setPopupTitle( replaceLiteral( "CIS_EDIT", "vrePopupTitle" ) );
  					 setPopupFeatures(-1,-1,600,240,"resizable:yes");
  					 openPopup( "/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
					}
					else if( attrLine!= null && attrLine.m_attributeName != null &&
						       attrLine.m_attributeName.equalsIgnoreCase( "formula" ) )
					{
  					 final FormulaPageAdapter feDialog =(FormulaPageAdapter)findAdapter(FormulaPageAdapter.class);
						 feDialog.init(attrLine);
						 setPopupTitle( replaceLiteral( "CIS_EDIT", "fePopupTitle" ) );
  					 setPopupFeatures(-1,-1,650,252,"resizable:yes");
  					 openPopup( "/HTMLBasedGUI/com.zallador.cis.editor.formulaPage.html");
					} else {
             // Call 'super.openIdValueCombo()' as default.
             super.openIdValueCombo();
					}
   }

   /**
    * The name of the choosen tag.
    * Make informations about the tag available.
    */
   public void setTagName( String value )
   {
      // init() must come first because it resets m_tagNameProp and the grids and makes sure
      // m_wizard exists before the lookups below use it.
      init();
      m_tagNameOut = StringMgmt.toUpperCase( value );
      m_tagNameProp = value;
      m_tagEntryPage = m_wizard.getWizardPage(m_tagNameProp);
      m_backSelectable = false;
      
      // Get the name of project where the tag is defined.
      m_tagProjectName = m_wizard.getTagProject(m_tagNameProp);
      m_mulitlanguageFile = m_wizard.getTagMultilanguageFile(m_tagNameProp);
      // With no tag name or no tag description the intro page is skipped and the ranges are built
      // at once.
      showTagPage = buildTagScreen();
      if (showTagPage == false) {
      	//The wizard shall start immediately. So we must build up the range part of wizard
         buildRangeAera();
      }
   }

   /**
    * This is the root parent name of the selected tag. It will use to access the attribute
    * values. 
    */
   public void setRootTagName( String value )
   {
      m_rootTagName = value;
   }

   /**
    * Initialize the attribute field values, when editing a tag.
    */
   public void setAttributeValues( ControlAttribute value[ ] )
   {
   		m_attributeList = value;
   		// Relies on setTagName having run first, since it decides showTagPage and fills m_actRange
   		// through selectRange. The grid built there had no attribute list yet, so it is rebuilt
   		// here with values.
   		if (showTagPage == false) {
   			//The wizard shall start immediately. So we must build up the attribute part of wizard
		    buildAttributeArea(m_actRange, true);
   		}
   }

   /**
    * Handles to the calling frame.
    */
   public void setControlWizardOpener( IControlWizardOpener value )
   {
      m_wizardOpener = value;
   }

   public String getActRange()
   {
      return m_actRange;
   }

   public void setActRange( String value )
   {
      m_actRange = value;
   }

   public String getActRangeShortDesc()
   {
      return m_actRangeShortDesc;
   }

   public void setActRangeShortDesc( String value )
   {
      m_actRangeShortDesc = value;
   }

   public String getAttributeDescription()
   {
      return m_attributeDescription;
   }

   public void setAttributeDescription( String value )
   {
      m_attributeDescription = value;
   }

   public GRIDCollection getAttrLines()
   {
      return m_attrLines;
   }

   public boolean getBackSelectable()
   {
      return m_backSelectable;
   }

   public void setBackSelectable( boolean value )
   {
      m_backSelectable = value;
   }

   public boolean getNextSelectable()
   {
      return m_nextSelectable;
   }

   public void setNextSelectable( boolean value )
   {
      m_nextSelectable = value;
   }

   public String getRangeImage()
   {
      return m_rangeImage;
   }

   public void setRangeImage( String value )
   {
      m_rangeImage = value;
   }

   public String getTagDescription()
   {
      return m_tagDescription;
   }

   public void setTagDescription( String value )
   {
      m_tagDescription = value;
   }

   public String getTagImage()
   {
      return m_tagImage;
   }

   public void setTagImage( String value )
   {
      m_tagImage = value;
   }

   public String getTagNameOut()
   {
      return m_tagNameOut;
   }

   public void setTagNameOut( String value )
   {
      m_tagNameOut = value;
   }

   public GRIDCollection getTagRange()
   {
      return m_tagRange;
   }

   public class TagRangeItem
   {
      int        m_index;
      String     m_tagRangeValue;
      boolean    m_selected;

      public String getTagRangeValue()
      {
         return m_tagRangeValue;
      }

      public void setTagRangeValue( String value )
      {
         m_tagRangeValue = value;
      }

      public boolean getSelected()
      {
         return m_selected;
      }

      public void setSelected( boolean value )
      {
         m_selected = value;
         // Redraws the grid for this row's range but leaves m_actRangeIndex unchanged; only
         // onTagRangeClick moves the current index.
         buildAttributeArea(m_tagRangeValue,false);
      }

      public void onTagRangeClick()
      {
         // The grid is cleared and refilled by selectRange, so edits on the current range are
         // saved first.
         saveAttributeValues();
         selectRange(m_index);
      }
   }

   public class AttrLinesItem
   {
      int         m_index;
      String      m_attributeName;
      String      m_attribute;
      String      m_attrValueStatus;
      boolean     m_lineVisible;
      boolean     m_popupAvailable;
      String      m_value;
      String      m_inputtype;

      public ValidValueLine[] findValidValuesForValue() {
      	return m_wizardOpener.findValidValuesFor(m_tagNameProp,m_attributeName);
      }
   
      public void onAttributeClick()
      {
        m_attributeDescription = "";
        // m_index is the position in actAttributes, not the grid row, so it stays valid when
        // binding mode hides entries.
        String desc =actAttributes[m_index].getAttributeDescriptionID();

        if (desc != null && !desc.equals(""))
        { 
          // For binding properties and methods of 'xci' and 'nat' root tags, the description ID
          // gets a product specific prefix.
          String attrName=actAttributes[m_index].getAttributeName();

          // m_rootTagName must have been set by setRootTagName before any attribute is clicked.
          if (m_rootTagName.startsWith("xci") && 
              (attrName.endsWith("prop") || attrName.endsWith("method"))){
              desc = "xci_"+desc;
          }

          if (m_rootTagName.startsWith("nat") && 
              (attrName.endsWith("prop") || attrName.endsWith("method"))){
              desc = "njx_"+desc;
          }

          m_attributeDescription = replaceLiteralFromProject(m_tagProjectName,m_mulitlanguageFile,desc);

          // If no description can be found for the prefixed ID, use the original ID
          if (m_attributeDescription.indexOf("njx_") != -1 || m_attributeDescription.indexOf("xci_") != -1) {
       		m_attributeDescription = replaceLiteralFromProject(m_tagProjectName,m_mulitlanguageFile,actAttributes[m_index].getAttributeDescriptionID());
          }
        }
      }

      public String getAttribute()
      {
         return m_attribute;
      }

      public void setAttribute( String value )
      {
         m_attribute = value;
      }

      public String getAttrValueStatus()
      {
         return m_attrValueStatus;
      }

      public void setAttrValueStatus( String value )
      {
         m_attrValueStatus = value;
      }

      public boolean getLineVisible()
      {
         return m_lineVisible;
      }

      public void setLineVisible( boolean value )
      {
         m_lineVisible = value;
      }

      public boolean getPopupAvailable()
      {
         return m_popupAvailable;
      }

      public void setPopupAvailable( boolean value )
      {
         m_popupAvailable = value;
      }

      public String getValue()
      {
         return m_value;
      }

      public void setValue( String value )
      {
         m_value = value;
         // Writes through to every attribute whose name matches exactly, case-sensitive, unlike
         // findAttributeValue. Needs m_attributeList to be non-null.
         for (int i=0; i<m_attributeList.length; i++ ) {
            ControlAttribute ca = m_attributeList[i];
            if (ca.getName() != null && ca.getName().equals(m_attributeName)) {
               ca.setValue(m_value);
            }
         }
      }

      public String getInputType()
      {
         return m_inputtype;
      }

      public void setInputType( String value )
      {
         m_inputtype = value;
      }
   }

   public void onBack()
   {
      // Change the range.
      saveAttributeValues();
      // On the first range, Back returns to the tag entry page unless that page is already
      // showing.
      if (m_actRangeIndex == 0) {
        if (!findPageFileName().equals(m_tagEntryPage)) {          
          switchToPage(m_tagEntryPage);
        }
        m_backSelectable = false;
      } else {
        selectRange(m_actRangeIndex-1);
      }
   }

   public void onFirstRange()
   {
      // Change the range.
      switchToPage( "popupwizardtag.html");
      buildRangeAera();
      buildAttributeArea(m_actRange, true);
      m_backSelectable = true;
   }

   public void onNext()
   {
      // Check if at the last range.
      if (m_actRangeIndex == m_tagRange.size() - 1) {
         return;
      }
      // Change the range.
      saveAttributeValues();
      selectRange(m_actRangeIndex+1);
   }

   public void onQuit()
   {
      closePage();
   }

   public void onSave()
   {
      // Set the values from screen back to the attributs.
      saveAttributeValues();
      copyAttributeValues();
      m_wizardOpener.onControlWizardExit();
      closePage( );
   }

   /**
    * MAKE INFORMATIONS ABOUT THE TAG AVAILABLE.
    */
   private boolean buildTagScreen()
   {

      if (m_tagNameProp == null || m_tagNameProp.equals("")) {
         return false;
      }
      
      // Get the description for selected tag.
      String tagDescriptionID = m_wizard.getTagDescriptionID(   m_tagNameProp);
      if (tagDescriptionID == null || tagDescriptionID.equals("")) {
         return false;
      }
      // Get the string from the multilanguage handling with the 'replace' function
      m_tagDescription= replaceLiteralFromProject(m_tagProjectName,m_mulitlanguageFile,tagDescriptionID);
      return true;
   }

   /**
    * Build up the range area.
    */
   private void buildRangeAera()
   {
      int rangePos=-1;
      int foundBindingAttribute=0;

      if (m_tagNameProp == null || m_tagNameProp.equals("")) {
         return;
      }
      
      m_tagRange.clear();

      // Then, the ranges must be inserted into the range area of screen.
      String tagRanges[] = m_wizard.getTagRanges(m_tagNameProp);
      for (int i=0; i<tagRanges.length;i++) {
        if (m_editorType.equals("binding")) {
          // In case BINDING, we have to check whether at least one prop o
          // a method exist. If not, that range do not have to be shown.
          foundBindingAttribute=0;
          // This overwrites actAttributes; selectRange below rebuilds it for the range actually
          // shown.
          actAttributes = m_wizard.getRangeAttributes(m_tagNameProp,tagRanges[i]);
          for (int j=0;j<actAttributes.length;j++) {
          // Find the entry at the index.
            String attrName = actAttributes[j].getAttributeName();
            if (attrName.endsWith("prop") || attrName.endsWith("method")) {
              foundBindingAttribute=1;
              break;
            }
          }
          if (foundBindingAttribute==0) {
            // No binding entries found --> do not show at wizard.
            continue;
          } else {
            rangePos++;
          }
        } else {
          rangePos++;
        }
        TagRangeItem tagRange = new TagRangeItem();
        tagRange.m_tagRangeValue = tagRanges[i];
        tagRange.m_index = rangePos;
        m_tagRange.add(tagRange);
      }
      // Reset before selectRange(0) so its deselect step reads an index that exists in the new
      // list.
      m_actRangeIndex=0;
      selectRange(0);
      m_attributeDescription = "";
   }

   /**
    * Build up the attribute area for the given range.
    */
   private void buildAttributeArea( String range,boolean initialCall)
   {
      String attrName;
      ControlAttribute wizAttr=null;
      int index=-1,i;

      // With no ranges, binding mode shows a notice and ten hidden rows with navigation off. Other
      // modes just leave the grid as it is.
      if (m_tagRange.size()==0) {
         m_actRange = "";
         m_actRangeShortDesc = "";
         if (m_editorType.equals("binding") ) {
            m_actRangeShortDesc = "NO Binding Properties and Methods are Available for this Tag";
            setNextSelectable(false);
            setBackSelectable(false);
            m_attrLines.clear();
            for (i=0;i<10;i++) {
              AttrLinesItem attrItem = new AttrLinesItem();
              attrItem.m_lineVisible = false;
              m_attrLines.add(attrItem);
            }
         }
         return;
      }
      
      if (m_tagNameProp == null || m_tagNameProp.equals("")) {
         return;
      }
      m_actRange = range;
      // Get the image for the range.
      m_rangeImage = m_wizard.getRangeImage(m_tagNameProp,m_actRange);
      // Get the short description for the range.
      m_actRangeShortDesc = "";
      String rangeDescID = m_wizard.getRangeDescriptionId(m_tagNameProp,m_actRange);
      // getRangeDescriptionId must not return null here; an empty ID leaves the short description
      // empty.
      if (!rangeDescID.equals("")) {
         m_actRangeShortDesc = replaceLiteralFromProject(m_tagProjectName,m_mulitlanguageFile,rangeDescID);
      }
      // Get the description for the range.
      // When is first call, set to default value.
      if (initialCall==true) {
	    m_attributeDescription = replaceLiteral("popupwizard", "wizardInitHelpText");
      } else {
        m_attributeDescription ="";
      }
      
      actAttributes = m_wizard.getRangeAttributes(m_tagNameProp,m_actRange);

      m_attrLines.clear();
      // Now, fill the attribute from tag range into the the attribute part of screen.
      index=-1;
      for (i=0;i<actAttributes.length;i++) {
      // Find the entry at the index.
        attrName = actAttributes[i].getAttributeName();
        if (m_editorType.equals("binding")) {
          // In case BINDING, we have to check whether the entry is a prop o a method.
          if (attrName.endsWith("prop") || attrName.endsWith("method")) {
            index++;
          } else {
            // Not prop/method is not shown
            continue;
          }
        } else {
          index++;
        }

        AttrLinesItem attrItem = new AttrLinesItem();
        wizAttr=findAttributeValue(attrName);
        
        attrItem.m_lineVisible = true;
		attrItem.m_attrValueStatus = "EDIT";
		// Stores the index into actAttributes (i), not the visible row (index), for
		// onAttributeClick.
		attrItem.m_index = i;
        attrName = actAttributes[i].getAttributeName();
        attrItem.m_attributeName = attrName;
        // The label falls back to the raw attribute name when no matching ControlAttribute exists.
        String attrLabel =attrName;
        if (wizAttr != null) {
		  attrLabel = wizAttr.gethelpText();
		}
		// If attribute must be modified, -->Show it in other color. So the user can detect it.
        String aModus =actAttributes[i].getAttributeModus(); 
		// Obligatory attributes get a bold dark red HTML label and sometimes-obligatory ones plain
		// bold. Both need a matching ControlAttribute.
		if (aModus != null && aModus.equalsIgnoreCase("obligatory") && wizAttr != null) {
	      attrLabel = "<b style=\"color:#6C0000\">"+wizAttr.gethelpText()+"</b>";
	    }
        if (aModus != null && aModus.equalsIgnoreCase("sometimesobligatory") && wizAttr != null) {
   	      attrLabel = "<b>"+wizAttr.gethelpText()+"</b>";
   	    }
        
        attrItem.m_attribute = attrLabel;
        if (wizAttr != null) {
			attrItem.m_value = wizAttr.getValue();
			attrItem.m_popupAvailable = wizAttr.getHasValueHelp();
			attrItem.m_inputtype = wizAttr.getInputType();
        } else {
			// Without a matching attribute, m_inputtype stays null, so this row never opens the
			// multiline popup.
			attrItem.m_value = "";
			attrItem.m_popupAvailable = false;
        }
        m_attrLines.add(attrItem);
      }

      // Clean the unused attribute areas.
      // the loop shall start in case of BINDING with an unused index. In the other case,
      // we have to start clearing from the end of attribute list.
      if (m_editorType.equals("binding")) {
        i=index+1; 
      } else {
        i=actAttributes.length;
      }
      for (;i < 10; i++)
      {
         AttrLinesItem attrItem = new AttrLinesItem();
         attrItem.m_lineVisible = false;
         m_attrLines.add(attrItem);
      }
      return;
   }
   
   private ControlAttribute findAttributeValue(String name) {
   	 if ( m_attributeList == null ) {
   	   return null;
   	 }	   
   	 for (int i=0; i<m_attributeList.length;i++) {
       // Case-insensitive and the first match wins; returns null when no list has been set.
       if (name.equalsIgnoreCase(m_attributeList[i].getName())) {
          return m_attributeList[i];
       }
     }
   	 return null;
   }

   /**
    * Select the range defined through rangePos and build up
    * its attribute area.
    */
   private void selectRange( int rangePos )
   {
      TagRangeItem rangeItem;

      if (m_tagRange.size()==0) {
        m_actRange = "";
        m_actRangeShortDesc = "";
        return;
      }

      // Mark the actual range not to be selected first.
      rangeItem = (TagRangeItem)m_tagRange.get(m_actRangeIndex);
      rangeItem.m_selected = false;
      
      // Now we can change the range.
      rangeItem = (TagRangeItem)m_tagRange.get(rangePos);
      rangeItem.m_selected = true;
      buildAttributeArea(rangeItem.m_tagRangeValue, false);

      // Set the back selectable, when rangePos is not first item.
      if (rangePos > 0) {
        m_backSelectable = true;
      } else {
      	String aPage = findPageFileName();
      	if (aPage != null && !aPage.equals(m_tagEntryPage)) {
      	  m_backSelectable = true;
      	} else {
          m_backSelectable = false;
      	}
      }
      
      // Set the next selectable, when rangePos is not last item.
      if (rangePos < m_tagRange.size()-1) {
        m_nextSelectable = true;
      } else {
        m_nextSelectable = false;
      }

      m_actRangeIndex = rangePos;
   }

   /**
    * Save Attribute values back from values edited at webpage.
    */
   private void saveAttributeValues()
   {
      AttrLinesItem attrItem;
      ControlAttribute attrValue;

      if (m_attrLines == null) {
         return;
      }
   
      // First, save the values from entry fields into attributes array.
      for (int i=0; i<m_attrLines.size(); i++)
      {
         attrItem = (AttrLinesItem)m_attrLines.get(i);
         // Hidden padding rows carry no attribute name and are skipped.
         if (attrItem.m_lineVisible)
         {
           // First, find the right attribute entry.
           attrValue = findAttributeValue(attrItem.m_attributeName);
           if (attrValue != null) {
             attrValue.setValue(attrItem.m_value);
           }
         }
      }
   }
   
   /**
    * Copy values from own copied attributes to values at calling screen.
    */
   private void copyAttributeValues()
   {
      int i;
      ControlAttribute attrValue, attrList[];
   
      if (m_attributeList == null) {
         return;
      }
      
      // The opener gets new objects holding only name, value and value-help flag; help text and
      // input type are not copied.
      attrList = new ControlAttribute[m_attributeList.length];
      for (i=0; i<m_attributeList.length;i++) {
        attrValue= new ControlAttribute();
        attrValue.setName(m_attributeList[i].getName());
        attrValue.setValue(m_attributeList[i].getValue());
        attrValue.setHasValueHelp(m_attributeList[i].getHasValueHelp());
        attrList[i]=attrValue;
      }
      m_wizardOpener.setAttributeValues(attrList);
   }
  
   /**
    * Initialize the web page.
    * @see com.zallador.cis.server.Adapter#init()
    */
   public void init()
   {
      // Clearing the tag name makes later build calls return early until a new name is set.
      m_tagNameProp = "";
      m_wizard = ControlWizard.getInstance();
      // The ControlWizard singleton is created on first use if nobody has done so yet.
      if (m_wizard == null) {
        ControlWizard.initSingleton();
        m_wizard = ControlWizard.getInstance();
      }
          
      // Clear all attributes.
      m_tagRange.clear();
      m_attrLines.clear();
   }

   /**
    * Transfer the web page.
    * @see com.zallador.cis.server.Adapter#reactOnDataTransferStart()
    */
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
   }
   
   public void setEditorType(String value) {
   	// "binding" shows only prop/method attributes and their ranges; any other value shows all.
   	m_editorType = value;
   }
   
}
