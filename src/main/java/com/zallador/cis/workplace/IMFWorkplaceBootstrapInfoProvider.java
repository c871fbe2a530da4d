package com.zallador.cis.workplace;

/**
 * Builds the workplace info when the workplace starts (bootStrapClassName of MFWorkplaceAdapter).
 */
public interface IMFWorkplaceBootstrapInfoProvider {

	public MFWorkplaceInfo getWorkplaceInfo();

}
