package com.zallador.cis.print.fop;

/**
 * Tag handler that names the array property of the data object a nested cisfo:repeat2 runs over.
 */
public interface IRepeatArrayPropertyProvider
{
    public String getArrayProperty();
}
