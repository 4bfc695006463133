// Stand-in for the server's serverbound click in a container window.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the server's packet, this stub carries no map of changed slots.
 */
public record ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType, ItemStack carriedItem) implements Packet<Void> {
    public int getSlotNum() {
        return slotNum;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }
}
