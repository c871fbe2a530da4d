/*
 * Control-info class for the address control: its check action fills in an empty city for one
 * fixed zip code, then forwards onCheck.
 */
package com.zallador.cis.test.customcontrols;

import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;

import commonj.sdo.DataObject;

public class ADDRESSInfo extends NDOCustomControlInfoBase
{
   public void onCheck()
   {
      DataObject address = super.findControlData();
      String zipcode = address.getString("zipCode");
      String city = address.getString("city");
      // Only a null or empty city is filled, so a city already entered is kept.
      if ("64297".equals(zipcode) && (city==null||city.length()==0))
      {
         address.set("city","Darmstadt");
      }
      super.invokeMethod("onCheck");
   }
}
