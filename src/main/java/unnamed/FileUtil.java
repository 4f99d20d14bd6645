package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil
{
	/**
	 * Chunk size for copyFile, 32767 bytes.
	 */
	private static int bufferSize = 0x7fff;

	/**
	 * Bit flags for listRecursive; either or both may be set.
	 */
	private static int includeFiles = 1;

	private static int includeDirs = 2;

	public static void createDir(String path)
	{
		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);

			if (!fc.exists())
				fc.mkdir();
			fc.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void createFile(String path)
	{
		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);

			if (!fc.exists())
				fc.create();
			fc.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void deleteFile(String fileName)
	{
		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + fileName);
			if (fc.exists())
				fc.delete();
			fc.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void renameFile(String fileName, String newName)
	{
		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + fileName);
			fc.rename(newName);
			fc.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Breadth-first from dirName, which should end in a slash since entry names are appended to
	 * it. Each directory is listed before its contents, and any error makes the whole result null.
	 */
	private static String[] listRecursive(String dirName, int flags)
	{
		String[] result = null;

		try
		{
			Vector tree = new Vector();
			Vector queue = new Vector();
			queue.addElement(dirName);
			FileConnection fc;
			String fileName;
			String filePath;
			Enumeration e;

			while (queue.size() > 0)
			{
				filePath = (String) queue.firstElement();

				if ((flags & includeDirs) == includeDirs)
					tree.addElement(filePath);

				fc = (FileConnection) Connector.open("file:///" + filePath);
				// The true argument includes hidden entries.
				e = fc.list("*", true);

				while (e.hasMoreElements())
				{
					fileName = (String) e.nextElement();

					if (fileName.endsWith("/"))
						queue.addElement(filePath + fileName);
					else
					{
						if ((flags & includeFiles) == includeFiles)
							tree.addElement(filePath + fileName);
					}
				}
				queue.removeElementAt(0);
				fc.close();
			}

			result = new String[tree.size()];
			tree.copyInto(result);
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Stack walk: files in the top dir are deleted and its subdirs are pushed. A dir is deleted
	 * and popped once it lists empty or on its second visit, so a parent is revisited after its
	 * children are gone; one that still lists entries then holds one that could not be deleted.
	 */
	public static void deleteDir(String dirName)
	{
		try
		{
			Vector queue = new Vector();
			queue.addElement(dirName);
			Vector visited = new Vector();

			FileConnection fc;
			String filePath, fileName;

			while (queue.size() > 0)
			{
				filePath = (String) queue.lastElement();
				fc = (FileConnection) Connector.open("file:///" + filePath);
				Enumeration e = fc.list("*", true);

				if (e.hasMoreElements() && !visited.contains(filePath))
				{
					visited.addElement(filePath);
					while (e.hasMoreElements())
					{
						fileName = (String) e.nextElement();
						if (fileName.endsWith("/"))
							queue.addElement(filePath + fileName);
						else
							deleteFile(filePath + fileName);
					}
				}
				else
				{
					// deleteFile swallows a failure, so the entry is popped either way and no
					// directory is visited more than twice.
					deleteFile(filePath);
					queue.removeElementAt(queue.size() - 1);
				}
				fc.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void copyFile(String source, String target)
	{
		try
		{
			InputStream is = Connector.openInputStream("file:///" + source);

			FileConnection fc = (FileConnection) Connector.open("file:///" + target);

			// An existing target is replaced rather than written over in place.
			if (fc.exists())
				fc.delete();
			fc.create();

			OutputStream os = fc.openOutputStream();

			byte[] temp = new byte[bufferSize];
			int read = 0;

			while ((read = is.read(temp)) != -1)
			{
				os.write(temp, 0, read);
				os.flush();
			}

			is.close();
			fc.close();
			os.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void copyDir(String source, String target)
	{
		// Entries come back parent first, so each directory is created before files are copied
		// into it.
		String[] files = listRecursive(source, includeFiles | includeDirs);
		String file;

		for (int i = 0; files != null && i < files.length; i++)
		{
			file = files[i];
			// The source prefix is swapped for target: source "a/", target "b/" and entry
			// "a/x/y.txt" give "b/x/y.txt"; the first entry, source itself, creates target.
			if (file.endsWith("/"))
				createDir(target + file.substring(source.length()));
			else
				copyFile(file, target + file.substring(source.length()));
		}
	}

	public static boolean writeFile(String fileName, byte[] data)
	{
		boolean result = false;
		OutputStream os = null;

		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + fileName);

			// Deleting and recreating starts from an empty file, so no bytes of a longer earlier
			// version remain.
			if (fc.exists())
				fc.delete();
			fc.create();
			os = fc.openOutputStream();
			os.write(data);
			os.flush();
			os.close();
			fc.close();
			// True only once the data is written and the file closed.
			result = true;
		}
		catch (Exception e)
		{
		}

		return result;
	}

	public static byte[] readFile(String fileName)
	{
		byte[] result = null;

		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///" + fileName);
			DataInputStream is = fc.openDataInputStream();

			// Buffer is sized from the file size and read until full. Null on failure.
			result = new byte[(int) fc.fileSize()];
			is.readFully(result);
			is.close();
			fc.close();
		}
		catch (Exception e)
		{
			result = null;
		}

		return result;
	}
}
