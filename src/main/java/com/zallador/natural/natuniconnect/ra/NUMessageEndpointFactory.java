/*
 * Gives the resource adapter a new NUMessageEndpoint on each createEndpoint call, ignoring the
 * XAResource and the timeout, and reports delivery as not transacted for any method.
 */
package com.zallador.natural.natuniconnect.ra;

import java.lang.reflect.Method;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

/**
 * Hands the resource adapter a new NUMessageEndpoint for each message from the host;
 * delivery is not transacted.
 */
public class NUMessageEndpointFactory implements MessageEndpointFactory {

	@Override
	public MessageEndpoint createEndpoint(XAResource xaResource) throws UnavailableException {
		return new NUMessageEndpoint();
	}

	@Override
	public MessageEndpoint createEndpoint(XAResource xaResource, long timeout) throws UnavailableException {
		return new NUMessageEndpoint();
	}

	/**
	 * Returns false for every method, so delivery needs no transaction, and the XAResource passed
	 * to createEndpoint goes unused.
	 */
	@Override
	public boolean isDeliveryTransacted(Method method) throws NoSuchMethodException {
		return false;
	}

	@Override
	public String getActivationName() {
		return "NUMessageEndpoint";
	}

	@Override
	public Class<?> getEndpointClass() {
		return NUMessageEndpoint.class;
	}
}
