package com.zallador.cis.workplace;

/** Workplace built in Java, as an application's bootstrap class does: one topic, one page node. */
public class TestBootstrapProvider implements IMFWorkplaceBootstrapInfoProvider
{
	public MFWorkplaceInfo getWorkplaceInfo()
	{
		MFWorkplaceInfo info = new MFWorkplaceInfo();
		MFWorkplaceTopic topic = new MFWorkplaceTopic("Coded", info);
		topic.getTree().addTopNode(new MFWorkplaceTreeNodeCISPage("Coded About", null,
				"/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplaceAbout.html", false, true), true);
		return info;
	}
}
