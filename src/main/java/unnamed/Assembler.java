/*
 * Turns textual JVM bytecode, one instruction per line, into raw code bytes, asking the shared
 * ClassFile for a pool index for each constant an instruction names. assemble splits each line on
 * spaces and looks the first token up through NumberCodec. The instruction's format value then
 * decides how the remaining tokens become operand bytes, with switches, member references and the
 * invoke forms handed to private helpers. All bytes go into one buffer and codeLength counts them,
 * so successive assemble calls append to the same body and switch padding follows the running
 * offset. getCode returns the accumulated bytes as unsigned ints.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class Assembler {

    private ClassFile classFile;
        /**
         * Holds every byte emitted so far, across all assemble calls; 1024 is only the starting
         * capacity and the buffer grows as needed.
         */
        private java.io.ByteArrayOutputStream code = new java.io.ByteArrayOutputStream(1024);

    /**
     * Offset of the next byte, kept in step with what is written to code; the switch helpers pad
     * from it, so every emitted byte, padding included, must be counted here, and changing it from
     * outside throws off both padding and the total.
     */
    public int codeLength;

    /**
     * The pool indices written into the code are the ones cf returns, so they only make sense for
     * this same ClassFile.
     */
    public Assembler(ClassFile cf) {
        this.classFile = cf;
        codeLength = 0;
    }

    /**
     * Each line is a mnemonic followed by space-separated decimal operands; quoted strings and
     * <...> class names are cut from the whole line, so only those two may contain spaces. A bad
     * number throws NumberFormatException and an unknown mnemonic throws RuntimeException, while
     * bytes already written for earlier lines stay in the buffer and in codeLength.
     */
    public final void assemble(String asm) throws IOException {
        // Trimming first lets all-blank input return without touching the buffer or codeLength.
        asm = asm.trim();
        if(asm.length() == 0) return;
        // A fresh DataOutputStream per call writes big-endian values into the shared buffer;
        // codeLength, not this stream's own counter, carries the offset across calls.
        DataOutputStream dos = new DataOutputStream(code);
        // Lines split on \n only; a \r left at the end of a line is removed by the per-line trim.
        String[] lines = StringUtil.split(asm, "\n");
        for(int i = 0; i < lines.length; i++) {
                        String line = lines[i].trim();
                        // t[0] is the mnemonic and t[1], t[2] the operands in order, so comma
                        // lists such as switch entries must contain no spaces.
                        String[] t = StringUtil.split(line, " ");
                        int opcode = NumberCodec.opcodeValue(t[0].trim());
                        // A result of 0 is ambiguous here: it is kept only when the token is
                        // exactly the name NumberCodec gives opcode 0, and any other token that
                        // yields 0 is rejected.
                        if(opcode == 0 && t[0].trim().length() != 0) {
                                        if(t[0].trim().equals(NumberCodec.opcodeName(0))) opcode = 0;
                                        else throw new RuntimeException("Invalid opcode: " + 
                                                        t[0].trim());
                        }
                        // Formats 1 to 6 are the full instruction length in bytes, and each such
                        // case adds exactly that many to codeLength; 0xaa and 0xab, the
                        // tableswitch and lookupswitch opcodes, mark the two variable-length forms
                        // whose helpers count their own bytes.
                        switch(NumberCodec.opcodeFormat(t[0].trim())) {
                                        case 0xaa:
                                                        dos.writeByte(opcode);
                                                        // The opcode byte is counted before the helper runs
                                                        // because the switch padding is aligned from the
                                                        // offset just after the opcode.
                                                        codeLength++;
                                                        assembleTableSwitch(dos, t);
                                                        break;
                                        case 0xab:
                                                        dos.writeByte(opcode);
                                                        codeLength++;
                                                        assembleLookupSwitch(dos, t);
                                                        break;
                                        case 0x1:
                                                        // OP
                                                        dos.writeByte(opcode);
                                                        codeLength++;
                                                        break;
                                        case 0x2:
                                                        // OP NUM
                                                        if(opcode == 0xbc) {
                                                                        // newarray writes the JVM array type code for a type
                                                                        // name, for example "int" gives 10, so the
                                                                        // instruction becomes 0xbc 0x0a.
                                                                        dos.writeByte(opcode);
                                                                        if(t[1].trim().equals("byte")) dos.writeByte(8);
                                                                        else if(t[1].trim().equals("char")) dos.writeByte(5);
                                                                        else if(t[1].trim().equals("short")) dos.writeByte(9);
                                                                        else if(t[1].trim().equals("int")) dos.writeByte(10);
                                                                        else if(t[1].trim().equals("float")) dos.writeByte(6);
                                                                        else if(t[1].trim().equals("long")) dos.writeByte(11);
                                                                        else if(t[1].trim().equals("double")) dos.writeByte(7);
                                                                        else if(t[1].trim().equals("boolean")) dos.writeByte(4);
                                                                        // any other operand is the type code as a number
                                                                        else dos.writeByte(Integer.parseInt(t[1].trim()));
                                                        }
                                                        else if(opcode == 0x12) {
                                                                        // ldc
                                                                        dos.writeByte(opcode);
                                                                        // The constant kind comes from the operand text,
                                                                        // tested in this order: a double quote anywhere
                                                                        // makes a String taken between the first and last
                                                                        // quote, <...> makes a class reference, a '.' makes
                                                                        // a Float, NaN/Infinity/-Infinity make a special
                                                                        // Float, and anything else an Integer. Quotes are
                                                                        // tested first so a string such as "a.b" is not
                                                                        // parsed as a float; "ldc 1.5" adds Float 1.5 and
                                                                        // "ldc 7" adds Integer 7. Here the index takes one
                                                                        // byte.
                                                                        if(line.lastIndexOf('"') != -1) {
                                                                                        int pos = line.indexOf('"');
                                                                                        int posEnd = line.lastIndexOf('"');
                                                                                        // Escape sequences inside the quotes are expanded
                                                                                        // before the string reaches the pool.
                                                                                        dos.writeByte(classFile.addConstant(unescape(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(line.lastIndexOf('>') != -1) {
                                                                                        int pos = line.indexOf('<');
                                                                                        int posEnd = line.lastIndexOf('>');
                                                                                        dos.writeByte(classFile.addConstant(new ClassRef(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(t[1].lastIndexOf('.') != -1) {
                                                                                        Float f = new Float(Float.parseFloat(t[1].trim()));
                                                                                        dos.writeByte(classFile.addConstant(f));
                                                                        }
                                                                        else if(isSpecialFloat(t[1].trim())) {
                                                                                        Float f = null;
                                                                                        if(t[1].trim().equals("Infinity")) {
                                                                                                        f = new Float(Float.POSITIVE_INFINITY);
                                                                                        }
                                                                                        else if(t[1].trim().equals("-Infinity")) {
                                                                                                        f = new Float(Float.NEGATIVE_INFINITY);
                                                                                        }
                                                                                        else {
                                                                                                        f = new Float(Float.NaN);
                                                                                        }
                                                                                        dos.writeByte(classFile.addConstant(f));
                                                                        }
                                                                        else {
                                                                                        Integer j = new Integer(Integer.parseInt(t[1].trim()));
                                                                                        dos.writeByte(classFile.addConstant(j));
                                                                        }
                                                        }
                                                        else {
                                                                        // Any other two-byte instruction takes one decimal
                                                                        // operand byte; writeByte keeps the low eight bits,
                                                                        // so -1 becomes 0xff.
                                                                        dos.writeByte(opcode);
                                                                        dos.writeByte(Integer.parseInt(t[1].trim()));
                                                        }
                                                        // Counted once for all branches above: the opcode
                                                        // plus one operand byte.
                                                        codeLength += 2;
                                                        break;
                                        case 0x3:
                                                        // OP IND1 IND2
                                                        if(NumberCodec.isFieldRefOpcode(opcode)) {
                                                                        // Field instructions take owner/name in t[1] and the
                                                                        // field type in t[2]; see assembleMemberRef.
                                                                        dos.writeByte(opcode);
                                                                        assembleMemberRef(dos, t);
                                                        }
                                                        else if(NumberCodec.isMethodRefOpcode(opcode)) {
                                                                        dos.writeByte(opcode);
                                                                        assembleMethodRef(dos, t);
                                                        }
                                                        else if(NumberCodec.isShortOperandOpcode(opcode)) {
                                                                        dos.writeByte(opcode);
                                                                        // Opcodes that NumberCodec marks as taking a 16-bit
                                                                        // operand get the value written big-endian, for
                                                                        // example 300 becomes 0x01 0x2C.
                                                                        dos.writeShort(Integer.parseInt(t[1].trim()));
                                                        }
                                                        else if(opcode == 0x84) {
                                                                        // iinc
                                                                        dos.writeByte(opcode);
                                                                        // iinc: t[1] is the local index and t[2] the signed
                                                                        // increment, one byte each.
                                                                        dos.writeByte(Integer.parseInt(t[1].trim()));
                                                                        dos.writeByte(Integer.parseInt(t[2].trim()));
                                                        }
                                                        else if(opcode == 0x13) {
                                                                        // ldc_w (0x13) chooses the constant exactly as ldc
                                                                        // does but writes the pool index in two bytes.
                                                                        dos.writeByte(opcode);
                                                                        if(line.lastIndexOf('"') != -1) {
                                                                                        int pos = line.indexOf('"');
                                                                                        int posEnd = line.lastIndexOf('"');
                                                                                        dos.writeShort(classFile.addConstant(unescape(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(line.lastIndexOf('>') != -1) {
                                                                                        int pos = line.indexOf('<');
                                                                                        int posEnd = line.lastIndexOf('>');
                                                                                        dos.writeShort(classFile.addConstant(new ClassRef(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(t[1].lastIndexOf('.') != -1) {
                                                                                        Float f = new Float(Float.parseFloat(t[1].trim()));
                                                                                        dos.writeShort(classFile.addConstant(f));
                                                                        }
                                                                        else if(isSpecialFloat(t[1].trim())) {
                                                                                        Float f = null;
                                                                                        if(t[1].trim().equals("Infinity")) {
                                                                                                        f = new Float(Float.POSITIVE_INFINITY);
                                                                                        }
                                                                                        else if(t[1].trim().equals("-Infinity")) {
                                                                                                        f = new Float(Float.NEGATIVE_INFINITY);
                                                                                        }
                                                                                        else {
                                                                                                        f = new Float(Float.NaN);
                                                                                        }
                                                                                        dos.writeShort(classFile.addConstant(f));
                                                                        }
                                                                        else {
                                                                                        Integer j = new Integer(Integer.parseInt(t[1].trim()));
                                                                                        dos.writeShort(classFile.addConstant(j));
                                                                        }
                                                        }
                                                        else if(opcode == 0x14) {
                                                                        // ldc2_w (0x14) uses the same text tests, but a '.'
                                                                        // or special name yields a Double and a plain number
                                                                        // a Long, so "5" adds Long 5, not Integer 5.
                                                                        dos.writeByte(opcode);
                                                                        if(line.lastIndexOf('"') != -1) {
                                                                                        int pos = line.indexOf('"');
                                                                                        int posEnd = line.lastIndexOf('"');
                                                                                        dos.writeShort(classFile.addConstant(unescape(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(line.lastIndexOf('>') != -1) {
                                                                                        int pos = line.indexOf('<');
                                                                                        int posEnd = line.lastIndexOf('>');
                                                                                        dos.writeShort(classFile.addConstant(new ClassRef(line.substring(pos+1, posEnd))));
                                                                        }
                                                                        else if(t[1].lastIndexOf('.') != -1) {
                                                                                        Double d = new Double(Double.parseDouble(t[1].trim()));
                                                                                        dos.writeShort(classFile.addConstant(d));
                                                                        }
                                                                        else if(isSpecialFloat(t[1].trim())) {
                                                                                        Double d = null;
                                                                                        if(t[1].trim().equals("Infinity")) {
                                                                                                        d = new Double(Double.POSITIVE_INFINITY);
                                                                                        }
                                                                                        else if(t[1].trim().equals("-Infinity")) {
                                                                                                        d = new Double(Double.NEGATIVE_INFINITY);
                                                                                        }
                                                                                        else {
                                                                                                        d = new Double(Double.NaN);
                                                                                        }
                                                                                        dos.writeShort(classFile.addConstant(d));
                                                                        }
                                                                        else {
                                                                                        Long l = new Long(Long.parseLong(t[1].trim()));
                                                                                        dos.writeShort(classFile.addConstant(l));
                                                                        }
                                                        }
                                                        else if(opcode == 0x11) {
                                                                        // sipush
                                                                        dos.writeByte(opcode);
                                                                        // sipush writes the signed value as 16 bits, for
                                                                        // example -2 becomes 0xFF 0xFE.
                                                                        dos.writeShort(Integer.parseInt(t[1].trim()));
                                                        }
                                                        else {
                                                                        // Every remaining three-byte opcode is treated as
                                                                        // taking a class name, and the two-byte pool index
                                                                        // of that class follows the opcode.
                                                                        dos.writeByte(opcode);
                                                                        // ClassRef
                                                                        ClassRef classRef = new ClassRef(t[1].trim());
                                                                        dos.writeShort(classFile.addConstant(classRef));
                                                        }
                                                        // Each branch above writes the opcode plus two
                                                        // operand bytes; iinc's two single bytes also make
                                                        // two.
                                                        codeLength += 3;
                                                        break;
                                        case 0x4:
                                                        // OP IND1 IND2 NUM
                                                        if(opcode == 0xc4) {
                                                                        // wide (0xc4): the mnemonic token carries the
                                                                        // widened instruction after '&', and only a load
                                                                        // (0x15 to 0x19), a store (0x36 to 0x3a) or ret
                                                                        // (0xa9) is accepted, followed by a 16-bit local
                                                                        // index. If t[0] ends in "&iload" and t[1] is "300",
                                                                        // the bytes are 0xc4, the iload opcode, 0x01, 0x2C.
                                                                        // A token without '&' is looked up whole, gives 0xc4
                                                                        // again and is rejected.
                                                                        dos.writeByte(opcode);
                                                                        String s = t[0].trim();
                                                                        String opcodeName = s.substring(s.indexOf('&') + 1);
                                                                        int newOpcode = NumberCodec.opcodeValue(opcodeName);
                                                                        if((0x15 <= newOpcode && newOpcode <= 0x19)
                                                                                        || (0x36 <= newOpcode && newOpcode <= 0x3a)
                                                                                        || (newOpcode == 0xa9)) {
                                                                                        dos.writeByte(newOpcode);
                                                                                        dos.writeShort(Integer.parseInt(t[1]));
                                                                        }
                                                                        else throw new RuntimeException("Invalid opcode: " + s);
                                                        }
                                                        else {
                                                                        // The other four-byte form writes a class constant
                                                                        // index and then a one-byte count taken from t[2].
                                                                        dos.writeByte(opcode);
                                                                        ClassRef classRef = new ClassRef(t[1]);
                                                                        dos.writeShort(classFile.addConstant(classRef));
                                                                        dos.writeByte(Integer.parseInt(t[2].trim()));
                                                        }
                                                        // 1 + 1 + 2 for wide, and 1 + 2 + 1 for the
                                                        // class-and-count form.
                                                        codeLength += 4;
                                                        break;
                                        case 0x5:
                                                        // OP IND1 IND2 IND3 IND4
                                                        if(opcode == 0xb9) {
                                                                        // The invokeinterface and invokedynamic helpers
                                                                        // append their trailing bytes themselves, so both
                                                                        // still total five.
                                                                        dos.writeByte(opcode);
                                                                        assembleInterfaceMethodRef(dos, t);
                                                        }
                                                        else if(opcode == 0xba) {
                                                                        dos.writeByte(opcode);
                                                                        assembleInvokeDynamic(dos, t);
                                                        }
                                                        else {
                                                                        dos.writeByte(opcode);
                                                                        // Any other five-byte opcode carries one signed
                                                                        // 32-bit decimal operand.
                                                                        dos.writeInt(Integer.parseInt(t[1].trim()));
                                                        }
                                                        codeLength += 5;
                                                        break;
                                        case 0x6:
                                                        // OP 0x84 IND1 IND2 IND3 IND4
                                                        dos.writeByte(opcode);
                                                        // Six-byte form: the opcode is followed by a fixed
                                                        // 0x84 (iinc), a 16-bit local index and a 16-bit
                                                        // increment; operands 300 and -1 give 0x01 0x2C 0xFF
                                                        // 0xFF.
                                                        dos.writeByte(0x84);
                                                        dos.writeShort(Integer.parseInt(t[1]));
                                                        dos.writeShort(Integer.parseInt(t[2]));
                                                        codeLength += 6;
                                                        break;
                        }
        }
        // This also closes the ByteArrayOutputStream, which has no effect on it, so later assemble
        // calls can keep appending.
        dos.close();
    }

    /**
     * The three exact, case-sensitive names accepted as non-finite float or double operands; none
     * contains a '.', so without this test they would reach the integer parse and fail.
     */
    private static boolean isSpecialFloat(String n) {
        if(n.equals("NaN")
                || n.equals("Infinity")
                        || n.equals("-Infinity")) return true;
        return false;
    }

    /**
     * Expands backslash escapes in a quoted operand: \b, \f, \n, \r, \t and \\ map to their
     * characters and any other escaped character is kept as itself, so \" gives a quote. For
     * example a\tb becomes a, tab, b; a lone trailing backslash is dropped, and null returns null.
     */
    private static String unescape(String in) {
        if(in == null) return null;
        StringBuffer out = new StringBuffer();
        // Set right after a backslash; the next character is then read as the escape code and the
        // flag is cleared again.
        boolean escaped = false;
        int len = in.length();
        for(int i = 0; i < len; i++) {
            char c = in.charAt(i);
            if(!escaped) {
                if(c != '\\') out.append(c);
                else escaped = true;
            }
            else {
                switch(c) {
                case 'b': out.append('\b'); escaped = false; break;
                case 'f': out.append('\f'); escaped = false; break;
                case 'n': out.append('\n'); escaped = false; break;
                case 'r': out.append('\r'); escaped = false; break;
                case 't': out.append('\t'); escaped = false; break;
                case '\\': out.append('\\'); escaped = false; break;
                default: out.append(c); escaped = false; break;
                }
            }
        }
        return out.toString();
    }

    /**
     * Writes the tableswitch operands after the opcode already written: zero padding to a 4-byte
     * boundary, the default offset from t[1], then low, high and one offset per entry from t[2], a
     * comma list of key:offset pairs.
     */
    private void assembleTableSwitch(DataOutputStream dos, String[] t) throws IOException {
        int where = codeLength;
        // Pads with zero bytes until codeLength is a multiple of 4, and the where + 4 bound caps
        // it at three bytes; with the opcode at offset 5, codeLength is 6 and two pad bytes bring
        // it to 8.
        while(codeLength < where + 4 && codeLength % 4 != 0) {
            dos.writeByte(0x00);
            codeLength++;
        }
        // The default offset is not counted here; the closing sum counts it together with low,
        // high and the jump offsets.
        String operand = t[1];
        dos.writeInt(Integer.parseInt(operand.trim()));
        operand = t[2].trim();
        String[] entries = StringUtil.split(operand, ",");
        // low is the key of the first entry and high the key of the last; the keys in between are
        // never read, so the entries must run consecutively upward from low to high, one per key.
        int posColon = entries[0].indexOf(':');
        String key = entries[0].substring(0, posColon);
        int low = Integer.parseInt(key);
        posColon = entries[entries.length-1].indexOf(':');
        key = entries[entries.length-1].substring(0, posColon);
        int high = Integer.parseInt(key);
        dos.writeInt(low);
        dos.writeInt(high);
        for(int i = 0; i < entries.length; i++) {
            int pos = entries[i].indexOf(':');
            String offset = entries[i].substring(pos+1);
            dos.writeInt(Integer.parseInt(offset));
        }
        // Counts default, low, high and high - low + 1 offsets at 4 bytes each, which matches what
        // was written only when the list has exactly high - low + 1 entries; "1:8,2:12,3:16" gives
        // low 1, high 3 and 4 * (3 - 1 + 4) = 24 bytes.
        codeLength += 4 * (high - low + 4);
    }

    /**
     * Writes the lookupswitch operands: the same padding, the default offset from t[1], the pair
     * count, then each match and offset from the comma list in t[2]. Pairs are written in the
     * order listed, so the source must give them sorted by match value.
     */
    private void assembleLookupSwitch(DataOutputStream dos, String[] t) throws IOException {
        int where = codeLength;
        while(codeLength < where + 4 && codeLength % 4 != 0) {
            dos.writeByte(0x00);
            codeLength++;
        }
        dos.writeInt(Integer.parseInt(t[1]));
        codeLength += 4;
        String operand = t[2].trim();
        String[] pairs = StringUtil.split(operand, ",");
        int npairs = pairs.length;
        // The pair count is the number of comma-separated items, and 4 bytes for it are counted
        // just after.
        dos.writeInt(npairs);
        codeLength += 4;
        for(int i = 0; i < npairs; i++) {
            String pair = pairs[i];
            int posColon = pair.indexOf(':');
            String val = pair.substring(0, posColon);
            int match = Integer.parseInt(val);
            val = pair.substring(posColon+1);
            int offset = Integer.parseInt(val);
            dos.writeInt(match);
            dos.writeInt(offset);
            // Each pair is two 4-byte ints; "5:10,9:20" adds 4 + 4 + 16 = 24 bytes after the
            // padding.
            codeLength += 8;
        }
    }

    /**
     * Splits t[1] at its last '/', so the owner keeps its own package slashes:
     * java/lang/System/out gives owner java/lang/System and name out. t[1] must contain a '/'.
     */
    private void assembleMemberRef(DataOutputStream dos, String[] t) throws IOException {
        int pos = t[1].lastIndexOf('/');
        String ownerName = t[1].substring(0, pos);
        ClassRef cr = new ClassRef(ownerName);
        String fieldName = t[1].substring(pos+1).trim();
        ClassRef type = new ClassRef(t[2].trim());
        // TypedName takes type, name and owner in that order, and its two-byte pool index follows
        // the opcode.
        TypedName tn = new TypedName(type, fieldName, cr);
        dos.writeShort(classFile.addConstant(tn));
    }

    /**
     * MethodRefParser splits the operand into owner, name, return type and parameter descriptor;
     * each parameter becomes its own ClassRef, and the two-byte pool index of the MethodSignature
     * is written.
     */
    private void assembleMethodRef(DataOutputStream dos, String[] t) throws IOException {
        MethodRefParser mrp = new MethodRefParser(t[1].trim());
        ClassRef cr = new ClassRef(mrp.className);
        String name = mrp.methodName;
        ClassRef frt = new ClassRef(mrp.returnType);
        // One string per parameter type, in declaration order.
        String[] params = splitDescriptor(mrp.parameters);
        ClassRef[] prt = new ClassRef[params.length];
        for(int i = 0; i < params.length; i++) {
                        prt[i] = new ClassRef(params[i]);
        }
        MethodSignature ms = new MethodSignature(cr, frt, name, prt);
        dos.writeShort(classFile.addConstant(ms));
    }

        // invokeinterface
        private void assembleInterfaceMethodRef(DataOutputStream dos, String[] t) throws IOException {
                        // Builds the signature as assembleMethodRef does, except that the owner
                        // ClassRef gets an extra true argument; then come the one-byte count from
                        // t[2] and the zero byte that ends the invokeinterface operands.
                        MethodRefParser mrp = new MethodRefParser(t[1].trim());
                        ClassRef cr = new ClassRef(mrp.className, true);
                        String name = mrp.methodName;
                        ClassRef frt = new ClassRef(mrp.returnType);
                        String[] params = splitDescriptor(mrp.parameters);
                        ClassRef[] prt = new ClassRef[params.length];
                        for(int i = 0; i < params.length; i++) {
                                        prt[i] = new ClassRef(params[i]);
                        }
                        MethodSignature ms = new MethodSignature(cr, frt, name, prt);
                        dos.writeShort(classFile.addConstant(ms));
                        dos.writeByte(Integer.parseInt(t[2].trim()));
                        dos.writeByte(0x00);
        }

        // invokedynamic
        private void assembleInvokeDynamic(DataOutputStream dos, String[] t) throws IOException {
                        // The method text comes from t[2], while t[1] is put in brackets in front
                        // of the parsed class name, so t[1] 0 and class X give the owner string
                        // [0]X.
                        MethodRefParser mrp = new MethodRefParser(t[2].trim());
                        ClassRef cr = new ClassRef("[" + t[1].trim() + "]" + mrp.className);
                        String name = mrp.methodName;
                        ClassRef frt = new ClassRef(mrp.returnType);
                        String[] params = splitDescriptor(mrp.parameters);
                        ClassRef[] prt = new ClassRef[params.length];
                        for(int i = 0; i < params.length; i++) {
                                        prt[i] = new ClassRef(params[i]);
                        }
                        MethodSignature ms = new MethodSignature(cr, frt, name, prt);
                        dos.writeShort(classFile.addConstant(ms));
                        // Two zero bytes follow the index, as the invokedynamic operand format
                        // requires.
                        dos.writeByte(0x00);
                        dos.writeByte(0x00);
        }

        private static String[] splitDescriptor(String descriptor) {
                        StringBuffer sb = new StringBuffer();
                        for(int i = 0; i < descriptor.length(); i++) {
                                        char c = descriptor.charAt(i);
                                        // The last character has no successor, so it is appended
                                        // as is.
                                        if(i < descriptor.length()-1) {
                                                        char cc = descriptor.charAt(i+1);
                                                        if(c == ';' || c == 'B' || c == 'I' || c == 'J' || c == 'Z'
                                                                        || c == 'C' || c == 'D' || c == 'S' || c == 'F') {
                                                                        // may need to insert a space
                                                                        if(cc == 'L' || cc == 'B' || cc == 'I' || cc == 'J' || cc == 'Z'
                                                                                        || cc == 'C' || cc == 'D' || cc == 'S' || cc == 'F' || cc == '[') {
                                                                                        sb.append(c);
                                                                                        sb.append(' ');
                                                                        }
                                                                        else {
                                                                                        sb.append(c);
                                                                        }
                                                        }
                                                        else {
                                                                        sb.append(c);
                                                        }
                                        }
                                        else {
                                                        sb.append(c);
                                        }
                        }
                        descriptor = sb.toString();
                        String[] parameters = StringUtil.split(descriptor, " ");
                        return parameters;
        }

    /**
     * Returns a copy of every byte assembled so far as ints from 0 to 255; the & 0xff undoes
     * Java's signed bytes, so 0xbc, read back as -68, becomes 188.
     */
    public final int[] getCode() {
        byte[] temp = code.toByteArray();
        int[] ret = new int[code.size()];
        for(int i = 0; i < ret.length; i++) ret[i] = temp[i] & 0xff;
        try {
                // Closing a ByteArrayOutputStream has no effect, so the buffer stays usable; any
                // exception is ignored.
                code.close();
        }
        catch(Exception e) { }
        return ret;
    }

}
