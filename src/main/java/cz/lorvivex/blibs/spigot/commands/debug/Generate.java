/*
 * Writes a list of generated codes to Gen.yml under the key test. args[2] gives the count and must
 * parse as an int; with exactly four arguments and args[3] equal to random the codes are decimal
 * longs, otherwise 6-character alphanumeric strings from StringUtils.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.CommandSender;

public class Generate implements Debug {

    @Override
    public boolean console() {
        return true;
    }

    @Override
    public String getLabel() {
        return "generate";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        Config config = new Config(plugin.getDataFolder()+"/Gen.yml");
        List<String> codes = new ArrayList<>();
        boolean random = false;
        if (args.length == 4) {
            random = args[3].equals("random");
        }
        for (int i = 0; i < Integer.parseInt(args[2]); i++) {
            if (random) {
                // Each numeric code comes from a new Random seeded with a ThreadLocalRandom long
                // below System.nanoTime(), and it may be negative.
                codes.add(String.valueOf(new Random(ThreadLocalRandom.current().nextLong(System.nanoTime())).nextLong()));
            } else {
                codes.add(StringUtils.alphaNumericString(6));
            }
        }
        config.set("test", codes);
        config.save();
    }
}
