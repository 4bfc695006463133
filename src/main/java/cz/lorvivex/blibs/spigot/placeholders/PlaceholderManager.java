package cz.lorvivex.blibs.spigot.placeholders;

import cz.lorvivex.blibs.spigot.BLibs;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * Keeps registered expansions keyed by identifier, plus the sub-placeholders that PlaceholderLibs
 * dispatches to.
 */
public class PlaceholderManager {
    private final Map<String, PlaceholderExpansion> expansions;
    private final Set<IPlaceholder> placeholders;

    public PlaceholderManager(BLibs plugin) {
        this.expansions = new HashMap<>();
        this.placeholders = new HashSet<>();

        // Building the manager registers the "libs" expansion immediately.
        PlaceholderLibs placeholder = new PlaceholderLibs(plugin, this);
        addExpansion(placeholder.getIdentifier(), placeholder);
    }
    /**
     * Add any object that implements IPlaceholder to the set of sub placeholders.
     * No need to register class, just add to Set and it works
     * @param placeholder Placeholder data
     */
    public void addSubPlaceholder(IPlaceholder placeholder){
        // A HashSet, so adding an equal instance again keeps one entry.
        this.placeholders.add(placeholder);
    }

    /**
     * Remove placeholder data from the set of sub placeholders
     * @param placeholder Placeholder data to remove
     */
    public void removeSubPlaceholder(IPlaceholder placeholder){
        this.placeholders.remove(placeholder);
    }

    /**
     * Register expansion and store it
     * @param identifier String
     * @param expansion PlaceholderExpansion
     * @return boolean: false if an expansion with this identifier is already stored
     */
    public boolean addExpansion(String identifier, PlaceholderExpansion expansion){
        // Duplicate keys are rejected before register(), so one identifier is never registered
        // twice here.
        if(expansions.containsKey(identifier))
            return false;

        expansion.register();

        expansions.put(identifier, expansion);
        return true;
    }

    /**
     * Unregisters and removes the expansion stored under identifier
     * @param identifier String to remove
     * @return boolean - if success
     */
    public boolean removeExpansion(String identifier){
        if(this.expansions.containsKey(identifier)){
            this.expansions.get(identifier).unregister();
            this.expansions.remove(identifier);
            return true;
        }

        return false;
    }

    public void removeExpansions(){
        // This also unregisters the built-in "libs" expansion. Afterwards getExpansion returns
        // null for every identifier.
        for(PlaceholderExpansion exp : this.expansions.values()){
            exp.unregister();
        }
        this.expansions.clear();
    }

    public PlaceholderExpansion getExpansion(String identifier){
        return this.expansions.get(identifier);
    }

    public Collection<PlaceholderExpansion> getExpansions(){
        // A view backed by the map, not a copy, so later additions and removals show through it.
        return this.expansions.values();
    }

    public Set<IPlaceholder> getPlaceholders() {
        // The live set that PlaceholderLibs iterates. Changes made through it take effect
        // immediately.
        return placeholders;
    }
}
