package com.zallador.cis.print.fop;

/**
 * cisfo:repeat2: its content is written once per item of the array that the enclosing
 * cisfo:rowtablearea2 names (FOPProcessor repeats it and turns the "...prop" attributes of the
 * cisfo tags inside into paths of the current item); the tag itself writes nothing.
 */
public class REPEAT2Handler extends DEFAULT2Handler
{
}
