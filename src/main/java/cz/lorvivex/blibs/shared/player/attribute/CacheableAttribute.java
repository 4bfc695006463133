/*
 * Lets an attribute record and report that a caching wrapper holds it.
 */
package cz.lorvivex.blibs.shared.player.attribute;

interface CacheableAttribute {
    void setInsideCachedAttribute(boolean insideCachedAttribute);
    boolean isInsideCached();
}
