/*
 * Declares one shared constant array of three integer values.
 */
package unnamed;

public interface ColorPalette {
    public static final int[] colors =
            new int[]{16763237, 16760650, 16759093};
}
