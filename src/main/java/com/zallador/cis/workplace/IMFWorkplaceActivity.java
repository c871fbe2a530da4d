package com.zallador.cis.workplace;

/**
 * One activity (tab) of the workplace: a page running in its own interaction subsession.
 */
public interface IMFWorkplaceActivity {

	public String getSubsessionId();

	public String getTitle();

	/**
	 * The URL the activity currently shows.
	 */
	public String getURL();

	/**
	 * The model id of the page adapter the activity currently shows.
	 */
	public String getAdapterId();

	public String getAdapterClassName();

	public String getPageApplication();

	public String getSessionId();

	/**
	 * Creation time of the activity in milliseconds.
	 */
	public long getStartDate();

	public String getActivityId();

	public boolean getIsActive();

}
