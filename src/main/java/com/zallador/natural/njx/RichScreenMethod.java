package com.zallador.natural.njx;

import java.util.HashMap;

/**
 * Java class for richScreenMethod
 *
 */
public class RichScreenMethod implements java.io.Serializable
{

    /**
     * Set by the two-argument constructor. The no-argument constructor leaves both fields null.
     */
    private String name;
    private HashMap<String, String> paramValMap;


    /**
     * The map is kept as the same reference, so later changes made by the caller show in the saved
     * method.
     */
    public RichScreenMethod(String name, HashMap<String, String> paramValMap) {
        this.name = name;
        this.paramValMap = paramValMap;
    }

    public RichScreenMethod()
    {}

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName (String value)
    {
        this.name = value;
    }

    /**
     * Gets the map of parameter names to values.
     *
     * @return possible object is {@link HashMap }
     *
     */
    public HashMap<String,String> getParamValMap ()
    {
        return paramValMap;
    }

    /**
     * Sets the map of parameter names to values.
     *
     * @param value allowed object is {@link HashMap }
     *
     */
    public void setParamValMap (HashMap<String,String> value)
    {
        this.paramValMap = value;
    }

}
