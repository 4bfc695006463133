// Stand-in host main for the BungeeCord proxy: loads the plug-in jars named on the command line, then reads verbs.
package standin.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class Host {
    /** Verbs on stdin: login <name>, disconnect <name>, stop. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = StandInProxy.start(new File(System.getProperty("standin.dir", "run/proxy")));
        File folder = proxy.getPluginsFolder();
        folder.mkdirs();
        // Jars named as arguments are copied into the plugins folder before detection. BungeeCord
        // takes no jar arguments and loads only what is already in that folder.
        for (String jar : args) {
            Path path = Path.of(jar);
            Files.copy(path, folder.toPath().resolve(path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        proxy.getPluginManager().detectPlugins(folder);
        proxy.getPluginManager().loadPlugins();
        proxy.enableAll();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String name = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "login" -> proxy.login(name);
                case "disconnect" -> {
                    if (!proxy.disconnect(name)) System.out.println(name + " is not online");
                }
                case "stop" -> {
                    proxy.stop();
                    System.exit(0);
                }
                case "" -> { }
                default -> System.out.println("Verbs: login <name>, disconnect <name>, stop");
            }
        }
        proxy.stop();
        System.exit(0);
    }

    private Host() {}
}
