/*
 * Creates record instances for the connector: each mapped record is a new NUMappedRecord carrying
 * the given name, and asking for an indexed record always throws NotSupportedException.
 */
package com.zallador.natural.uconnect.ra;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * Creates the mapped records of the host connector; indexed records are not used.
 */
public class NURecordFactory implements RecordFactory {

    @Override
    public MappedRecord createMappedRecord(String name) throws ResourceException {
        return new NUMappedRecord(name);
    }

    @Override
    public IndexedRecord createIndexedRecord(String name) throws ResourceException {
        throw new NotSupportedException("Indexed records are not supported");
    }
}
