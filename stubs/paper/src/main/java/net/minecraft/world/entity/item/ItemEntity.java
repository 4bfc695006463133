// Stand-in for the server's dropped-item entity: its stack is an entity data value.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        entityData.set("item", stack);
    }

    public ItemStack getItem() {
        return (ItemStack) entityData.get("item");
    }
}
