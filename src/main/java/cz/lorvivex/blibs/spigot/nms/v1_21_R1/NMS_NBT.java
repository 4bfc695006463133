/*
 * Implements NBTI on the 1.21 item component system, where tag data lives in the CUSTOM_DATA
 * component. Readers take an internal copy of the Bukkit stack and return null if that component
 * is absent. Writers change the copy's component through a consumer on a CompoundTag and then copy
 * the item meta back onto the caller's stack. Without that last step the caller's stack would stay
 * unchanged. getNestedCompound resolves dotted compound paths for both reading and writing, and
 * getTags turns the whole tag into a CompoundWrapper tree.
 */
package cz.lorvivex.blibs.spigot.nms.v1_21_R1;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cz.lorvivex.blibs.spigot.nms.NBTI;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.nms.containers.TagValue;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.component.CustomData;

import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class NMS_NBT implements NBTI {
    @Override
    public Object getFromCompound(ItemStack stack, String compound, String key, DataType dataType) {
        var main = CraftItemStack.asNMSCopy(stack).getComponents().get(DataComponents.CUSTOM_DATA);
        // A missing CUSTOM_DATA component gives null; this is different from a missing key, which
        // goes through get.
        if (main == null) return null;

        var tagCompound = main.copyTag();
        // The path is split on literal dots, so "a.b" becomes ["a","b"]. An empty string gives
        // [""] and so looks for a compound stored under the key "".
        var compounds = compound.split("\\.");
        var nestedCompound = getNestedCompound(tagCompound, compounds, 0);

        return get(nestedCompound, key, dataType);
    }

    @Override
    public Object getObject(ItemStack stack, String key, DataType dataType) {
        var copy = CraftItemStack.asNMSCopy(stack);
        var customData = copy.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;

        var tagCompound = customData.copyTag();
        return get(tagCompound, key, dataType);
    }

    /**
     * The switch covers every DataType constant, returning a value for most and throwing for MERGE
     * and COMPOUND. Each typed getter returns the CompoundTag default for a missing key, such as 0
     * or an empty string, rather than null.
     */
    private Object get(CompoundTag compoundTag, String key, DataType dataType) {
        return switch (dataType) {
            case STRING -> compoundTag.getString(key);
            case DOUBLE -> compoundTag.getDouble(key);
            case INT -> compoundTag.getInt(key);
            case LONG -> compoundTag.getLong(key);
            case BYTE -> compoundTag.getByte(key);
            case FLOAT -> compoundTag.getFloat(key);
            case SHORT -> compoundTag.getShort(key);
            case BYTE_ARRAY -> compoundTag.getByteArray(key);
            case INT_ARRAY -> compoundTag.getIntArray(key);
            case LONG_ARRAY -> compoundTag.getLongArray(key);
            // TO_STRING ignores the key and returns the text of the whole compound.
            case TO_STRING -> compoundTag.toString();
            case RAW -> compoundTag.get(key);
            case MERGE, COMPOUND -> throw new RuntimeException(dataType.name() + " isn't implemented for this method");
        };
    }

    @Override
    public void setToCompound(ItemStack stack, String compound, String key, Object value, DataType dataType) {
        var itemStack = CraftItemStack.asNMSCopy(stack);

        // CustomData.EMPTY is the starting value when the item has no tag data, so the first write
        // creates the component.
        itemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(compoundTag -> {
            String[] compounds = compound.split("\\.");
            CompoundTag nestedCompound = getNestedCompound(compoundTag, compounds, 0);
            set(nestedCompound, key, value, dataType);
        }));

        // Only item meta is copied back onto the Bukkit stack, so every write ends with these same
        // two steps.
        itemStack.applyComponents(itemStack.getComponentsPatch());
        stack.setItemMeta(CraftItemStack.getItemMeta(itemStack));
    }

    /**
     * Walks the path recursively. For ["a","b"] it returns main.a.b, creating and attaching an
     * empty compound for each missing part, so a write fills in the whole path. Once the index
     * reaches the length of the path, the current compound itself is returned.
     */
    private CompoundTag getNestedCompound(CompoundTag main, String[] compounds, int index) {
        if (index >= compounds.length) {
            return main;
        }

        var compoundName = compounds[index];
        var nextCompound = main.contains(compoundName) ? main.getCompound(compoundName) :
                new CompoundTag();

        if (!main.contains(compoundName)) {
            main.put(compoundName, nextCompound);
        }

        return getNestedCompound(nextCompound, compounds, index + 1);
    }

    @Override
    public void setObject(ItemStack stack, String key, Object value, DataType dataType) {
        var itemStack = CraftItemStack.asNMSCopy(stack);

        itemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(compoundTag -> {
            set(compoundTag, key, value, dataType);
        }));

        itemStack.applyComponents(itemStack.getComponentsPatch());
        stack.setItemMeta(CraftItemStack.getItemMeta(itemStack));
    }

    private void set(CompoundTag compoundTag, String key, Object value, DataType dataType) {
        // The runtime type of value and the flag on dataType must agree. For example, an Integer
        // with INT goes to putInt, while an Integer with LONG reaches default and throws. A null
        // value throws NullPointerException, because no case matches null.
        switch (value) {
            case String string when dataType.isString() -> compoundTag.putString(key, string);
            case Double aDouble when dataType.isDouble() -> compoundTag.putDouble(key, aDouble);
            case Integer integer when dataType.isInt() -> compoundTag.putInt(key, integer);
            case Long aLong when dataType.isLong() -> compoundTag.putLong(key, aLong);
            case Byte aByte when dataType.isByte() -> compoundTag.putByte(key, aByte);
            case Float aFloat when dataType.isFloat() -> compoundTag.putFloat(key, aFloat);
            case Short aShort when dataType.isShort() -> compoundTag.putShort(key, aShort);
            case byte[] bytes when dataType.isByteArray() -> compoundTag.putByteArray(key, bytes);
            case int[] ints when dataType.isIntArray() -> compoundTag.putIntArray(key, ints);
            case long[] longs when dataType.isLongArray() -> compoundTag.putLongArray(key, longs);
            // A UUID passed with an int-array type is stored through putUUID, using the same tag
            // type as the int[] case.
            case UUID uuid when dataType.isIntArray() -> compoundTag.putUUID(key, uuid);
            // The text is parsed as a tag and merged into the target compound. For example,
            // "{a:1}" adds or overwrites key a.
            case String string when dataType.isMerge() -> {
                try {
                    compoundTag.merge(TagParser.parseTag(string));
                } catch (CommandSyntaxException e) {
                    // On a parse error the item is left unchanged and the caller gets the error.
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            default ->
                    throw new RuntimeException(dataType.name() + " isn't implemented for this method");
        }
    }

    @Override
    public void removeObject(ItemStack stack, String key, boolean all) {
        var itemStack = CraftItemStack.asNMSCopy(stack);

        // With all set, the whole component is dropped and the key is ignored.
        if (all) {
            itemStack.remove(DataComponents.CUSTOM_DATA);
        } else {
            itemStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, customData -> customData.update(compoundTag -> {
                // Only a top-level key can be removed here, and removing a key that is not there
                // changes nothing.
                compoundTag.remove(key);
            }));
        }

        itemStack.applyComponents(itemStack.getComponentsPatch());
        stack.setItemMeta(CraftItemStack.getItemMeta(itemStack));
    }

    @Override
    public boolean hasNBTTags(ItemStack stack) {
        // Checks only that the component is present; a component with no keys still counts as
        // true.
        return CraftItemStack.asNMSCopy(stack).getComponents().has(DataComponents.CUSTOM_DATA);
    }

    @Override
    public CompoundWrapper getTags(ItemStack stack) {
        var customData = CraftItemStack.asNMSCopy(stack).getComponents().get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;

        var compound = customData.copyTag();
        // The root wrapper has an empty name, and top-level entries are added to it in the order
        // getAllKeys gives them.
        CompoundWrapper wrapper = new CompoundWrapper("");

        for (var key : compound.getAllKeys()) {
            var tag = compound.get(key);
            if (tag == null) continue;

            if (tag instanceof CompoundTag compoundTag) {
                this.process(wrapper, compoundTag, key);
                continue;
            }

            // Each leaf keeps the tag's text form as its value, and its type is looked up from the
            // tag type's name.
            wrapper.add(new TagValue(DataType.getType(tag.getType().getName()), key, String.valueOf(tag), null));
        }

        return wrapper;
    }

    /**
     * Recurses to any depth. For {a:{b:1}}, the root wrapper gets a COMPOUND entry whose nested
     * wrapper is named "a" and holds entry b. The compound's key survives only as the nested
     * wrapper's name, because the entry itself has an empty name and value.
     */
    private void process(CompoundWrapper original, CompoundTag compoundTag, String compoundName) {
        CompoundWrapper newWrapper = new CompoundWrapper(compoundName);
        for (var key : compoundTag.getAllKeys()) {
            var tag = compoundTag.get(key);
            if (tag == null) continue;

            if (tag instanceof CompoundTag compound) {
                this.process(newWrapper, compound, key);
                continue;
            }

            newWrapper.add(new TagValue(DataType.getType(tag.getType().getName()), key, String.valueOf(tag), null));
        }

        // The entry is added only after every child has been collected, so the parent receives a
        // complete nested wrapper.
        original.add(new TagValue(DataType.COMPOUND, "", "", newWrapper));
    }
}
