/*
 * Turns a method's bytecode into text, one instruction per line, each line indented by two spaces.
 * The bytecode is an int array with one unsigned byte (0–255) per element. disassemble walks the
 * array with a single cursor, and NumberCodec.formatOf picks how the instruction at the cursor is
 * laid out. Each branch appends the mnemonic from NumberCodec.opcodeName, decodes the operands and
 * moves the cursor past them. Constant-pool operands are rendered through the ClassFile given to
 * the constructor. tableswitch and lookupswitch go to helpers that return how many bytes they
 * consumed, and the loop adds that count to the cursor.
 */
package unnamed;

/**
 * This class disassembles a byte codes method.<br>
 *
 */
public final class CodeDisassembler
{
    /**
     * Used only to render constant-pool operands as text; set once by the constructor.
     */
    private ClassFile classFile;

    public CodeDisassembler(ClassFile classFile)
    {
        this.classFile = classFile;
    }

    /**
     * Each branch must move i forward by exactly the length of the current instruction, because
     * the next pass reads its opcode at i. The result is trimmed and then prefixed with two
     * spaces, so the final newline is dropped; an empty array yields just "  ".
     */
    public final String disassemble(int[] code)
    {
        // 1. 变量定义
        // => 字节码数组指针
        // => 缓冲区
        int i = 0;
        StringBuffer buf = new StringBuffer();


        while (i < code.length)
        {
            // Indents every instruction. The trim at the end strips the first line's indent, and
            // the "  " prefix on the return puts it back.
            buf.append("  ");      // format

            // The format groups handled here are 1 to 6 plus the two switch opcodes 0xaa and 0xab,
            // which the codec returns as their own format values.
            switch (NumberCodec.formatOf(code, i))
            {
                //
                // 1. no operands, ignore
                //
                case 1:
                    // append opcode name.
                    buf.append(NumberCodec.opcodeName(code[i++]));
                    buf.append('\n');
                    break;

                //
                // 2. unsigned operands
                //
                case 2:
                    // parse opcode to get operands.
                    switch (code[i])
                    {
                        // (1) bipush
                        case 0x10:
                            // get opcode.
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            // The bipush operand is cast to byte so that it prints signed, e.g.
                            // 0xFF prints -1 rather than 255.
                            buf.append(' ');

                            // get operand
                            buf.append(String.valueOf((byte) code[i++]));
                            buf.append('\n');
                            break;
                        // (2) ldc: push a constant item of the constant pool onto the stack
                        case 0x12:
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            // ldc carries a one-byte pool index, so the raw element is used as the
                            // index with no byte joining.
                            buf.append(classFile.getConstantDisplayString(code[i++]));
                            buf.append('\n');
                            break;
                        // (3) newarray
                        case 0xbc:
                            // get opcode
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');

                            // The newarray type code names the primitive element type, e.g. 10
                            // prints int; only the codes 4 through 11 are listed.
                            switch (code[i])
                            {
                                case 0x4:
                                    buf.append("boolean");
                                    i++;
                                    break;
                                case 0x5:
                                    buf.append("char");
                                    i++;
                                    break;
                                case 0x6:
                                    buf.append("float");
                                    i++;
                                    break;
                                case 0x7:
                                    buf.append("double");
                                    i++;
                                    break;
                                case 0x8:
                                    buf.append("byte");
                                    i++;
                                    break;
                                case 0x9:
                                    buf.append("short");
                                    i++;
                                    break;
                                case 0xa:
                                    buf.append("int");
                                    i++;
                                    break;
                                case 0xb:
                                    buf.append("long");
                                    i++;
                                    break;
                            }
                            buf.append('\n');
                            break;
                        // (4) default
                        default:
                            // Any other one-byte operand in this group prints as an unsigned value
                            // from 0 to 255.
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            buf.append(String.valueOf(code[i++]));
                            buf.append('\n');
                            break;
                    }

                    break;
                //
                // 3. 16-bit operands
                //
                case 3:
                    // 3. 1 constant pool reference here

                    // (1) ldc_w(0x13) ldc2_w(0x14)
                    if (code[i] == 0x13 || code[i] == 0x14)
                    {
                        // 1) op
                        buf.append(NumberCodec.opcodeName(code[i++]));
                        // 2) whitespace
                        buf.append(' ');
                        // 3) signed operand
                        int cpIndex = (code[i++] << 8) | code[i++];
                        // 4) decode constant
                        buf.append(this.classFile.getConstantDisplayString(cpIndex));
                        // 5) assistor character
                        buf.append('\n');
                    } else
                    {
                        // Two-byte pool indexes are joined big-endian. Java evaluates left to
                        // right, so the first i++ reads the high byte: bytes 0x01, 0x02 give 258.
                        // The index stays unsigned because each element is 0–255.
                        if(NumberCodec.isFieldRefOpcode(code[i]))
                        {
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            // 3) signed operand
                            int cpIndex = (code[i++] << 8) | code[i++];
                            // 4) decode constant
                            buf.append(this.classFile.getFieldRefString(cpIndex));
                            // 5) assistor character
                            buf.append('\n');
                        }
                        else if(NumberCodec.isMethodRefOpcode(code[i]))
                        {
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            int cpIndex = (code[i++] << 8) | code[i++];
                            buf.append(this.classFile.getMethodRefString(cpIndex));
                            buf.append('\n');
                        }
                        else if(NumberCodec.isShortOperandOpcode(code[i]) || code[i] == 0x11)  // sipush(0x11)
                        {
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            // The cast applies only to the shifted high byte, and the low byte is
                            // then ORed in; this still yields the signed 16-bit value. For
                            // example, 0xFF, 0xFE gives (short)0xFF00 = -256, and -256 | 0xFE =
                            // -2.
                            buf.append(String.valueOf((short) (code[i++] << 8) | code[i++]));
                            buf.append('\n');
                        }
                        // 3.1 no constant pool index
                        // (1) iinc(0x84): local variable index, signed increment
                        else if (code[i] == 0x84)
                        {
                            // iinc takes an unsigned one-byte local index and then a signed
                            // one-byte increment, so 0x05, 0xFF prints "5 -1".
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            // <1> index
                            buf.append(String.valueOf(code[i++]));
                            buf.append(' ');
                            // <2> increment
                            buf.append(String.valueOf((byte) code[i++]));
                            buf.append('\n');
                        }
                        // 3.2 constant pool index
                        // (1) class constant reference
                        else
                        {
                            // 1) op
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            // 2) whitespace
                            buf.append(' ');
                            // 3) signed operand
                            int cpIndex = (code[i++] << 8) | code[i++];
                            // 4) decode constant
                            buf.append(this.classFile.getClassConstantName(cpIndex));
                            // 5) assistor character
                            buf.append('\n');
                        }
                    }
                    break;
                //
                // 4. format: 2 unsigned operand, 1 unsigned byte operand
                //
                case 4:
                    // => wide(0xc4): modified opcode and 16-bit index
                    if (code[i] == 0xc4)
                    {
                        // The two mnemonics are joined with '&', e.g. "wide&iload 300", followed
                        // by an unsigned 16-bit index built from the next two bytes.
                        buf.append(NumberCodec.opcodeName(code[i++]));
                        buf.append('&');
                        int opcode = code[i++];
                        buf.append(NumberCodec.opcodeName(opcode));
                        buf.append(' ');
                        buf.append(String.valueOf((((code[i++]) << 8) | code[i++])));
                        buf.append('\n');
                    } else
                    //  class constant reference and 1 unsigned byte operand
                    {
                        // The remaining format-4 instructions carry a two-byte class constant
                        // index, rendered as the class name, followed by one unsigned byte printed
                        // as a number.
                        buf.append(NumberCodec.opcodeName(code[i++]));
                        buf.append(' ');
                        // operand1
                        int cpIndex = (code[i++] << 8) | code[i++];
                        buf.append(this.classFile.getClassConstantName(cpIndex));
                        buf.append(' ');
                        // operand2
                        buf.append(String.valueOf(code[i++]));
                        buf.append('\n');
                    }
                    break;
                //
                case 5:
                    // => invokeinterface: cpool index, number of arguments, 0
                    if (code[i] == 0xb9)
                    {
                        // invokeinterface takes five bytes: opcode, two index bytes, the argument
                        // count and a trailing byte. The trailing byte is skipped by the bare i++
                        // and never printed.
                        buf.append(NumberCodec.opcodeName(code[i++]));
                        buf.append(' ');
                        // operand1 cpool index
                        int cpIndex = (code[i++] << 8) | code[i++];
                        buf.append(this.classFile.getInterfaceMethodRefString(cpIndex));
                        buf.append(' ');
                        // operand2 number of arguments
                        buf.append(String.valueOf(code[i++]));
                        // operand3 of 0 扩展
                        i++;
                        buf.append('\n');
                    }
                    // => invokedynamic: 2 unsigned operand, 2 byte unused
                    // format:  invokedynamic | indexbyte1 | indexbyte2 | 0 | 0
                    else
                        if(code[i]== 0xba)
                        {
                            // invokedynamic takes five bytes. Its two trailing bytes are skipped
                            // by i += 2 so that the cursor lands on the next opcode.
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                            int cpIndex = (code[i++] << 8) | code[i++];
                            buf.append(this.classFile.getInvokeDynamicString(cpIndex));
                            i +=2;
                            buf.append('\n');
                        }
                    else
                            // => 4-byte signed operand
                            // (1). goto_w(200)  jsr_w(201)
                        {
                            // The four bytes are joined big-endian into a signed int, because the
                            // top byte shifts into the sign bit: FF FF FF FC prints -4.
                            buf.append(NumberCodec.opcodeName(code[i++]));
                            buf.append(' ');
                        buf.append(String.valueOf(code[i++] << 24 | code[i++] << 16 | code[i++] << 8 | code[i++]));
                        buf.append('\n');
                    }
                    break;
                //
                // 6. opcode & modified opcode, 16-bit unsigned index, 16-bit signed constant
                //
                case 6:
                    // The output holds the mnemonic pair, an unsigned 16-bit index and a 16-bit
                    // constant. The constant is cast to short so it prints signed: 0xFF, 0x9C
                    // gives -100.
                    buf.append(NumberCodec.opcodeName(code[i++]));
                    buf.append('&');
                    int opcode = code[i++];
                    buf.append(NumberCodec.opcodeName(opcode));
                    buf.append(' ');
                    // 1,2 operand
                    buf.append(String.valueOf((((code[i++]) << 8) | code[i++])));
                    buf.append(' ');
                    // 3 signed operand
                    buf.append(String.valueOf(((short) ((code[i++]) << 8 | code[i++]))));
                    buf.append('\n');
                    break;
                //
                // 7. tableswitch-special format
                case 0xaa:
                    buf.append(NumberCodec.opcodeName(code[i++]));
                    buf.append(' ');
                    // The helper gets the position just after the opcode and returns the bytes it
                    // used, padding included, so i ends on the next instruction. The helper also
                    // writes the line's newline.
                    i += appendTableSwitch(buf, code, i);
                    break;
                //
                // 8. lookupswitch-special format
                case 0xab:
                    buf.append(NumberCodec.opcodeName(code[i++]));
                    buf.append(' ');
                    // Same contract as the tableswitch branch: the returned count moves i past the
                    // padding and the whole pair table.
                    i += appendLookupSwitch(buf, code, i);
                    break;
                //
                // - default: unknown format, nothing is appended
                //
                default:
                    break;
            }

        }

        //
        // 3. return
        //
        return "  " + buf.toString().trim();
    }

    /**
     * With the assume that code[i-1] == 0xaa
     */
    private static int
    appendTableSwitch(
            StringBuffer buffer,
            int[] code,
            int start)
    {
        // Padding moves pc up to the next multiple of 4, counted from array index 0, and never
        // more than 3 bytes. For example, start 5 becomes 8 and start 8 stays 8. The alignment
        // therefore assumes element 0 of the array is the method's first code byte.
        int pc = start;

        // skip padding up to a 4-byte boundary
        while (pc < (start + 4) && (pc % 4 != 0)) pc++;

        // alignment 后的指针
        int index = pc;
        // type: signed
        int defaultNo = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
        index += 4;
        buffer.append(String.valueOf(defaultNo));
        buffer.append(' ');
        // The table holds hi - lo + 1 entries, each labelled by its key. With lo 1 and hi 3 it
        // prints "1:a,2:b,3:c"; if hi < lo, no entries are printed.
        int lo = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
        index += 4;
        int hi = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
        index += 4;

        // branch offset table
        for (int i = 0; i < (hi - lo + 1); i++)
        {
            // Each offset is printed as stored, a signed value relative to the switch instruction,
            // not resolved to an absolute position.
            int offset = ((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index]));
            index += 4;
            buffer.append(String.valueOf(i + lo));
            buffer.append(':');
            buffer.append(String.valueOf(offset));
            // Commas go only between entries, never after the last one.
            if (i < (hi - lo))
            {
                buffer.append(',');
            }
        }
        buffer.append('\n');
        // return the number of bytes consumed, padding included
        return index - start;
    }

    /**
     * With the assume that code[i-1] == 0xab
     */
    private static int
    appendLookupSwitch(
            StringBuffer buffer,
            int[] code,
            int start)
    {
        // Uses the same 4-byte alignment as the tableswitch helper, so the default value starts on
        // a multiple of 4.
        int pc = start;
        // skip padding up to a 4-byte boundary
        while (pc < (start + 4) && (pc % 4 != 0)) pc++;
        int index = pc;
        int defaultNo = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
        index += 4;
        buffer.append(String.valueOf(defaultNo));
        buffer.append(' ');
        // Each pair takes 8 bytes: a match value and then its offset. A count of zero or less
        // prints nothing after the default.
        int npairs = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
        index += 4;
        // table
        for (int i = 0; i < npairs; i++)
        {
            int match = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
            index += 4;
            buffer.append(String.valueOf(match));
            buffer.append(':');
            int offset = (((code[index] << 24) | (code[1 + index] << 16) | (code[2 + index] << 8) | (code[3 + index])));
            index += 4;
            buffer.append(String.valueOf(offset));
            if (i < (npairs - 1))
            {
                buffer.append(',');
            }
        }
        buffer.append('\n');
        // Worked example: start 1 pads to 4, the default and count take 8 bytes and two pairs take
        // 16, so index is 28. The method returns 27, which moves the caller's cursor from 1 to 28.
        return index - start;
    }

}
