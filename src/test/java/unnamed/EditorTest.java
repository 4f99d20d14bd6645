/*
 * Drives the MIDlet end to end through the Emu harness. Each test compiles Sample into its own
 * folder under e/, opens it from the browser, and opens one method in the editor. It then issues
 * editor menu codes through onSelect, key presses, commands and form fills. Assertions check the
 * cursor line, the canvas message, the editor's instruction list, and the class file in memory or
 * on disk. The helpers all wait for the event thread or for the expected screen, because actions
 * run asynchronously. @After resets the static view flags, and @AfterClass returns to the start
 * screen for other test classes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * The method editor, run through Main: a class opened from the browser, a method opened from the
 * methods list, then the editor's menu codes and forms.
 */
public class EditorTest
{
    /**
     * Each method gives one construct to test: a dense switch, a field write and call, a plain
     * method, a try/catch, and a sparse switch. The tests use method indices 2, 4 and 5 for add,
     * safe and sparse, which relies on the constructor coming first and the rest following in
     * source order.
     */
    static final String SOURCE = "package p;\n"
        + "public class Sample {\n"
        + "  int count;\n"
        + "  public int pick(int k) { switch (k) { case 0: return 10; case 1: return 20; case 2: return 30; default: return -1; } }\n"
        + "  public int add(int a) { if (a > 0) a = a + 1; count = a; return twice(a); }\n"
        + "  int twice(int a) { return a * 2; }\n"
        + "  int safe(int a) { try { return 10 / a; } catch (ArithmeticException e) { return 0; } }\n"
        + "  int sparse(int k) { switch (k) { case 1: return 1; case 100: return 2; case 1000: return 3; } return 0; }\n"
        + "}\n";

    /**
     * Touching Emu here starts the MIDlet once; every test shares this midlet, its controller and
     * its canvas.
     */
    static final Main midlet = Emu.midlet;
    static final MethodEditor editor = midlet.controller;
    static final MethodListCanvas canvas = editor.methodListCanvas;

    /** Compiles Sample into e:/dir/p/, opens it from the browser and the method from the methods list. */
    static File open(String dir, String method) throws Exception
    {
        File cls = Emu.compile(new File(Emu.root("e"), dir), "p.Sample", SOURCE);
        Emu.run(() -> {
            // The browser path is set before restore so the browser opens directly on the package
            // folder.
            midlet.startScreen.path = "e/" + dir + "/p/";
            midlet.display.setCurrent(ClassBrowser.restore(midlet.startScreen));
        });
        Emu.waitFor(midlet.startScreen);
        pick("Sample.class");
        // This waits for the list of the opened class, which is any list other than the start
        // screen.
        until(() -> Emu.current() instanceof ListScreen && Emu.current() != midlet.startScreen);
        Emu.select(3); // methods
        Emu.waitFor(midlet.methodsList);
        // Methods are listed as name plus descriptor, for example "add(I)I".
        pick(method);
        Emu.waitFor(canvas);
        return cls;
    }

    /** Selects the row with this label on the shown list. */
    static void pick(String label)
    {
        ListScreen list = (ListScreen) Emu.current();
        for (int i = 0; i < list.getItemCount(); i++)
            if (list.getString(i).equals(label))
            {
                Emu.select(i);
                return;
            }
        fail("no row " + label + " on " + list.getTitle());
    }

    static void code(int code)
    {
        // onSelect is run on the event thread, as a menu choice would be, and the helper returns
        // only after it has finished.
        Emu.run(() -> editor.onSelect(code));
    }

    static String message()
    {
        // messageLines is a private field of AppCanvas and is read by reflection; null becomes ""
        // so polls comparing the message never throw.
        String[] lines = (String[]) Emu.field(canvas, AppCanvas.class, "messageLines");
        return lines == null ? "" : String.join(" ", lines);
    }

    static void until(BooleanSupplier condition)
    {
        // This polls every 50 ms for up to 10 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Emu.sleep(50);
        }
    }

    static String line()
    {
        return canvas.instructions.lineAt(canvas.instructions.cursorLine());
    }

    /** Cursor to the first line holding the text. */
    static void gotoText(String text)
    {
        InstructionList doc = canvas.instructions;
        for (int i = 0; i < doc.lines.size(); i++)
            if (doc.lineAt(i).contains(text))
            {
                // The cursor goes to column 0 of the first matching line.
                doc.setCursor(0, i);
                return;
            }
        fail("no line with " + text);
    }

    /** Edits the cursor line through the EDIT text box. */
    static void editLine(String text)
    {
        code(37);
        TextBox box = Emu.waitFor(TextBox.class);
        Emu.run(() -> box.setString(text));
        Emu.command("OK");
        Emu.waitFor(canvas);
    }

    /** Fills the text fields of the shown form, in order, then fires OK. */
    static void fill(String... texts)
    {
        Form f = Emu.waitFor(Form.class);
        Emu.run(() -> {
            // i walks the form items and k walks the texts, so non-text items are skipped and
            // extra fields keep their text.
            for (int i = 0, k = 0; i < f.size() && k < texts.length; i++)
                if (f.get(i) instanceof TextField)
                    ((TextField) f.get(i)).setString(texts[k++]);
        });
        Emu.command("OK");
    }

    /** Sets the checkboxes of a choice group of the shown form. */
    static void check(int item, boolean... flags)
    {
        Form f = Emu.waitFor(Form.class);
        Emu.run(() -> {
            for (int i = 0; i < flags.length; i++)
                ((ChoiceGroup) f.get(item)).setSelectedIndex(i, flags[i]);
        });
    }

    /** Disassembly of a method of the class file on disk. */
    static String disassemble(File cls, int method) throws Exception
    {
        ClassFile cf = new ClassFile();
        // The class is read from disk with a fresh ClassFile, not from midlet.classFile, so it
        // shows exactly what was exported.
        try (DataInputStream in = new DataInputStream(new FileInputStream(cls)))
        {
            cf.read(in);
        }
        return new CodeDisassembler(cf).disassemble(cf.getCode(method));
    }

    @Test
    public void exportsAnEditedLineIntoTheClass() throws Exception
    {
        File cls = open("export", "add(I)I");
        gotoText("iconst_1");
        editLine("  bipush 7");
        // the menu: import/export, export to class
        Emu.key(-6);
        Emu.key('1');
        Emu.key('1');
        // the export thread shows the editor again before "Saved"; the file is read first
        until(() -> disassembleOrEmpty(cls).contains("bipush 7") && message().equals("Saved"));

        // an assembly error names its offset and leaves the class as it was
        byte[] before = Files.readAllBytes(cls.toPath());
        gotoText("bipush 7");
        // This offset is recorded so the error message can be checked against the offset of the
        // bad line.
        int offset = canvas.instructions.offsets[canvas.instructions.cursorLine()];
        editLine("  bipush seven");
        code(41);
        code(11);
        until(() -> message().startsWith("Import failed:"));
        assertTrue(message(), message().endsWith("Assembly stopped at offset " + offset));
        assertEquals("bipush seven", line().trim());
        // The failed import leaves the bad text on the line and the file unchanged byte for byte.
        assertArrayEquals(before, Files.readAllBytes(cls.toPath()));
    }

    @Test
    public void exportsToAnIFileAndImportsItBackWithTheImportOptions() throws Exception
    {
        File cls = open("dotI", "safe(I)I");
        String text = canvas.instructions.getText();
        code(12);
        // The exported file is named after the class and the method index, with '&' between them.
        File file = new File(cls.getParentFile(), "Sample&4.i");
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(saved, saved.startsWith("MethodPath:p/Sample/safe(I)I|MethodIndex:4|AccessFlags:0|MaxStack:"));
        // Each exception entry is written as start, end, handler and catch type joined by '-', and
        // the method's text follows the header line.
        assertTrue(saved, saved.contains("|Exceptions:0-4-5-java/lang/ArithmeticException\n" + text));

        // a changed file: max stack and the exception table are applied, the access flags are not
        Files.write(file.toPath(), saved.replaceFirst("AccessFlags:0", "AccessFlags:1").replaceFirst("MaxStack:\\d+", "MaxStack:9")
            .replace("0-4-5-java/lang/ArithmeticException", "0-5-5-java/lang/Error").getBytes("UTF-8"));
        // This edit makes the editor differ from the file, so the text check below proves the
        // import replaced it.
        editLine("  nop");
        code(54);
        check(0, false, false, true, true);
        check(1, false);
        Emu.command("OK");
        Emu.waitFor(canvas);
        code(13);
        ClassBrowser browser = Emu.waitFor(ClassBrowser.class);
        // Import opens a new browser instance rather than reusing the start screen.
        assertNotSame(midlet.startScreen, browser);
        pick("Sample&4.i");
        Emu.waitFor(canvas);
        assertEquals(text, canvas.instructions.getText());
        assertEquals(9, canvas.instructions.maxStack);
        assertEquals(0, canvas.instructions.accessFlags);
        ExceptionEntry e = canvas.instructions.exceptionTable[0];
        assertEquals("0 5 5 java/lang/Error", e.startPc + " " + e.endPc + " " + e.handlerPc + " " + midlet.classFile.getClassConstantName(e.catchType));
    }

    @Test
    public void searchesReplacesWithItsCountAndJumpsByLineAndOffset() throws Exception
    {
        open("search", "pick(I)I");
        InstructionList doc = canvas.instructions;
        code(35);
        check(1, false, false, true);
        // The option set here lets the uppercase query match the lowercase line, as the assertion
        // shows.
        fill("BIPUSH 20");
        assertEquals("bipush 20", line().trim());
        code(35);
        fill("nothing");
        assertEquals("Not found: nothing", message());

        code(36);
        check(2, false, false, true);
        fill("bipush", "sipush");
        // pick holds three bipush lines (10, 20, 30), and the cursor ends on the last one
        // replaced.
        assertEquals("Replaced 3 time(s)", message());
        assertEquals("sipush 30", line().trim());
        code(41);
        EditorSettings.searchText = "sipush";
        // '*' repeats the search with the stored search text, stepping to the next match each
        // time.
        Emu.key('*');
        assertEquals("sipush 10", line().trim());
        Emu.key('*');
        assertEquals("sipush 20", line().trim());

        code(45);
        fill("3", "");
        assertEquals(3, doc.cursorLine());
        code(45);
        fill("", String.valueOf(doc.offsets[5]));
        assertEquals(5, doc.cursorLine());
        code(46);
        fill("2");
        assertEquals(1, doc.cursorLine());
        code(46);
        // An out-of-range line leaves the cursor where it was, and the stored input stays at the
        // last accepted value "2".
        fill("99");
        assertEquals(1, doc.cursorLine());
        assertEquals("2", EditorSettings.lineInput);
    }

    @Test
    public void selectsCopiesCutsAndPastes() throws Exception
    {
        open("clip", "twice(I)I");
        InstructionList doc = canvas.instructions;
        String text = doc.getText();
        code(41);
        code(31);
        Emu.key(-4);
        Emu.key(-2);
        code(32);
        // The selection keys select the first line plus one character of the next, and copying
        // ends selection mode.
        assertEquals("  iload_1\n ", midlet.clipboard);
        assertFalse(doc.selecting);

        code(43);
        code(31);
        Emu.key(-2);
        code(33);
        assertEquals("  iconst_2\n", midlet.clipboard);
        assertEquals("  iload_1\n  imul\n  ireturn", doc.getText());
        code(41);
        Emu.key(-2);
        code(34);
        assertEquals(text, doc.getText());
        assertEquals(2, doc.cursorLine());
    }

    @Test
    public void exceptionTableAndLimitsReachTheClass() throws Exception
    {
        open("attrs", "safe(I)I");
        code(51);
        ExceptionsScreen list = Emu.waitFor(ExceptionsScreen.class);
        assertEquals("java/lang/ArithmeticException", list.getString(0));
        Emu.command("Add");
        fill("0", "4", "5", "");
        // An entry with an empty catch type is listed as "null".
        assertEquals("null", list.getString(1));
        Emu.run(() -> list.setSelectedIndex(0, true));
        Emu.command("Remove");
        Emu.select(0);
        // After removing row 0, the added entry is now row 0 and is edited into the
        // RuntimeException entry checked below.
        fill("0", "5", "5", "java/lang/RuntimeException");
        assertEquals("java/lang/RuntimeException", list.getString(0));
        Emu.command("Back");
        code(52);
        // These values become max stack 6 and max locals 4, as asserted after the save.
        fill("6", "4");
        Emu.waitFor(canvas);
        code(11);
        until(() -> message().equals("Saved"));

        ExceptionEntry[] table = midlet.classFile.getExceptionTable(4);
        assertEquals(1, table.length);
        assertEquals("0 5 5 java/lang/RuntimeException", table[0].startPc + " " + table[0].endPc + " " + table[0].handlerPc
            + " " + midlet.classFile.getClassConstantName(table[0].catchType));
        assertEquals(6, midlet.classFile.getMaxStack(4));
        assertEquals(4, midlet.classFile.getMaxLocals(4));
    }

    @Test
    public void navigatesToAReferencedMethodAndField() throws Exception
    {
        open("nav", "add(I)I");
        // a class that isn't on the phone: the error, and the editor stays on its method, no item added
        int open = canvas.getCount();
        gotoText("invokevirtual");
        editLine("  invokevirtual java/lang/Object/twice(I)I");
        gotoText("putfield");
        editLine("  putfield java/lang/Object/count I");
        code(61);
        gotoText("invokevirtual");
        code(61);
        // An empty job flushes the event queue, so any screen change caused by the last action has
        // happened before the assertions.
        Emu.run(() -> {});
        assertSame(canvas, Emu.current());
        assertEquals("p/Sample/add(I)I " + open, canvas.instructions.getMethodPath() + " " + canvas.getCount());
        editLine("  invokevirtual p/Sample/twice(I)I");
        code(61);
        Emu.waitFor(canvas);
        assertEquals("p/Sample/twice(I)I", canvas.instructions.getMethodPath());

        code(26);
        Emu.run(() -> midlet.selectMember(2));
        gotoText("putfield");
        editLine("  putfield p/Sample/count I");
        code(61);
        Emu.waitFor(midlet.fieldsList);
        // A putfield on the class's own field opens the fields list with that field selected.
        assertEquals("count I", midlet.fieldsList.getString(midlet.fieldsList.getSelectedIndex()));
    }

    @Test
    public void showsOpcodeHelpForTheLineAndForATypedMnemonic() throws Exception
    {
        open("help", "twice(I)I");
        gotoText("imul");
        code(63);
        Form help = Emu.waitFor(TextViewScreen.class);
        // The first 26 characters are exactly the mnemonic line and the code line, each with its
        // newline.
        assertEquals("Mnemonic: imul\nCode: 0x68\n", ((StringItem) help.get(0)).getText().substring(0, 26));
        Emu.command("Back");
        code(71);
        Emu.waitFor(ListScreen.class);
        Emu.command("Find...");
        fill("ireturn");
        help = Emu.waitFor(TextViewScreen.class);
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Mnemonic: ireturn\nCode: 0xac\n"));
        Emu.command("Back");
        Emu.waitFor(ListScreen.class);
        Emu.command("Back");
        Emu.waitFor(canvas);
    }

    @Test
    public void editsAddsAndDeletesSwitchEntries() throws Exception
    {
        open("switch", "pick(I)I");
        gotoText("tableswitch");
        // The tokens are the mnemonic, the default target, and the comma-joined key:target
        // entries.
        String[] tokens = line().trim().split(" ");
        code(62);
        ListScreen table = Emu.waitFor(ListScreen.class);
        assertEquals("tableswitch", table.getTitle());
        Emu.run(() -> table.setSelectedIndex(2, true));
        Emu.command("Edit");
        TextBox box = Emu.waitFor(TextBox.class);
        Emu.run(() -> box.setString("1:" + tokens[1]));
        Emu.command("OK");
        Emu.waitFor(table);
        Emu.command("Add");
        Emu.run(() -> table.setSelectedIndex(1, true));
        Emu.command("Delete");
        Emu.command("Back");
        String[] entries = tokens[2].split(",");
        // The expected line keeps the default target and the original third entry, with the edited
        // first entry and the added entry pointing at the default target.
        assertEquals("tableswitch " + tokens[1] + " 1:" + tokens[1] + "," + entries[2] + ",3:" + tokens[1], line().trim());
    }

    @Test
    public void labelsViewAssemblesToTheSameBytes() throws Exception
    {
        open("labels", "sparse(I)I");
        String plain = canvas.instructions.getText();
        int[] code = midlet.classFile.getCode(5);
        code(75);
        check(0, true, false, true, true);
        Emu.command("OK");
        Emu.waitFor(canvas);
        // a branch, both switches and a handler come back as offsets; each line has its offset
        for (int m = 1; m <= 5; m++)
        {
            int method = m;
            Emu.run(() -> midlet.selectMember(method));
            InstructionList doc = canvas.instructions;
            assertEquals(new CodeDisassembler(midlet.classFile).disassemble(midlet.classFile.getCode(m)), canvas.getSourceText(canvas.selectedIndex));
            // The last line's offset plus its size must equal the code length, so the offsets
            // cover the whole method.
            assertEquals(midlet.classFile.getCode(m).length, doc.offsets[doc.offsets.length - 1] + doc.lineSize(doc.offsets.length - 1));
            // twice (method 3) has no branch, switch or handler, so it is the only method without
            // labels.
            assertEquals(m != 3, doc.getText().contains("Label0:"));
        }
        InstructionList doc = canvas.instructions;
        assertTrue(doc.getText(), doc.getText().matches("(?s).*lookupswitch Label3 1:Label0,100:Label1,1000:Label2\\n.*"));

        // the switch-table list goes to the label of an entry
        gotoText("lookupswitch");
        code(62);
        Emu.waitFor(ListScreen.class);
        Emu.select(2);
        Emu.waitFor(canvas);
        assertEquals("Label1:", line());

        code(11);
        until(() -> message().equals("Saved"));
        // Saving from the label view must produce exactly the original bytes of sparse.
        assertArrayEquals(code, midlet.classFile.getCode(5));
        assertTrue(doc.getText().contains("Label3:"));

        code(75);
        check(0, false, false, false, false);
        Emu.command("OK");
        Emu.waitFor(canvas);
        assertEquals(plain, canvas.instructions.getText());
    }

    @After
    public void plainView()
    {
        // The view flags are static, so they are reset to keep each later test on plain text.
        EditorSettings.showLabels = EditorSettings.showOffsets = EditorSettings.showBytes = false;
    }

    /** Other test classes share the MIDlet: leave it on the start screen. */
    @AfterClass
    public static void startScreen()
    {
        Emu.run(() -> midlet.display.setCurrent(midlet.startScreen));
        Emu.waitFor(midlet.startScreen);
    }

    @Test
    public void runsAToolOnARealFileAndSavesTheSettings() throws Exception
    {
        File cls = open("tools", "twice(I)I");
        code(64);
        ToolsScreen tools = Emu.waitFor(ToolsScreen.class);
        // a touch on the left soft key that slides off the strip before it lifts ends the repeat
        until(() -> (Boolean) Emu.field(tools, AppCanvas.class, "painted"));
        Emu.run(() -> {
            // The press lands near the bottom-left corner and starts the repeat timer; the release
            // at the top has left the strip, and the timer must be cleared.
            tools.pointerPressed(2, tools.getHeight() - 2);
            assertNotNull(Emu.field(tools, AppCanvas.class, "repeatTimer"));
            tools.pointerReleased(2, 2);
        });
        assertNull(Emu.field(tools, AppCanvas.class, "repeatTimer"));
        Emu.select(5);
        fill("e/tools/p/Sample.class");
        Emu.waitFor(tools);
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(cls.toPath()));
        // The expected value comes from java.util.zip.CRC32 formatted as eight hex digits, which
        // checks both the sum and its padding.
        assertEquals(String.format("CRC32 e/tools/p/Sample.class: %08x", crc.getValue()), String.join(" ", (String[]) Emu.field(tools, AppCanvas.class, "messageLines")));
        Emu.select(4);
        fill("e/tools/p/Sample.class", "e/tools/Copy.class");
        Emu.waitFor(tools);
        assertArrayEquals(Files.readAllBytes(cls.toPath()), Files.readAllBytes(new File(Emu.root("e"), "tools/Copy.class").toPath()));
        // rename, delete and copy are done only when they changed the files
        String[][] runs = {{"3", "e/tools/Copy.class", "Moved.class", "Done"}, {"3", "e/tools/Moved.class", "", "Failed"},
            {"3", "e/tools/Gone.class", "", "Failed"}, {"2", "e/tools/Moved.class", null, "Done"},
            {"2", "e/tools/Moved.class", null, "Failed"}, {"4", "e/tools/none/", "e/tools/copy/", "Failed"}};
        for (String[] run : runs)
        {
            Emu.select(Integer.parseInt(run[0]));
            if (run[2] == null) fill(run[1]); else fill(run[1], run[2]);
            Emu.waitFor(tools);
            assertEquals(run[3] + ": " + run[1], String.join(" ", (String[]) Emu.field(tools, AppCanvas.class, "messageLines")));
        }
        assertFalse(new File(Emu.root("e"), "tools/Copy.class").exists() || new File(Emu.root("e"), "tools/Moved.class").exists());
        Emu.select(6);
        assertTrue(AppCanvas.rotated);
        // After rotation, the list's private height must match the canvas height.
        assertEquals(tools.getHeight(), Emu.field(tools, ListScreen.class, "height"));
        Emu.select(6);
        assertFalse(AppCanvas.rotated);
        Emu.command("Back");
        Emu.waitFor(canvas);

        EditorSettings.searchText = "saved";
        code(72);
        until(() -> message().equals("Settings saved"));
        EditorSettings.searchText = "";
        // The search text is cleared and then loaded back, which proves the saved settings
        // round-trip.
        EditorSettings.load();
        assertEquals("saved", EditorSettings.searchText);
    }

    static String disassembleOrEmpty(File cls)
    {
        try
        {
            return disassemble(cls, 2);
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
