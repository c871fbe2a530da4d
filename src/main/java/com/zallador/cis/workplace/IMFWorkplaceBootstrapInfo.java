package com.zallador.cis.workplace;

import com.zallador.cis.context.ILookupContext;

/**
 * The environment a workplace is bootstrapped in.
 */
public interface IMFWorkplaceBootstrapInfo {

	/**
	 * The session's lookup context; the workplace is bound there as "compositeintegrator/IWorkplace".
	 */
	public ILookupContext getSessionContext();

}
