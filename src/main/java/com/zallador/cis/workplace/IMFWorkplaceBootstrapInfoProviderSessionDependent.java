package com.zallador.cis.workplace;

import com.zallador.cis.context.ILookupContext;

/**
 * Builds the workplace info from the session's lookup context.
 */
public interface IMFWorkplaceBootstrapInfoProviderSessionDependent {

	public MFWorkplaceInfo getWorkplaceInfo(ILookupContext sessionContext);

}
