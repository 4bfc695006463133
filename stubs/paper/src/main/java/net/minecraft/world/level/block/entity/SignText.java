// Stand-in for the server's text of one sign side.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public record SignText(Component[] messages, Component[] filteredMessages, DyeColor color, boolean hasGlowingText) {
    @Override
    public String toString() {
        return Arrays.toString(messages) + " " + color + (hasGlowingText ? " glowing" : "");
    }
}
