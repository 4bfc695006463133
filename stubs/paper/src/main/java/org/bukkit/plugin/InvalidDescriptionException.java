// Stand-in for the Paper API: org.bukkit.plugin.InvalidDescriptionException
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause) {
        super(cause);
    }
}
