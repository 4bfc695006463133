// Stand-in for the Paper API: org.bukkit.entity.HumanEntity
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, CommandSender {
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView getOpenInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    int getFoodLevel();
}
