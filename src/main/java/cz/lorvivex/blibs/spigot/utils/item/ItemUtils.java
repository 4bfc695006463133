package cz.lorvivex.blibs.spigot.utils.item;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.profiles.builder.XSkull;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.nms.containers.TagValue;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;
import cz.lorvivex.blibs.spigot.utils.ComponentUtils;
import cz.lorvivex.blibs.spigot.utils.Utils;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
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
import org.bukkit.potion.PotionType;
import org.jetbrains.annotations.NotNull;

/**
 * Class for working with {@link org.bukkit.inventory.ItemStack}.
 */
public final class ItemUtils
{

	/**
	 * NBT tag names that set() never copies into the NBT section. Each is already saved through
	 * its own key (Name/Lore, Damage, Unbreakable, Potion, Book, Map and so on), so skipping them
	 * keeps the same data from being stored twice.
	 */
	private static final Set<String> IGNORE = Set.of(
			"CustomPotionColor",
			"Potion",
			"CustomModelData",
			"HideFlags",
			"display",
			"SkullOwner",
			"Damage",
			"Unbreakable",
			"Fireworks",
			"BlockEntityTag",
			"map_is_scaling",
			"map",
			"generation",
			"title",
			"author"
	);

	/**
	 * Creates a new instance of {@link CustomItemStack} based on the provided configuration.
	 *
	 * @param cfg  The configuration containing item data.
	 * @param path The path to the item data within the configuration.
	 * @return A new CustomItemStack instance configured according to the provided data.
	 */
	public static CustomItemStack get(final Config cfg, String path)
	{
		// Every key below is built as path + "Key", so the trailing dot is added once here. Both
		// "items.sword" and "items.sword." resolve to the same keys.
		if (!path.endsWith("."))
			path = path + ".";

		//get material
		final Material material = XMaterial.matchXMaterial(
										   cfg.getString(path + "Material", "BEDROCK"))
				.orElse(XMaterial.BEDROCK)
				.parseMaterial();

		//check slot(s)

		final CustomItemStack stack = new CustomItemStack(material);

		if (cfg.exists(path + "Slot"))
		{

			// Slot may be written as a list or as a single number. If the list read is empty, the
			// key is read again as one int and wrapped, so "Slot: 4" becomes [4].
			List<Integer> slots = cfg.getIntegerList(path + "Slot");
			//if it doesnt exist its ok
			if (slots.isEmpty())
				slots = Collections.singletonList(cfg.getInt(path + "Slot"));

			stack.setSlot(slots);
		}



		// An empty Base64 string is skipped, so it never replaces the head profile.
		if (cfg.exists(path + "Base64") && !cfg.getString(path + "Base64").isEmpty())
			stack.headProfile(cfg.getString(path + "Base64"));

		if (cfg.exists(path + "Amount"))
			stack.amount(cfg.getInt(path + "Amount", 1));

		if (cfg.exists(path + "Damage"))
			stack.damage(cfg.getInt(path + "Damage"));

		if (cfg.exists(path + "Name"))
			stack.title(MiniMessage.miniMessage().deserialize(cfg.getString(path + "Name")));

		if (cfg.exists(path + "Lore"))
			stack.lore(cfg.getStringList(path + "Lore")
							   .stream()
							   .map(MiniMessage.miniMessage()::deserialize)
							   .collect(Collectors.toList())
			);

		if (cfg.exists(path + "LocalizedName"))
		{
			System.out.println(cfg.getFile().getAbsolutePath());
			System.out.println("FUCK THIS WE DON'T USE THIS");
		}

		if (cfg.exists(path + "Enchant"))
			stack.enchant(cfg.getStringList(path + "Enchant"));

		if (cfg.exists(path + "NBT"))
			stack.nbt(cfg, path + "NBT");

		if (cfg.exists(path + "ItemFlag"))
			stack.itemFlag(cfg.getStringList(path + "ItemFlag"));

		if (cfg.exists(path + "Unbreakable"))
			stack.unbreakable(cfg.getBoolean(path + "Unbreakable"));

		if (cfg.exists(path + "CustomModel"))
			stack.customModel(cfg.getInt(path + "CustomModel"));

		if (cfg.exists(path + "Commands"))
			stack.setCmds(cfg.getStringList(path + "Commands"));

		if (cfg.exists(path + "Clickable"))
			stack.setClickable(cfg.getBoolean(path + "Clickable"));

		if (cfg.exists(path + "PlaceholderHead"))
			stack.placeholderHead(cfg.getString(path + "PlaceholderHead"));

		if (cfg.exists(path + "PlaceholderAmount"))
			stack.placeholderAmount(cfg.getString(path + "PlaceholderAmount"));

		if (cfg.exists(path + "Color"))
		{
			final int red = cfg.getInt(path + "Color.Red");
			final int green = cfg.getInt(path + "Color.Green");
			final int blue = cfg.getInt(path + "Color.Blue");

			// The RGB triple goes to the same setColor used by the Potion section below. If both
			// sections exist, Potion runs later and its values win.
			stack.setColor(new int[]{red, green, blue});
		}

		if (cfg.exists(path + "Potion"))
		{
			final String potion = path + "Potion.";

			// -1 in all three channels means no custom potion colour. It is still passed to
			// setColor when Potion.Color is absent.
			int red = -1;
			int green = -1;
			int blue = -1;

			if (cfg.exists(potion + "Color"))
			{
				red = cfg.getInt(potion + "Color.Red");
				green = cfg.getInt(potion + "Color.Green");
				blue = cfg.getInt(potion + "Color.Blue");
			}

			if (cfg.exists(potion + "Base"))
				stack.potionBase(PotionType.valueOf(cfg.getString(potion + "Base")));

			// Each child key under List is one effect. The key names only group the fields; set()
			// writes them as 0, 1, 2, ...
			for (String s : cfg.getKeys(potion + "List"))
				stack.addPotion(cfg.getString(potion + "List." + s + ".Type"),
						cfg.getInt(potion + "List." + s + ".Duration"),
						cfg.getInt(potion + "List." + s + ".Amplifier"),
						cfg.getBoolean(potion + "List." + s + ".Particles")
				);

			stack.setColor(new int[]{red, green, blue});
		}

		if (cfg.exists(path + "Patterns"))
		{
			final String pattern = path + "Patterns";
			// Colour and pattern names go through valueOf, so an unknown name throws and stops the
			// whole item from loading.
			final List<Pattern> patterns = cfg.getKeys(pattern)
					.stream()
					.map(s -> new Pattern(DyeColor.valueOf(cfg.getString(pattern + "." + s + ".Color")),
							PatternType.valueOf(cfg.getString(pattern + "." + s + ".Pattern")))
					)
					.collect(Collectors.toList());

			stack.setPattern(patterns);
		}

		if (cfg.exists(path + "Contents"))
		{
			final List<String> value;
			final List<ItemStack> contents;
			try
			{
				value = cfg.getStringList(path + "Contents");
				// Contents holds the encoded strings written by set(). Decode failures are
				// rethrown unchecked, so callers of get() see no checked exception.
				contents = DBItemStack.getItemStackList(value);
			}
			catch (final IOException | ClassNotFoundException e)
			{
				throw new RuntimeException(e);
			}

			stack.getContainer().setStorageContents(contents);
		}


		if (cfg.exists(path + "SpawnerType"))
		{
			// An unknown or unreadable spawner type falls back to PIG without any error.
			EntityType type = EntityType.PIG;

			try
			{
				type = EntityType.valueOf(cfg.getString(path + "SpawnerType", "PIG"));
			}
			catch (final Exception ignored)
			{
			}

			stack.setSpawnerType(type);
		}


		if (cfg.exists(path + "FireWorks"))
		{
			final CustomItemStack.FireWorkExtension fireWorkExtension = stack.getFireWork();
			final String firework = path + "FireWorks.";
			final int power = cfg.getInt(firework + "Power");
			fireWorkExtension.setFireWorksPower(power);

			for (final String s : cfg.getKeys(firework + "Effects"))
			{
				final String effect = firework + "Effects." + s;
				final FireworkEffect.Type type = FireworkEffect.Type.valueOf(cfg.getString(effect + ".Type"));
				final boolean flicker = cfg.getBoolean(effect + ".Flicker");
				final boolean trail = cfg.getBoolean(effect + ".Trail");
				// Colours are packed RGB ints, matching Color.asRGB in set(). For example, pure
				// red is 0xFF0000 = 16711680.
				final List<Integer> colors = cfg.getIntegerList(effect + ".Colors");
				final List<Integer> fadeColors = cfg.getIntegerList(effect + ".FadeColors");
				fireWorkExtension.addFireWorksEffectRGB(type, flicker, trail, colors, fadeColors);
			}
		}

		if (cfg.exists(path + "Book"))
		{
			final CustomItemStack.BookExtension bookExtension = stack.getBook();
			final String book = path + "Book.";
			final String title = cfg.getString(book + "Title");
			final String author = cfg.getString(book + "Author");
			final List<String> pages = cfg.getStringList(book + "Pages");
			bookExtension.setAuthor(author);
			bookExtension.setTitle(title);
			bookExtension.setPages(pages);

			// A missing Generation defaults to ORIGINAL. An unknown name throws from valueOf.
			final BookMeta.Generation generation = BookMeta.Generation.valueOf(
					cfg.getString(book + "Generation", "ORIGINAL"));

			bookExtension.setBookGeneration(generation);
		}

		if (cfg.exists(path + "Map"))
		{
			final String map = path + "Map.";
			final boolean scaling = cfg.getBoolean(map + "Scaling");
			final CustomItemStack.MapExtension mapExtension = stack.getMap();
			mapExtension.setScalingMap(scaling);

			final String locName = cfg.getString(map + "LocName");
			final int red = cfg.getInt(map + "Color.Red");
			final int green = cfg.getInt(map + "Color.Green");
			final int blue = cfg.getInt(map + "Color.Blue");
			final Color color = Color.fromRGB(red, green, blue);

			mapExtension.setMap(locName, color);

			// Every call creates a new map view in the named world. Loading the same entry twice
			// therefore gives two separate maps that share these settings. A map saved without a
			// view has no MapView keys and loads without one.
			if (cfg.exists(map + "MapView"))
			{
				final MapView mapView = Bukkit.createMap(Bukkit.getWorld(cfg.getString(map + "MapView.World")));
				mapView.setCenterX(cfg.getInt(map + "MapView.Center.X"));
				mapView.setCenterZ(cfg.getInt(map + "MapView.Center.Z"));
				mapView.setLocked(cfg.getBoolean(map + "MapView.Locked"));
				mapView.setTrackingPosition(cfg.getBoolean(map + "MapView.TrackingPosition"));
				mapView.setUnlimitedTracking(cfg.getBoolean(map + "MapView.UnlimitedTracking"));
				mapView.setScale(MapView.Scale.valueOf(cfg.getString(map + "MapView.Scale")));
				mapExtension.setMapView(mapView);
			}
		}

		if (cfg.exists(path + "Extra"))
		{
			// Keys are listed deeply and every value is read as a string. A section's own key is
			// skipped, so nested values are kept as "a.b" only.
			final Set<String> set = cfg.getKeys(path + "Extra", true);
			final Map<String, String> map = new HashMap<>();

			for (final String s : set)
				if (cfg.getKeys(path + "Extra." + s).isEmpty())
					map.put(s, cfg.getString(path + "Extra." + s));

			stack.setExtra(map);
		}

		return stack;
	}

	/**
	 * Set an item to the config.
	 *
	 * @param cfg         A {@link Config} to edit.
	 * @param customStack A {@link CustomItemStack} to save.
	 * @param path        A {@link String} path to save.
	 * @param slot        A {@link List<Integer>} slot to save.
	 * @param cmds        A {@link List<String>} list of commands.
	 * @param extra       A {@link Map<String, String>} extra data.
	 */
	@SuppressWarnings("deprecated")
	public static void set(final Config cfg,
	                       final CustomItemStack customStack,
	                       final String path,
	                       final List<Integer> slot,
	                       final List<String> cmds,
	                       final Map<String, String> extra)
	{

		// A null stack writes nothing, so no keys at all are created under path.
		if (customStack == null)
			return;

		final ItemStack item = customStack.getStack();

		cfg.set(path + ".Material", XMaterial.matchXMaterial(item).name());

		// Amount 1 is left out of the config.
		if (item.getAmount() > 1)
			cfg.set(path + ".Amount", item.getAmount());

		final ItemMeta meta = item.getItemMeta();
		// Without meta, only Material and Amount are written. Slots, commands and everything below
		// are skipped.
		if (meta == null)
			return;

		// A slot list containing -1 is not saved at all, not even its other entries.
		if (slot != null && !slot.isEmpty() && !slot.contains(-1))
			cfg.set(path + ".Slot", slot);

		cfg.set(path + ".Commands", cmds);

		//check name and lore
		final Component name = meta.displayName();
		final List<Component> lore = meta.lore();

		if (name != null)
			cfg.set(path + ".Name", MiniMessage.miniMessage().serialize(name));

		if (lore != null)
			cfg.set(path + ".Lore", lore.stream().map(MiniMessage.miniMessage()::serialize).collect(Collectors.toList()));

		final List<String> enchants = enchants(item.getEnchantments());
		if (!enchants.isEmpty())
			cfg.set(path + ".Enchant", enchants);

		// Flags are collected into a set, so duplicates collapse. get() reads them back as a
		// string list.
		final Set<String> flags = meta.getItemFlags()
				.stream()
				.map(Enum::name)
				.collect(Collectors.toSet());

		if (!flags.isEmpty())
			cfg.set(path + ".ItemFlag", flags);

		if (meta.isUnbreakable())
			cfg.set(path + ".Unbreakable", true);

		// Damage is written for every damageable item, including a value of 0.
		if (meta instanceof Damageable damageable)
			cfg.set(path + ".Damage", damageable.getDamage());

		if (meta.hasCustomModelData())
			cfg.set(path + ".CustomModel", meta.getCustomModelData());

		// A head without an owner has no profile, which XSkull cannot read.
		if (meta instanceof final SkullMeta skullMeta && skullMeta.getPlayerProfile() != null)
		{
			final String base64 = XSkull.of(skullMeta).getProfileValue();
			if (base64 != null)
				cfg.set(path + ".Base64", base64);
		}

		cfg.set(path + ".Clickable", customStack.isClickable());

		// Leather colour uses the plain Color key that get() reads into setColor.
		if (meta instanceof final LeatherArmorMeta leatherArmorMeta)
		{
			final Color color = leatherArmorMeta.getColor();
			cfg.set(path + ".Color.Red", color.getRed());
			cfg.set(path + ".Color.Green", color.getGreen());
			cfg.set(path + ".Color.Blue", color.getBlue());
		}

		if (meta instanceof final PotionMeta potionMeta)
		{
			final Color color = potionMeta.getColor();
			if (color != null)
			{
				cfg.set(path + ".Potion.Color.Red", color.getRed());
				cfg.set(path + ".Potion.Color.Green", color.getGreen());
				cfg.set(path + ".Potion.Color.Blue", color.getBlue());
			}
			final PotionType base = potionMeta.getBasePotionType();
			if (base != null)
				cfg.set(path + ".Potion.Base", base.name());
			// Effects are numbered from 0 in iteration order. get() only uses these numbers as
			// grouping keys.
			int i = 0;
			for (final PotionEffect effect : potionMeta.getCustomEffects())
			{
				final String potion = path + ".Potion.List." + i;
				cfg.set(potion + ".Type", effect.getType().getName());
				// In seconds, as addPotion reads it back.
				cfg.set(potion + ".Duration", effect.getDuration() / 20);
				cfg.set(potion + ".Amplifier", effect.getAmplifier());
				cfg.set(potion + ".Particles", effect.hasParticles());
				i++;
			}
		}

		if (meta instanceof final BannerMeta bannerMeta)
		{
			int i = 0;
			for (final Pattern pattern : bannerMeta.getPatterns())
			{
				final String patternPath = path + ".Patterns." + i++;
				cfg.set(patternPath + ".Pattern", pattern.getPattern().name());
				cfg.set(patternPath + ".Color", pattern.getColor().name());
			}
		}

		if (meta instanceof final BlockStateMeta blockStateMeta)
		{
			final BlockState blockState = blockStateMeta.getBlockState();
			if (blockState instanceof Container)
			{
				// Storage contents give one entry per slot, empty ones included, so item positions
				// stay the same after a round trip.
				final List<ItemStack> items = Arrays.asList(((Container) blockState).getInventory().getStorageContents());

				final List<String> contents;
				try
				{
					contents = DBItemStack.encodeItemList(items);
				}
				catch (final IOException e)
				{
					throw new RuntimeException(e);
				}
				cfg.set(path + ".Contents", contents);
			}
			// A spawner with no entity set has no type to save.
			if (blockState instanceof CreatureSpawner spawner && spawner.getSpawnedType() != null)
				cfg.set(path + ".SpawnerType", spawner.getSpawnedType().name());
		}

		if (meta instanceof final FireworkMeta fireworkMeta)
		{
			cfg.set(path + ".FireWorks.Power", fireworkMeta.getPower());
			int i = 0;
			for (final FireworkEffect effect : fireworkMeta.getEffects())
			{
				final String firework = path + ".FireWorks.Effects." + (i++);
				cfg.set(firework + ".Type", effect.getType().name());
				cfg.set(firework + ".Flicker", effect.hasFlicker());
				cfg.set(firework + ".Trail", effect.hasTrail());
				cfg.set(firework + ".Colors",
						effect
								.getColors()
								.stream()
								.map(Color::asRGB)
								.collect(Collectors.toList())
				);
				cfg.set(firework + ".FadeColors",
						effect.getFadeColors()
								.stream()
								.map(Color::asRGB)
								.collect(Collectors.toList())
				);
			}
		}

		if (meta instanceof BookMeta bookMeta)
		{
			cfg.set(path + ".Book.Title", bookMeta.getTitle());
			cfg.set(path + ".Book.Author", bookMeta.getAuthor());
			cfg.set(path + ".Book.Pages", bookMeta.getPages());
			final BookMeta.Generation generation = bookMeta.getGeneration();
			if (generation != null)
				cfg.set(path + ".Book.Generation", generation.name());
		}

		if (meta instanceof final MapMeta mapMeta)
		{
			cfg.set(path + ".Map.Scaling", mapMeta.isScaling());
			cfg.set(path + ".Map.LocName", mapMeta.getLocationName());
			if (mapMeta.getColor() != null)
			{
				final Color color = mapMeta.getColor();
				cfg.set(path + ".Map.Color.Red", color.getRed());
				cfg.set(path + ".Map.Color.Green", color.getGreen());
				cfg.set(path + ".Map.Color.Blue", color.getBlue());
			}
			if (mapMeta.getMapView() != null)
			{
				final MapView mapView = mapMeta.getMapView();
				// Scale is an enum, so toString gives its name, which matches the valueOf call in
				// get().
				cfg.set(path + ".Map.MapView.Scale", mapView.getScale().toString());
				cfg.set(path + ".Map.MapView.TrackingPosition", mapView.isTrackingPosition());
				cfg.set(path + ".Map.MapView.UnlimitedTracking", mapView.isUnlimitedTracking());
				cfg.set(path + ".Map.MapView.Locked", mapView.isLocked());
				cfg.set(path + ".Map.MapView.Center.X", mapView.getCenterX());
				cfg.set(path + ".Map.MapView.Center.Z", mapView.getCenterZ());
				cfg.set(path + ".Map.MapView.World", mapView.getWorld().getName());
			}

		}

		// Scalar tags are saved as NBT.<type>.<name>. A compound is saved under
		// NBT.COMPOUND_<name> and its children are written recursively by process().
		final CompoundWrapper originalWrapper = customStack.getTags();
		if (originalWrapper != null)
		{
			for (final TagValue tag : originalWrapper.values())
			{
				final DataType type = tag.dataType();
				final String nbtName = tag.name();
				String value = tag.value();
				final CompoundWrapper newWrapper = tag.compoundWrapper();

				// A tag without a data type cannot be stripped or stored, so it is skipped.
				if (type == null || IGNORE.contains(nbtName))
					continue;

				String nbt = path + ".NBT.";
				if (newWrapper != null)
				{

					// An ignored compound name drops the whole subtree, children included.
					if (IGNORE.contains(newWrapper.compoundName()))
						continue;

					nbt += "COMPOUND_" + newWrapper.compoundName();
					process(newWrapper, nbt, cfg);
				}
				else
				{
					nbt += type.getType() + "." + nbtName;
					value = strip(type, value);
					// strip returns null for types it does not handle, so those tags are left out.
					if (value == null)
						continue;

					cfg.set(nbt, value);
				}
			}
		}

		if (extra != null)
			for (final Map.Entry<String, String> s : extra.entrySet())
				cfg.set(path + ".Extra." + s.getKey(), s.getValue());

		final String placeholderAmount = customStack.placeholderAmount();
		if (placeholderAmount != null && !placeholderAmount.isEmpty())
			cfg.set(path + ".PlaceholderAmount", placeholderAmount);

		final String placeholderHead = customStack.placeholderHead();
		if (placeholderHead != null && !placeholderHead.isEmpty())
			cfg.set(path + ".PlaceholderHead", placeholderHead);
	}

	/**
	 * Processes compound tags in an item and saves them to the provided configuration.
	 *
	 * @param original The CompoundWrapper representing the original NBT tags.
	 * @param path     The path within the configuration to save the tags.
	 * @param config   The Config to save the tags to.
	 */
	private static void process(final CompoundWrapper original, final String path, final Config config)
	{
		// Walks one compound level. Nested compounds recurse with a COMPOUND_ prefix, so a tree
		// a{b{x}} ends up at ...COMPOUND_a.COMPOUND_b.<type>.x.
		for (final TagValue tag : original.values())
		{
			final DataType type = tag.dataType();
			final String name = tag.name();
			String value = tag.value();
			final CompoundWrapper newWrapper = tag.compoundWrapper();
			// Tags with no data type are skipped at every depth.
			if (type == null)
				continue;

			if (newWrapper != null)
			{
				final String newPath = path + ".COMPOUND_" + newWrapper.compoundName();
				process(newWrapper, newPath, config);
			}
			else
			{
				String newPath = path;
				// path may arrive with or without a trailing dot, so one is added before the type
				// segment.
				if (!newPath.endsWith("."))
					newPath += ".";
				newPath += type.getType() + "." + name;
				value = strip(type, value);
				if (value == null)
					continue;

				config.set(newPath, value);
			}
		}
	}

	/**
	 * This will return parsed ItemStack, based on provided {@link CustomItemStack}.
	 *
	 * @param player The {@link Player} for whom the ItemStack is being retrieved.
	 * @param org    A {@link CustomItemStack} to parse.
	 * @return A {@link ItemStack} which is parsed.
	 */
	@SuppressWarnings("deprecated")
	public static ItemStack parseItemStack(final Player player, final CustomItemStack org)
	{

		// The stack is cloned so per-player placeholders never change the shared template.
		final CustomItemStack stack = org.clone();
		stack.lore(ComponentUtils.parsePAPI(stack.getLore(), player));

		final String placeholderAmount = stack.placeholderAmount();
		if (placeholderAmount != null)
		{
			int amount = 1;
			try
			{
				// A placeholder that does not parse as an int leaves the amount at 1.
				amount = Integer.parseInt(Utils.parsePlaceholders(player, placeholderAmount));
			}
			catch (final Exception ignored)
			{
			}

			// The result is kept within one stack: "0" becomes 1 and "200" becomes 64.
			amount = Math.clamp(amount, 1, 64);

			stack.amount(amount);
		}

		final String placeholderHead = stack.placeholderHead();
		// The head placeholder is resolved for this player and overrides any fixed Base64 profile.
		if (placeholderHead != null)
			stack.headProfile(Utils.parsePlaceholders(player, placeholderHead));

		return stack.getStack();
	}

	/**
	 * Returns a list of enchantments.
	 *
	 * @param map A map of enchantments.
	 * @return A list of enchantments.
	 */
	private static List<String> enchants(final Map<Enchantment, Integer> map)
	{
		// Each entry becomes "name:level", for example a level-3 enchantment saves as "<name>:3".
		if (map.isEmpty())
			return Collections.emptyList();

		final List<String> list = new ArrayList<>(map.size());
		for (final Map.Entry<Enchantment, Integer> entry : map.entrySet())
			list.add(entry.getKey().getName() + ":" + entry.getValue());

		return list;
	}

	/**
	 * Strip the value from the type.
	 *
	 * @param type The {@link DataType} to strip.
	 * @param s    The {@link String} to strip.
	 * @return The stripped value.
	 */
	private static String strip(final DataType type, final String s)
	{
		if (type == null)
			return null;

		// Removes the SNBT suffix or wrapper so only the raw value is stored: "5b" becomes "5",
		// "1.5d" becomes "1.5", "[I;1,2]" becomes "1,2". replace removes every occurrence, so a
		// STRING loses all of its quotes, not just the outer ones.
		return switch (type)
		{
			case STRING -> s.replace("\"", "");
			case INT -> s;
			case BYTE -> s.replace("b", "");
			case DOUBLE -> s.replace("d", "");
			case LONG -> s.replace("L", "");
			case BYTE_ARRAY -> s.replace("[B;", "").replace("]", "").replace("[", "");
			case LONG_ARRAY -> s.replace("[L;", "").replace("]", "").replace("[", "");
			case INT_ARRAY -> s.replace("[I;", "").replace("]", "").replace("[", "");
			case FLOAT -> s.replace("f", "");
			case SHORT -> s.replace("s", "");
			// Any type not listed here returns null, and callers then skip the tag.
			default -> null;
		};
	}

	/**
	 * Get a blank item of the given material, with an empty name.
	 *
	 * @param mat The {@link Material} of the item.
	 * @return a blank {@link CustomItemStack}.
	 */
	public static CustomItemStack blankItem(final Material mat)
	{
		// The name is only a colour tag with no text, so the item shows an empty name.
		return new CustomItemStack(mat).title("<green>");
	}

	/**
	 * Give an item to a player, or drop it on the ground, if there is no space in the inventory.
	 *
	 * @param player The {@link Player} to give the items to.
	 * @param items  The {@link ItemStack[]} to give.
	 */
	public static void giveOrDrop(final Player player, final ItemStack... items)
	{
		if (items == null || items.length == 0)
			return;

		final World world = player.getWorld();
		final Location location = player.getLocation();
		// addItem returns the stacks that did not fit. Only those are dropped at the player's
		// feet.
		player.getInventory().addItem(items).values().forEach(drop -> world.dropItemNaturally(location, drop));
	}


	/**
	 * Give an item to a player, or drop it on the ground, if there is no space in the inventory.
	 *
	 * @param player  The {@link Player} to give the items to.
	 * @param success The {@link Runnable} function that will be called if the item was successfully added to the inventory.
	 * @param extra   The {@link Runnable} function that will be called if the item was not successfully added to the inventory.
	 * @param items   The {@link ItemStack[]} to give.
	 */
	public static void giveOrDrop(final Player player, final Runnable success, final Runnable extra, final ItemStack... items)
	{
		if (items == null || items.length == 0)
			return;

		final World world = player.getWorld();
		final Location location = player.getLocation();
		final HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(items);
		// success runs only if every item fit. extra runs before the leftovers are dropped.
		if (overflow.isEmpty())
			success.run();
		else
		{
			extra.run();
			overflow.values().forEach(drop -> world.dropItemNaturally(location, drop));
		}
	}

	/**
	 * This will return clickable {@link ItemStack}.
	 *
	 * @param stack    The {@link ItemStack}
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	public static CustomItemStack clickAble(final ItemStack stack, final Predicate<ClickData> function)
	{
		// -1 marks that no page is attached to the click.
		return click(new CustomItemStack(stack), function, -1);
	}

	/**
	 * This will return clickable {@link ItemStack}.
	 *
	 * @param material The {@link XMaterial} which will be used as the {@link ItemStack} material
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	public static CustomItemStack clickAble(final XMaterial material, final Predicate<ClickData> function)
	{
		return click(new CustomItemStack(material), function, -1);
	}

	/**
	 * This will return clickable {@link ItemStack}.
	 *
	 * @param material The {@link Material} which will be used as the {@link ItemStack} material.
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	public static CustomItemStack clickAble(final Material material, final Predicate<ClickData> function)
	{
		return click(new CustomItemStack(material), function, -1);
	}

	/**
	 * This will return clickable {@link ItemStack}.
	 *
	 * @param stack    The {@link CustomItemStack} which will be used as the {@link ItemStack} material
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	public static CustomItemStack clickAble(final CustomItemStack stack, final Predicate<ClickData> function)
	{
		return click(stack, function, -1);
	}

	/**
	 * This will return clickable head for back.
	 *
	 * @return {@link CustomItemStack}
	 */
	public static CustomItemStack getBackHead(final Predicate<ClickData> function)
	{
		// The back button carries no page, so it uses -1.
		final CustomItemStack back = click(new CustomItemStack(Material.PLAYER_HEAD), function, -1);
		back.headProfile(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTk5MzQ5OGVhYzE5NzE1Mjg1NzEwNjdkNWIxMTBiZmU1MmIyNjkzYjYyMmEzYjY3N2FkNTcxMGYxZmEzMWNlIn19fQ==");

		back.title("<white><b>Zpet");

		return back;
	}

	/**
	 * This will return clickable head for page forward.
	 *
	 * @param page     The page to move forward.
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	@NotNull
	public static CustomItemStack pageForwardHead(final int page, final Predicate<ClickData> function)
	{
		// The page number is handed to the click handler through ClickData.
		final CustomItemStack next = click(new CustomItemStack(Material.PLAYER_HEAD), function, page);
		next.headProfile(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjgyYWQxYjljYjRkZDIxMjU5YzBkNzVhYTMxNWZmMzg5YzNjZWY3NTJiZTM5NDkzMzgxNjRiYWM4NGE5NmUifX19");

		next.title("<white><b>Dalsi strana");

		return next;
	}

	/**
	 * This will return clickable head for page back.
	 *
	 * @param page     The page to move back.
	 * @param function The {@link Predicate<ClickData>} function that will be called when the item is clicked.
	 * @return {@link CustomItemStack}
	 */
	@NotNull
	public static CustomItemStack pageBackHead(final int page, final Predicate<ClickData> function)
	{
		final CustomItemStack prev = click(new CustomItemStack(Material.PLAYER_HEAD), function, page);
		prev.headProfile(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzdhZWU5YTc1YmYwZGY3ODk3MTgzMDE1Y2NhMGIyYTdkNzU1YzYzMzg4ZmYwMTc1MmQ1ZjQ0MTlmYzY0NSJ9fX0=");

		prev.title("<white><b>Predchozi strana");
		return prev;
	}


	/**
	 * This will return clickable item.
	 *
	 * @param input    The item which should be a clickable item.
	 * @param function The {@link Predicate<ClickData>} function which will be executed.
	 * @param page     The page number (if not used, set -1).
	 * @return CustomItemStack with a click event.
	 */
	private static CustomItemStack click(final CustomItemStack input,
	                                     final Predicate<ClickData> function,
	                                     final int page)
	{
		// Wraps the stack in an anonymous clickable item. The predicate's result becomes onClick's
		// return value.
		return new PacketGUIClickableItem(input)
		{
			@Override
			public boolean onClick(final Player player,
			                       final PacketGUI packetGUI,
			                       final PacketGUIClickType packetGUIClickType,
			                       final int slot)
			{
				// this is the clickable wrapper itself, not the input stack.
				return function.test(new ClickData(player, packetGUI, packetGUIClickType, slot, this, page));
			}
		};
	}


	//builds a player head carrying the given base64 texture
	@Deprecated(forRemoval = true)
	public static ItemStack getBase64Head(final String base64)
	{
		final ItemStack stack = new ItemStack(Material.valueOf("PLAYER_HEAD"), 1);
		// The UUID is built from the texture string's hash, so the same texture always gives the
		// same UUID.
		Bukkit.getUnsafe().modifyItemStack(stack,
				"{SkullOwner:{Id:\"" +
						new UUID(base64.hashCode(), base64.hashCode()) +
						"\",Properties:{textures:[{Value:\"" +
						base64 +
						"\"}]}}}"
		);

		return stack;
	}

	/**
	 * This will return a playerhead item with set owner.
	 * <strong>Deprecated, just paste the base64 to the config.</strong>
	 *
	 * @param playerName The player name.
	 * @return The playerhead item with set owner.
	 */
	@Deprecated
	public static ItemStack getOwnerHead(final String playerName)
	{
		final ItemStack stack = new ItemStack(Material.valueOf("PLAYER_HEAD"), 1);
		final SkullMeta skullMeta = (SkullMeta) stack.getItemMeta();
		skullMeta.setOwner(playerName);
		stack.setItemMeta(skullMeta);

		return stack;
	}

	//prevent instance of this class
	private ItemUtils()
	{
		// Throwing here also blocks creating an instance through reflection.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
