/*
 * Times loading res.yml from the plugin data folder and saving it back as YAML, then prints the
 * count of all keys, nested ones included, and the elapsed milliseconds to standard output.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.command.CommandSender;

public class Load implements Debug {

    @Override
    public String getLabel() {
        return "load";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        long time = System.currentTimeMillis();
        Config res = Config.loadFromFile(plugin.getDataFolder() + "/res.yml").saveYaml();
        System.out.println(res.getKeys(true).size());
        System.out.println(System.currentTimeMillis() - time);
    }
}
