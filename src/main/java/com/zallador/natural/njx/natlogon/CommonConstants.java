package com.zallador.natural.njx.natlogon;

/**
 * Constants shared by the rich host pages.
 */
public final class CommonConstants {

	/**
	 * Version of the page runtime, "major.minor.service.fix"; fix -1 = Preview, -2 = Preview 2,
	 * 0 = release, otherwise the fix number. Sent to the host as xcirequestcontext.njxversion.
	 */
	public static final String NJX_VERSION_NUMBER = "1.0.0.0";

	private CommonConstants() {
	}
}
