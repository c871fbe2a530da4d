package com.zallador.cis.workplace;

/**
 * Event listener that is also told when activities are added or removed and when the maximum
 * number of activities is reached.
 */
public interface IMFWorkplaceEventListener2 extends IMFWorkplaceEventListener {

	/**
	 * The cisconfig limit maxworkplaceactivities is reached and another page is requested.
	 *
	 * @return true if the listener handled it; false makes the workplace show its message popup
	 */
	public boolean reactOnMaxNumberOfWorkplaceActivitiesReached(IMFWorkplace workplace, String contentURL, String title);

	/**
	 * @param currentActivity the active activity, or null if none is active
	 * @param activityToAdd the activity about to be added
	 * @return false to veto adding it
	 */
	public boolean reactOnAddPageToWorkplace(IMFWorkplace workplace, IMFWorkplaceActivity currentActivity, IMFWorkplaceActivity activityToAdd);

	/**
	 * The activity was removed from the workplace.
	 */
	public void reactOnRemovePageFromWorkplace(IMFWorkplace workplace, IMFWorkplaceActivity removedActivity);

}
