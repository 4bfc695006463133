/*
 * Calls the random test command 1000 times and prints one line per call, chosen by pattern
 * matching on the returned Result.
 */
package cz.lorvivex.blibs.spigot.test;

public class UserService {

    public static void main(String[] args) {
        var lCommandTest = new LCommandTestImpl();

        int i = 1000;

        // Post-decrement runs the body for i from 1000 down to 1, exactly 1000 times.
        while (i-- > 0) {
            // The explicit case null makes a null result print a message instead of throwing
            // NullPointerException from the switch.
            switch (lCommandTest.onCommand(new Object(), new String[]{})) {
                case null -> System.out.println("ktera buzna tam dala Null");
                case Result.Success(String mako) -> System.out.println("je to ok asi: " + mako);
                case Result.Failure(Error error) when error instanceof Error.OtherError otherError ->
                        System.out.println("je to v pici je tu error: " + otherError.throwable());
                case Result.Failure(Error error) when error instanceof Error.CustomError customError ->
                        System.out.println("nejaky debil tam dal custom error: " + customError.customError());
                // Throws for any result that none of the cases above match.
                default -> throw new IllegalStateException("toto uz je uplne v pici a je to tady jenom kvuli compileru");
            }
        }
    }

}
