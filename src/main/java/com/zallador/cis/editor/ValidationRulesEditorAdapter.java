/*
 * Edits the validation rules stored as one attribute string of an editor node, shown in a popup
 * with a rule list and a line editor. init parses the stored value into two lists that share
 * positions: rules keeps each encoded rule, and m_validationRules keeps the row shown for it.
 * onAddRules or onModifyRule fills m_rulescontent with editable lines, and onOkLine encodes those
 * lines plus the message back into one rule and then appends it or replaces the old one. onOk
 * joins all rules and the event with "_" and writes them to whichever target init received. It
 * also stores the translation reference on the first tree node.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.popups.PopupWizardModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.ValidValueLine;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The popup has two states switched by m_showrulesdetail: the rule list at 600x240 and the line
 * editor at 600x520, which grows to 600x550 when the translation reference field is shown.
 */
public class ValidationRulesEditorAdapter extends Adapter {
	//rule messages
	String m_message;
	/**
	 * Optional text id. When it is set, it is stored after a "$" behind the message, and the rule
	 * list shows it instead of the message. A translation reference must then exist.
	 */
	String m_messageTextId;

	//event on which the rules are checked
	String m_event = "onchange";
	
	//Show rule details when Add or Edit rules are clicked
	boolean m_showrulesdetail;
	//Display defined rule messages
	TEXTGRIDCollection m_validationRules = new TEXTGRIDCollection(); 
	
	//Flag to indicate if 'Add' option is selectable
	boolean m_addSelectable = true;
	//Rules data
	GRIDCollection m_rulescontent = new GRIDCollection();

	
	/**
	 * Set true only by onOkLine when a text id is given without a translation reference; opening
	 * the detail view resets it.
	 */
	boolean m_showtransalationref;
	
	//Translation reference of the node
	String m_translationReference = null;
	
	/**
	 * Set by both public init overloads. It supplies the tree node that holds the translation
	 * reference and refreshes the preview in onOk.
	 */
	EditorModel6 em6;
	/**
	 * After either public init, one of m_ai6 and m_ali is set and the other is null; onOk writes
	 * the joined rule string to whichever is set.
	 */
	AttributeInfo6 m_ai6;
	/**
	 * Read by RulescontentItem.findValidValuesForLeftoperand, so a public init overload must run
	 * before the lines list their left operands.
	 */
	Protocol protocol;
	PopupWizardModel.AttrLinesItem m_ali;

	//Vector to maitain set of rules
	Vector rules = new Vector();
	
	//Item representing the current rule message
	ViewvalidationruleItem selectedRule;
	
	//Flag indicating if a rule is modified
	boolean rulemodified = false;
	
	public String getMessage() {
		return m_message;
	}
	public void setMessage(String v) {
		m_message = v;
	}
	
	public String getMessageTextId() {
		return m_messageTextId;
	}
	public void setMessageTextId(String v) {
		m_messageTextId = v;
	}
	
	public String getEvent() {
		return m_event;
	}
	public void setEvent(String v) {
		m_event = v;
	}
	
	
	public boolean getShowrulesdetail() {
		return m_showrulesdetail;
	}
	public void setShowrulesdetail(boolean v ) {
		m_showrulesdetail = v;
	}
	
	public TEXTGRIDCollection  getValidationRules() {
		return m_validationRules;
	}
	
	public boolean  getAddSelectable() {
		return m_addSelectable;
	}
	public void setAddSelectable(boolean v) {
		m_addSelectable = v;
	}
	
	public GRIDCollection getRulescontent() {
		return m_rulescontent;
	}

	public boolean  getShowtransalationref() {
		return m_showtransalationref;
	}
	public void setShowtransalationref(boolean v ) {
		m_showtransalationref = v;
	}

	public String getTranslationReference() {
		return m_translationReference;
	}
	public void setTranslationReference(String v) {
		m_translationReference = v;
	}

	/**
	 * Choices for m_event, which onOk appends as the last "_"-separated entry of the stored value.
	 */
	public ValidValueLine[] findValidValuesForEvent()
	{
		ValidValueLine[] v= new ValidValueLine[2];
		v[0] = new ValidValueLine("onchange");
		v[1] = new ValidValueLine("onsubmit");
		return v;
	}
	
	/**
	 * Init one rule line
	 */
	public void onAddRules() {
		// Starts a new rule with one blank line. Because rulemodified is false, onOkLine appends
		// the rule instead of replacing one.
		m_rulescontent.clear();
		m_rulescontent.add(new RulescontentItem());
		m_message = "";
		m_messageTextId = "";
		rulemodified = false;
		m_addSelectable = true;
		m_showrulesdetail = true;
		m_showtransalationref = false;
		findFunctionsLivingPopup().setPopupSize(600, 520);
	}
	
	/**
	 * Modify a selected rule
	 */
	public void onModifyRule(){
		int ruleIndex = 0;
		selectedRule = null;
		//find the selected rule from validation rules collection
		for(int yy=0;yy<m_validationRules.size();yy++){
			// The loop does not stop at a match, so when several rows are selected the last one is
			// edited.
			ViewvalidationruleItem vr =(ViewvalidationruleItem)m_validationRules.get(yy);
			if(vr.m_selected){
				selectedRule = vr;
			}
		}
		if (selectedRule == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg1"));
			return;
		}
		// ruleIndex equals the row's position in both m_validationRules and rules; init, onOkLine
		// and the renumbering in onRemoveRule keep it so.
		ruleIndex = selectedRule.getRuleIndex();
		m_rulescontent.clear();
		// Example entry: "first*usf*name;==;ahfnb;And-Bad value" splits on "-" into one line and
		// the message "Bad value".
		String ruleContent = (String) rules.get(ruleIndex);

		if(ruleContent != null && ruleContent != ""){
			//tokenize the rule/s based on rule delimiter
			String ruleString[] = CSVManager.decodeString(ruleContent,"-");
			//for each rule add one line
			for(int yy=0;yy<ruleString.length-1;yy++) {
				RulescontentItem rci = new RulescontentItem();
				String rule = ruleString[yy];
				// Each line holds the left operand, condition token, right operand and an optional
				// join condition. The last "-" part is the message, which is why the loop stops
				// one element short.
				String content[] = CSVManager.decodeString(rule);
				//node name
				String lo = content[0];
				// Restores "_" and "-" from the markers written by onOkLine. Both sides test index
				// > 0, so a character at position 0 is never encoded and a marker at position 0 is
				// never decoded.
				while(lo.indexOf("*usf*") > 0){
					 lo = lo.substring(0,lo.indexOf("*usf*"))+"_"+lo.substring(lo.indexOf("*usf*")+5,lo.length());
				}
				while(lo.indexOf("*dsf*") > 0){
					 lo = lo.substring(0,lo.indexOf("*dsf*"))+"-"+lo.substring(lo.indexOf("*dsf*")+5,lo.length());
				}
				//Form the node name based on delimiter
				rci.m_leftoperand = lo;
				
				//Condition 
				if(content[1].equals("!="))
					rci.m_condition = "not equal to";
				else if(content[1].equals("=="))
					rci.m_condition = "equal to";
				else if (content[1].equals("lt"))
					rci.m_condition = "less than";
				else if (content[1].equals("gt"))
					rci.m_condition = "greater than";
				else if (content[1].equals("ltet"))
					rci.m_condition = "less than or equal to";
				else if (content[1].equals("gtet"))
					rci.m_condition = "greater than or equal to";
				else if (content[1].equals("null"))
					rci.m_condition = "null";
				else if (content[1].equals("not null"))
					rci.m_condition = "not null";
				else if (content[1].equals("cnts"))
					rci.m_condition = "contains";
				else if (content[1].equals("dncnts"))
					rci.m_condition = "does not contain";
				else if (content[1].equals("sw"))
					rci.m_condition = "starts with";
				else if (content[1].equals("dnsw"))
					rci.m_condition = "does not start with";
				else if (content[1].equals("mp"))
					rci.m_condition = "matches pattern";
				else if (content[1].equals("dnmp"))
					rci.m_condition = "does not match pattern";

				//right operand
				if(content[1].equals("null") || content[1].equals("not null")){
					// Null checks are stored with the literal "null" as their right operand, and
					// it is not shown in the editor.
					rci.m_rightoperand = "";
					
				} else {
					rci.m_rightoperand = ruleStingToString(content[2]);
				}
				
				//join condition
				if(content.length == 4){
					// A fourth field exists only when onOkLine saw a non-empty join condition, so
					// a missing one leaves m_joincondition null.
					rci.m_joincondition = content[3];
				}
				m_rulescontent.add(rci);
			}
			
			//message contains rule message & rule indication
			if(ruleString[ruleString.length - 1].indexOf("$") >= 0){
			
				// "message$textid" form; both parts are decoded, so "hfn", "scln" and "undscr"
				// turn back into "-", ";" and "_".
				String rulemessage[] = CSVManager.decodeString(ruleString[ruleString.length -1], "$");
				m_message = ruleStingToString(rulemessage[0]);
				m_messageTextId = ruleStingToString(rulemessage[1]);
			}
			else {
				m_message = ruleStingToString(ruleString[ruleString.length -1]);
				m_messageTextId = "";
			}
		}
		m_showrulesdetail = true;
		rulemodified = true;
		// At most five lines are allowed, so Add is disabled when the loaded rule already has
		// five.
		m_addSelectable = m_rulescontent.size() < 5;
		m_showtransalationref = false;
		findFunctionsLivingPopup().setPopupSize(600, 520);
	}
	
	/**
	 * Remove a rule
	 */
	public void onRemoveRule() {
		//find the selected rules, from the end so that the indexes stay valid
		ViewvalidationruleItem removedRule = null;
		for(int yy=m_validationRules.size()-1;yy>=0;yy--){
			ViewvalidationruleItem vr =(ViewvalidationruleItem)m_validationRules.get(yy);
			if(vr.m_selected){
				//Indicate the removed rule
				removedRule =vr; 
				// Removing a later entry never shifts earlier positions, so each earlier row's
				// ruleIndex still points at its own entry in rules when that row is reached.
				m_validationRules.remove(removedRule);
				//remove the selected rule from rules vector
				rules.remove(removedRule.getRuleIndex());
			}
		}
		// removedRule is the last selected row found; it stays null only when nothing was
		// selected.
		if(removedRule == null){
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg2"));
			return;
		}
		
		//renumber the remaining rules
		for(int yy=0;yy<m_validationRules.size();yy++){
			((ViewvalidationruleItem)m_validationRules.get(yy)).setRuleIndex(yy);
		}
	}
	
	/**
	 * ok button clicked => set rule/s to the node property
	 */
	public void onOk() {
		// With two rules r1 and r2 and event onchange, the result is "r1_r2_onchange". With no
		// rules, the value is the empty string and the event is not stored.
		String updateRule = "";
		if(rules.size() != 0){
			updateRule = rules.get(0).toString();
			for(int yy=1;yy<rules.size();yy++){
				updateRule = updateRule+"_"+rules.get(yy).toString();
			}
			updateRule = updateRule+"_"+m_event;
		}
		// Only the target set by the public init overload is non-null.
		if(m_ai6 != null)
			m_ai6.setValue(updateRule, true);
		if(m_ali != null)
			m_ali.setValue(updateRule);
		
		//Set translation reference to the node
		if(m_translationReference != null && !m_translationReference.equals("")){
			setTranslationReference();
		}

		// The value and reference are written first, so the preview refresh sees them before the
		// page closes.
		em6.checkPreview(false);
		closePage();
	}

	public void onCancel() {
		closePage();
	}
	
	/**
	 * To add a line for multiple rules definitin
	 */
	public void onAddLine() {
		if(m_rulescontent.size() > 0){
			RulescontentItem rci = (RulescontentItem) m_rulescontent.get(m_rulescontent.size()-1); 
			// A new line may follow only one whose join condition was chosen. Only null is
			// rejected, so the empty choice from findValidValuesForJoincondition passes.
			if((rci.getJoincondition() == null)){
				outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg3"));
				return;
			}
			m_rulescontent.add(new RulescontentItem());
			if(m_addSelectable != true){
				m_addSelectable = true;
			}
		}
		else{
			m_rulescontent.add(new RulescontentItem());
			if(m_addSelectable != true){
				m_addSelectable = true;
			}
		}
		
		//disable 'Add' item if 5 lines of rules are already defined
		if(m_rulescontent.size() == 5)
			m_addSelectable = false;
	}
	
	/**
	 * To delete a line for multiple rules definition
	 */
	public void onDeleteLine() {
		// Selected lines are gathered first and removed afterwards, so removals do not shift
		// positions during the scan.
		Vector selecteditem = new Vector();
		//find the selected lines
		for(int yy=0;yy<m_rulescontent.size();yy++){
			RulescontentItem c = (RulescontentItem) m_rulescontent.get(yy);
			if(c.m_selected){
				selecteditem.add(c);
			}
		}
		if(selecteditem.size() == 0){
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg4"));
			return;
		}
		//remove the selected lines
		for(int yy=0;yy<selecteditem.size();yy++)
			m_rulescontent.remove(selecteditem.get(yy));
		if(m_rulescontent.size()<5)
			m_addSelectable = true;
	}
	
	/**
	 * check the rule line is valid
	 * left operand is not null
	 * condition != null
	 * right operand != null
	 */
	public void onOkLine() {
		//Collect lines that were left empty
		Hashtable itemModified = new Hashtable();
		// A line whose four fields are all null counts as blank and is skipped below rather than
		// rejected.
		for(int yy=0;yy<m_rulescontent.size();yy++){
			RulescontentItem rl = (RulescontentItem)m_rulescontent.get(yy);
			if(rl.m_leftoperand == null && rl.m_condition == null && rl.m_rightoperand ==null && rl.m_joincondition ==null){
				itemModified.put(rl,rl);
			}
		}

		//Encode each non-empty line
		String rule = "";
		// Example: left "first_name", "equal to", right "a-b", join "And" encodes to
		// "first*usf*name;==;ahfnb;And", and several lines are joined with "-".
		for(int yy=0;yy<m_rulescontent.size();yy++){
			RulescontentItem rl = (RulescontentItem)m_rulescontent.get(yy);
			
			if(itemModified.get(rl)== null){
				if(!rule.equals(""))
					rule = rule + "-";
				if((rl.m_leftoperand == null) || (rl.m_leftoperand.equals(""))){
					outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg5"));
					return;
				}
				// The item's own field is rewritten to the encoded form, so the line keeps the
				// markers from here on.
				if(rl.m_leftoperand.indexOf("_") > 0){
					rl.m_leftoperand = rl.m_leftoperand.replaceAll("_","*usf*");
				}
				if(rl.m_leftoperand.indexOf("-") > 0){
					rl.m_leftoperand = rl.m_leftoperand.replaceAll("-","*dsf*");
				}
				
				rule = rule + rl.m_leftoperand;
				rule = rule + ";";
				// Display names map to the same tokens that onModifyRule decodes.
				if((rl.m_condition != null) && rl.m_condition.equalsIgnoreCase("equal to" )){
					rule = rule + "==";
				}
				else if((rl.m_condition != null) && rl.m_condition.equalsIgnoreCase("not equal to")){
					rule = rule + "!=";
				}
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("less than")){
					rule = rule + "lt";
				}
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("greater than")){
					rule = rule + "gt";
				}
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("less than or equal to"))
					rule = rule + "ltet";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("greater than or equal to"))
					rule = rule + "gtet";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("null"))
					rule = rule + "null";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("not null"))
					rule = rule + "not null";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("contains"))
					rule = rule + "cnts";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("does not contain"))
					rule = rule + "dncnts";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("starts with"))
					rule = rule + "sw";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("does not start with"))
					rule = rule + "dnsw";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("matches pattern"))
					rule = rule + "mp";
				else if((rl.m_condition != null) &&rl.m_condition.equalsIgnoreCase("does not match pattern"))
					rule = rule + "dnmp";
				else {
					// Reached when the condition is null or is not one of the fourteen names.
					outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg6"));
					return;
				}
				
				rule = rule + ";";
				
				//null checks need no right operand
				if(rl.m_condition.equalsIgnoreCase("null") || rl.m_condition.equalsIgnoreCase("not null") ){
					rule = rule+ "null";
				}
				else {
					//validate right operand
					if((rl.m_rightoperand == null) || (rl.m_rightoperand.equals(""))){
						outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg7"));
						return;
					}
					
					// The right operand is encoded so that its ";", "-" and "_" cannot split the
					// stored rule.
					rule = rule + stringToRuleSting(rl.m_rightoperand);
					
				}
				
				if(rl.m_joincondition != null  && !rl.m_joincondition.equals("")){
					rule = rule + ";";
					rule = rule + rl.m_joincondition;	
				}
			}
		}
		// Empty when every line was blank or there were no lines.
		if(rule.equals("")){
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg5"));
			return;
		}
		//message check
		if(((m_message == null)||m_message.equals("") )&&((m_messageTextId == null)||m_messageTextId.equals("") ))	{
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg8"));
			return;
		}

		// Both texts are encoded because they sit after a "-" and around a "$" in the stored rule.
		String sentence = stringToRuleSting(m_message);
		String mtextid = stringToRuleSting(m_messageTextId);
		// The detail view stays open with its values. Once a reference is entered, the next
		// onOkLine passes this check and saves.
		if(((m_translationReference == null)||m_translationReference.equals(""))&&((m_messageTextId != null)&&!m_messageTextId.equals("") )){
			//a message text id needs a translation reference
			outputMessage(MT_ERROR,  replaceLiteral(MLMSG, "ValidationRulesEditorAdapter.msg9"));
			m_showtransalationref = true;
			findFunctionsLivingPopup().setPopupSize(600, 550);
			/*keep the previous values*/
			return;
		}
		
		String rulemsg = "";
		if((m_messageTextId != null) &&!(m_messageTextId.equals("") )){
			rulemsg = rule+"-"+sentence+"$"+mtextid;
			// From here on mtextid is only the row label: the raw text id if given, else the raw
			// message.
			mtextid  = m_messageTextId;
		}
		else{
			rulemsg = rule+"-"+sentence;
			mtextid = m_message;
		}
		
		// A rule opened by onModifyRule replaces its entry at the same index in both lists;
		// otherwise a new row is added.
		if(rulemodified){
			m_validationRules.set(selectedRule.getRuleIndex(),new ViewvalidationruleItem(mtextid, selectedRule.getRuleIndex())); 
			rules.set(selectedRule.getRuleIndex(),rulemsg);
			rulemodified = false;
		}
		else {
			// The new row's index is the current size, which is also the position the rule takes
			// in rules.
			m_validationRules.add(new ViewvalidationruleItem(mtextid, m_validationRules.size()));
			rules.add(rulemsg);
		}
		m_showrulesdetail = false;
		findFunctionsLivingPopup().setPopupSize(600, 240);
	}

	
	public void  setTranslationReference(){
		// The reference goes to the first tree node only; an empty list ends quietly.
		List nodes = em6.m_nodes.findListOfTreeNodes();
		if (nodes.size() == 0) {
			return;
		}
		NodeInfo6 ni6 = (NodeInfo6)nodes.get(0);
		if(ni6 != null){
			ni6.setAttribute("translationreference",m_translationReference);
		}
	}
	
	public void onCancelLine() {
		findFunctionsLivingPopup().setPopupSize(600, 240);
		m_showrulesdetail = false;
	}
	
	public void init() {
		m_showrulesdetail = false;
	}
	
	public void init(AttributeInfo6 v, Protocol protocol) {
		m_showrulesdetail = false;
		m_showtransalationref = false;
		m_ai6 = v;
		m_ali = null;
		this.protocol = protocol;
		// EditorModel6 is used if that adapter exists, otherwise EclipseEditorModel6.
		em6 = (EditorModel6)findAdapter(checkIfAdapterExists(EditorModel6.class) ? EditorModel6.class : EclipseEditorModel6.class);
		
		init(v.m_value);
	}
	
	public void init(PopupWizardModel.AttrLinesItem v, Protocol protocol) {
		m_showrulesdetail = false;
		m_showtransalationref = false;
		m_ai6 = null;
		m_ali = v;
		this.protocol = protocol;
		em6 = (EditorModel6)findAdapter(checkIfAdapterExists(EditorModel6.class) ? EditorModel6.class : EclipseEditorModel6.class);
		
		init(v.getValue());
	}
	
	private void init(String value)
	{
		// Clears both lists and the message so nothing from an earlier call remains. The reference
		// is reloaded from the first tree node.
		m_validationRules.clear();
		rules.clear();
		m_message = "";
		m_messageTextId = "";
		m_translationReference = null;
		List nodes = em6.m_nodes.findListOfTreeNodes();
		if (nodes.size() != 0) {
			NodeInfo6 ni6 = (NodeInfo6)nodes.get(0);
			if(ni6 != null){
			    AttributeInfo6 ai[] = ni6.findAttributes();
				AttributeInfo6 refval = null;
				// The first attribute named translationreference, ignoring case, supplies the
				// reference if its value is not null.
				for(int tt=0;tt<ai.length;tt++)	{
					if(ai[tt] != null){
						if(ai[tt].m_attribute != null && ai[tt].m_attribute.equalsIgnoreCase("translationreference")){
							refval = ai[tt];
							break;
						}
					}
				}
				if(refval != null){
					if(refval.m_value !=null){
						m_translationReference = refval.m_value;
					}	
				}
			}
		}
		
		if (value != null && !value.equals("")) {
			//get one set of rules
			String ruleEntries[] = CSVManager.decodeString(value, "_");
			// Every entry except the last is a rule. For "r1_r2_onchange", indexes 0 and 1 are
			// rules and "onchange" becomes m_event.
			for(int index=0;index<=ruleEntries.length - 2;index++){
				//seperate message reference and message content
				String ruleContent[] = CSVManager.decodeString(ruleEntries[index].toString(),"-");
				// The message is decoded before splitting on "$", and a row shows the text id when
				// one is present.
				String validationmsg = ruleStingToString(ruleContent[ruleContent.length-1]);
				if(validationmsg.indexOf("$") >= 0){
					String mesgs[] = CSVManager.decodeString(validationmsg, "$");
					m_validationRules.add(new ViewvalidationruleItem(mesgs[1], index));
				}
				else
					m_validationRules.add(new ViewvalidationruleItem(validationmsg, index));
				rules.add(ruleEntries[index]);
			}
			// An empty or null value leaves m_event at its previous setting.
			m_event = ruleEntries[ruleEntries.length-1];	
		}
	}
	
	/*
	 * Encode special characters for storing in the rule string
	 */
	private String stringToRuleSting(String rulemsg){
		// Example: "a;b-c_d" becomes "asclnbhfncundscrd". A single quote becomes a double quote
		// only if the first quote is not at position 0, and ruleStingToString does not change it
		// back.
		if(rulemsg.indexOf(";") >= 0){
			rulemsg = rulemsg.replaceAll(";", "scln");
		}
		if(rulemsg.indexOf("-") >= 0)
			rulemsg = rulemsg.replaceAll("-", "hfn");
		if(rulemsg.indexOf("_") >= 0)
			rulemsg = rulemsg.replaceAll("_", "undscr");

		if(rulemsg.indexOf("'") > 0)
			rulemsg = rulemsg.replaceAll("'", "\"");
		return rulemsg;
	}
	
	/*
	 * Decode a stored rule string for display in GUI
	 */
	private String ruleStingToString(String rulemsg){
		// Reverses the three word markers of stringToRuleSting in the same order.
		if(rulemsg.indexOf("scln") >= 0)
			rulemsg = rulemsg.replaceAll("scln", ";");
		if(rulemsg.indexOf("hfn") >= 0)
			rulemsg = rulemsg.replaceAll("hfn", "-");
		if(rulemsg.indexOf("undscr") >= 0)
			rulemsg = rulemsg.replaceAll("undscr", "_");
		return rulemsg;
	}


	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
	}

	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
	}

	public void reactOnDataCollectionStart() {
		super.reactOnDataCollectionStart();
	}

	public void reactOnDataCollectionEnd() {
		super.reactOnDataCollectionEnd();
	}

	/**
	 * One row of the rule list. It holds the label shown and its position in rules.
	 */
	public class ViewvalidationruleItem {
		boolean m_selected;
		String m_validationRuleMsg;
		/**
		 * Kept equal to the row's position by onRemoveRule's renumbering and by onOkLine.
		 */
		private int ruleIndex;
		
		public ViewvalidationruleItem(String message, int index){
			m_validationRuleMsg = message;
			ruleIndex = index;
			
		}

		public boolean getSelected() {
			return m_selected;
		}
		
		public void setSelected(boolean v){
			m_selected = v;
		}

		public String getValidationRuleMsg() {
			return m_validationRuleMsg;
		}

		public void setValidationRuleMsg(String m_validationRuleMsg) {
			this.m_validationRuleMsg = m_validationRuleMsg;
		}

		public int getRuleIndex() {
			return ruleIndex;
		}

		public void setRuleIndex(int ruleIndex) {
			this.ruleIndex = ruleIndex;
		}
	}
	
	
	/*
	 * Class to maintain each lines of rules definition
	 */
	public class RulescontentItem {
		/**
		 * Fields hold display text such as "equal to"; onOkLine encodes them and onModifyRule
		 * fills them from a stored rule.
		 */
		String m_leftoperand;
		String m_condition;
		String m_joincondition;
		String m_rightoperand;
		boolean m_selected;
	
		public String getLeftoperand() {
			return m_leftoperand;
		}
	
		public void setLeftoperand(String m_leftoperand) {
			this.m_leftoperand = m_leftoperand;
		}
	
		public String getCondition() {
			return m_condition;
		}
	
		public void setCondition(String m_condition) {
			this.m_condition = m_condition;
		}
	
		public String getJoincondition() {
			return m_joincondition;
		}
	
		public void setJoincondition(String m_joincondition) {
			this.m_joincondition = m_joincondition;
		}
	
		public String getRigthoperand() {
			return m_rightoperand;
		}
	
		public void setRigthoperand(String m_rightoperand) {
			this.m_rightoperand = m_rightoperand;
		}
	
		public boolean getSelected() {
			return m_selected;
		}
	
		public void setSelected(boolean v) {
			m_selected = v;
		}
	
		public ValidValueLine[] findValidValuesForLeftoperand() {
			
			// Lists the left operand choices from the protocol's "field" items.
			ProtocolItem  protocolItem[] = protocol.getProtocolItems();
			Vector v = new Vector();
			String t = "";
			String a = "";
			for (int index = 0; index < protocolItem.length; index++)	{
				if (protocolItem[index].getTag().equalsIgnoreCase("field") == true) {
					String attrb = protocolItem[index].getAttributes();
					String attrarray[] = attrb.split(" ");
					// Takes the first space-separated token of the attributes and keeps the part
					// after its first "/". For example, "x/y z" gives "y", and a token without "/"
					// is kept whole.
					v.add(attrarray[0].substring(attrarray[0].indexOf("/")+1)); 
				}
			}

			ValidValueLine vvl[] = new ValidValueLine[v.size()]; 
			for(int ww=0;ww<v.size();ww++){
				vvl[ww] = new ValidValueLine((v.get(ww)).toString());
			}
			return vvl;
		}
		
		public ValidValueLine[] findValidValuesForCondition(){
			// The names here must match those encoded by onOkLine, or that line is rejected.
			ValidValueLine[] v= new ValidValueLine[14];
			v[0] = new ValidValueLine("equal to");
			v[1] = new ValidValueLine("not equal to");
			v[2] = new ValidValueLine("less than");
			v[3] = new ValidValueLine("greater than");
			v[4] = new ValidValueLine("less than or equal to");
			v[5] = new ValidValueLine("greater than or equal to");
			v[6] = new ValidValueLine("null");
			v[7] = new ValidValueLine("not null");
			v[8] = new ValidValueLine("contains");  
			v[9] = new ValidValueLine("does not contain");
			v[10] = new ValidValueLine("starts with");  
			v[11] = new ValidValueLine("does not start with");
			v[12] = new ValidValueLine("matches pattern");  
			v[13] = new ValidValueLine("does not match pattern");
			return v;
		}
		
		public ValidValueLine[] findValidValuesForJoincondition() {
			ValidValueLine[] v= new ValidValueLine[3];
			// The empty choice ends the rule, and onOkLine writes a join field only when it is
			// non-empty.
			v[0] = new ValidValueLine("");
			v[1] = new ValidValueLine("And");
			v[2] = new ValidValueLine("Or");
			return v;
		}
	}
}
