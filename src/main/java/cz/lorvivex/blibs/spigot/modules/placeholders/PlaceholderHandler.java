/*
 * Keeps a name-keyed registry of PlaceholderAPI expansions, registering each expansion as it is
 * added and unregistering it when it is removed individually or all at once.
 */
package cz.lorvivex.blibs.spigot.modules.placeholders;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public class PlaceholderHandler {
    private final Map<String, PlaceholderExpansion> expansions;

    public PlaceholderHandler() {
        this.expansions = new HashMap<>();
    }

    /**
     * A name already present returns false without registering the new expansion, so the first
     * expansion under that name stays in place.
     */
    public boolean addExpansion(String name, PlaceholderExpansion expansion) {
        if (this.expansions.containsKey(name))
            return false;

        expansion.register();
        this.expansions.put(name, expansion);

        return true;
    }

    public boolean removeExpansion(String name) {
        if (this.expansions.containsKey(name)) {
            this.expansions.get(name).unregister();
            this.expansions.remove(name);
            return true;
        }
        return false;
    }

    /**
     * Every stored expansion is unregistered before the map is cleared.
     */
    public void removeExpansions() {
        for (PlaceholderExpansion expansion : this.expansions.values())
            expansion.unregister();

        this.expansions.clear();
    }

    public PlaceholderExpansion getExpansion(String name) {
        return this.expansions.get(name);
    }

    /**
     * Returns the map's live values view, so later adds and removals show through it.
     */
    public Collection<PlaceholderExpansion> getExpansions() {
        return this.expansions.values();
    }
}
