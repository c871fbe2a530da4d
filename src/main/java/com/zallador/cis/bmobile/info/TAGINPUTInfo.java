/*
 * Exposes a tag-input control's items as the base class's full array, with no windowing.
 */
package com.zallador.cis.bmobile.info;

import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;

public class TAGINPUTInfo extends NDOCustomControlInfoBase
{
    public TAGINPUTInfo()
    {
        super();
    }

    public Object[] getItems()
    {
        return super.toArray();
    }
}
