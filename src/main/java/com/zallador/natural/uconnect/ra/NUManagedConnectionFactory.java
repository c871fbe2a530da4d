/*
 * Managed connection factory used only to make NUConnectionFactory instances and to hold the
 * resource adapter that the container associates with it. Both createConnectionFactory forms
 * ignore any connection manager, and each call returns a new factory bound to this object. Managed
 * connections cannot be created and never match. The adapter set here is what every connection
 * factory reads when a connection is asked for.
 */
package com.zallador.natural.uconnect.ra;

import java.io.PrintWriter;
import java.util.Set;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterAssociation;
import javax.security.auth.Subject;

/**
 * Managed connection factory of the host connector. Only the non-managed use is supported: it
 * makes the NUConnectionFactory for the associated NUResourceAdapter.
 */
public class NUManagedConnectionFactory implements ManagedConnectionFactory, ResourceAdapterAssociation {

    private static final long serialVersionUID = 1L;

    /**
     * Transient and null until setResourceAdapter is called; until then getConnection fails with
     * "Resource adapter not started".
     */
    private transient ResourceAdapter m_ra;
    private transient PrintWriter m_logWriter;

    @Override
    public Object createConnectionFactory(ConnectionManager cm) throws ResourceException {
        // The connection manager is not used, so the container's pooling is bypassed.
        return new NUConnectionFactory(this);
    }

    @Override
    public Object createConnectionFactory() throws ResourceException {
        return new NUConnectionFactory(this);
    }

    @Override
    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
        throw new NotSupportedException("Only non-managed connections are supported");
    }

    @SuppressWarnings("rawtypes")
    @Override
    public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo info) throws ResourceException {
        // Returning null tells the caller that none of the offered connections fits.
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws ResourceException {
        m_logWriter = out;
    }

    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        return m_logWriter;
    }

    @Override
    public ResourceAdapter getResourceAdapter() {
        return m_ra;
    }

    @Override
    public void setResourceAdapter(ResourceAdapter ra) throws ResourceException {
        m_ra = ra;
    }
}
