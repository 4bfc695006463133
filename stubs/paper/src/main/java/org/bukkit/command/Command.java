// Stand-in for the Paper API: org.bukkit.command.Command (name, label, aliases, permission check)
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    protected String usageMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Returns null here, unlike Bukkit, where this method by default suggests the names of
        // online players.
        return null;
    }

    public String getName() {
        return name;
    }

    public boolean setLabel(String label) {
        // Always true here and the label is never stored, unlike Bukkit, which refuses a label
        // change once the command is registered.
        return true;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean register(CommandMap commandMap) {
        return true;
    }

    public boolean testPermissionSilent(CommandSender target) {
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command.", NamedTextColor.RED));
        return false;
    }
}
