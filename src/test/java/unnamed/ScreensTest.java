/*
 * Drives the single running MIDlet end to end. A test compiles a class, walks the start screen's
 * browser to it by row labels, then fires commands by their locale strings and fills forms. It
 * checks the screens, the fields of m, and the class written to disk, read back or loaded.
 * Commands are matched through L, so a test follows the active locale file rather than fixed text.
 * All tests share m and its controller, so state such as the editor mode carries from one test to
 * the next. Each test uses its own folder and ends on the start screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/**
 * The screens, driven through Main in the headless emulator. Each test compiles its own p.Sample
 * into its own folder of the e/ root and opens it from the start screen.
 */
public class ScreensTest
{
    /**
     * The MIDlet the emulator started; this one instance serves every test.
     */
    private static final Main m = Emu.midlet;

    /**
     * Text of a locale string by index; commands and messages are matched against these texts.
     */
    private static String L(int index)
    {
        return Main.localeStrings.getString(index);
    }

    private static ListScreen mainList()
    {
        // mainList is private in Main, so it is read by reflection.
        return (ListScreen) Emu.field(m, Main.class, "mainList");
    }

    /** Compiles p.Sample into e/dir/ and opens it from the start screen, starting at the roots. */
    private static File open(String dir, String source) throws Exception
    {
        File cls = Emu.compile(new File(Emu.root("e"), dir), "p.Sample", source);
        // L(29), the Back command in these tests, is pressed until the browser path is empty,
        // which is the roots list where e/ is a row.
        show(m.startScreen);
        while (m.startScreen.path.length() > 0) Emu.command(L(29));
        // Folder rows end in a slash, and each pick opens the next level down.
        pick("e/");
        pick(dir + "/");
        pick("p/");
        pick("Sample.class");
        // The main list shows once the class has loaded.
        Emu.waitFor(mainList());
        return cls;
    }

    private static void show(Displayable d)
    {
        // setCurrent goes through Emu.run, and waitFor returns once d is the screen shown, so the
        // next step acts on it.
        Emu.run(() -> m.display.setCurrent(d));
        Emu.waitFor(d);
    }

    /** Fires the select command on the row with this label. */
    private static void pick(String label)
    {
        // Waits for whichever ListScreen is shown and selects the first row whose label equals the
        // text exactly.
        ListScreen list = Emu.waitFor(ListScreen.class);
        for (int i = 0; i < list.getItemCount(); i++)
        {
            if (label.equals(list.getString(i)))
            {
                Emu.select(i);
                return;
            }
        }
        fail("no row " + label + " on " + list.getTitle());
    }

    private static void select(ListScreen list, int row)
    {
        // Waiting for the list first keeps the selection from landing on the screen shown before
        // it.
        Emu.waitFor(list);
        Emu.select(row);
    }

    /** Fills the member form (flag choices, name, descriptor) and confirms it. */
    private static void member(String name, String descriptor, int... flagChoices)
    {
        Form f = Emu.waitFor(Form.class);
        ChoiceGroup flags = (ChoiceGroup) f.get(0);
        // A new boolean array is all false, so every flag is cleared before the chosen indices are
        // set.
        flags.setSelectedFlags(new boolean[flags.size()]);
        for (int choice : flagChoices) flags.setSelectedIndex(choice, true);
        ((TextField) f.get(1)).setString(name);
        ((TextField) f.get(2)).setString(descriptor);
        // L(27) is the English OK label, as the locale test shows.
        Emu.command(L(27));
    }

    /** Fills the first text field of the form shown and confirms it with the label. */
    private static void text(String value, String ok)
    {
        ((TextField) Emu.waitFor(Form.class).get(0)).setString(value);
        // ok is the confirm label the form expects, L(27) or L(92) in these tests.
        Emu.command(ok);
    }

    private static String labels(ListScreen list)
    {
        StringBuilder sb = new StringBuilder();
        // Each label is followed by a semicolon, so contains("Note.txt;") matches the whole label
        // and not just a prefix.
        for (int i = 0; i < list.getItemCount(); i++) sb.append(list.getString(i)).append(';');
        return sb.toString();
    }

    private static ClassFile reload(File f) throws Exception
    {
        // Reads the file on disk, independent of m.classFile, to check what was saved.
        ClassFile cf = new ClassFile();
        try (DataInputStream in = new DataInputStream(new FileInputStream(f)))
        {
            cf.read(in);
        }
        return cf;
    }

    private static Class<?> load(File dir) throws Exception
    {
        // The null parent keeps p.Sample from coming off the test classpath, and a new loader on
        // each call sees the file as now saved; dir is the folder holding p/.
        return new URLClassLoader(new URL[] {dir.toURI().toURL()}, null).loadClass("p.Sample");
    }

    private static String message(AppCanvas c)
    {
        // messageLines is private to AppCanvas; its lines are joined with line breaks.
        return String.join("\n", (String[]) Emu.field(c, AppCanvas.class, "messageLines"));
    }

    private static String viewText()
    {
        // The details text is the first item on the text view screen.
        return ((StringItem) Emu.waitFor(TextViewScreen.class).get(0)).getText();
    }

    /** Leaves the start screen shown, as the MIDlet starts. */
    @After
    public void backToStart()
    {
        show(m.startScreen);
    }

    @Test
    public void opensClassFromBrowserAndListsTheFolderAgainOnReturn() throws Exception
    {
        File cls = open("browse", "package p; public class Sample {}");
        // currentPath is relative to the browser's roots.
        assertEquals("e/browse/p/Sample.class", m.currentPath);
        assertTrue(m.showingStart);

        // a file saved meanwhile shows when Back leaves the class
        Files.write(new File(cls.getParentFile(), "Note.txt").toPath(), "hello".getBytes());
        // Leaving the class lists the folder again, which is how Note.txt, written after the class
        // was opened, shows up.
        Emu.command(L(29));
        Emu.waitFor(m.startScreen);
        assertEquals("e/browse/p/", m.startScreen.path);
        assertTrue(labels(m.startScreen).contains("Note.txt;"));

        // a file that is no class keeps the loaded one and shows the load error
        pick("Note.txt");
        // Loading a text file fails on the magic number, and the class loaded before stays
        // current.
        assertTrue(message(m.startScreen).startsWith("Invalid classfile magic"));
        assertEquals("e/browse/p/Sample.class", m.currentPath);
        pick("Sample.class");
        Emu.waitFor(mainList());
        Emu.command(L(131));
        // L(131) opens the details text, where L(235) precedes the internal class name.
        assertTrue(viewText().contains(L(235) + "p/Sample\n"));
        Emu.command(L(29));
        Emu.waitFor(mainList());
        Emu.command(L(29));
        Emu.waitFor(m.startScreen);

        // Back goes up a folder at a time, up to the roots
        Emu.command(L(29));
        // From e/browse/p/ each Back drops one folder: e/browse/, then e/, then the empty roots
        // path.
        assertEquals("e/browse/", m.startScreen.path);
        Emu.command(L(29));
        Emu.command(L(29));
        assertEquals("", m.startScreen.path);
        assertTrue(labels(m.startScreen).contains("e/;"));
    }

    @Test
    public void editorPickerStartsInTheClassFolderAndHandsTheFileToTheEditor() throws Exception
    {
        File cls = open("pick", "package p; public class Sample { int alpha() { return 1; } }");
        // Main list row 3 opens the methods list; its row 1 is alpha, after <init> at row 0.
        select(mainList(), 3);
        select(m.methodsList, 1);
        Emu.waitFor(m.controller.methodListCanvas);

        // onSelect(13) opens the file picker from the editor.
        Emu.run(() -> m.controller.onSelect(13));
        ClassBrowser picker = Emu.waitFor(ClassBrowser.class);
        // The picker is its own ClassBrowser, so the start screen's path is left as it was.
        assertNotSame(m.startScreen, picker);
        assertEquals("e/pick/p/", picker.path);
        Emu.command(L(29));
        Emu.waitFor(m.controller.methodListCanvas);
        // Backing out of the picker leaves returnToEditor cleared.
        assertFalse(m.returnToEditor);

        // export the method, rename it in the file, and pick that file
        Emu.run(() -> m.controller.onSelect(12));
        // onSelect(12) exported the method as Sample&1.i beside the class; the method's name in
        // the text is changed before the file is picked.
        File exported = new File(cls.getParentFile(), "Sample&1.i");
        String text = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        Files.write(exported.toPath(), text.replace("alpha(", "picked(").getBytes("UTF-8"));
        Emu.run(() -> m.controller.onSelect(13));
        pick("Sample&1.i");
        Emu.waitFor(m.controller.methodListCanvas);
        assertFalse(m.returnToEditor);
        // Picking the file both loads it into the editor and writes the class, as the reloaded
        // file shows.
        assertEquals("picked", m.controller.methodListCanvas.instructions.methodName);
        assertEquals("picked", reload(cls).getMethodName(1));
    }

    @Test
    public void classInfoEditShowsInTheDetailsText() throws Exception
    {
        open("info", "package p; public class Sample implements Runnable { public void run() {} }");
        // L(63) opens the class edit form, whose field 1 takes the dotted class name.
        Emu.command(L(63));
        ((TextField) Emu.waitFor(ClassEditForm.class).get(1)).setString("p.Renamed");
        Emu.command(L(27));
        Emu.waitFor(mainList());

        Emu.command(L(131));
        String details = viewText();
        // The details show the name in internal form with slashes; L(237) precedes the interface
        // count and names.
        assertTrue(details, details.contains(L(235) + "p/Renamed\n"));
        assertTrue(details, details.contains(L(237) + "1; java/lang/Runnable"));
        Emu.command(L(29));
        Emu.waitFor(mainList());
    }

    @Test
    public void textViewBackFollowsTheEditorMode()
    {
        // help picked from the opcode list returns to that list, other texts to the editor
        m.controller.mode = MethodEditor.HELP_OP;
        // mode stays HELP_OP for both screens, so only the title, help or line, differs between
        // the two cases; L(28) is the opcode list's title.
        show(new TextViewScreen(m.controller, "help", "text"));
        Emu.command(L(29));
        assertEquals(L(28), Emu.waitFor(ListScreen.class).getTitle());
        show(new TextViewScreen(m.controller, "line", "text"));
        Emu.command(L(29));
        Emu.waitFor(m.controller.methodListCanvas);
    }

    @Test
    public void interfacesFieldsAndMethodsAreEditedAddedRemovedAndSaved() throws Exception
    {
        File cls = open("members", "package p; public class Sample implements Runnable, java.io.Serializable {"
            + " public int count; public long old; public void run() {}"
            + " public int alpha() { return 7; } public String beta() { return \"b\"; } }");

        select(mainList(), 1);
        // Interfaces row 0 is Runnable; the edit form takes a dotted name and the list shows it
        // with slashes.
        select(m.interfacesList, 0);
        assertEquals("java/lang/Runnable", ((TextField) Emu.waitFor(FieldEditor.class).get(0)).getString());
        text("java.lang.Cloneable", L(27));
        Emu.waitFor(m.interfacesList);
        // L(244) adds Comparable at the end, so the rows are Cloneable, Serializable, Comparable,
        // and row 1, removed by L(245), is Serializable.
        Emu.command(L(244));
        text("java.lang.Comparable", L(27));
        Emu.waitFor(m.interfacesList);
        m.interfacesList.setSelectedIndex(1, true);
        Emu.command(L(245));
        assertEquals("java/lang/Cloneable;java/lang/Comparable;", labels(m.interfacesList));
        Emu.command(L(29));

        select(mainList(), 2);
        select(m.fieldsList, 0);
        // Fields: count becomes total I, L(70) adds extra J, and row 1, old, is then removed with
        // L(71).
        member("total", "I", 1);
        Emu.waitFor(m.fieldsList);
        Emu.command(L(70));
        member("extra", "J", 3);
        Emu.waitFor(m.fieldsList);
        m.fieldsList.setSelectedIndex(1, true);
        Emu.command(L(71));
        assertEquals("total I;extra J;", labels(m.fieldsList));
        Emu.command(L(29));

        select(mainList(), 3);
        Emu.waitFor(m.methodsList);
        // Method rows start <init>, run, alpha, beta; row 2, alpha, is renamed first and keeps its
        // body.
        m.methodsList.setSelectedIndex(2, true);
        Emu.command(L(63));
        member("first", "()I", 0);
        Emu.waitFor(m.methodsList);
        assertEquals("first()I", m.methodsList.getString(2));
        // L(68) adds each new method at the end: made is made static by choice 3, and abs abstract
        // by choice 9.
        Emu.command(L(68));
        member("made", "(JI)D", 0, 3);
        Emu.waitFor(m.methodsList);
        Emu.command(L(68));
        member("none", "()Ljava/util/concurrent/Callable;", 0);
        Emu.waitFor(m.methodsList);
        Emu.command(L(68));
        member("abs", "()V", 0, 9);
        Emu.waitFor(m.methodsList);
        // After the three adds, beta is at row 3, so L(69) removes it.
        m.methodsList.setSelectedIndex(3, true);
        Emu.command(L(69));
        assertEquals("<init>()V;run()V;first()I;made(JI)D;none()Ljava/util/concurrent/Callable;;abs()V;", labels(m.methodsList));
        // a selected label wider than its row moves left on the marquee tick
        m.methodsList.setSelectedIndex(4, true);
        Emu.sleep(1000);
        // getScrollX turns negative once the long Callable label has moved on the tick that the
        // one-second sleep lets run.
        assertTrue(ListScreen.getScrollX(m.methodsList) < 0);
        // locals: the arguments, plus this when not static; stack: the size of the return type
        assertEquals(3, m.classFile.getMaxLocals(3));
        assertEquals(2, m.classFile.getMaxStack(3));
        assertEquals(1, m.classFile.getMaxLocals(4));
        // L(67) saves the class to its file.
        Emu.command(L(67));
        assertTrue(m.isSaved);

        ClassFile cf = reload(cls);
        assertArrayEquals(new String[] {"java/lang/Cloneable", "java/lang/Comparable"}, cf.getInterfaceNames());
        assertArrayEquals(new String[] {"total", "extra"}, cf.getFieldNames());
        // In these checks, flag choice i is saved as bit 1 << i: choice 1 gives 0x2, choice 3
        // gives 0x8, and choices 0 and 9 give 0x401.
        assertEquals(0x2, cf.getFieldAccessFlags(0));
        assertEquals(0x8, cf.getFieldAccessFlags(1));
        assertEquals("J", cf.getFieldDescriptor(1));
        assertArrayEquals(new String[] {"<init>", "run", "first", "made", "none", "abs"}, cf.getMethodNames());
        assertEquals(0x401, cf.getMethodAccessFlags(5));
        assertNull("an abstract method gets no code", cf.getCode(5));

        // the added bodies return the default of their type, with this only when not static
        Class<?> c = load(cls.getParentFile().getParentFile());
        // made returns the double default 0.0, none returns the null reference, and first still
        // returns alpha's 7.
        assertEquals(0.0, c.getMethod("made", long.class, int.class).invoke(null, 5L, 3));
        Object o = c.getConstructor().newInstance();
        assertNull(c.getMethod("none").invoke(o));
        assertEquals(7, c.getMethod("first").invoke(o));
    }

    @Test
    public void filterOpensEditsAndRemovesThroughItsRows() throws Exception
    {
        open("filter", "package p; public class Sample { void apple() {} void berry() {} void avocado() {}"
            + " void cherry() {} void banana() {} }");
        select(mainList(), 4);
        // Filter "a" keeps the methods whose names contain it, apple, avocado and banana, while
        // <init>, berry and cherry drop out.
        text("a", L(27));
        Emu.waitFor(m.methodsList);
        assertEquals("apple()V;avocado()V;banana()V;", labels(m.methodsList));

        m.methodsList.setSelectedIndex(0, true);
        // Removing row 0 removes apple from the class, shifting the later methods up one index.
        Emu.command(L(69));
        assertEquals("avocado()V;banana()V;", labels(m.methodsList));

        // the rows map to the methods as they are after the removal
        m.methodsList.setSelectedIndex(1, true);
        Emu.command(L(63));
        // After the removal the class holds <init>, berry, avocado, cherry, banana, so filter row
        // 1 is banana at index 4.
        assertEquals("banana", ((TextField) Emu.waitFor(SignatureEditor.class).get(1)).getString());
        member("bananas", "()V");
        Emu.waitFor(m.methodsList);
        assertEquals("avocado()V;bananas()V;", labels(m.methodsList));
        assertEquals("bananas", m.classFile.getMethodName(4));

        Emu.select(0);
        Emu.waitFor(m.controller.methodListCanvas);
        assertEquals("avocado", m.controller.methodListCanvas.instructions.methodName);
        // Row 0 opens avocado, which is method 2 in the class.
        assertEquals(2, m.controller.methodListCanvas.instructions.methodIndex);

        // once an item is closed, Open on a filter with no row shows the item that is active
        show(m.methodsList);
        Emu.select(1);
        Emu.waitFor(m.controller.methodListCanvas);
        // onSelect(22) closes bananas, the item opened from row 1.
        Emu.run(() -> m.controller.onSelect(22));
        show(mainList());
        select(mainList(), 4);
        text("zzz", L(27));
        Emu.waitFor(m.methodsList);
        // The filter "zzz" leaves no rows, so L(62) has none to open; the editor shows avocado
        // instead, as asserted.
        Emu.command(L(62));
        Emu.waitFor(m.controller.methodListCanvas);
        assertEquals("avocado", m.controller.methodListCanvas.instructions.methodName);
    }

    @Test
    public void memberInfoFromTheEditorEditsTheItemAndItsOwnClass() throws Exception
    {
        open("origin", "package p; public class Sample { int alpha() { return 1; } }");
        select(mainList(), 3);
        select(m.methodsList, 1);
        Emu.waitFor(m.controller.methodListCanvas);
        // Opening another class changes currentPath while the editor keeps alpha from origin.
        open("other", "package p; public class Sample {}");

        // onSelect(53) edits the info of the editor's method; its form holds alpha even though
        // another class is loaded.
        Emu.run(() -> m.controller.onSelect(53));
        assertEquals("alpha", ((TextField) Emu.waitFor(SignatureEditor.class).get(1)).getString());
        member("beta", "()I", 0);
        Emu.waitFor(m.controller.methodListCanvas);
        // After confirming, currentPath is origin's class again, and both it and the editor's item
        // hold beta with flag 0x1 from choice 0.
        assertEquals("e/origin/p/Sample.class", m.currentPath);
        assertEquals("beta", m.classFile.getMethodName(1));
        assertEquals(1, m.classFile.getMethodAccessFlags(1));
        InstructionList item = m.controller.methodListCanvas.instructions;
        assertEquals("beta", item.methodName);
        assertEquals(1, item.accessFlags);
    }

    /**
     * NUM and TEXT are constant fields, so their values come from Integer and String pool entries;
     * MORE holds "two" twice for the replace test.
     */
    private static final String POOL = "package p; public class Sample { public static final int NUM = 12345;"
        + " public static final String TEXT = \"hello world\"; public static final String MORE = \"two one two\"; public static final int TWO = 2; }";

    /** Searches the pool from the top for the text. */
    private static void search(EntryList list, String text)
    {
        // L(15) opens the search form; choice 2 of its field 1 is set before the text is confirmed
        // with L(92).
        Emu.command(L(15));
        ((ChoiceGroup) Emu.waitFor(Form.class).get(1)).setSelectedIndex(2, true);
        text(text, L(92));
        Emu.waitFor(list);
    }

    private static String row(EntryList list)
    {
        // The row text is the pool entry's label, its kind then its value, taken from the list's
        // item vector.
        return (String) list.poolEntries.items.elementAt(list.poolEntries.currentIndex());
    }

    private static void edit(EntryList list, String value)
    {
        // L(95) opens the value in a TextBox, and L(92) stores the text.
        Emu.command(L(95));
        Emu.waitFor(TextBox.class).setString(value);
        Emu.command(L(92));
        Emu.waitFor(list);
    }

    @Test
    public void poolValuesAreEditedAndSaved() throws Exception
    {
        File cls = open("pool", POOL);
        select(mainList(), 0);
        EntryList list = Emu.waitFor(EntryList.class);

        search(list, "12345");
        assertEquals("Integer_Info: 12345", row(list));
        edit(list, "1.5");
        // "1.5" does not parse as an int, so the entry keeps 12345.
        assertEquals("not an int: the entry is kept", "Integer_Info: 12345", row(list));
        edit(list, "777");
        assertEquals("Integer_Info: 777", row(list));
        search(list, "hello world");
        edit(list, "hello there");
        assertEquals("Utf8_Info: hello there", row(list));

        Emu.command(L(29));
        Emu.waitFor(mainList());
        Emu.command(L(67));
        Class<?> c = load(cls.getParentFile().getParentFile());
        // The JVM sets NUM and TEXT from the edited Integer and Utf8 entries through their
        // ConstantValue attributes.
        assertEquals(777, c.getField("NUM").getInt(null));
        assertEquals("hello there", c.getField("TEXT").get(null));
    }

    @Test
    public void poolSearchFindNextReplaceGoToAndView() throws Exception
    {
        open("pool2", POOL);
        select(mainList(), 0);
        EntryList list = Emu.waitFor(EntryList.class);
        Vector items = list.poolEntries.items;

        search(list, "zzz");
        // A search with no match keeps row 0 and shows L(116) followed by the text.
        assertEquals(0, list.poolEntries.currentIndex());
        assertEquals(L(116) + "zzz", message(list));

        search(list, "TWO");
        int first = list.poolEntries.currentIndex();
        assertTrue(row(list).toLowerCase().contains("two"));
        // Key 48 finds the next match after the current row.
        Emu.key(48);
        assertTrue(list.poolEntries.currentIndex() > first);
        assertTrue(row(list).toLowerCase().contains("two"));

        // case-sensitive, so "TWO" stays
        Emu.command(L(16));
        Form f = Emu.waitFor(Form.class);
        ((TextField) f.get(1)).setString("2");
        ((ChoiceGroup) f.get(2)).setSelectedIndex(2, true);
        // Replacing "two" with "2" in case-sensitive mode turns "two one two" into "2 one 2", two
        // replacements, while the name TWO keeps its capitals.
        text("two", L(92));
        Emu.waitFor(list);
        assertEquals(L(114) + 2 + L(115), message(list));
        int replaced = items.indexOf("Utf8_Info: 2 one 2");
        assertTrue(replaced > 0 && items.contains("Utf8_Info: TWO"));

        // L(30) goes to the pool index typed into its form.
        Emu.command(L(30));
        text("1", L(92));
        Emu.waitFor(list);
        assertEquals(1, list.poolEntries.currentIndex());
        Emu.command(L(30));
        text(String.valueOf(replaced), L(92));
        Emu.waitFor(list);
        assertEquals(replaced, list.poolEntries.currentIndex());
        // L(8) shows the value without the entry kind.
        Emu.command(L(8));
        assertEquals("2 one 2", ((StringItem) Emu.waitFor(ValueEditScreen.class).get(0)).getText());
        Emu.command(L(29));
        Emu.waitFor(list);
    }

    @Test
    public void settingsSurviveARestart() throws Exception
    {
        open("settings", POOL);
        select(mainList(), 0);
        EntryList list = Emu.waitFor(EntryList.class);
        // L(132) sets the text shown for entries other than Utf8 in the value view.
        Emu.command(L(132));
        text("not text", L(92));
        Emu.waitFor(list);

        // entries other than Utf8 show this text in the value view
        search(list, "12345");
        Emu.command(L(8));
        assertEquals("not text", ((StringItem) Emu.waitFor(ValueEditScreen.class).get(0)).getText());
        Emu.command(L(29));

        // destroyApp stores the settings; clearing both static fields before load shows the values
        // come back from storage.
        Emu.run(() -> m.destroyApp(false));
        EditorSettings.configText = "";
        EditorSettings.searchText = "";
        EditorSettings.load();
        assertEquals("not text", EditorSettings.configText);
        // searchText is the last text searched, 12345.
        assertEquals("12345", EditorSettings.searchText);
    }

    @Test
    public void localeStringsFallBackToEnglishAndKeepTrailingSpaces()
    {
        // Strings this locale file lacks come from the English set, and string 75 keeps its
        // trailing space.
        LocaleStrings strings = new LocaleStrings("/res/null.lang");
        assertEquals("OK", strings.getString(27));
        assertEquals("Saved to ", strings.getString(75));
        // An index past the end gives the empty string.
        assertEquals("", strings.getString(100000));
    }

    @Test
    public void fillPanelCoversTheBarAndKeepsClipAndTranslation()
    {
        assertNotNull(m);
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 20, 20);
        // With translation 3, 2 and a 15 by 15 clip from there, the 10 by 6 panel at 1, 1 covers
        // image pixels x 4 to 13 and y 3 to 8, all inside the clip.
        g.translate(3, 2);
        g.setClip(0, 0, 15, 15);
        DrawUtil.fillPanel(g, 1, 1, 10, 6, 0x127FD0, 6, true);
        // fillPanel leaves the translation and clip as it was given them.
        assertEquals(3, g.getTranslateX());
        assertEquals(2, g.getTranslateY());
        assertEquals(15, g.getClipWidth());
        assertEquals(15, g.getClipHeight());
        int[] rgb = new int[400];
        image.getRGB(rgb, 0, 20, 0, 0, 20, 20);
        for (int y = 0; y < 20; y++)
        {
            for (int x = 0; x < 20; x++)
            {
                // Every pixel in the panel must change from white, and every other pixel must stay
                // white.
                boolean inside = x >= 4 && x < 14 && y >= 3 && y < 9;
                assertEquals(x + "," + y, inside, (rgb[y * 20 + x] & 0xFFFFFF) != 0xFFFFFF);
            }
        }
    }
}
