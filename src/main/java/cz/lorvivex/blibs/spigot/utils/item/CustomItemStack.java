/*
 * Wraps a Bukkit ItemStack for chained item building, and keeps an ItemMeta apart from the stack
 * so most setters edit only that meta. getStack, clone, addAntiDupe, headProfile and each NBT read
 * or write on the stack first write the meta into the stack. The NBT writes then read the meta
 * back, because the NBT helper changes the stack itself. Type-specific editing goes through inner
 * extension objects. Each is built only when the meta has the matching type, and each reads the
 * current meta on every call. Slots, commands, extra strings, a click flag and two placeholder
 * strings travel with the item as plain data.
 */
package cz.lorvivex.blibs.spigot.utils.item;

import com.cryptomorin.xseries.XEnchantment;
import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.profiles.builder.XSkull;
import com.cryptomorin.xseries.profiles.objects.Profileable;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.hooks.Check;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.utils.ComponentUtils;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.map.MapView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * Most setters return this so calls can be chained, but several do not, such as removeFlag, the
 * potion, banner and spawner setters, setSlot, removeNBT and the extension methods.
 */
public class CustomItemStack implements Cloneable {
    private List<String> cmds = new ArrayList<>();
    /**
     * Slot indexes for this item; the container extension uses only the first entry of each item's
     * list.
     */
    private List<Integer> slot = new ArrayList<>();
    private boolean clickable = false;

    /**
     * Placeholder strings kept for the caller; null means none is set, and the clear methods
     * restore that state.
     */
    private String placeholderAmount = null;
    private String placeholderHead = null;
    private Map<String, String> extra = new HashMap<>();
    /**
     * The wrapped stack. addAntiDupe and headProfile may replace it with another instance, so a
     * stack taken earlier from getStack can stop being the one this wrapper edits.
     */
    private ItemStack stack;
    private ContainerExtension container;
    private MapExtension map;
    private BookExtension book;
    private FireWorkExtension firework;
    /**
     * Pending meta. Setters edit this object, and the stack only sees the changes once
     * stack.setItemMeta(stackMeta) runs. Anything that changes the stack directly must be followed
     * by reading this field again, or the next flush writes the stale meta back over that change.
     */
    private ItemMeta stackMeta;

    /**
     * Throws IllegalArgumentException when XMaterial cannot make an item on the running server.
     * The extensions depend on stackMeta, so they are built after it is read.
     */
    public CustomItemStack(XMaterial material) {
        stack = material.parseItem();
        if (stack == null)
            throw new IllegalArgumentException("Material " + material.name() + " is not supported in this version!");
        stackMeta = stack.getItemMeta();
        container = buildContainer();
        map = buildMap();
        book = buildBook();
        firework = buildFireWork();
    }

    /**
     * Wraps the given stack itself, not a copy, so edits flushed through this wrapper show in the
     * caller's stack.
     */
    public CustomItemStack(ItemStack itemStack) {
        stack = itemStack;
        stackMeta = itemStack.getItemMeta();
        container = buildContainer();
        map = buildMap();
        book = buildBook();
        firework = buildFireWork();
    }

    public CustomItemStack(Material material) {
        stack = new ItemStack(material);
        stackMeta = stack.getItemMeta();
        container = buildContainer();
        map = buildMap();
        book = buildBook();
        firework = buildFireWork();
    }

    /**
     * Shares every field with the source instead of copying it. The stack, meta, lists, extra map
     * and extension objects are the same instances, so changes made through either wrapper are
     * seen by both; clone gives an independent copy.
     */
    public CustomItemStack(CustomItemStack itemStack) {
        this.stack = itemStack.stack;
        this.stackMeta = itemStack.stackMeta;
        this.slot = itemStack.slot;
        this.cmds = itemStack.cmds;
        this.extra = itemStack.extra;
        this.clickable = itemStack.clickable;
        this.container = itemStack.container;
        this.map = itemStack.map;
        this.book = itemStack.book;
        this.firework = itemStack.firework;
        this.placeholderAmount = itemStack.placeholderAmount;
        this.placeholderHead = itemStack.placeholderHead;
    }

    public CustomItemStack get() {
        return this;
    }

    public CustomItemStack amount(final int amount) {
        stack.setAmount(amount);
        return this;
    }

    public int getAmount() {
        return stack.getAmount();
    }

    /**
     * Both public overloads run the args through ComponentUtils.parseArgs before the private title
     * sets the display name.
     */
    public CustomItemStack title(String minimessage, String... args) {
        return title(ComponentUtils.parseArgs(minimessage, args));
    }

    public CustomItemStack title(Component component, String... args) {
        return title(ComponentUtils.parseArgs(component, args));
    }

    /**
     * Italic is switched off explicitly because the client draws custom item names and lore in
     * italics unless told otherwise.
     */
    private CustomItemStack title(Component component) {
        stackMeta.displayName(Component.empty().append(component.decoration(TextDecoration.ITALIC, false)));
        return this;
    }

    public Component getTitle() {
        return stackMeta.displayName();
    }

    public CustomItemStack lore(List<Component> lore, String... args) {
        return lore(ComponentUtils.parseArgs(lore, args));
    }

    public CustomItemStack lore(Component lore, String... args) {
        return lore(Collections.singletonList(ComponentUtils.parseArgs(lore, args)));
    }

    public CustomItemStack lore(String minimessage, String... args) {
        return lore(Collections.singletonList(ComponentUtils.parseArgs(minimessage, args)));
    }

    public CustomItemStack loreMini(List<String> lore, String... args) {
        // Every string is parsed with the same args, so a placeholder used on several lines gets
        // the same value on each.
        return lore(lore.stream().map(string -> ComponentUtils.parseArgs(string, args)).toList());
    }

    public CustomItemStack addLore(final String minimessage, String... args) {
        return addLore(ComponentUtils.parseArgs(minimessage, args));
    }

    /**
     * The lore list from the meta gets the new lines appended, then the whole list goes through
     * the private lore again, so existing lines are wrapped once more with italic off.
     */
    public CustomItemStack addLore(List<Component> lore) {
        List<Component> list = stackMeta.lore();
        if (list == null)
            return lore(lore);
        list.addAll(lore);
        return lore(list);
    }

    /**
     * When the item has no lore, the line goes into an immutable singleton list; that works
     * because the private lore copies each line into a new ArrayList.
     */
    public CustomItemStack addLore(Component lore, String... args) {
        lore = ComponentUtils.parseArgs(lore, args);
        List<Component> list = stackMeta.lore();
        if (list != null)
            list.add(lore);
        else list = Collections.singletonList(lore);
        return lore(list);
    }

    /**
     * Replaces the lore outright: each line is copied into a fresh list with italic turned off,
     * and that fresh list, not the caller's, is handed to the meta.
     */
    private CustomItemStack lore(List<Component> lore) {
        List<Component> list = new ArrayList<>();
        for (Component component : lore) {
            list.add(Component.empty().append(component.decoration(TextDecoration.ITALIC, false)));
        }
        stackMeta.lore(list);
        return this;
    }

    /**
     * Returns a new empty list when there is no lore, so callers need no null check; adding to
     * that empty list does not change the item.
     */
    public List<Component> getLore() {
        if (stackMeta.lore() != null)
            return stackMeta.lore();
        return new ArrayList<>();
    }

    /**
     * Check.addStack works on a real stack and returns one, so pending meta is flushed first and
     * the meta is read back from the returned stack afterwards; skipping either step loses edits
     * made before or by the call.
     */
    public CustomItemStack addAntiDupe() {
        stack.setItemMeta(stackMeta);
        stack = Check.addStack(stack);
        stackMeta = stack.getItemMeta();
        return this;
    }

    /**
     * Returns an empty string both for non-skull items and for skulls that have no profile.
     */
    public String getOwner() {
        if (stackMeta instanceof SkullMeta skull && skull.getPlayerProfile() != null)
            return skull.getPlayerProfile().getName();
        return "";
    }

    /**
     * Turns the item into a player head and applies a profile that XSkull detects from the string.
     * Null or empty input leaves the item untouched. Any exception from detecting or applying the
     * profile is swallowed, and the item is left as a head without that profile.
     */
    public CustomItemStack headProfile(String string) {
        if (string == null || string.isEmpty()) return this;
        stack.setItemMeta(stackMeta);
        setHead();
        // Read again because setHead may have swapped in a new stack of a different type.
        stackMeta = stack.getItemMeta();
        try {
            stack.setItemMeta(XSkull.of(stackMeta).profile(Profileable.detect(string)).apply());
        } catch (Exception ignore) {
            return this;
        }
        stackMeta = stack.getItemMeta();
        return this;
    }

    /**
     * Throws IllegalArgumentException when the server has no PLAYER_HEAD material; a stack that is
     * already a head is kept as it is.
     */
    private void setHead() {
        Material playerHead = XMaterial.PLAYER_HEAD.parseMaterial();
        if (playerHead == null)
            throw new IllegalArgumentException("Material PLAYER_HEAD is not supported in this version!");
        if (!stack.getType().equals(playerHead))
            stack = stack.withType(playerHead);
    }

    public CustomItemStack customModel(final int model) {
        stackMeta.setCustomModelData(model);
        return this;
    }

    public CustomItemStack enchant(final Enchantment enchantment, final int value) {
        // The final true lets the level go past the enchantment's normal maximum.
        stackMeta.addEnchant(enchantment, value, true);
        return this;
    }

    /**
     * Each entry is NAME:LEVEL; for example "SHARPNESS:5" gives that enchantment at level 5. An
     * unknown name makes Optional.get throw NoSuchElementException, a missing level throws
     * ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException. Entries
     * before the failing one stay applied.
     */
    public CustomItemStack enchant(final List<String> list) {
        for (final String s : list) {
            final String[] e = s.split(":");
            enchant(XEnchantment.matchXEnchantment(e[0]).get().getEnchant(), Integer.parseInt(e[1]));
        }
        return this;
    }

    /**
     * Returns a new empty map for items without enchantments.
     */
    public Map<Enchantment, Integer> getEnchants() {
        if (stackMeta.hasEnchants())
            return stackMeta.getEnchants();
        return new HashMap<>();
    }

    public CustomItemStack removeEnchant(final Enchantment enchantment) {
        stackMeta.removeEnchant(enchantment);
        return this;
    }

    public CustomItemStack unbreakable(final boolean unbreakable) {
        stackMeta.setUnbreakable(unbreakable);
        return this;
    }

    public CustomItemStack itemFlag(final ItemFlag flag) {
        stackMeta.addItemFlags(flag);
        return this;
    }

    public void removeFlag(final ItemFlag flag) {
        stackMeta.removeItemFlags(flag);
    }

    /**
     * Each name must match an ItemFlag constant exactly, for example "HIDE_ENCHANTS"; any other
     * name makes valueOf throw IllegalArgumentException, and flags added before it remain.
     */
    public CustomItemStack itemFlag(final List<String> list) {
        for (final String flag : list) {
            itemFlag(ItemFlag.valueOf(flag));
        }
        return this;
    }

    /**
     * Ignored when the meta is not Damageable.
     */
    public CustomItemStack damage(final int damage) {
        if (stackMeta instanceof Damageable damageable)
            damageable.setDamage(damage);
        return this;
    }

    /**
     * Returns -1 when the meta is not Damageable, which callers can tell apart from an undamaged
     * item at 0.
     */
    public int getDamage() {
        if (stackMeta instanceof Damageable damageable)
            return damageable.getDamage();
        return -1;
    }

    /**
     * Taken from the material, not the meta, so it is 0 for types that have no durability.
     */
    public int getMaxDurability() {
        return stack.getType().getMaxDurability();
    }

    //--------------------------------------------------------------------//
    //------------------------LEATHER ARMOR-------------------------------//
    public boolean isColorable() {
        return stackMeta instanceof LeatherArmorMeta;
    }

    /**
     * Returns red, green and blue in that order; non-leather items give {0, 0, 0}, the same as
     * black.
     */
    public int[] getColors() {
        int[] list = new int[3];
        if (stackMeta instanceof LeatherArmorMeta meta) {
            Color color = meta.getColor();
            list[0] = color.getRed();
            list[1] = color.getGreen();
            list[2] = color.getBlue();
        }
        return list;
    }

    //--------------------------------------------------------------------//
    //----------------------POTIONS---------------------------------------//
    public CustomItemStack potion(String potion, int duration, int amplifier, boolean particles) {
        addPotion(potion, duration, amplifier, particles);
        return this;
    }

    public CustomItemStack potion(PotionEffectType type, int duration, int amplifier, boolean particles) {
        addPotion(type, duration, amplifier, particles);
        return this;
    }

    public CustomItemStack potionBase(PotionType type) {
        setBasePotionType(type);
        return this;
    }

    public void addPotion(String potion, int duration, int amplifier, boolean particles) {
        // The name is lower-cased and read as a namespaced key, so "SPEED" becomes
        // minecraft:speed. A name missing from the registry gives a null type, which the overload
        // below ignores.
        PotionEffectType type = Registry.EFFECT.get(NamespacedKey.fromString(potion.toLowerCase(Locale.ENGLISH)));
        addPotion(type, duration, amplifier, particles);
    }

    /**
     * Duration is given in seconds and converted at 20 ticks per second, so 30 becomes 600 ticks.
     * The effect is not ambient, shows particles as asked and replaces an existing effect of the
     * same type. Non-potion items and a null type are ignored.
     */
    public void addPotion(PotionEffectType type, int duration, int amplifier, boolean particles) {
        if (stackMeta instanceof PotionMeta meta && type != null) {
            meta.addCustomEffect(new PotionEffect(type, duration * 20, amplifier, false, particles), true);
            stackMeta = meta;
        }
    }

    /**
     * Ignored for non-potion items and for a null type.
     */
    public void setBasePotionType(PotionType type) {
        if (stackMeta instanceof PotionMeta meta && type != null) {
            meta.setBasePotionType(type);
            stackMeta = meta;
        }
    }

    /**
     * Expects red, green and blue in that order, each 0-255. On potions any -1 in the array leaves
     * the colour unchanged, so {-1, -1, -1} means no custom colour. Leather armour has no such
     * check and passes the values straight to Color.fromRGB.
     */
    public void setColor(int[] rgb) {
        if (stackMeta instanceof PotionMeta meta) {
            if (!ArrayUtils.contains(rgb, -1))
                meta.setColor(Color.fromRGB(rgb[0], rgb[1], rgb[2]));
            stackMeta = meta;
        }
        if (stackMeta instanceof LeatherArmorMeta meta) {
            meta.setColor(Color.fromRGB(rgb[0], rgb[1], rgb[2]));
            stackMeta = meta;
        }
    }

    /**
     * Returns only the custom effects, not those of the base potion type, and an empty list for
     * other items.
     */
    public List<PotionEffect> getPotions() {
        if (stackMeta instanceof PotionMeta meta) {
            return meta.getCustomEffects();
        }
        return new ArrayList<>();
    }

    //--------------------------------------------------------------------//
    //----------------------BANNERS---------------------------------------//
    public void setPattern(List<Pattern> patterns) {
        // Replaces every pattern at once; non-banner items are ignored.
        if (stackMeta instanceof BannerMeta meta) {
            meta.setPatterns(patterns);
            stackMeta = meta;
        }
    }

    public List<Pattern> getPatterns() {
        if (stackMeta instanceof BannerMeta meta) {
            return meta.getPatterns();
        }
        return new ArrayList<>();
    }

    //--------------------------------------------------------------------//
    //----------------------SPAWNERS--------------------------------------//
    public EntityType getSpawnerType() {
        // Returns null for anything but a spawner. The casts assume that a spawner item's meta is
        // a BlockStateMeta holding a CreatureSpawner.
        if (stack.getType().equals(XMaterial.SPAWNER.parseMaterial())) {
            BlockStateMeta blockStateMeta = (BlockStateMeta) stackMeta;
            CreatureSpawner creatureSpawner = (CreatureSpawner) blockStateMeta.getBlockState();
            return creatureSpawner.getSpawnedType();
        }
        return null;
    }

    public void setSpawnerType(EntityType type) {
        // The block state read from the meta is a copy, so it must be stored back with
        // setBlockState or the new type is lost.
        if (stack.getType().equals(XMaterial.SPAWNER.parseMaterial())) {
            BlockStateMeta blockStateMeta = (BlockStateMeta) stackMeta;
            CreatureSpawner creatureSpawner = (CreatureSpawner) blockStateMeta.getBlockState();
            creatureSpawner.setSpawnedType(type);
            blockStateMeta.setBlockState(creatureSpawner);
            stackMeta = blockStateMeta;
        }
    }

    //--------------------------------------------------------------------//
    //---------------PLACEHOLDERS API-------------------------------------//
    public CustomItemStack clearPlaceholderAmount() {
        placeholderAmount = null;
        return this;
    }

    public CustomItemStack clearPlaceholderHead() {
        placeholderHead = null;
        return this;
    }

    //--------------------------------------------------------------------//
    //------------FireWork Extension------------------------------------->//
    public FireWorkExtension getFireWork() {
        // Throws IllegalArgumentException when the meta was not a FireworkMeta at construction or
        // clone time; the book, map and container getters below follow the same rule for their
        // meta types.
        if (firework == null)
            throw new IllegalArgumentException("This item type is not firework!");
        return firework;
    }

    private FireWorkExtension buildFireWork() {
        if (stackMeta instanceof FireworkMeta)
            return new FireWorkExtension();
        return null;
    }

    //--------------------------------------------------------------------//
    //------------BOOK Extension------------------------------------->//
    public BookExtension getBook() {
        if (book == null)
            throw new IllegalArgumentException("This item type is not book!");
        return book;
    }

    private BookExtension buildBook() {
        if (stackMeta instanceof BookMeta)
            return new BookExtension();
        return null;
    }

    //--------------------------------------------------------------------//
    //------------MAP Extension------------------------------------------>//
    public MapExtension getMap() {
        if (map == null)
            throw new IllegalArgumentException("This item type is not map!");
        return map;
    }

    private MapExtension buildMap() {
        if (stackMeta instanceof MapMeta)
            return new MapExtension();
        return null;
    }

    //--------------------------------------------------------------------//
    //------------CONTAINER Extension------------------------------------>//
    public ContainerExtension getContainer() {
        if (container == null)
            throw new IllegalArgumentException("This item type is not container!");
        return container;
    }

    /**
     * Built for any BlockStateMeta, not only for containers. The extension checks for a Container
     * before touching an inventory, so on other block items its writes do nothing and reads give
     * an empty list.
     */
    private ContainerExtension buildContainer() {
        if (stackMeta instanceof BlockStateMeta)
            return new ContainerExtension();
        return null;
    }


    //--------------------------------------------------------------------//
    //------------NBT HANDLING------------------------------------------->//
    public CustomItemStack nbt(Config config, String path) {
        // Reads NBT from a config section. Each key under path is either a data type name whose
        // children are tag-to-value strings, or COMPOUND_<name>, which is handled recursively. For
        // example INT: {level: "5"} sets level to 5. Unknown type names and values that parse to
        // null are skipped. Each tag is written at once through set, so the stack is flushed and
        // the meta read back once per tag.
        for (String main : config.getKeys(path)) {
            if (main.startsWith("COMPOUND_")) {
                // Only the text between the first and second underscore becomes the compound name,
                // so COMPOUND_my_data is written as compound my.
                processCompound(config, path + "." + main, main.split("_")[1]);
                continue;
            }
            DataType type = DataType.getType(main);
            if (type == null) continue;
            for (String tag : config.getKeys(path + "." + main)) {
                Object value = parseNBTString(type, config.getString(path + "." + main + "." + tag));
                if (value == null) continue;
                set(tag, value, type);
            }
        }
        return this;
    }

    /**
     * Nested compound names are joined with dots, so COMPOUND_outer holding COMPOUND_inner writes
     * into outer.inner.
     */
    private void processCompound(Config config, String path, String compoundName) {
        for (String main : config.getKeys(path)) {
            if (main.startsWith("COMPOUND_")) {
                processCompound(config, path + "." + main, compoundName + "." + main.split("_")[1]);
                continue;
            }
            DataType type = DataType.getType(main);
            if (type == null) continue;
            for (String tag : config.getKeys(path + "." + main)) {
                Object value = parseNBTString(type, config.getString(path + "." + main + "." + tag));
                if (value == null) continue;
                setToCompound(compoundName, tag, value, type);
            }
        }
    }

    /**
     * Parses SNBT-style text by removing the type's suffix letter before parsing, so "2.5d" gives
     * 2.5 and "10L" gives 10. Every occurrence of that letter is removed, not only a trailing one.
     * Malformed numbers throw NumberFormatException, and types without a case return null.
     */
    public Object parseNBTString(DataType type, String value) {
        return switch (type) {
            case DOUBLE -> Double.parseDouble(value.replace("d", ""));
            case INT -> Integer.parseInt(value);
            case LONG -> Long.parseLong(value.replace("L", ""));
            case BYTE -> Byte.parseByte(value.replace("b", ""));
            case FLOAT -> Float.parseFloat(value.replace("f", ""));
            case SHORT -> Short.parseShort(value.replace("s", ""));
            case BYTE_ARRAY -> {
                // The prefix and the brackets are removed and the rest is split on commas, so
                // "[B;1B,2B]" gives {1, 2}. An empty array such as "[B;]" leaves one empty string,
                // which throws NumberFormatException; the int and long cases behave the same way.
                String[] array = value.replace("[B;", "").replace("]", "").replace("[", "").split(",");
                byte[] bytes = new byte[array.length];
                for (int i = 0; i < array.length; i++) {
                    bytes[i] = Byte.parseByte(array[i].trim().replace("B", ""));
                }
                yield bytes;
            }
            case INT_ARRAY -> {
                String[] array = value.replace("[I;", "").replace("]", "").replace("[", "").split(",");
                int[] ints = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    ints[i] = Integer.parseInt(array[i].trim());
                }
                yield ints;
            }
            case LONG_ARRAY -> {
                String[] array = value.replace("[L;", "").replace("]", "").replace("[", "").split(",");
                long[] longs = new long[array.length];
                for (int i = 0; i < array.length; i++) {
                    longs[i] = Long.parseLong(array[i].trim().replace("L", ""));
                }
                yield longs;
            }
            // All double quotes are removed, including any inside the text, so the quoted form
            // "hi" becomes hi.
            case TO_STRING, STRING -> value.replace("\"", "");
            default -> null;
        };
    }

    /**
     * The NBT helper reads the stack itself, so pending meta edits are flushed first; the
     * read-only calls below do the same.
     */
    public boolean hasNBTTags() {
        stack.setItemMeta(stackMeta);
        return BLibs.getNbt().hasNBTTags(stack);
    }

    public void removeNBT(String tag) {
        // Writes land on the stack, so the meta is flushed before and read back after; without
        // reading it back, the next flush would restore the removed tag.
        stack.setItemMeta(stackMeta);
        BLibs.getNbt().removeObject(stack, tag, false);
        stackMeta = stack.getItemMeta();
    }

    public void removeAllNBT() {
        stack.setItemMeta(stackMeta);
        BLibs.getNbt().removeObject(stack, null, true);
        stackMeta = stack.getItemMeta();
    }

    public CompoundWrapper getTags() {
        stack.setItemMeta(stackMeta);
        return BLibs.getNbt().getTags(stack);
    }

    /**
     * Every typed setter below ends up here, and the write reaches the stack at once instead of
     * waiting in the pending meta.
     */
    public CustomItemStack set(String tag, Object value, DataType type) {
        stack.setItemMeta(stackMeta);
        BLibs.getNbt().setObject(stack, tag, value, type);
        stackMeta = stack.getItemMeta();
        return this;
    }

    public CustomItemStack setToCompound(String compound, String tag, Object value, DataType type) {
        stack.setItemMeta(stackMeta);
        BLibs.getNbt().setToCompound(stack, compound, tag, value, type);
        stackMeta = stack.getItemMeta();
        return this;
    }

    public CustomItemStack setString(String tag, String value) {
        return set(tag, value, DataType.STRING);
    }

    public CustomItemStack setInteger(String tag, int value) {
        return set(tag, value, DataType.INT);
    }

    /**
     * Booleans are stored as a byte of 1 or 0, and getBoolean reads any non-zero byte as true.
     */
    public CustomItemStack setBoolean(String tag, boolean value) {
        return set(tag, (byte) (value ? 1 : 0), DataType.BYTE);
    }

    public CustomItemStack setByte(String tag, byte value) {
        return set(tag, value, DataType.BYTE);
    }

    public CustomItemStack setLong(String tag, Long value) {
        return set(tag, value, DataType.LONG);
    }

    /**
     * The UUID object is handed to the NBT helper under the INT_ARRAY type; getUUID turns the
     * stored int array back into a UUID with StringUtils.getuuid.
     */
    public CustomItemStack setUUID(String tag, UUID value) {
        return set(tag, value, DataType.INT_ARRAY);
    }

    public CustomItemStack setFloat(String tag, float value) {
        return set(tag, value, DataType.FLOAT);
    }

    public CustomItemStack setShort(String tag, short value) {
        return set(tag, value, DataType.SHORT);
    }

    public CustomItemStack setDouble(String tag, double value) {
        return set(tag, value, DataType.DOUBLE);
    }

    public CustomItemStack setIntArray(String tag, int[] value) {
        return set(tag, value, DataType.INT_ARRAY);
    }

    public CustomItemStack setByteArray(String tag, byte[] value) {
        return set(tag, value, DataType.BYTE_ARRAY);
    }

    public CustomItemStack setLongArray(String tag, long[] value) {
        return set(tag, value, DataType.LONG_ARRAY);
    }

    /**
     * A null tag with the MERGE type passes the whole string to the NBT helper in one call.
     */
    public CustomItemStack merge(String value) {
        return set(null, value, DataType.MERGE);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String tagName, DataType type) {
        stack.setItemMeta(stackMeta);
        return (T) BLibs.getNbt().getObject(stack, tagName, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getFromCompound(String compound, String tagName, DataType type) {
        stack.setItemMeta(stackMeta);
        return (T) BLibs.getNbt().getFromCompound(stack, compound, tagName, type);
    }

    public String getString(String tagName) {
        return get(tagName, DataType.STRING);
    }

    public Integer getInteger(String tagName) {
        return get(tagName, DataType.INT);
    }

    public Double getDouble(String tagName) {
        return get(tagName, DataType.DOUBLE);
    }

    public Long getLong(String tagName) {
        return get(tagName, DataType.LONG);
    }

    public Byte getByte(String tagName) {
        return get(tagName, DataType.BYTE);
    }

    public UUID getUUID(String tagName) {
        return StringUtils.getuuid((int[]) get(tagName, DataType.INT_ARRAY));
    }

    public Float getFloat(String tagName) {
        return get(tagName, DataType.FLOAT);
    }

    public Short getShort(String tagName) {
        return get(tagName, DataType.SHORT);
    }

    public Boolean getBoolean(String tagName) {
        // Returns null when the helper returns null for the tag, so a missing tag differs from
        // false.
        Object o = get(tagName, DataType.BYTE);
        if (o == null) return null;
        return (byte) o != 0;
    }

    public byte[] getByteArray(String tagName) {
        return get(tagName, DataType.BYTE_ARRAY);
    }

    public int[] getIntArray(String tagName) {
        return get(tagName, DataType.INT_ARRAY);
    }

    public long[] getLongArray(String tagName) {
        return get(tagName, DataType.LONG_ARRAY);
    }

    //return NBT to String
    public String getNBTToString() {
        return get(null, DataType.TO_STRING);
    }

    //return raw object from NBT
    public Object getRaw(String tagName) {
        return get(tagName, DataType.RAW);
    }

    //-----------------------END NBT HANDLING------------------------------//

    public ItemStack getStack() {
        // Flushes the meta and returns the live stack, not a copy. Meta changes made directly on
        // the returned stack are overwritten at this wrapper's next flush, because stackMeta still
        // holds the older meta.
        stack.setItemMeta(stackMeta);
        return stack;
    }

    public Material getMaterial() {
        return stack.getType();
    }

    public void setSlot(int slot) {
        // Stored as an immutable one-element list, so adding to the list from getSlot afterwards
        // throws UnsupportedOperationException.
        this.slot = Collections.singletonList(slot);
    }

    public void setSlot(List<Integer> slot) {
        // Keeps the caller's list itself, so later changes to it show here.
        this.slot = slot;
    }

    //------------------------Extension------------------------------//
    public class BookExtension {
        /**
         * The item's current meta, read at each call: NBT setters, addAntiDupe and headProfile
         * replace stackMeta, and edits to an older meta object would be lost.
         */
        private BookMeta bookMeta() {
            return (BookMeta) stackMeta;
        }

        public void setTitle(String title) {
            bookMeta().setTitle(title);
        }

        public void setAuthor(String author) {
            bookMeta().setAuthor(author);
        }

        @Deprecated
        public void setPages(List<String> pages) {
            bookMeta().setPages(pages);
        }

        @Deprecated
        public void setPage(int page, String text) {
            bookMeta().setPage(page, text);
        }

        @Deprecated
        public void addPage(String... pages) {
            bookMeta().addPage(pages);
        }

        public void setBookGeneration(BookMeta.Generation generation) {
            bookMeta().setGeneration(generation);
        }
    }

    /**
     * Reads the current BlockStateMeta on each call; every write edits a copy of the block state
     * and stores it back.
     */
    public class ContainerExtension {
        private BlockStateMeta blockStateMeta() {
            return (BlockStateMeta) stackMeta;
        }

        public void setStorageContentsCustom(List<CustomItemStack> stacks) {
            setStorageContents(stacks.stream().map(CustomItemStack::getStack).collect(Collectors.toList()));
        }

        /**
         * Places each item by its own slot list rather than by its position in the list.
         */
        public void setStorageContentsCustomSlot(List<CustomItemStack> stacks) {
            setStorageContent(new HashMap<>(stacks.size()) {{
                // Each item goes into the first entry of its slot list, which must not be empty.
                // getStack flushes each item's pending meta first.
                stacks.forEach(stack -> put(stack.slot.get(0), stack.getStack()));
            }});
        }

        public void setStorageContentSlot(ItemStack stack, int slot) {
            setStorageContent(new HashMap<>(1) {{
                put(slot, stack);
            }});
        }

        public void setStorageContent(Map<Integer, ItemStack> map) {
            // The item's current block state is edited and stored again. Slots not in the map keep
            // their contents.
            if (blockStateMeta().getBlockState() instanceof Container con) {
                Inventory inventory = con.getInventory();
                map.forEach(inventory::setItem);
                blockStateMeta().setBlockState(con);
            }
        }

        /**
         * Returns a fixed-size view of the inventory contents in slot order, in which empty slots
         * may be null; non-containers give an empty list.
         */
        public List<ItemStack> getStorageContents() {
            if (blockStateMeta().getBlockState() instanceof Container con) {
                return Arrays.asList(con.getInventory().getContents());
            }
            return new ArrayList<>();
        }

        /**
         * Fills slots from 0 in list order: each put uses the map's current size as the key, so
         * three items go to slots 0, 1 and 2. Slots past the end of the list keep their contents.
         */
        public void setStorageContents(List<ItemStack> stacks) {
            setStorageContent(new HashMap<>(stacks.size()) {{
                stacks.forEach(stack -> put(this.size(), stack));
            }});
        }
    }

    /**
     * Reads the meta again on each call, so it keeps working after NBT calls or addAntiDupe
     * replace stackMeta.
     */
    public class MapExtension {
        private MapMeta mapMeta() {
            return (MapMeta) stackMeta;
        }

        public void setScalingMap(boolean scaling) {
            mapMeta().setScaling(scaling);
        }

        public void setMap(String locName, Color color) {
            mapMeta().setLocationName(locName);
            mapMeta().setColor(color);
        }

        public MapView getMapView() {
            return mapMeta().getMapView();
        }

        public void setMapView(MapView mapView) {
            mapMeta().setMapView(mapView);
        }

    }

    /**
     * Like the other extensions, looks up the current meta on every call instead of holding one.
     */
    public class FireWorkExtension {
        private FireworkMeta fireworkMeta() {
            return (FireworkMeta) stackMeta;
        }

        public void setFireWorksPower(int power) {
            fireworkMeta().setPower(power);
        }

        /**
         * Colours are packed 0xRRGGBB ints, so 0xFF0000 is red; both lists are converted with
         * Color.fromRGB before the effect is built.
         */
        public void addFireWorksEffectRGB(FireworkEffect.Type type, boolean flicker, boolean trail, List<Integer> colors, List<Integer> fadeColors) {
            addFireWorksEffectsColors(type, flicker, trail, convert(colors), convert(fadeColors));
        }

        private List<Color> convert(List<Integer> list) {
            return list.stream().map(Color::fromRGB).collect(Collectors.toList());
        }

        /**
         * Each call adds one new effect that has all the given colours and fade colours; earlier
         * effects stay on the firework.
         */
        public void addFireWorksEffectsColors(FireworkEffect.Type type, boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors) {
            FireworkEffect.Builder builder = FireworkEffect.builder().with(type).flicker(flicker).trail(trail);
            for (Color color : colors)
                builder.withColor(color);
            for (Color color : fadeColors)
                builder.withFade(color);
            fireworkMeta().addEffect(builder.build());
        }

        public void removeFireWorksEffect(int index) {
            fireworkMeta().removeEffect(index);
        }

        public List<FireworkEffect> getFireWorksEffects() {
            return fireworkMeta().getEffects();
        }

        public void clearFireWorksEffects() {
            fireworkMeta().clearEffects();
        }

    }

    //------------------------Cloning------------------------------//
    @Override
    public CustomItemStack clone() {
        // Flushing first means the copied stack carries every pending edit.
        getStack(); //To ensure up to date data
        CustomItemStack clone;
        try {
            // super.clone copies fields shallowly; the lines below replace the fields that would
            // otherwise be shared.
            clone = (CustomItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The stack, slot list, command list and extra map are copied so the clone can change them
        // freely; the placeholder strings need no copy because strings cannot change.
        ItemStack itemStack = stack.clone();
        clone.stack = itemStack;
        clone.stackMeta = itemStack.getItemMeta();
        clone.slot = new ArrayList<>(slot);
        clone.cmds = new ArrayList<>(cmds);
        clone.extra = new HashMap<>(extra);
        clone.clickable = clickable;
        // The extensions are rebuilt because inner-class instances copied by super.clone would
        // still read the source's meta.
        clone.container = clone.buildContainer();
        clone.map = clone.buildMap();
        clone.book = clone.buildBook();
        clone.firework = clone.buildFireWork();
        return clone;
    }

    public List<String> getCmds() {
        // Returns the live list, so changes made to it go straight into this item; getSlot and
        // getExtra do the same.
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public List<Integer> getSlot() {
        return slot;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String placeholderAmount() {
        return placeholderAmount;
    }

    public CustomItemStack placeholderAmount(String placeholderAmount) {
        this.placeholderAmount = placeholderAmount;
        return this;
    }

    public String placeholderHead() {
        return placeholderHead;
    }

    public CustomItemStack placeholderHead(String placeholderHead) {
        this.placeholderHead = placeholderHead;
        return this;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public ItemMeta getStackMeta() {
        // Returns the pending meta, which may differ from what the stack holds; edits made to it
        // reach the stack at the next flush.
        return stackMeta;
    }
}
