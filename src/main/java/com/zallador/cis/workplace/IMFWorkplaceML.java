package com.zallador.cis.workplace;

/**
 * Workplace whose activity titles may carry a text id, so that they can be translated again when
 * the language changes.
 */
public interface IMFWorkplaceML extends IMFWorkplace {

	public String addPageToWorkplace(String contentURL, String title, String titleId, String activityId);

	public String showPageInWorkplace(String contentURL, String title, String titleId, boolean activate, boolean followPageSwitches, String activityId);

	public void addHTMLPageToWorkplace(String htmlFileName, String title, String titleId);

	public void addHTMLPageToWorkplace(String htmlFileName, String title, String titleId, boolean secondPage);

	public void showHTMLPageInWorkplace(String htmlFileName, String title, String titleId);

	public void showHTMLPageInWorkplace(String htmlFileName, String title, String titleId, boolean secondPage);

}
