/*
 * Growable int array: add appends, at least doubling capacity when full, and toArray returns
 * exactly size elements.
 */
package unnamed;

public final class IntList
{
	private int[] data;

	private int size;

	public IntList(int capacity)
	{
		data = new int[capacity];
	}

	public IntList()
	{
		this(32);
	}

	public final void add(int value)
	{
		int next = size + 1;

		if (next > data.length)
		{
			int[] temp = new int[Math.max(data.length << 1, next)];
			System.arraycopy(data, 0, temp, 0, size);
			data = temp;
		}

		data[size] = value;
		size = next;
	}

	public final int[] toArray()
	{
		// When full, the backing array itself is returned, not a copy.
		if (data.length == size)
			return data;

		int[] temp = new int[size];
		System.arraycopy(data, 0, temp, 0, size);
		return temp;
	}
}
