/*
 * Builds ten CustomItemStack samples, each exercising a different item feature (tags, colour,
 * potion effects, banner patterns, head profile, spawner type, fireworks, book, map, container),
 * writes them to guiTest.yml as a CHEST9X3 GUI definition, and after a delay rebuilds that GUI
 * from the file and opens it for the player. The barrel is filled from the list before the barrel
 * itself is appended, so it holds the first nine samples. Every item is made clickable with its
 * list index as slot, and clicks go to CustomClickCreate.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import com.cryptomorin.xseries.XEnchantment;
import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.CustomClick;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.map.MapView;

public class Create implements Debug {

    @Override
    public String getLabel() {
        return "createitem";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        // Only players go on, since the GUI is opened for the sender at the end; other senders get
        // nothing.
        if (!(sender instanceof Player player)) return;
        List<CustomItemStack> items = new ArrayList<>();
        // The first item carries a title and lore formatted with the sender's name as argument
        // {0}, plus tags of many value types that the click handler can read back.
        CustomItemStack customItemStack = new CustomItemStack(XMaterial.STONE_SWORD);
        customItemStack.setString("name", "Test");
        customItemStack.title("<yellow>Woo: <rainbow>||||||||||||||||||||||||</rainbow>! {0}", sender.getName());
        customItemStack.addLore("<red>Test {0}</red>", sender.getName());
        customItemStack.amount(35);
        customItemStack.damage(50);
        customItemStack.enchant(XEnchantment.SHARPNESS.getEnchant(), 5);
        customItemStack.enchant(XEnchantment.UNBREAKING.getEnchant(), 3);
        customItemStack.setString("test", "test");
        customItemStack.setBoolean("bool", true);
        customItemStack.setByte("byte", (byte) 5);
        customItemStack.setDouble("double", 5.5);
        customItemStack.setFloat("float", 5.5f);
        customItemStack.setInteger("int", 5);
        customItemStack.setLong("long", 5L);
        customItemStack.setShort("short", (short) 5);
        customItemStack.setUUID("uuid", sender.getServer().getOfflinePlayer("test").getUniqueId());
        customItemStack.setByteArray("byte_array", new byte[]{5,5,5});
        customItemStack.setIntArray("int_array", new int[]{5,5,5});
        customItemStack.setLongArray("long_array", new long[]{5,5,5});
        customItemStack.setToCompound("compound","tag","value", DataType.STRING);
        // The dotted path compound.com is where CustomClickCreate reads tag2 back from when the
        // item is clicked.
        customItemStack.setToCompound("compound.com","tag2","value2", DataType.STRING);
        customItemStack.itemFlag(ItemFlag.HIDE_ENCHANTS);
        customItemStack.customModel(5);
        items.add(customItemStack);


        CustomItemStack leatherBoots = new CustomItemStack(XMaterial.LEATHER_BOOTS);
        // Colour is given as a {red, green, blue} array; {255, 0, 0} is pure red.
        leatherBoots.setColor(new int[]{255,0,0});
        items.add(leatherBoots);

        CustomItemStack customItemStack1 = new CustomItemStack(XMaterial.POTION);
        customItemStack1.addPotion("SPEED", 100, 2, true);
        customItemStack1.addPotion("SLOWNESS", 100, 2, false);
        customItemStack1.setColor(new int[]{127, 57, 0});

        items.add(customItemStack1);

        CustomItemStack customItemStack2 = new CustomItemStack(XMaterial.BLACK_BANNER);
        List<Pattern> patterns = new ArrayList<>();
        patterns.add(new Pattern(DyeColor.YELLOW, PatternType.STRIPE_BOTTOM));
        patterns.add(new Pattern(DyeColor.RED, PatternType.STRIPE_TOP));
        customItemStack2.setPattern(patterns);
        items.add(customItemStack2);

        CustomItemStack customItemStack3 = new CustomItemStack(XMaterial.PLAYER_HEAD);
        customItemStack3.headProfile("sgsfgfsdgfdgfd");
        items.add(customItemStack3);

        CustomItemStack customItemStack4 = new CustomItemStack(XMaterial.SPAWNER);
        customItemStack4.setSpawnerType(EntityType.BLAZE);
        items.add(customItemStack4);

        CustomItemStack customItemStack5 = new CustomItemStack(XMaterial.FIREWORK_ROCKET);
        CustomItemStack.FireWorkExtension fireWork = customItemStack5.getFireWork();
        fireWork.setFireWorksPower(2);
        // Seeding with the current nanosecond time gives different firework and map values on each
        // run.
        Random random = new Random(System.nanoTime());
        // 2^24 = 16777216, so nextInt(maxNumber) yields 0 to 16777215, any 24-bit RGB value.
        int maxNumber = (int) Math.pow(2, 24);
        for (int i = 0; i < 3; i++) {
            List<Integer> fadeColors = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            // Ten draws alternate between the lists: even loop indices 0, 2, 4, 6, 8 go to colors
            // and odd ones to fadeColors, giving five of each per effect.
            for (int loop = 0; loop < 10; loop++) {
                if (loop % 2 == 0) {
                    colors.add(random.nextInt(maxNumber));
                } else {
                    fadeColors.add(random.nextInt(maxNumber));
                }
            }

            // The type is one of the first four FireworkEffect.Type constants and both booleans
            // are random; three such effects are added in all.
            fireWork.addFireWorksEffectRGB(FireworkEffect.Type.values()[random.nextInt(4)], random.nextBoolean(), random.nextBoolean(), colors, fadeColors);
        }

        items.add(customItemStack5);

        CustomItemStack customItemStack6 = new CustomItemStack(XMaterial.WRITABLE_BOOK);
        CustomItemStack.BookExtension book = customItemStack6.getBook();
        List<String> pages = new ArrayList<>();
        pages.add("page 1");
        pages.add("page 2");
        pages.add("page 3");
        pages.add("page 4");
        book.setPages(pages);
        book.setAuthor("author");
        book.setTitle("title");
        book.setBookGeneration(BookMeta.Generation.ORIGINAL);

        items.add(customItemStack6);

        CustomItemStack customItemStack7 = new CustomItemStack(XMaterial.FILLED_MAP);
        CustomItemStack.MapExtension map = customItemStack7.getMap();
        map.setScalingMap(false);
        map.setMap("test", Color.fromRGB(random.nextInt(maxNumber)));
        // The map view is made on the first loaded world and centred at random X and Z from 0 to
        // 999; scale and lock are set before it is attached to the item.
        MapView mapView = Bukkit.createMap(Bukkit.getWorlds().get(0));
        mapView.setCenterX(random.nextInt(1000));
        mapView.setCenterZ(random.nextInt(1000));
        mapView.setScale(MapView.Scale.NORMAL);
        mapView.setLocked(true);
        map.setMapView(mapView);

        items.add(customItemStack7);

        CustomItemStack customItemStack8 = new CustomItemStack(XMaterial.BARREL);
        CustomItemStack.ContainerExtension container = customItemStack8.getContainer();
        // The barrel is filled from the list as it stands here, holding the nine items above,
        // before the barrel itself is appended.
        container.setStorageContentsCustom(items);
        customItemStack8.title("Test");
        // After the bulk fill, slot 15 is set to a plain stone stack.
        container.setStorageContentSlot(new ItemStack(Material.STONE), 15);
        items.add(customItemStack8);

        // Each item becomes clickable and takes its list index as its GUI slot, so slots run 0 to
        // 9 in creation order.
        items.forEach(item -> {
            item.setClickable(true);
            item.setSlot(items.indexOf(item));
        });

        // saveYaml writes the file and returns the same Config, which GUICreateConfig then fills
        // under the gui section.
        Config config = new Config(plugin.getDataFolder()+"/guiTest.yml").saveYaml();
        BLibs.getApi().getPacketGuiHandler().GUICreateConfig(config, "gui", PacketGUIType.CHEST9X3, Component.text("test"), -1, items);
        // After 100 ticks (5 seconds at 20 ticks per second) the GUI is rebuilt from the gui
        // section of the same config, not from the item list, with CustomClickCreate as the click
        // handler, and opened for the sender.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            PacketGUI packetGUI = BLibs.getApi().getPacketGuiHandler()
                    .createGUIFrom(config, "gui", null, new CustomClick(CustomClickCreate.class));
            packetGUI.open(player);
        }, 100);
    }
}
