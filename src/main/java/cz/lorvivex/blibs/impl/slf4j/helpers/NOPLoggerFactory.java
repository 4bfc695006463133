/*
 * Factory that ignores the requested name and hands every caller the same shared
 * NOPLogger.NOP_LOGGER instance.
 */
package cz.lorvivex.blibs.impl.slf4j.helpers;

import cz.lorvivex.blibs.impl.slf4j.ILoggerFactory;
import cz.lorvivex.blibs.impl.slf4j.Logger;

public class NOPLoggerFactory implements ILoggerFactory {

    public Logger getLogger(final String name) {
        return NOPLogger.NOP_LOGGER;
    }
}
