package com.zallador.cis.util;

/**
 * Marker for classes that work with the status values of controls; Adapter implements it.
 * No constant of it is used by the framework's own classes.
 */
public interface IControlStatusConstants
{
}
