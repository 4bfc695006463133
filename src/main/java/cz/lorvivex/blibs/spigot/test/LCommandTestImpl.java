/*
 * Command whose label, usage, permission, aliases and completions are all empty, and whose
 * onCommand picks a random outcome: a success, a custom error, a wrapped exception, or null.
 */
package cz.lorvivex.blibs.spigot.test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class LCommandTestImpl implements LCommandTest {

    private final static Random RANDOM = new Random();

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getUsage() {
        return "";
    }

    @Override
    public String getPermission() {
        return "";
    }

    @Override
    public String[] aliases() {
        return new String[0];
    }

    @Override
    public Result<Error, String> onCommand(@NotNull Object o, @NotNull String[] strings) {
        // About half of calls succeed with 10 random bytes decoded as UTF-8, so invalid sequences
        // come out as replacement characters.
        if (RANDOM.nextDouble() > 0.5) {
            int count = 10;

            byte[] buffer = new byte[count];

            RANDOM.nextBytes(buffer);
            return new Result.Success<>(new String(buffer, StandardCharsets.UTF_8));
        }

        // Each check draws a fresh number, so this branch covers about 0.5 × 0.75 = 37.5% of
        // calls.
        if (RANDOM.nextDouble() > 0.25) {
            return new Result.Failure<>(new Error.CustomError("John Doe"));
        }

        // About 0.5 × 0.25 × 0.875 ≈ 10.9% of calls end here, and the remaining ≈1.6% fall through
        // to return null.
        if (RANDOM.nextDouble() > 0.125) {
            return new Result.Failure<>(new Error.OtherError(new RuntimeException("boom!")));
        }

        return null;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        return List.of();
    }
}
