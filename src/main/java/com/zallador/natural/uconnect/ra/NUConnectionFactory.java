/*
 * Hands out CCI connections to the host connector, but only once the resource adapter has been
 * started. Each getConnection call looks the adapter up again through the managed connection
 * factory, so an adapter that is associated or started later is picked up. One record factory is
 * shared by every caller of this factory instance, and the JNDI reference is only stored here.
 */
package com.zallador.natural.uconnect.ra;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

/**
 * CCI connection factory of the host connector (non-managed use): each getConnection is a new
 * NUConnection of the adapter.
 */
public class NUConnectionFactory implements ConnectionFactory {

    private static final long serialVersionUID = 1L;

    private final transient NUManagedConnectionFactory m_mcf;
    private final transient NURecordFactory m_recordFactory = new NURecordFactory();
    private Reference m_reference;

    NUConnectionFactory(NUManagedConnectionFactory mcf) {
        m_mcf = mcf;
    }

    @Override
    public Connection getConnection() throws ResourceException {
        // The adapter comes from setResourceAdapter on the managed connection factory, so it stays
        // null until the container has called that.
        NUResourceAdapter ra = (NUResourceAdapter) m_mcf.getResourceAdapter();
        // A missing socket layer means the adapter has not run start or has already run stop,
        // because stop sets it back to null.
        if (ra == null || ra.getNuNatCommsConnection() == null) {
            throw new ResourceException("Resource adapter not started");
        }
        return new NUConnection(ra);
    }

    @Override
    public Connection getConnection(ConnectionSpec spec) throws ResourceException {
        // The spec is ignored, so every connection is the same whatever spec is passed.
        return getConnection();
    }

    @Override
    public RecordFactory getRecordFactory() throws ResourceException {
        return m_recordFactory;
    }

    @Override
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("No adapter meta data");
    }

    @Override
    public void setReference(Reference reference) {
        m_reference = reference;
    }

    @Override
    public Reference getReference() {
        return m_reference;
    }
}
