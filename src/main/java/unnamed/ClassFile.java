/*
 * Reads a Java class file from a DataInputStream into this object, lets callers inspect and edit
 * it, and writes it back out. read fills the fields in class-file order: magic, versions, constant
 * pool, flags, this and super class, interfaces, fields, methods and attributes. write emits them
 * in the same order. Almost every other member works through the shared constant pool array, where
 * fields, methods, names and references are stored as indexes. addConstant appends pool entries
 * and reuses an existing equal entry, so edits that need new names or references call it first and
 * then store the returned index. The descriptor helpers at the end count JVM stack and local slots
 * from descriptor strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ClassFile {
    private int magic;
    private int minorVersion, majorVersion;
    /**
     * Holds one more than the highest used pool index, because slot 0 is unused and each long or
     * double takes two slots. write emits it unchanged, and addConstant also uses it as the next
     * free slot.
     */
    private int constantPoolCount;
    /**
     * Sized to 65536 on read and never grown, so addConstant can append up to that capacity. Slot
     * 0 stays null, and the second slot of a long or double holds the same object as the first.
     */
    private ConstantInfo[] constantPool;
    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int interfaceCount;
    /**
     * Constant pool indexes, not names; getInterfaceNames resolves each one through
     * getClassNameAt.
     */
    private int[] interfaces;
    private int fieldCount;
    private FieldInfo[] fields;
    private int methodCount;
    private MethodInfo[] methods;
    private int attributeCount;
    private Attribute[] attributes;

    /**
     * Each read consumes the stream in class-file order, so the calls cannot be reordered. The
     * pool must come first because fields, methods and attributes are handed the pool while they
     * are parsed.
     */
    public final void read(DataInputStream in) throws IOException {
        magic = in.readInt();
        if (magic != 0xcafebabe)
            throw new IOException("Invalid classfile magic number: expected 0xCAFEBABE, found 0x"
                    + Integer.toHexString(magic));
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        readConstantPool(in);
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        superClass = in.readUnsignedShort();
        readInterfaces(in);
        readFields(in, constantPool);
        readMethods(in, constantPool);
        readAttributes(in, constantPool);
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(magic);
        out.writeShort(minorVersion);
        out.writeShort(majorVersion);
        out.writeShort(constantPoolCount);
        // Starts at 1 because slot 0 is unused. After a long or double, i is advanced again so the
        // duplicated second slot is not written twice.
        for (int i = 1; i < constantPoolCount; ++i) {
            constantPool[i].write(out);
            if (constantPool[i] instanceof DoubleInfo || constantPool[i] instanceof LongInfo)
                ++i;
        }
        out.writeShort(accessFlags);
        out.writeShort(thisClass);
        out.writeShort(superClass);
        out.writeShort(interfaceCount);
        for (int i = 0; i < interfaceCount; ++i)
            out.writeShort(interfaces[i]);
        out.writeShort(fieldCount);
        for (int i = 0; i < fieldCount; ++i)
            fields[i].write(out);
        out.writeShort(methodCount);
        // Each method is serialised inline as access flags, name index, descriptor index,
        // attribute count and then each attribute.
        for (int i = 0; i < methodCount; ++i) {
            MethodInfo method = methods[i];
            out.writeShort(method.accessFlags);
            out.writeShort(method.nameIndex);
            out.writeShort(method.descriptorIndex);
            out.writeShort(method.attributesCount);
            for (int j = 0; j < method.attributesCount; ++j)
                method.attributes[j].write(out);
        }
        out.writeShort(attributeCount);
        for (int i = 0; i < attributeCount; ++i)
            attributes[i].write(out);
    }

    public final int getMinorVersion() {
        return minorVersion;
    }

    public final int getMajorVersion() {
        return majorVersion;
    }

    public final int getConstantPoolCount() {
        return constantPoolCount;
    }

    public final int getAccessFlags() {
        return accessFlags;
    }

    public final void setAccessFlags(int accessFlags) {
        this.accessFlags = accessFlags;
    }

    public final String getThisClassName() {
        return getClassNameAt(thisClass);
    }

    public final void setThisClassName(String name) {
        setClassNameAt(thisClass, name);
    }

    public final String getSuperClassName() {
        return getClassNameAt(superClass);
    }

    public final void setSuperClassName(String name) {
        setClassNameAt(superClass, name);
    }

    public final String[] getInterfaceNames() {
        String[] names = new String[interfaceCount];
        for (int i = 0; i < interfaceCount; ++i)
            names[i] = getClassNameAt(interfaces[i]);
        return names;
    }

    public final void addInterface(int interfaceIndex) {
        // Grows the array by exactly one. The argument is a constant pool index, and
        // getInterfaceNames throws an Error later if it does not point at a class entry.
        int[] newInterfaces = new int[interfaceCount + 1];
        System.arraycopy(interfaces, 0, newInterfaces, 0, interfaceCount);
        newInterfaces[interfaceCount] = interfaceIndex;
        interfaces = newInterfaces;
        ++interfaceCount;
    }

    public final void removeInterface(int index) {
        // An out-of-range index is ignored. Removing index 1 from [a, b, c] copies a, then c,
        // giving [a, c].
        if (index >= interfaceCount || index < 0)
            return;
        int[] newInterfaces = new int[interfaceCount - 1];
        System.arraycopy(interfaces, 0, newInterfaces, 0, index);
        System.arraycopy(interfaces, index + 1, newInterfaces, index, interfaceCount - (index + 1));
        interfaces = newInterfaces;
        --interfaceCount;
    }

    public final void setInterface(int index, int ifaceIndex) {
        interfaces[index] = ifaceIndex;
    }

    public final int getFieldCount() {
        return fieldCount;
    }

    public final String[] getFieldNames() {
        String[] names = new String[fieldCount];
        for (int i = 0; i < fieldCount; ++i)
            names[i] = getUtf8(fields[i].nameIndex);
        return names;
    }

    public final int getMethodCount() {
        return methodCount;
    }

    public final String[] getMethodNames() {
        String[] names = new String[methodCount];
        for (int i = 0; i < methodCount; ++i)
            names[i] = getUtf8(methods[i].nameIndex);
        return names;
    }

    public final int getAttributeCount() {
        return attributeCount;
    }

    public final Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * Returns max_stack from the first CodeAttribute of the method, or 0 if the method has none.
     */
    public final int getMaxStack(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                return code.maxStack;
            }
        return 0;
    }

    /**
     * Every CodeAttribute of the method is updated. If there is none, nothing changes.
     */
    public final void setMaxStack(int methodIndex, int newMaxStack) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                code.maxStack = newMaxStack;
            }
    }

    public final void setMaxLocals(int methodIndex, int newMaxLocals) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                code.maxLocals = newMaxLocals;
            }
    }

    /**
     * Returns the bytecode of the first CodeAttribute, or null when the method has none.
     */
    public final int[] getCode(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                return code.getCode();
            }
        return null;
    }

    public final int getMaxLocals(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                return code.maxLocals;
            }
        return 0;
    }

    /**
     * Delegates to the method itself, passing the full array length and this class so the method
     * can reach the constant pool.
     */
    public final void setCode(int methodIndex, int[] code) {
        MethodInfo method = methods[methodIndex];
        method.setCode(code, code.length, this);
    }

    public final ExceptionEntry[] getExceptionTable(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                return code.getExceptionTable();
            }
        return null;
    }

    public final void setExceptionTable(int methodIndex,
                                        ExceptionEntry[] table) {
        setExceptionTableLength(methodIndex, table, table.length);
    }

    /**
     * Only the first CodeAttribute receives the table and the length. A method without one is left
     * unchanged.
     */
    public final void setExceptionTableLength(int methodIndex,
                                              ExceptionEntry[] table, int length) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributesCount; ++i)
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute code = (CodeAttribute) method.attributes[i];
                code.setExceptionTable(table, length);
                return;
            }
    }

    /**
     * Stores raw pool indexes without checking that they point at Utf8 entries.
     */
    public final void setMethodInfo(int methodIndex, int accessFlags,
                                    int nameIndex, int descriptorIndex) {
        MethodInfo method = methods[methodIndex];
        method.accessFlags = accessFlags;
        method.nameIndex = nameIndex;
        method.descriptorIndex = descriptorIndex;
    }

    public final void setFieldInfo(int fieldIndex, int accessFlags,
                                   int nameIndex, int descriptorIndex) {
        FieldInfo field = fields[fieldIndex];
        field.accessFlags = accessFlags;
        field.nameIndex = nameIndex;
        field.descriptorIndex = descriptorIndex;
    }

    /**
     * Builds the pool entry for cst, adding every entry it depends on first through recursive
     * calls, and returns its index. An equal entry that already exists is reused. For a field, the
     * order is name Utf8, descriptor Utf8, NameAndType, owner class, then the FieldRef. A String
     * becomes a Utf8 plus a StringInfo. A raw Utf8 entry must be passed as a Utf8Info.
     */
    public final int addConstant(Object cst) {
        ConstantInfo info;

        if (cst instanceof TypedName) {
            TypedName field = (TypedName) cst;
            String ft = toDescriptor(field.type);

            int nameIdx = addConstant(new Utf8Info(field.name));
            int typeIdx = addConstant(new Utf8Info(ft));
            int ntIdx = addConstant(new NameAndTypeInfo(nameIdx, typeIdx));
            int classIdx = addConstant(field.owner);
            info = new FieldRefInfo(classIdx, ntIdx);

        } else if (cst instanceof MethodSignature) {
            MethodSignature methodSig = (MethodSignature) cst;
            ClassRef[] args = methodSig.parameterTypes;
            // Each parameter and the return type go through toDescriptor, which only converts
            // dots. Parameters "I" and "Ljava.lang.String;" with return "V" give
            // "(ILjava/lang/String;)V".
            StringBuffer desc = new StringBuffer("(");
            if (args != null)
                for (int i = 0; i < args.length; i++)
                    desc.append(toDescriptor(args[i]));
            desc.append(")");
            desc.append(toDescriptor(methodSig.returnType));

            String md = desc.toString();

            int nameIdx = addConstant(new Utf8Info(methodSig.name));
            int typeIdx = addConstant(new Utf8Info(md));
            int ntIdx = addConstant(new NameAndTypeInfo(nameIdx, typeIdx));
            ClassRef owner = methodSig.owner;
            if (owner.name.startsWith("[") && owner.name.endsWith("]")) { // "[n]" holds a bootstrap method index
                // The text between the brackets must be an integer, or parseInt throws
                // NumberFormatException. An owner named "[3]" gives bootstrap index 3. An array
                // name such as "[I" does not end with ']' and takes the normal class path.
                int bootstrapMethodIndex = Integer.parseInt(owner.name.substring(1, owner.name.length() - 1));
                info = new InvokeDynamicInfo(bootstrapMethodIndex, ntIdx);
            } else {
                int classIdx = addConstant(owner);
                if (owner.isInterface) {
                    info = new InterfaceMethodRefInfo(classIdx, ntIdx);
                } else {
                    info = new MethodRefInfo(classIdx, ntIdx);
                }
            }
        } else if (cst instanceof ClassRef) {
            ClassRef cr = (ClassRef) cst;
            // The name is stored in internal form, so "java.lang.Object" becomes the Utf8
            // "java/lang/Object".
            String classNameQualified = cr.name.replace('.', '/');
            int nameidx = addConstant(new Utf8Info(classNameQualified));
            info = new ClassInfo(nameidx);
        } else if (cst instanceof String) {
            int strIdx = addConstant(new Utf8Info((String) cst));
            info = new StringInfo(strIdx);
        } else if (cst instanceof Integer) {
            info = new IntegerInfo(((Integer) cst).intValue());
        } else if (cst instanceof Float) {
            info = new FloatInfo(((Float) cst).floatValue());
        } else if (cst instanceof Long) {
            info = new LongInfo(((Long) cst).longValue());
        } else if (cst instanceof Double) {
            info = new DoubleInfo(((Double) cst).doubleValue());
        } else if (cst instanceof ConstantInfo) {
            info = (ConstantInfo) cst;
        } else {
            throw new IllegalArgumentException(
                    "Invalid Class To Add To Constant Pool");
        }
        // findConstant returns -1 when there is no match, and slot 0 is never searched, so any
        // positive result is a real reuse.
        int idx = findConstant(info);
        if (idx > 0) {
            return idx;
        }
        if (info instanceof DoubleInfo || info instanceof LongInfo) {
            // Both slots get the same object and the count grows by 2. A long added when the count
            // is 10 fills 10 and 11 and returns 10.
            constantPool[constantPoolCount] = info;
            constantPool[constantPoolCount + 1] = info; // doubles and longs take two slots
            constantPoolCount += 2;
            return constantPoolCount - 2;
        } else {
            constantPool[constantPoolCount] = info;
            constantPoolCount++;
            return constantPoolCount - 1;
        }
    }

    public final void addField(FieldInfo info) {
        // The array grows by one only when it is full. Arrays built by read are sized exactly, so
        // the first add after reading always reallocates.
        int size = fieldCount;
        if (fields.length <= size) {
            FieldInfo[] newFields = new FieldInfo[size + 1];
            System.arraycopy(fields, 0, newFields, 0, size);
            fields = newFields;
        }
        fields[fieldCount++] = info;
    }

    public final void addMethod(MethodInfo info) {
        int size = methodCount;
        if (methods.length <= size) {
            MethodInfo[] newMethods = new MethodInfo[size + 1];
            System.arraycopy(methods, 0, newMethods, 0, size);
            methods = newMethods;
        }
        methods[methodCount++] = info;
    }

    public final void removeField(int fieldIndex) {
        int size = fieldCount;
        // Shifts every later field down one slot and clears the freed last slot, so their indexes
        // each drop by one.
        System.arraycopy(fields, fieldIndex + 1, fields, fieldIndex,
                size - fieldIndex - 1);
        fields[--fieldCount] = null;
    }

    public final void removeMethod(int methodIndex) {
        int size = methodCount;
        // Same shifting as removeField: later method indexes drop by one.
        System.arraycopy(methods, methodIndex + 1, methods, methodIndex, size
                - methodIndex - 1);
        methods[--methodCount] = null;
    }

    public final String getFieldName(int fieldIndex) {
        FieldInfo field = fields[fieldIndex];
        return getUtf8(field.nameIndex);
    }

    public final String getMethodName(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        return getUtf8(method.nameIndex);
    }

    public final String getFieldDescriptor(int fieldIndex) {
        FieldInfo field = fields[fieldIndex];
        return getUtf8(field.descriptorIndex);
    }

    public final String getMethodDescriptor(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        return getUtf8(method.descriptorIndex);
    }

    public final int getFieldAccessFlags(int fieldIndex) {
        FieldInfo field = fields[fieldIndex];
        return field.accessFlags;
    }

    protected final String getReferenceDescriptor(int refIdx) {
        // The entry must be a FieldRefInfo, or the cast throws. The chain runs FieldRef to
        // NameAndType to the descriptor Utf8.
        FieldRefInfo ref = (FieldRefInfo) constantPool[refIdx];
        int ntidx = ref.getNameAndTypeIndex();
        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int descIdx = nt.getDescriptorIndex();
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        return desc.getValue();
    }

    public final int getMethodAccessFlags(int methodIndex) {
        MethodInfo method = methods[methodIndex];
        return method.accessFlags;
    }

    public final String getUtf8(int index) {
        return ((Utf8Info) constantPool[index]).getValue();
    }

    public final String getClassConstantName(int index) {
        ClassInfo ci = (ClassInfo) constantPool[index];
        return getUtf8(ci.getNameIndex());
    }

    /**
     * Each setter changes the entry only when its type matches. Any other entry is left untouched,
     * with no error.
     */
    public final void setIntConstant(int index, int value) {
        ConstantInfo info = constantPool[index];
        if (info instanceof IntegerInfo)
            ((IntegerInfo) info).setValue(value);
    }

    public final void setLongConstant(int index, long value) {
        ConstantInfo info = constantPool[index];
        if (info instanceof LongInfo)
            ((LongInfo) info).setValue(value);
    }

    public final void setFloatConstant(int index, float value) {
        ConstantInfo info = constantPool[index];
        if (info instanceof FloatInfo)
            ((FloatInfo) info).setValue(value);
    }

    public final void setDoubleConstant(int index, double value) {
        ConstantInfo info = constantPool[index];
        if (info instanceof DoubleInfo)
            ((DoubleInfo) info).setValue(value);
    }

    public final void setUtf8Constant(int index, String value) {
        ConstantInfo info = constantPool[index];
        if (info instanceof Utf8Info)
            ((Utf8Info) info).setValue(value);
    }

    public final String getConstantString(int index) {
        // The formatting is done by the entry's own resolve, which receives the whole pool so it
        // can follow indexes.
        return constantPool[index].resolve(constantPool);
    }

    public final Vector getConstantPoolStrings() {
        int count = constantPoolCount;
        Vector<String> strings = new Vector<>(count);
        // The placeholder keeps vector positions equal to pool indexes. The second slot of a long
        // or double yields the same object's text again.
        strings.addElement("null"); // slot 0 is unused
        for (int i = 1; i < count; i++)
            strings.addElement(constantPool[i].toString());
        return strings;
    }

    /**
     * Only dots are turned into slashes. The name must already be in descriptor syntax, such as
     * "I" or "Ljava.lang.String;". Names containing '[' and the single-letter primitive codes come
     * back with the same characters apart from that conversion.
     */
    private static String toDescriptor(ClassRef cref) {
        if (cref.name.indexOf('[') >= 0)
            return cref.name.replace('.', '/');
        String name = cref.name;
        if (name.equals("B")) return "B";
        else if (name.equals("C")) return "C";
        else if (name.equals("D")) return "D";
        else if (name.equals("F")) return "F";
        else if (name.equals("I")) return "I";
        else if (name.equals("J")) return "J";
        else if (name.equals("S")) return "S";
        else if (name.equals("Z")) return "Z";
        else if (name.equals("V")) return "V";
        return name.replace('.', '/');
    }

    /**
     * The scan runs upward from 1 using each entry's equals, so a long or double match always
     * returns its first slot, never the duplicated second one.
     */
    private int findConstant(ConstantInfo cst) {
        for (int i = 1; i < constantPoolCount; i++) {
            if (constantPool[i].equals(cst))
                return i;
        }
        return -1;
    }

    private void readConstantPool(DataInputStream in) throws IOException {
        constantPoolCount = in.readUnsignedShort();
        // Allocates the full 65536-slot capacity that an unsigned 16-bit count can address,
        // leaving room for addConstant.
        constantPool = new ConstantInfo[65536];
        for (int i = 1; i < constantPoolCount; ++i) {
            ConstantInfo info;

            int tag = in.readUnsignedByte();
            // Tags 2, 13, 14 and 17, and any value above 18, are rejected with a RuntimeException,
            // which stops reading partway through the stream.
            switch (tag) {
                case 1:
                    info = new Utf8Info(in);
                    break;

                case 3:
                    info = new IntegerInfo(in);
                    break;

                case 4:
                    info = new FloatInfo(in);
                    break;

                case 5:
                    info = new LongInfo(in);
                    break;

                case 6:
                    info = new DoubleInfo(in);
                    break;

                case 7:
                    info = new ClassInfo(in);
                    break;

                case 8:
                    info = new StringInfo(in);
                    break;

                case 9:
                    info = new FieldRefInfo(in);
                    break;

                case 10:
                    info = new MethodRefInfo(in);
                    break;

                case 11:
                    info = new InterfaceMethodRefInfo(in);
                    break;

                case 12:
                    info = new NameAndTypeInfo(in);
                    break;

                case 15:
                    info = new MethodHandleInfo(in);
                    break;

                case 16:
                    info = new MethodTypeInfo(in);
                    break;

                case 18:
                    info = new InvokeDynamicInfo(in);
                    break;
                default:
                    throw new RuntimeException("Invalid constant pool tag: " + tag);
            }
            constantPool[i] = info;
            if (constantPool[i] instanceof DoubleInfo || constantPool[i] instanceof LongInfo) {
                // The pre-increment makes i point at the second slot, and i - 1 at the entry just
                // read. The loop's ++i then moves past both slots.
                constantPool[++i] = constantPool[i - 1]; // doubles and longs take two slots
            }
        }
    }

    private void readInterfaces(DataInputStream in) throws IOException {
        interfaceCount = in.readUnsignedShort();
        interfaces = new int[interfaceCount];
        for (int i = 0; i < interfaceCount; ++i) {
            interfaces[i] = in.readUnsignedShort();
        }
    }

    private void readFields(DataInputStream in, ConstantInfo[] constantPool)
            throws IOException {
        fieldCount = in.readUnsignedShort();
        fields = new FieldInfo[fieldCount];
        for (int i = 0; i < fieldCount; ++i) {
            FieldInfo info = new FieldInfo(in, constantPool);
            fields[i] = info;
        }
    }

    private void readMethods(DataInputStream in, ConstantInfo[] constantPool)
            throws IOException {
        methodCount = in.readUnsignedShort();
        methods = new MethodInfo[methodCount];
        for (int i = 0; i < methodCount; ++i) {
            MethodInfo info = new MethodInfo(in, constantPool);
            methods[i] = info;
        }
    }

    private void readAttributes(DataInputStream in, ConstantInfo[] constantPool)
            throws IOException {
        attributeCount = in.readUnsignedShort();
        attributes = new Attribute[attributeCount];
        for (int i = 0; i < attributeCount; ++i) {
            Attribute info = Attribute.read(in, constantPool);
            attributes[i] = info;
        }
    }

    private String getClassNameAt(int index) {
        // Tag 7 is a class entry and tag 1 is a Utf8 entry. A mismatch throws an Error rather than
        // an IOException.
        if (constantPool[index].getTag() != 7)
            throw new Error("Class points to non-class constant pool entry");
        ClassInfo ci = (ClassInfo) constantPool[index];
        int utf8Idx = ci.getNameIndex();
        if (constantPool[utf8Idx].getTag() != 1)
            throw new Error(
                    "Class constant pool entry points to non-utf8 constant pool entry");
        Utf8Info name = (Utf8Info) constantPool[utf8Idx];
        return name.getValue();
    }

    private void setClassNameAt(int index, String name) {
        if (constantPool[index].getTag() != 7)
            throw new Error("Class points to non-class constant pool entry");
        ClassInfo ci = (ClassInfo) constantPool[index];
        int utf8Idx = ci.getNameIndex();
        if (constantPool[utf8Idx].getTag() != 1)
            throw new Error(
                    "Class constant pool entry points to non-utf8 constant pool entry");
        // Replaces the shared Utf8 slot itself, so every other entry pointing at this index also
        // sees the new name. Dots in name are stored as slashes.
        constantPool[utf8Idx] = new Utf8Info(name.replace('.', '/'));
    }

    protected final String getInvokeDynamicDescriptor(int refIdx) {
        ConstantInfo cstRef = constantPool[refIdx];
        int ntidx;
        // Method refs, interface method refs and invokedynamic entries all reach the descriptor
        // through a NameAndType. Any other entry fails the MethodRefInfo cast.
        if (cstRef instanceof InvokeDynamicInfo) {
            ntidx = ((InvokeDynamicInfo) cstRef).getNameAndTypeIndex();

        } else if (cstRef instanceof InterfaceMethodRefInfo) {
            ntidx = ((InterfaceMethodRefInfo) cstRef).getNameAndTypeIndex();

        } else {
            ntidx = ((MethodRefInfo) cstRef).getNameAndTypeIndex();
        }
        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int descIdx = nt.getDescriptorIndex();
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        return desc.getValue();
    }

    public final String getMethodRefString(int mri) {
        MethodRefInfo methodRefInfo = (MethodRefInfo) constantPool[mri];
        int ntidx = methodRefInfo.getNameAndTypeIndex();
        int cridx = methodRefInfo.getClassIndex();

        ClassInfo cri = (ClassInfo) constantPool[cridx];
        int cndx = cri.getNameIndex();
        Utf8Info cni = (Utf8Info) constantPool[cndx];

        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int descIdx = nt.getDescriptorIndex();
        int nameIdx = nt.getNameIndex();
        Utf8Info methodNameInfo = (Utf8Info) constantPool[nameIdx];
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        // Produces owner, slash, name and descriptor with no separator before the descriptor, for
        // example "java/lang/Object/toString()Ljava/lang/String;".
        return cni.getValue() + "/" + methodNameInfo.getValue()
                + desc.getValue();
    }

    public final String getInterfaceMethodRefString(int mri) {
        InterfaceMethodRefInfo methodRefInfo = (InterfaceMethodRefInfo) constantPool[mri];
        int ntidx = methodRefInfo.getNameAndTypeIndex();
        int cridx = methodRefInfo.getClassIndex();

        ClassInfo cri = (ClassInfo) constantPool[cridx];
        int cndx = cri.getNameIndex();
        Utf8Info cni = (Utf8Info) constantPool[cndx];

        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int descIdx = nt.getDescriptorIndex();
        int nameIdx = nt.getNameIndex();
        Utf8Info methodNameInfo = (Utf8Info) constantPool[nameIdx];
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        // Same format as getMethodRefString, but the entry must be an InterfaceMethodRefInfo.
        return cni.getValue() + "/" + methodNameInfo.getValue()
                + desc.getValue();
    }

    public final String getInvokeDynamicString(int mri) {
        InvokeDynamicInfo methodRefInfo = (InvokeDynamicInfo) constantPool[mri];
        int bsmidx = methodRefInfo.getIndex();
        int ntidx = methodRefInfo.getNameAndTypeIndex();
        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int nameIndex = nt.getNameIndex();
        Utf8Info methodNameIndex = (Utf8Info) constantPool[nameIndex];
        int descIdx = nt.getDescriptorIndex();
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        // Gives the bootstrap index, a space, then the name and descriptor, for example "0
        // run()Ljava/lang/Runnable;".
        return bsmidx + " " + methodNameIndex.getValue() + desc.getValue();
    }

    public final String getFieldRefString(int mri) {
        FieldRefInfo fieldRefInfo = (FieldRefInfo) constantPool[mri];
        int ntidx = fieldRefInfo.getNameAndTypeIndex();
        int cridx = fieldRefInfo.getClassIndex();

        ClassInfo cri = (ClassInfo) constantPool[cridx];
        int cndx = cri.getNameIndex();
        Utf8Info cni = (Utf8Info) constantPool[cndx];

        NameAndTypeInfo nt = (NameAndTypeInfo) constantPool[ntidx];
        int descIdx = nt.getDescriptorIndex();
        int nameIdx = nt.getNameIndex();
        Utf8Info methodNameInfo = (Utf8Info) constantPool[nameIdx];
        Utf8Info desc = (Utf8Info) constantPool[descIdx];
        // Unlike the method forms, a space separates the name from the descriptor, for example
        // "pkg/Counter/count I".
        return cni.getValue() + "/" + methodNameInfo.getValue() + " "
                + desc.getValue();
    }

    public final String getConstantDisplayString(int index) {
        ConstantInfo info = constantPool[index];
        int tag = info.getTag();
        String s = "?";
        // Only class, string, integer, float, long and double entries have a display form. Any
        // other tag gives "?".
        switch (tag) {
            case 7:
                s = "<" + getClassConstantName(index) + '>';
                break;
            case 8:
                StringInfo str = (StringInfo) info;
                int strIdx = str.getStringIndex();
                Utf8Info utf8Info = (Utf8Info) constantPool[strIdx];
                // The text is escaped and wrapped in double quotes, so a value holding a newline
                // and a quote prints as "a\nb\"".
                s = '\"' + escapeString(utf8Info.getValue()) + '\"';
                break;
            case 3:
                s = String.valueOf(((IntegerInfo) info).getValue());
                break;
            case 4:
                s = String.valueOf(((FloatInfo) info).getValue());
                break;
            case 6:
                s = String.valueOf(((DoubleInfo) info).getValue());
                break;
            case 5:
                s = String.valueOf(((LongInfo) info).getValue());
                break;
            default:
                s = "?";
                break;
        }
        return s;
    }

    /**
     * Backspace, form feed, newline, carriage return, tab, backslash and double quote are escaped;
     * every other character is copied as is. null gives null.
     */
    private static String escapeString(String expr) {
        if (expr == null)
            return null;
        StringBuffer escaped = new StringBuffer();
        for (int i = 0, len = expr.length(); i < len; i++) {
            char c = expr.charAt(i);
            switch (c) {
                case '\b':
                    escaped.append('\\');
                    escaped.append('b');
                    break;
                case '\f':
                    escaped.append('\\');
                    escaped.append('f');
                    break;
                case '\n':
                    escaped.append('\\');
                    escaped.append('n');
                    break;
                case '\r':
                    escaped.append('\\');
                    escaped.append('r');
                    break;
                case '\t':
                    escaped.append('\\');
                    escaped.append('t');
                    break;
                case '\\':
                    escaped.append('\\');
                    escaped.append('\\');
                    break;
                case '"':
                    escaped.append('\\');
                    escaped.append('"');
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    protected final int getTypeSize(String desc) {
        // Only the first character is examined, so "J" gives 2 and "Ljava/lang/String;" gives 1.
        // An empty string throws StringIndexOutOfBoundsException.
        return sizeOfDescriptorChar(desc.charAt(0));
    }

    private static int sizeOfDescriptorChar(char c) {
        // These are slot counts: void takes none, long and double take two, and every other type,
        // references and arrays included, takes one.
        switch (c) {
            case 'V':
                return 0;
            case 'D':
            case 'J':
                return 2;
            case 'B':
            case 'C':
            case 'F':
            case 'I':
            case 'S':
            case 'Z':
            case 'L':
            case '[':
                return 1;
            default:
                throw new IllegalStateException("Invalid field or method descriptor");
        }
    }

    protected final int getStackDelta(String methodDescriptor) {

        // The result is argument slots minus the return type's slots, and no receiver slot is
        // counted. For "(IJ)D", the arguments take 3 slots, the D return takes 2, and the result
        // is 1.
        int s = getArgumentSlots(methodDescriptor);
        for (int i = 0; i < methodDescriptor.length(); i++) {
            char c = methodDescriptor.charAt(i);
            if (c == ')') {
                // The character after ')' is the return type. A descriptor that ends at ')' throws
                // StringIndexOutOfBoundsException.
                s -= sizeOfDescriptorChar(methodDescriptor.charAt(i + 1));
                return s;
            }
        }
        throw new IllegalStateException("Invalid method descriptor");
    }

    protected static int getArgumentSlots(String methodDesc) {
        int i = 0;
        int slots = 0;
        while (i < methodDesc.length()) {
            char c = methodDesc.charAt(i);
            switch (c) {
                case ')':
                    return slots;
                case 'D':
                case 'J':
                    slots += 2;
                    break;
                case 'B':
                case 'C':
                case 'F':
                case 'I':
                case 'S':
                case 'Z':
                    slots++;
                    break;
                case 'L':
                    while (methodDesc.charAt(++i) != ';') ;
                    slots++;
                    break;
                case '[':
                    char t;
                    do {
                        // Skips every dimension marker. An array of any element type, even long or
                        // double, takes a single slot.
                        t = methodDesc.charAt(++i);
                    } while (t == '[');
                    if (t != 'L')
                        slots++;
                    else {
                        // array of objects: skip the class name
                        while (methodDesc.charAt(++i) != ';') ;
                        slots++;
                    }
                    break;
            }
            i++;
        }
        // Reached only when no ')' is found before the end of the string.
        throw new IllegalStateException("Invalid method descriptor");
    }
}
