/*
 * Control-info class for the contact list; getItems returns the base class's toArray result.
 */
package com.zallador.cis.test.customcontrols;

import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;

public class CONTACTLISTInfo extends NDOCustomControlInfoBase
{
   public Object[] getItems()
   {
      return super.toArray();
   }
}
