package com.zallador.sdo.impl;

import commonj.sdo.helper.HelperContext;

/**
 * SDO helper provider (named in META-INF/services/commonj.sdo.impl.HelperProvider): the SDO
 * library's provider with XMLHelperImpl as XML helper.
 */
public class HelperProviderImpl extends org.apache.tuscany.sdo.helper.HelperProviderImpl {
	public HelperProviderImpl() {
		super();
	}

	public HelperContext createDefaultHelpers() {
		HelperContext context = super.createDefaultHelpers();
		xmlHelper = new XMLHelperImpl(context);
		return context;
	}
}
