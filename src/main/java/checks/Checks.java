/*
 * Returns a non-negative value unchanged so the check can sit inline; a negative one throws
 * IllegalArgumentException naming it.
 */
package checks;

public final class Checks {

    private Checks() {}

    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
