package com.zallador.cis.workplace;

import com.zallador.cis.server.Adapter;

/**
 * A workplace that hosts pages as activities; it is bound in the session context under
 * {@link #IWORKPLACE_LOOKUP} so that pages can keep it informed about page switches and ends.
 */
public interface IWorkplace {

	/**
	 * Session context key under which the workplace is bound.
	 */
	public static final String IWORKPLACE_LOOKUP = "compositeintegrator/IWorkplace";

	/**
	 * Removes the activity running in the given subsession from the workplace, without killing the
	 * subsession.
	 */
	public void removePageFromWorkplace(String subsessionId);

	/**
	 * Records that the activity of the given subsession now shows contentURL with the given model id.
	 */
	public void updatePageInfo(String subsessionId, String contentURL, String modelId);

	/**
	 * Sets the title of the activity running in the given subsession.
	 */
	public void updatePageTitle(String subsessionId, String title);

	/**
	 * Brings the workplace frames up to date; callingAdapter is the adapter processing the request.
	 */
	public void updateWorkplace(Adapter callingAdapter);

}
