package com.zallador.cis.workplace;

/**
 * Builds the workplace info from the bootstrap environment (init parameters, session).
 */
public interface IMFWorkplaceBootstrapInfoProvider2 {

	public MFWorkplaceInfo getWorkplaceInfo(MFWorkplaceBootstrapInfo bootstrapInfo);

}
