package com.zallador.cis.workplace;

/**
 * Builds the workplace info for the session's language.
 */
public interface IMFWorkplaceBootstrapInfoProviderLanguageDependent {

	public MFWorkplaceInfo getWorkplaceInfo(String language);

}
