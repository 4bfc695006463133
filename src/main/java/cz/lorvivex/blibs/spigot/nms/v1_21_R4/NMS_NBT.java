/*
 * Reads and writes the custom-data component of a Bukkit item through the server's internal item
 * stack. Reads convert the item with asNMSCopy, take the custom-data tag and pull one value out by
 * DataType; writes edit the copy's custom-data component and then copy its meta back onto the
 * caller's Bukkit stack. Dotted compound paths such as "a.b" are walked by getNestedCompound,
 * which adds any missing level as an empty compound. getTags turns the whole tag into a
 * CompoundWrapper tree, with nested compounds handled recursively by process.
 */
package cz.lorvivex.blibs.spigot.nms.v1_21_R4;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cz.lorvivex.blibs.spigot.nms.NBTI;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.nms.containers.TagValue;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.component.CustomData;

import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class NMS_NBT implements NBTI {
    @Override
    public Object getFromCompound(ItemStack itemStack, String compounds, String key, DataType valueType) {
        // An item without a custom-data component gives null here, and the method returns null
        // instead of a default value.
        CustomData customData = CraftItemStack.asNMSCopy(itemStack).getComponents().get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;
        CompoundTag tag = customData.copyTag();
        // split takes a regex, so the dot is escaped; "display.extra" gives ["display", "extra"].
        // An empty path gives one empty key, not the root compound.
        String[] split = compounds.split("\\.");
        CompoundTag nested = getNestedCompound(tag, split, 0);
        return get(nested, key, valueType);
    }

    @Override
    public Object getObject(ItemStack itemStack, String key, DataType type) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        CustomData customData = nmsStack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;
        CompoundTag nbtTag = customData.copyTag();
        return get(nbtTag, key, type);
    }
    /**
     * Maps a DataType to the matching CompoundTag getter. RAW returns the Tag object itself rather
     * than a converted value.
     */
    private Object get(CompoundTag tag, String key, DataType type) {
        return switch (type) {
            case RAW -> tag.get(key);
            // COMPOUND and MERGE have no read form here, so asking for them always throws.
            case COMPOUND, MERGE -> throw new RuntimeException(type.name() + " isn't implemented for this method");
            case LONG_ARRAY -> tag.getLongArray(key);
            case INT_ARRAY -> tag.getIntArray(key);
            // TO_STRING ignores the key and returns the text form of the whole compound it was
            // given.
            case TO_STRING -> tag.toString();
            case BYTE_ARRAY -> tag.getByteArray(key);
            case STRING -> tag.getString(key);
            case DOUBLE -> tag.getDouble(key);
            case LONG -> tag.getLong(key);
            case BYTE -> tag.getByte(key);
            case SHORT -> tag.getShort(key);
            case FLOAT -> tag.getFloat(key);
            case INT -> tag.getInt(key);
        };
    }


    @Override
    public void setToCompound(ItemStack itemStack, String compounds, String key, Object value, DataType valueType) {
        net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack); // Creates a copy of the ItemStack
        // CustomData.EMPTY is the starting value when the item has no custom data, so a first
        // write starts from an empty compound. With compounds "a.b" and key "c", the result is
        // {a:{b:{c:value}}}, and missing levels are created on the way.
        nmsItemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(tag -> {
            String[] split = compounds.split("\\.");
            CompoundTag nested = getNestedCompound(tag, split, 0);
            set(nested, key, value, valueType);
        }));
        nmsItemStack.applyComponents(nmsItemStack.getComponentsPatch()); // applies changes to the PATCH
        // The edits were made on a converted copy, so they reach the caller's ItemStack only
        // through this setItemMeta call.
        itemStack.setItemMeta(CraftItemStack.getItemMeta(nmsItemStack));
    }
    /**
     * Recursive path walk, where depth is the index of the next path element. For ["a","b"], depth
     * 0 enters a, depth 1 enters b, and depth 2 returns b. A missing key gets a new compound that
     * is attached to its parent before descending, so later writes land inside the tree.
     */
    private CompoundTag getNestedCompound(CompoundTag tag, String[] path, int depth) {
        if (depth >= path.length) return tag;
        String currentKey = path[depth];
        CompoundTag nestedTag;
        if (tag.contains(currentKey)) {
            nestedTag = tag.getCompound(currentKey);
        } else {
            nestedTag = new CompoundTag();
            tag.put(currentKey, nestedTag);
        }
        return getNestedCompound(nestedTag, path, depth + 1);
    }

    @Override
    public void setObject(ItemStack itemStack, String key, Object value, DataType valueType) {
        net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack); // Creates a copy of the ItemStack

        // modify the tag
        nmsItemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(tag -> set(tag, key, value, valueType)));
        nmsItemStack.applyComponents(nmsItemStack.getComponentsPatch()); // applies changes to PATCH
        itemStack.setItemMeta(CraftItemStack.getItemMeta(nmsItemStack));
    }
    /**
     * This is a pattern switch with guards, and the first case that matches wins. The runtime
     * class of value must agree with valueType, or the default branch throws. A null value throws
     * NullPointerException, because there is no case null.
     */
    private void set(CompoundTag tag, String key, Object value, DataType valueType) {
        switch (value) {
            case String s when valueType.isString() -> tag.putString(key, s);
            case Double d when valueType.isDouble() -> tag.putDouble(key, d);
            case Integer i when valueType.isInt() -> tag.putInt(key, i);
            case Long l when valueType.isLong() -> tag.putLong(key, l);
            case Byte b when valueType.isByte() -> tag.putByte(key, b);
            case Float f when valueType.isFloat() -> tag.putFloat(key, f);
            case Short s when valueType.isShort() -> tag.putShort(key, s);
            case byte[] b when valueType.isByteArray() -> tag.putByteArray(key, b);
            case int[] i when valueType.isIntArray() -> tag.putIntArray(key, i);
            case long[] l when valueType.isLongArray() -> tag.putLongArray(key, l);
            // A UUID is accepted when the type reports int-array, and it is stored through
            // putUUID.
            case UUID u when valueType.isIntArray() -> tag.putUUID(key, u);
            // MERGE parses an SNBT string and merges its keys into this compound. On a parse error
            // the item is left unchanged and the caller gets the error.
            case String s when valueType.isMerge() -> {
                try {
                    tag.merge(TagParser.parseTag(s));
                } catch (CommandSyntaxException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            // Covers COMPOUND, RAW, TO_STRING, and every mismatch between the value's class and
            // valueType.
            default -> throw new RuntimeException(valueType.name() + " isn't implemented for this method");
        }
    }

    @Override
    public void removeObject(ItemStack itemStack, String key, boolean removeAll) {
        net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack); // Creates a copy of the ItemStack

        // modify the tag
        if (removeAll) {
            nmsItemStack.remove(DataComponents.CUSTOM_DATA);
        } else {
            nmsItemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(tag -> {
                tag.remove(key);
            }));
        }
        nmsItemStack.applyComponents(nmsItemStack.getComponentsPatch()); // applies changes to the patch
        itemStack.setItemMeta(CraftItemStack.getItemMeta(nmsItemStack));
    }

    @Override
    public boolean hasNBTTags(ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        // This checks only that the component is present, so an item with empty custom data still
        // counts.
        return nmsStack.getComponents().has(DataComponents.CUSTOM_DATA);
    }

    /**
     * Returns null when there is no custom data; the root wrapper is named "". Each non-compound
     * entry becomes a TagValue with a type from DataType.getType on the tag type's name, its key,
     * and String.valueOf(tag) as the value.
     */
    @Override
    public CompoundWrapper getTags(ItemStack itemStack) {
        CustomData customData = CraftItemStack.asNMSCopy(itemStack).getComponents().get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;
        CompoundTag tagCompound = customData.copyTag();
        CompoundWrapper out = new CompoundWrapper("");
        for (String key : tagCompound.getAllKeys()) {
            Tag tag = tagCompound.get(key);
            if (tag == null) continue;
            if (tag instanceof CompoundTag compound) {
                process(out, compound, key);
            } else {
                out.add(new TagValue(DataType.getType(tag.getType().getName()), key, String.valueOf(tag), null));
            }

        }
        return out;
    }
    /**
     * Collects a nested compound into a wrapper named after its key, recursing for deeper
     * compounds. That wrapper is then added to the parent as a COMPOUND TagValue with an empty key
     * and value, so the key is held only by the wrapper's name. For {a:{b:1}}, the root holds
     * TagValue(COMPOUND, "", "", wrapper "a"), and wrapper "a" holds TagValue(<int type>, "b",
     * "1", null).
     */
    private void process(CompoundWrapper wrapper, CompoundTag compound, String compoundKey) {
        CompoundWrapper newWrapper = new CompoundWrapper(compoundKey);
        for (String key : compound.getAllKeys()) {
            Tag tag = compound.get(key);
            if (tag == null) continue;
            if (tag instanceof CompoundTag compoundTag) process(newWrapper, compoundTag, key);
            else newWrapper.add(new TagValue(DataType.getType(tag.getType().getName()), key, String.valueOf(tag), null));
        }
        wrapper.add(new TagValue(DataType.COMPOUND, "", "", newWrapper));
    }

}
