package com.zallador.cis.adapter.ndo;

/**
 * Hooks of an NDOObjectBinding subclass: init when its node is set, data binding after a load
 * (true makes the node reload), discard.
 */
public interface IDataBinding {
    public void reactOnInit();

    public boolean reactOnDataBinding();

    public void reactOnDiscard();
}
