// Stand-in for the server's shared chat components.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component EMPTY = new Component(net.kyori.adventure.text.Component.empty());

    private CommonComponents() {
    }
}
