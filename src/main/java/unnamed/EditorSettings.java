/*
 * Keeps the editor's import options, view options and remembered inputs as static fields that
 * persist across runs in record 1 of one RecordStore. load copies that record into the fields, and
 * save writes every field back to it. Both methods must handle the same fields in the same order:
 * ten booleans, then four ints, then seven UTF strings. If any read, write or store call fails,
 * the exception is swallowed, so a load that fails partway keeps the values already read and the
 * defaults for the rest.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Preferences kept across runs in one record of a RecordStore. The defaults fit the text fields
 * they pre-fill: lineInput is "" or digits, overlayRgb has at most 6 hex digits, overlayAlpha and
 * touchBarHeight at most 3 digits.
 */
public final class EditorSettings
{
  /**
   * Both methods open this store with create set to true, so the first load creates an empty store
   * instead of failing.
   */
  private static final String STORE_NAME = "settings";

  // import options
  public static boolean importPath = true, importAccessFlags = true, importMaxStack = true, importExceptions = true, recomputeMaxes;
  // view options
  public static boolean showOffsets, overlayEnabled, showBytes, showLabels, showTouchBar;
  public static int overlayAlpha = 128, overlayRgb = 0xFFFFFF, touchBarHeight = 30, selectedOpcode;
  // remembered inputs and paths
  public static String searchText = "", replaceText = "", lineInput = "", defaultPath = "", scratchText = "", savedPath = "", configText = "";

  /**
   * Keeps the defaults when nothing was saved yet or the record cannot be read.
   */
  public static void load()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
      try
      {
        // An empty store means nothing has been saved yet, so the initial values stay.
        if (rs.getNumRecords() > 0)
        {
          // Record ids in a store start at 1, and save only ever adds or overwrites this one
          // record.
          DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
          importPath = in.readBoolean();
          importAccessFlags = in.readBoolean();
          importMaxStack = in.readBoolean();
          importExceptions = in.readBoolean();
          recomputeMaxes = in.readBoolean();
          showOffsets = in.readBoolean();
          overlayEnabled = in.readBoolean();
          showBytes = in.readBoolean();
          showLabels = in.readBoolean();
          showTouchBar = in.readBoolean();
          overlayAlpha = in.readInt();
          overlayRgb = in.readInt();
          touchBarHeight = in.readInt();
          selectedOpcode = in.readInt();
          // Each readUTF/writeUTF pair carries a two-byte length prefix, so a string whose encoded
          // form is longer than 65535 bytes makes writeUTF throw, and the whole save is then
          // skipped.
          searchText = in.readUTF();
          replaceText = in.readUTF();
          lineInput = in.readUTF();
          defaultPath = in.readUTF();
          scratchText = in.readUTF();
          savedPath = in.readUTF();
          configText = in.readUTF();
        }
      }
      finally
      {
        // Closing in finally releases the store even when a read throws partway through.
        rs.closeRecordStore();
      }
    }
    catch (Exception e) {}
  }

  /**
   * Writes every field in the order load reads them; failures are ignored.
   */
  public static void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(importPath);
      out.writeBoolean(importAccessFlags);
      out.writeBoolean(importMaxStack);
      out.writeBoolean(importExceptions);
      out.writeBoolean(recomputeMaxes);
      out.writeBoolean(showOffsets);
      out.writeBoolean(overlayEnabled);
      out.writeBoolean(showBytes);
      out.writeBoolean(showLabels);
      out.writeBoolean(showTouchBar);
      out.writeInt(overlayAlpha);
      out.writeInt(overlayRgb);
      out.writeInt(touchBarHeight);
      out.writeInt(selectedOpcode);
      out.writeUTF(searchText);
      out.writeUTF(replaceText);
      out.writeUTF(lineInput);
      out.writeUTF(defaultPath);
      out.writeUTF(scratchText);
      out.writeUTF(savedPath);
      out.writeUTF(configText);
      byte[] data = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
      try
      {
        // On the first save the store is empty, and addRecord creates the record, which receives
        // id 1, the id load reads; after that, setRecord replaces it.
        if (rs.getNumRecords() > 0)
        {
          rs.setRecord(1, data, 0, data.length);
        }
        else
        {
          rs.addRecord(data, 0, data.length);
        }
      }
      finally
      {
        rs.closeRecordStore();
      }
    }
    catch (Exception e) {}
  }
}
