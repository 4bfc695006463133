// Stand-in for the Paper server's Adventure bridge: Adventure components to server chat components.
package io.papermc.paper.adventure;

import net.kyori.adventure.text.Component;

public final class PaperAdventure {
    private PaperAdventure() {
    }

    public static net.minecraft.network.chat.Component asVanilla(Component component) {
        return component == null ? null : new net.minecraft.network.chat.Component(component);
    }
}
