package com.zallador.cis.workplace;

/**
 * Bootstrap provider used when the workplace is given neither a bootstrap URL nor a bootstrap
 * class: a workplace without topics that shows the default content page.
 */
public class MFDefaultBootstrapInfoProvider implements IMFWorkplaceBootstrapInfoProvider {

	public MFDefaultBootstrapInfoProvider() {
		super();
	}

	public MFWorkplaceInfo getWorkplaceInfo() {
		return new MFWorkplaceInfo();
	}

}
