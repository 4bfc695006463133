/*
 * Sealed error type for command results, holding either a wrapped throwable or a custom message
 * string.
 */
package cz.lorvivex.blibs.spigot.test;

public sealed interface Error permits Error.CustomError, Error.OtherError {
    public record OtherError(Throwable throwable) implements Error {
    }

    public record CustomError(String customError) implements Error { }
}
