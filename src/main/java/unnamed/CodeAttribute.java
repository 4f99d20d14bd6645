package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Code attribute of a method: limits, bytecode (one int 0..255 per byte), exception table and
 * its own attributes. Replacing the code with code of another length drops the nested attributes
 * (LineNumberTable, LocalVariableTable, StackMap and the like), since they hold offsets into the
 * old code; the preverifier computes the stack map again when the class is saved. Code of the
 * same length keeps them as they were read.
 */
public final class CodeAttribute extends Attribute {

    public int maxStack;
    public int maxLocals;
    private int[] code;
    private ExceptionEntry[] exceptionTable;
    private Attribute[] attributes;

    /**
     * The pool is needed to read the nested attributes by name.
     */
    CodeAttribute(DataInputStream in, int nameIndex, ConstantInfo[] cpool) throws IOException {
        super(in, nameIndex);
        maxStack = in.readUnsignedShort();
        maxLocals = in.readUnsignedShort();
        code = new int[in.readInt()];
        for (int i = 0; i < code.length; i++)
            code[i] = in.readUnsignedByte();
        exceptionTable = new ExceptionEntry[in.readUnsignedShort()];
        // Arguments are evaluated left to right, so the four u2 values are taken in file order.
        for (int i = 0; i < exceptionTable.length; i++)
            exceptionTable[i] = new ExceptionEntry(in.readUnsignedShort(), in.readUnsignedShort(),
                    in.readUnsignedShort(), in.readUnsignedShort());
        attributes = new Attribute[in.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++)
            attributes[i] = Attribute.read(in, cpool);
    }

    /**
     * A new body with no exception table and no nested attributes, e.g. for a method just added.
     */
    CodeAttribute(int nameIndex, int maxStack, int maxLocals, int[] code) {
        super(nameIndex);
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.code = code;
        exceptionTable = new ExceptionEntry[0];
        attributes = new Attribute[0];
    }

    public int[] getCode() {
        return code;
    }

    /**
     * The entries in file order; an empty array when there are none.
     */
    public ExceptionEntry[] getExceptionTable() {
        return exceptionTable;
    }

    /**
     * Keeps the first length entries of table; (null, 0) clears the table.
     */
    public void setExceptionTable(ExceptionEntry[] table, int length) {
        exceptionTable = new ExceptionEntry[length];
        if (length > 0)
            System.arraycopy(table, 0, exceptionTable, 0, length);
    }

    /**
     * The first length values replace the bytecode. When the length changes, the nested
     * attributes, which point into the old code, are dropped.
     */
    public void setCode(int[] code, int length) {
        if (length != this.code.length)
            attributes = new Attribute[0];
        this.code = new int[length];
        System.arraycopy(code, 0, this.code, 0, length);
    }

    /**
     * The length is recomputed from the parts, since the code and the table may have changed.
     * Nested attributes are written to memory first to learn their size.
     */
    public void write(DataOutputStream out) throws IOException {
        ByteArrayOutputStream nested = new ByteArrayOutputStream();
        DataOutputStream nestedOut = new DataOutputStream(nested);
        for (int i = 0; i < attributes.length; i++)
            attributes[i].write(nestedOut);
        // max_stack, max_locals, code_length, table count and attribute count take 12 bytes.
        length = 12 + code.length + 8 * exceptionTable.length + nested.size();
        super.write(out);
        out.writeShort(maxStack);
        out.writeShort(maxLocals);
        out.writeInt(code.length);
        for (int i = 0; i < code.length; i++)
            out.writeByte(code[i]);
        out.writeShort(exceptionTable.length);
        for (int i = 0; i < exceptionTable.length; i++) {
            out.writeShort(exceptionTable[i].startPc);
            out.writeShort(exceptionTable[i].endPc);
            out.writeShort(exceptionTable[i].handlerPc);
            out.writeShort(exceptionTable[i].catchType);
        }
        out.writeShort(attributes.length);
        out.write(nested.toByteArray());
    }
}
