/*
 * Receives the code of the leaf item chosen in a DropMenu.
 */
package unnamed;

public interface MenuListener 
{
	public void onSelect(int code);
}
