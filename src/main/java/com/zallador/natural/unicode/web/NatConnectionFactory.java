/*
 * Creates a new NatUniBean on each getNatConnection call, returned as a plain Object.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.natuniconnect.NatUniBean;

public class NatConnectionFactory
{
    public NatConnectionFactory()
    {        
    // dummy constructor
    }

    public Object getNatConnection()
    {
        return new NatUniBean(null, false);
    }
}
