/*
 * Computes a running CRC-32 over byte ranges using a 256-entry table built on first construction
 * and shared by all instances; repeated update calls extend the checksum and reset starts over.
 */
package unnamed;

public final class Crc32 
{
	private int crc = 0;
	
	private static int[] table;

	private static int[] makeTable()
	{
		int[] crcTable = new int[256];
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			int k = 8;
			while (--k >= 0)
			{
				if ((c & 1) != 0)
					c = 0xedb88320 ^ c >>> 1;
				else
					c = c >>> 1;
			}
			crcTable[n] = c;
		}
		return crcTable;
	}

	public Crc32()
	{
		if (table == null)
			table = makeTable();
	}
	
	public final long getValue() 
	{
		// The mask returns the bits as an unsigned value.
		return crc & 0xffffffffL;
	}

	public final void reset() 
	{
		crc = 0;
	}

	public final void update(byte[] buf, int off, int len) 
	{
		int c = ~crc;
		while (--len >= 0)
			c = table[(c ^ buf[off++]) & 0xff] ^ c >>> 8;
		crc = ~c;
	}
}
