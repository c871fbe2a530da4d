package com.zallador.cis.workplace;

import com.zallador.cis.server.Adapter;

/**
 * Told when a natural page (NDO page adapter) inside the workplace has run its xciInit method.
 * It is looked up under the session key "compositeintegrator/IMFWorkplaceNatpageListener".
 */
public interface IMFWorkplaceNatpageListener {

	/**
	 * Called at the end of the invoke phase of the request in which the page ran xciInit.
	 */
	public void reactOnPageInit(Adapter natpageAdapter);

}
