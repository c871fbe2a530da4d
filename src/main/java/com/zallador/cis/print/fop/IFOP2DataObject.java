package com.zallador.cis.print.fop;

/**
 * Data object of a FOP template that also tells the display formats its values are written in.
 */
public interface IFOP2DataObject extends IFOPDataObject
{
    public String getDateFormat();

    public String getDayTimeFormat();

    public String getDecimalSeparator();

    public String getTimeStampFormat();

    /**
     * @return the thousand separator, or null when none is written
     */
    public String getThousandSeparator();
}
