package com.zallador.cis.workplace;

/**
 * Event listener that also decides whether the workplace shows its popup when the maximum number
 * of activities is reached.
 */
public interface IMFWorkplaceEventListener3 extends IMFWorkplaceEventListener2 {

	/**
	 * @param maxWorkplaceActivities the configured maximum
	 * @return true to let the workplace show its message popup
	 */
	public boolean openPopupMaxNumberOfWorkplaceActivitiesReached(IMFWorkplace workplace, int maxWorkplaceActivities);

}
