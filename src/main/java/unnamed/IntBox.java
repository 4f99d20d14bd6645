/*
 * Holds one mutable int, initially 1, shared by reference.
 */
package unnamed;

public final class IntBox
{
	public int value = 1;
}
