package com.zallador.cis.adapter.ndo;

/**
 * A binding that is also called before and after each page method.
 */
public interface INDOBinding2 extends INDOBinding {
    public void prepareMethod();

    public void postMethod();
}
