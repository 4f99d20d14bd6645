/*
 * Round-trips javac output through the editor's class-file model. Two classes are compiled once
 * before any test runs. Each test then reads the bytes into a ClassFile, edits or reassembles
 * them, and checks the result in one of two ways: against the original bytes, or by defining the
 * class in a fresh class loader and running it. The byte arrays sample and tiny are shared by
 * every test, so tests that edit work on their own ClassFile. Code whose length changes goes
 * through Main.preverifyClass before loading, while an edit of the same length keeps javac's
 * frames.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The class-file model, the opcode table with the disassembler and assembler, the max stack and
 * locals calculators, the string helpers and the preverifier stand-in.
 */
public class ModelTest
{
    /**
     * Every form the editor round-trips: branches, switches, wide, ldc forms, invokes, annotations
     * (on two parameters and on a type). The else branch and a case of each switch reach mix's
     * deepest stack; guard's handler holds the deepest stack of its method.
     */
    private static final String SAMPLE = "import java.lang.annotation.*;\n"
        + "public class Sample implements Runnable {\n"
        + "  @Retention(RetentionPolicy.RUNTIME) @interface Tag { int n(); String s() default \"x\";\n"
        + "    Class<?> c() default Object.class; ElementType[] e() default {};\n"
        + "    Retention r() default @Retention(RetentionPolicy.CLASS); }\n"
        + "  @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE_USE) @interface Use {}\n"
        + "  static final int LIMIT = 7;\n"
        + "  java.util.List<@Use String> names;\n"
        + "  long total;\n"
        + "  public void run() { total++; }\n"
        + "  @Tag(n = 1, e = {ElementType.FIELD, ElementType.METHOD}, r = @Retention(RetentionPolicy.SOURCE))\n"
        + "  static long mix(@Tag(n = 3) int a, long b, @Tag(n = 2) Object o) {\n"
        + "    long r = b + (a > 0 ? b : b * 3 - 1L);\n"
        + "    switch (a) { case 1: r++; break; case 2: r--; break; case 3: r = b + (b * 5 - r); break; }\n"
        + "    switch (a) { case 10: r = b + (b * 7 - r); break; case 1000: r = 123456789012L + (long) (2.5 * a); break; }\n"
        + "    Class<?> c = String.class;\n"
        + "    String s = \"a b\" + c + 1.5f + 100000;\n"
        + "    try { r += s.hashCode(); } catch (RuntimeException e) { r = -r; }\n"
        + "    if (o instanceof Runnable) ((Runnable) o).run();\n"
        + "    Runnable q = () -> {};\n"
        + "    int[][] grid = new int[2][3];\n"
        + "    for (int i = 0; i < a; i += 2) r += grid[1][2] + i;\n"
        + "    return r + LIMIT + q.hashCode();\n"
        + "  }\n"
        + "  static void guard(Runnable o) { try { o.run(); } catch (RuntimeException e) { log(1, 2L, \"s\", e); } }\n"
        + "  static long log(int a, long b, String s, Object e) { return a + b + s.length() + e.hashCode(); }\n"
        + "  static int many() {\n";

    /** Branches that need stack map frames, a method to edit and one with a handler. */
    private static final String TINY = "public class Tiny {\n"
        + "  public static long f(int a, long b) { long r = b; for (int i = 0; i < a; i++) r += i % 3 == 0 ? b : 1L; return r; }\n"
        + "  public static int g() { return 1; }\n"
        + "  static int h(Object o) { try { return o.hashCode(); } catch (RuntimeException e) { return -1; } }\n"
        + "}\n";

    /**
     * Bytes of Sample, compiled with debug tables and parameter names; each test reads them into a
     * new ClassFile, so no test sees another's edits.
     */
    private static byte[] sample;
    /**
     * Bytes of Tiny, compiled with debug tables only; as javac builds it, f(4, 10L) returns 32.
     */
    private static byte[] tiny;

    @BeforeClass
    public static void compile() throws IOException
    {
        // 260 int locals with distinct large constants: wide loads, stores and iinc, and ldc_w
        StringBuilder many = new StringBuilder(SAMPLE);
        // many() is static with no arguments, so v0 sits in slot 0 and v258, v259 in slots 258 and
        // 259, past the 255 a one-byte index reaches. Each 1000000 + i is past sipush range, so it
        // becomes its own Integer pool entry.
        for (int i = 0; i < 260; i++)
            many.append("    int v" + i + " = " + (1000000 + i) + ";\n");
        // 1000 exceeds iinc's signed byte, so together with slot 259 it forces wide iinc; the
        // closing braces end many() and the Sample class opened in SAMPLE.
        many.append("    v259 += 1000;\n    return v0 + v258 + v259;\n  }\n}\n");
        // -g adds the local variable and line tables and -parameters adds the MethodParameters
        // attribute, so the round trip covers those too.
        sample = compile("Sample", many.toString(), "-g", "-parameters");
        tiny = compile("Tiny", TINY, "-g");
    }

    /**
     * Writes the source into a new temp folder and compiles it there with the running JDK's javac,
     * failing the test on any compile error.
     */
    private static byte[] compile(String name, String source, String... options) throws IOException
    {
        File dir = Files.createTempDirectory("model").toFile();
        File src = new File(dir, name + ".java");
        Files.write(src.toPath(), source.getBytes("UTF-8"));
        // The five fixed arguments go after the caller's options, so {"-g"} becomes -g --release 8
        // -d dir src.
        String[] args = Arrays.copyOf(options, options.length + 5);
        System.arraycopy(new String[] {"--release", "8", "-d", dir.getPath(), src.getPath()}, 0, args, options.length, 5);
        // Null streams make javac use the process's standard streams; 0 is its success code.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        // With no package and -d dir, the class file lands in the same folder under the source's
        // name.
        return Files.readAllBytes(new File(dir, name + ".class").toPath());
    }

    private static ClassFile read(byte[] bytes) throws IOException
    {
        ClassFile cf = new ClassFile();
        cf.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        return cf;
    }

    private static byte[] write(ClassFile cf) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cf.write(new DataOutputStream(out));
        return out.toByteArray();
    }

    /**
     * Index of the first method with that name in the class's method order, or -1 if none; setCode
     * and the getters take this index.
     */
    private static int method(ClassFile cf, String name)
    {
        return Arrays.asList(cf.getMethodNames()).indexOf(name);
    }

    /** Defines the class in a loader of its own and calls a static method, which verifies the class. */
    private static Object call(String name, byte[] bytes, String method, Object... args) throws Exception
    {
        // A new loader per call lets the same class name be defined again after each edit, which a
        // single loader would refuse; the parent resolves the JDK classes the code uses.
        Class<?> c = new ClassLoader(ModelTest.class.getClassLoader())
        {
            Class<?> define()
            {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.define();
        // The first declared method with the name is invoked with a null receiver, so only static
        // methods can be called this way.
        for (Method m : c.getDeclaredMethods())
            if (m.getName().equals(method))
                return m.invoke(null, args);
        throw new AssertionError(method);
    }

    @Test
    public void classReadAndWrittenBackIsUnchanged() throws IOException
    {
        // Equal bytes show that reading and writing keep the pool, the members and every attribute
        // in their order.
        ClassFile cf = read(sample);
        assertArrayEquals(sample, write(cf));
        // the class attributes are read by name, as the details screen expects
        boolean inner = false, source = false;
        // The nested annotation types give Sample an InnerClasses attribute, and -g gives it a
        // SourceFile one.
        for (Attribute a : cf.getAttributes())
        {
            inner |= a instanceof InnerClassesAttribute;
            source |= a instanceof SourceFileAttribute;
        }
        assertTrue(inner && source);
    }

    @Test
    public void disassembledMethodsAssembleToTheSameBytes() throws IOException
    {
        ClassFile cf = read(sample);
        int poolCount = cf.getConstantPoolCount();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < cf.getMethodCount(); i++)
        {
            int[] code = cf.getCode(i);
            if (code == null)
                continue;
            // Disassembly resolves pool references through cf, and the text is assembled against
            // the same cf, so each operand maps back to the index it came from.
            String text = new CodeDisassembler(cf).disassemble(code);
            all.append(text).append('\n');
            Assembler asm = new Assembler(cf);
            asm.assemble(text);
            // The method name is the failure message, so a mismatch points at its method.
            assertArrayEquals(cf.getMethodNames()[i], code, asm.getCode());
        }
        // Each form is looked up as a prefix after the two-space indent. So "ldc_w 1000" matches
        // any of many()'s 1000000-range constants, and "if" matches any conditional branch.
        for (String form : new String[] {"tableswitch", "lookupswitch", "wide&iinc 259 1000", "wide&iload 258",
            "wide&istore 259", "invokeinterface java/lang/Runnable/run()V 1", "ldc_w 1000", "ldc2_w 123456789012",
            "ldc2_w 2.5", "ldc <java/lang/String>", "ldc \"a b\"", "ldc 1.5", "multianewarray [[I 2", "if"})
            assertTrue(form, all.indexOf("  " + form) >= 0);
        // addConstant found every entry the text names, and a new entry is added only once
        assertEquals(poolCount, cf.getConstantPoolCount());
        // A long takes two constant pool slots, which is why one new entry raises the count by
        // two.
        int index = cf.addConstant(Long.valueOf(77));
        assertEquals(index, cf.addConstant(Long.valueOf(77)));
        assertEquals(poolCount + 2, cf.getConstantPoolCount());
    }

    @Test
    public void maxStackAndLocalsMatchJavac() throws IOException
    {
        ClassFile cf = read(sample);
        for (int i = 0; i < cf.getMethodCount(); i++)
        {
            int[] code = cf.getCode(i);
            if (code == null)
                continue;
            String name = cf.getMethodNames()[i];
            // javac's stored max_stack and max_locals are the reference, so the calculators must
            // agree on every method, including the 260 locals of many().
            assertEquals(name, cf.getMaxStack(i), Annotation.computeMaxStack(code, 0, cf));
            assertEquals(name, cf.getMaxLocals(i), Annotation.computeMaxLocals(code));
        }
    }

    @Test
    public void editedCodeIsWrittenWithItsNewLength() throws Exception
    {
        ClassFile cf = read(tiny);
        Assembler asm = new Assembler(cf);
        // 300 is outside bipush's -128..127, so the assembler needs sipush here.
        asm.assemble("  sipush 300\n  ireturn");
        cf.setCode(method(cf, "g"), asm.getCode());
        // Emptying h's exception table removes its only handler.
        cf.setExceptionTableLength(method(cf, "h"), null, 0);
        // a line inserted before the return of a method with a loop and debug tables
        int f = method(cf, "f");
        asm = new Assembler(cf);
        // f(4, 10L) returns 32: r starts at 10, i = 0 and i = 3 add 10 each, and i = 1 and i = 2
        // add 1 each. The inserted lconst_1 and ladd before the only lreturn make the result 33.
        asm.assemble(new CodeDisassembler(cf).disassemble(cf.getCode(f)).replace("lreturn", "lconst_1\n  ladd\n  lreturn"));
        cf.setCode(f, asm.getCode());
        // The new code is longer than javac's, so its stack map frames are rebuilt from the
        // written bytes before loading.
        byte[] edited = Main.preverifyClass(write(cf));
        // the JVM checks every attribute length and offset and runs the new code
        assertEquals(300, call("Tiny", edited, "g"));
        assertEquals(33L, call("Tiny", edited, "f", 4, 10L));
        // The table is read back from the preverified bytes rather than from cf.
        assertEquals(0, read(edited).getExceptionTable(method(cf, "h")).length);
        // and the same method made shorter
        asm = new Assembler(cf);
        // Slot 0 holds a and slots 1 and 2 hold the long b, so lload_1 returns b, which is 10.
        asm.assemble("  lload_1\n  lreturn");
        cf.setCode(f, asm.getCode());
        assertEquals(10L, call("Tiny", Main.preverifyClass(write(cf)), "f", 4, 10L));
        // code of the same length keeps its stack map, as the preverifier can't read invokedynamic
        cf = read(compile("Lam", "public class Lam { public static int f(int n) { Runnable q = () -> {};"
            + " int s = 2; for (int i = 0; i < n; i++) s += i; q.run(); return s; } }"));
        f = method(cf, "f");
        asm = new Assembler(cf);
        // iconst_2 is the only constant 2 in f and has the same one-byte length as iconst_3, so
        // every offset and frame still holds. f(3) then gives 3 + 0 + 1 + 2 = 6 instead of 5, and
        // the class loads without preverification.
        asm.assemble(new CodeDisassembler(cf).disassemble(cf.getCode(f)).replace("iconst_2", "iconst_3"));
        cf.setCode(f, asm.getCode());
        assertEquals(6, call("Lam", write(cf), "f", 3));
    }

    @Test
    public void preverifiedClassLoads() throws Exception
    {
        // without its stack map frames the class fails verification
        org.objectweb.asm.ClassWriter w = new org.objectweb.asm.ClassWriter(0);
        // ClassWriter(0) computes no frames and SKIP_FRAMES drops the StackMapTable, leaving the
        // branches of a version 52 class with no frames.
        new org.objectweb.asm.ClassReader(tiny).accept(w, org.objectweb.asm.ClassReader.SKIP_FRAMES);
        byte[] stripped = w.toByteArray();
        try
        {
            call("Tiny", stripped, "f", 4, 10L);
            // Reached only if the JVM accepts the stripped class.
            fail("verified without frames");
        }
        catch (VerifyError expected)
        {
        }
        // The same 32 traced for f(4, 10L) shows that the rebuilt frames verify.
        assertEquals(32L, call("Tiny", Main.preverifyClass(stripped), "f", 4, 10L));
        // a CLDC class version gets the StackMap attribute, which the model reads and writes back
        stripped[7] = 49;
        // Byte 7 is the low byte of the major version, so the 52 from --release 8 becomes 49
        // before preverifying.
        byte[] cldc = Main.preverifyClass(stripped);
        // ISO-8859-1 maps each byte to one char, so the attribute's ASCII name in the pool can be
        // found as text.
        assertTrue(new String(cldc, "ISO-8859-1").contains("StackMap"));
        assertArrayEquals(cldc, write(read(cldc)));
    }

    @Test
    public void unknownAttributeIsKeptWhole() throws IOException
    {
        // Pool index 0 is unused in class files, so index 1 holds the attribute's name.
        ConstantInfo[] pool = {null, new Utf8Info("Custom")};
        // Name index 1, length 3, body 7 8 9, then 0x7777, which belongs to whatever follows the
        // attribute.
        byte[] bytes = {0, 1, 0, 0, 0, 3, 7, 8, 9, 0x77, 0x77};
        // two bytes a read, as a stream gives at a buffer boundary
        DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes))
        {
            public int read(byte[] b, int off, int len) throws IOException
            {
                // Each read returns at most two bytes, so the attribute must keep reading until
                // all three body bytes are in.
                return super.read(b, off, Math.min(len, 2));
            }
        });
        Attribute a = Attribute.read(in, pool);
        assertTrue(a instanceof UnknownAttribute);
        // The next short is 0x7777 only if exactly the declared length was consumed.
        assertEquals(0x7777, in.readShort());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        a.write(new DataOutputStream(out));
        // The written attribute is the 2-byte name index, 4-byte length and 3-byte body, nine
        // bytes that match what was read.
        assertArrayEquals(Arrays.copyOf(bytes, 9), out.toByteArray());
    }

    @Test
    public void everyByteValueHasAUniqueNameAndAFormat() throws IOException
    {
        int[] code = new int[256];
        for (int op = 0; op < 256; op++)
        {
            // Name and value round-trip for each of the 256 byte values, so no two opcodes share a
            // name.
            assertEquals(op, NumberCodec.opcodeValue(NumberCodec.opcodeName(op)));
            code[op] = op;
            // code[op] is op, so formatOf reads the instruction at offset op and sees opcode op.
            int format = NumberCodec.formatOf(code, op);
            // 0xaa and 0xab are the opcode values of tableswitch and lookupswitch.
            assertTrue(format >= 1 && format <= 6 || format == 0xaa || format == 0xab);
        }
        assertEquals(0, NumberCodec.opcodeValue("bogus"));
        assertEquals(6, NumberCodec.opcodeFormat("wide&iinc"));
        assertEquals(4, NumberCodec.opcodeFormat("wide&aload"));
        // undefined opcodes print and read back as one-byte instructions
        int[] odd = {0xcb, 0xfe, 0xca, 0xff};
        // No ClassFile is passed, which works here because these one-byte opcodes have no pool
        // operands.
        Assembler asm = new Assembler(null);
        asm.assemble(new CodeDisassembler(null).disassemble(odd));
        assertArrayEquals(odd, asm.getCode());
        // newarray takes its element type by number too, in two bytes
        asm = new Assembler(null);
        // 10 is the JVM's array type code for int, so the numeric and named forms give the same
        // opcode and type byte.
        asm.assemble("  newarray 10\n  newarray int");
        assertArrayEquals(new int[] {0xbc, 10, 0xbc, 10}, asm.getCode());
        // memberOps matches the field and method access instructions; new names a class, not a
        // member.
        assertTrue(OpcodeFilter.matches("putfield", OpcodeFilter.memberOps));
        assertTrue(OpcodeFilter.matches("invokeinterface", OpcodeFilter.memberOps));
        assertFalse(OpcodeFilter.matches("new", OpcodeFilter.memberOps));
    }

    @Test
    public void opcodeHelpHasARowPerOpcode() throws IOException
    {
        byte[] bytes = Files.readAllBytes(new File("src/main/resources/res/en.jvm").toPath());
        // The file splits on CRLF, and split keeps a trailing empty piece, so 256 rows means there
        // is no line break after the last row.
        String[] rows = StringUtil.split(StringUtil.fromBytes(bytes), "\r\n");
        assertEquals(256, rows.length);
        for (int op = 0; op < 256; op++)
        {
            // Each row is name|value|text; Integer.decode accepts the value in decimal or as 0x
            // hex.
            String[] fields = StringUtil.split(rows[op], "|");
            assertEquals(NumberCodec.opcodeName(op), fields[0]);
            assertEquals(op, Integer.decode(fields[1]).intValue());
            assertTrue(fields[2].length() > 0);
        }
    }

    @Test
    public void stringHelpers()
    {
        // Empty pieces are kept, both between two separators and after the last one.
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtil.split("a<><>b<>", "<>"));
        // Matches are replaced left to right without overlap: "aa" at 0, then the search resumes
        // in "a-aa-" and finds "aa" at 4, for two replacements. replaceCount holds the count from
        // the last call.
        assertEquals("xxa-xx-", StringUtil.replace("aaa-aa-", "aa", "xx"));
        assertEquals(2, StringUtil.replaceCount);
        assertEquals("abc", StringUtil.replace("abc", "z", "y"));
        assertEquals(0, StringUtil.replaceCount);
        // Sizes are divided by 1024: 1536 / 1024 = 1.5 and 2150000 / 1048576 = 2.05, while 999
        // stays in bytes with no decimals.
        assertEquals("1.50 KB", StringUtil.formatNumber(1536, 2));
        assertEquals("2.05 MB", StringUtil.formatNumber(2150000, 2));
        assertEquals("999 B", StringUtil.formatNumber(999, 2));
        String text = "\u00e9\u4e2d";
        // é takes two UTF-8 bytes and 中 takes three.
        assertArrayEquals(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), StringUtil.toBytes(text));
        assertEquals(text, StringUtil.fromBytes(StringUtil.toBytes(text)));
        // A null array reads as the empty string.
        assertEquals("", StringUtil.fromBytes(null));
    }
}
