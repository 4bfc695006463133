package cz.lorvivex.blibs.spigot.test;

/**
 * Outcome of a command: a value or an error.
 */
public sealed interface Result<E, T> permits Result.Success, Result.Failure {
    record Success<E, T>(T value) implements Result<E, T> { }

    record Failure<E, T>(E error) implements Result<E, T> { }
}
