// Stand-in server internals: the item meta implementations (one class per meta kind, picked by material)
package standin.paper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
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
import org.bukkit.potion.PotionType;

public final class Metas {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private static final net.kyori.adventure.text.minimessage.MiniMessage MM = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage();

    private Metas() {
    }

    public static ItemMeta create(Material type) {
        if (type == null || type == Material.AIR) return null;
        String n = type.name();
        if (type == Material.PLAYER_HEAD) return new org.bukkit.craftbukkit.inventory.CraftMetaSkull();
        if (n.startsWith("LEATHER_")) return new Leather();
        if (n.endsWith("POTION") || type == Material.TIPPED_ARROW) return new Potion();
        if (n.endsWith("_BANNER")) return new Banner();
        if (type == Material.WRITABLE_BOOK || type == Material.WRITTEN_BOOK) return new Book();
        if (type == Material.FILLED_MAP) return new Map_();
        if (type == Material.FIREWORK_ROCKET) return new Firework();
        if (type == Material.SPAWNER || n.endsWith("CHEST") || n.endsWith("SHULKER_BOX") || type == Material.BARREL || type == Material.HOPPER
                || type == Material.DISPENSER || type == Material.DROPPER || n.endsWith("_SIGN")) return new BlockStateM(type);
        return new Base();
    }

    /** The meta for another material: the same object kind (block states: of the same block) is cloned, otherwise the common part is carried over. */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        ItemMeta target = create(type);
        if (target == null) return null;
        if (target.getClass() == meta.getClass() && !(target instanceof BlockStateM t && t.material != ((BlockStateM) meta).material)) return meta.clone();
        ((Base) target).copyBase((Base) meta);
        return target;
    }

    public static boolean isEmpty(ItemMeta meta) {
        return meta.equals(create(materialFor(meta)));
    }

    private static Material materialFor(ItemMeta meta) {
        return meta instanceof BlockStateM b ? b.material : meta instanceof SkullMeta ? Material.PLAYER_HEAD : meta instanceof Leather ? Material.LEATHER_HELMET
                : meta instanceof Potion ? Material.POTION : meta instanceof Banner ? Material.WHITE_BANNER : meta instanceof Book ? Material.WRITABLE_BOOK
                : meta instanceof Map_ ? Material.FILLED_MAP : meta instanceof Firework ? Material.FIREWORK_ROCKET : Material.STONE;
    }

    public static class Base implements ItemMeta, Damageable, java.io.Serializable {
        private transient Component displayName;
        private transient List<Component> lore;
        private Integer customModelData;
        private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        private boolean unbreakable;
        private int damage;
        /** Components the NMS bridge keeps with the meta (e.g. custom data); compared and copied like the rest. */
        public Object customData;

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeObject(displayName == null ? null : MM.serialize(displayName));
            out.writeObject(lore == null ? null : new ArrayList<>(lore.stream().map(MM::serialize).toList()));
        }

        @SuppressWarnings("unchecked")
        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            String name = (String) in.readObject();
            List<String> lines = (List<String>) in.readObject();
            displayName = name == null ? null : MM.deserialize(name);
            lore = lines == null ? null : new ArrayList<>(lines.stream().map(MM::deserialize).toList());
        }

        void copyBase(Base o) {
            displayName = o.displayName;
            lore = o.lore == null ? null : new ArrayList<>(o.lore);
            customModelData = o.customModelData;
            enchants = new LinkedHashMap<>(o.enchants);
            flags = EnumSet.copyOf(o.flags);
            unbreakable = o.unbreakable;
            damage = o.damage;
            customData = o.customData;
        }

        protected List<Object> state() {
            return new ArrayList<>(java.util.Arrays.asList(displayName, lore, customModelData, enchants, flags, unbreakable, damage, customData));
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public Component displayName() {
            return displayName;
        }

        @Override
        public void displayName(Component displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return displayName == null ? "" : LEGACY.serialize(displayName);
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name == null ? null : LEGACY.deserialize(name);
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<Component> lore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void lore(List<? extends Component> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList());
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(s -> (Component) LEGACY.deserialize(s)).toList());
        }

        @Override
        public boolean hasLocalizedName() {
            return false;
        }

        @Override
        public boolean hasCustomModelData() {
            return customModelData != null;
        }

        @Override
        public int getCustomModelData() {
            if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
            return customModelData;
        }

        @Override
        public void setCustomModelData(Integer data) {
            this.customModelData = data;
        }

        @Override
        public boolean hasEnchants() {
            return !enchants.isEmpty();
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return new LinkedHashMap<>(enchants);
        }

        @Override
        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }

        @Override
        public boolean removeEnchant(Enchantment ench) {
            return enchants.remove(ench) != null;
        }

        @Override
        public void addItemFlags(ItemFlag... itemFlags) {
            flags.addAll(List.of(itemFlags));
        }

        @Override
        public void removeItemFlags(ItemFlag... itemFlags) {
            List.of(itemFlags).forEach(flags::remove);
        }

        @Override
        public Set<ItemFlag> getItemFlags() {
            return EnumSet.copyOf(flags);
        }

        @Override
        public boolean isUnbreakable() {
            return unbreakable;
        }

        @Override
        public void setUnbreakable(boolean unbreakable) {
            this.unbreakable = unbreakable;
        }

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public void setDamage(int damage) {
            this.damage = damage;
        }

        @Override
        public Base clone() {
            try {
                Base c = (Base) super.clone();
                c.copyBase(this);
                c.deepCopy();
                return c;
            } catch (CloneNotSupportedException e) {
                throw new Error(e);
            }
        }

        protected void deepCopy() {
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && state().equals(((Base) o).state());
        }

        @Override
        public int hashCode() {
            return state().hashCode();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + state();
        }
    }

    /** The metas with a colour (leather, potion, map). */
    public static class Colored extends Base {
        Color color;

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.add(color);
            return s;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    public static class Leather extends Colored implements LeatherArmorMeta {
        @Override
        public Color getColor() {
            return color == null ? Color.fromRGB(0xA06540) : color;
        }
    }

    public static class Potion extends Colored implements PotionMeta {
        private PotionType base;
        private List<PotionEffect> effects = new ArrayList<>();

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.addAll(java.util.Arrays.asList(base, effects));
            return s;
        }

        @Override
        protected void deepCopy() {
            effects = new ArrayList<>(effects);
        }

        @Override
        public void setBasePotionType(PotionType type) {
            this.base = type;
        }

        @Override
        public PotionType getBasePotionType() {
            return base;
        }

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).getType().equals(effect.getType())) {
                    if (!overwrite) return false;
                    effects.set(i, effect);
                    return true;
                }
            }
            effects.add(effect);
            return true;
        }

        @Override
        public List<PotionEffect> getCustomEffects() {
            return List.copyOf(effects);
        }
    }

    public static class Banner extends Base implements BannerMeta {
        private List<Pattern> patterns = new ArrayList<>();

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.add(patterns);
            return s;
        }

        @Override
        protected void deepCopy() {
            patterns = new ArrayList<>(patterns);
        }

        @Override
        public List<Pattern> getPatterns() {
            return new ArrayList<>(patterns);
        }

        @Override
        public void setPatterns(List<Pattern> patterns) {
            this.patterns = new ArrayList<>(patterns);
        }
    }

    public static class Book extends Base implements BookMeta {
        private String title;
        private String author;
        private Generation generation;
        private List<String> pages = new ArrayList<>();

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.addAll(java.util.Arrays.asList(title, author, generation, pages));
            return s;
        }

        @Override
        protected void deepCopy() {
            pages = new ArrayList<>(pages);
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * This always returns true with no length check, while CraftBukkit's book meta returns
         * false for a title over its length limit.
         */
        @Override
        public boolean setTitle(String title) {
            this.title = title;
            return true;
        }

        @Override
        public String getAuthor() {
            return author;
        }

        @Override
        public void setAuthor(String author) {
            this.author = author;
        }

        @Override
        public Generation getGeneration() {
            return generation;
        }

        @Override
        public void setGeneration(Generation generation) {
            this.generation = generation;
        }

        @Override
        public List<String> getPages() {
            return List.copyOf(pages);
        }

        @Override
        public void setPages(List<String> pages) {
            this.pages = new ArrayList<>(pages);
        }

        @Override
        public void setPage(int page, String data) {
            if (page < 1 || page > pages.size()) throw new IllegalArgumentException("Invalid page number " + page + "/" + pages.size());
            pages.set(page - 1, data);
        }

        @Override
        public void addPage(String... add) {
            // List.of throws NullPointerException on a null page, and no cap on page count or page
            // length applies. CraftBukkit turns a null page into an empty one and caps both.
            pages.addAll(List.of(add));
        }
    }

    public static class Map_ extends Colored implements MapMeta {
        private boolean scaling;
        private String locationName;
        private MapView view;

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.addAll(java.util.Arrays.asList(scaling, locationName, view));
            return s;
        }

        @Override
        public boolean isScaling() {
            return scaling;
        }

        @Override
        public void setScaling(boolean value) {
            this.scaling = value;
        }

        @Override
        public String getLocationName() {
            return locationName;
        }

        @Override
        public void setLocationName(String name) {
            this.locationName = name;
        }

        @Override
        public MapView getMapView() {
            return view;
        }

        @Override
        public void setMapView(MapView map) {
            this.view = map;
        }
    }

    public static class Firework extends Base implements FireworkMeta {
        private List<FireworkEffect> effects = new ArrayList<>();
        private int power = 1;

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.addAll(java.util.Arrays.asList(effects, power));
            return s;
        }

        @Override
        protected void deepCopy() {
            effects = new ArrayList<>(effects);
        }

        @Override
        public void addEffect(FireworkEffect effect) {
            effects.add(effect);
        }

        @Override
        public List<FireworkEffect> getEffects() {
            return List.copyOf(effects);
        }

        @Override
        public void removeEffect(int index) {
            effects.remove(index);
        }

        @Override
        public void clearEffects() {
            effects.clear();
        }

        @Override
        public int getPower() {
            return power;
        }

        @Override
        public void setPower(int power) {
            // There is no range check here, while CraftBukkit rejects a negative power with
            // IllegalArgumentException.
            this.power = power;
        }
    }

    public static class BlockStateM extends Base implements BlockStateMeta {
        private final Material material;
        private transient BlockState state;

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeObject(state == null ? null : ((BlockStateImpl) state).tileData());
        }

        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            WorldImpl.TileData data = (WorldImpl.TileData) in.readObject();
            if (data != null) state = BlockStateImpl.of(null, material, data);
        }

        BlockStateM(Material material) {
            this.material = material;
        }

        @Override
        protected List<Object> state() {
            List<Object> s = super.state();
            s.add(material);
            s.add(state == null ? null : BlockStateImpl.snapshot(state));
            return s;
        }

        @Override
        public BlockState getBlockState() {
            if (state == null) state = BlockStateImpl.detached(material);
            return BlockStateImpl.copy(state);
        }

        @Override
        public void setBlockState(BlockState blockState) {
            // Only null is rejected here. CraftBukkit also throws IllegalArgumentException when
            // the state's type does not fit the item's material.
            this.state = BlockStateImpl.copy(Objects.requireNonNull(blockState));
        }
    }
}
