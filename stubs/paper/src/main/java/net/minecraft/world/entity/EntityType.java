// Stand-in for the server's entity types (tracking interval and whether motion is sent).
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String name, int updateInterval, boolean trackDeltas) {
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", 3, true);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>("item", 20, true);
    public static final EntityType<net.minecraft.server.level.ServerPlayer> PLAYER = new EntityType<>("player", 2, false);

    @Override
    public String toString() {
        return name;
    }
}
