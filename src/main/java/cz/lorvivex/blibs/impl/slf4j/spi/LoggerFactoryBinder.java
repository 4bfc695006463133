/*
 * Contract for supplying an ILoggerFactory together with a string naming its class.
 */
package cz.lorvivex.blibs.impl.slf4j.spi;

import cz.lorvivex.blibs.impl.slf4j.ILoggerFactory;

public interface LoggerFactoryBinder {

    ILoggerFactory getLoggerFactory();

    String getLoggerFactoryClassStr();
}
