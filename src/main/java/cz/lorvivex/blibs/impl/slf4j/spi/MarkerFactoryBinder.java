/*
 * Contract for supplying an IMarkerFactory together with a string naming its class.
 */
package cz.lorvivex.blibs.impl.slf4j.spi;

import cz.lorvivex.blibs.impl.slf4j.IMarkerFactory;

public interface MarkerFactoryBinder {

    IMarkerFactory getMarkerFactory();

    String getMarkerFactoryClassStr();
}
