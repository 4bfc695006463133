/*
 * Declares the single lookup that returns a Logger for a given name.
 */
package cz.lorvivex.blibs.impl.slf4j;

public interface ILoggerFactory {

    public abstract Logger getLogger(String name);
}
