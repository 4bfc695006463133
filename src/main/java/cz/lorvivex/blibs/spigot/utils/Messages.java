/*
 * Maps message names to keys in the language config and builds Adventure components from them. get
 * parses one MiniMessage string, and getList parses a string list and joins it into one component.
 * The instance methods call one of these, optionally put the PREFIX message in front, then fill
 * {i} arguments through ComponentUtils.
 */
package cz.lorvivex.blibs.spigot.utils;

import cz.lorvivex.blibs.spigot.BLibs;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public enum Messages {
    PREFIX("Prefix"),
    NO_PERM("Permissions"),
    PLAYER_OFFLINE("PlayerOffline"),
    PLAYER_ONLY("PlayerOnly"),
    FULL_INV("FullInv"),
    NO_MONEY("NoMoney"),
    UNKNOWN_COMMAND("CommandUnknown"),
    USAGE("Usage"),

    DEBUG("Debug.debug"),
    DEUBG_TYPES("Debug.types"),
    DEBUG_INFO("Debug.info"),
    HOOK_CMI("Hooks.CMI"),
    MINIONS("Hooks.Minions"),
    DEBUG_GUI("Debug.gui"),
    ONLINE_TIME("OnlineTime");


    /**
     * Key passed to the language config's string getters.
     */
    private final String path;

    Messages(String path) {
        this.path = path;
    }

    private static Component prefix() {
        return get(PREFIX);
    }

    public static Component get(Messages message) {
        return MiniMessage.miniMessage().deserialize(
                BLibs.getApi().getModules().getLang().getString(message.path)
        );
    }

    public static Component getList(Messages message) {
        return BLibs.getApi().getModules().getLang().getStringList(message.path).stream()
                .map(MiniMessage.miniMessage()::deserialize)
                .reduce(Component.empty(), (component, component2) -> component.append(component2).appendNewline());
    }

    public Component parsePrefixed(String... args) {
        // Arguments are filled after the prefix is appended, so {i} placeholders inside the prefix
        // text are replaced too.
        return ComponentUtils.parseArgs(prefix().append(get(this)), args);
    }

    public Component parse(String... args) {
        return ComponentUtils.parseArgs(get(this), args);
    }

    public Component parseListPrefixed(String... args) {
        return ComponentUtils.parseArgs(prefix().append(getList(this)), args);
    }

    public Component parseList(String... args) {
        return ComponentUtils.parseArgs(getList(this), args);
    }
}
