package com.zallador.cis.server.util;

/**
 * A command that is executed later, e.g. when a menu item or popup button is chosen.
 */
public interface ICommand {

    void execute();
}
