package unnamed;

import java.util.Vector;

/**
 * The text of one open item: a method's disassembly, or the free text of the scratch entry
 * (methodIndex -1). The lines hold what is shown; with the labels view on, branch, switch and
 * handler targets read "LabelN" and each target line is preceded by a "LabelN:" line.
 * getSourceText turns that back into the offsets the assembler reads.
 */
public final class InstructionList {

    // view flags
    public static final int OFFSETS = 1;
    public static final int BYTES = 2;
    public static final int LABELS = 4;

    public String className;
    public int methodIndex;
    public String methodName;
    public String methodDesc;
    public int accessFlags;
    public int maxStack;
    public int maxLocals;
    public ExceptionEntry[] exceptionTable;

    /**
     * One String per line, never empty.
     */
    public Vector lines = new Vector();

    /**
     * Bytecode offset of each line; a label or blank line has the offset of the line after it.
     */
    public int[] offsets;

    public boolean selecting;

    public int viewFlags;

    private String classPrefix;

    /**
     * Offset just past the last line, so the last line has a size too.
     */
    private int codeEnd;

    private int cursorColumn, cursorLine, anchorColumn, anchorLine;

    public InstructionList(String className, int methodIndex, String classPrefix, String methodName, String methodDesc,
            String text, ExceptionEntry[] exceptionTable, int maxStack, int maxLocals, int accessFlags, int viewFlags) {
        this.className = className;
        this.methodIndex = methodIndex;
        this.classPrefix = classPrefix;
        this.methodName = methodName;
        this.methodDesc = methodDesc;
        this.exceptionTable = exceptionTable;
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.accessFlags = accessFlags;
        this.viewFlags = viewFlags;
        setText(text);
    }

    public int cursorLine() {
        return cursorLine;
    }

    public int cursorColumn() {
        return cursorColumn;
    }

    public int getLineIndex(int which) {
        return cursorLine;
    }

    /**
     * The column is cut to the line length.
     */
    public void setCursor(int column, int line) {
        cursorLine = line;
        cursorColumn = Math.min(Math.max(column, 0), lineAt(line).length());
    }

    public String lineAt(int i) {
        return lines.elementAt(i).toString();
    }

    public String getMethodPath() {
        return classPrefix + methodName + methodDesc;
    }

    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0)
                sb.append('\n');
            sb.append(lineAt(i));
        }
        return sb.toString();
    }

    /**
     * Replaces the whole text (in either view) and shows it in the item's view.
     */
    public synchronized void setText(String text) {
        lines = toLines(text);
        if (methodIndex >= 0) {
            lines = toLines(getSourceText());
            if ((viewFlags & LABELS) != 0)
                addLabels();
        }
        cursorLine = cursorColumn = 0;
        selecting = false;
        normalize();
    }

    /**
     * Shows the text in another view, keeping the cursor on the instruction it was on.
     */
    public void setView(int flags) {
        viewFlags = flags;
        if (methodIndex < 0)
            return;
        normalize();
        int offset = offsets[cursorLine];
        setText(getText());
        cursorLine = Math.max(StringUtil.indexOf(offsets, offset), 0);
    }

    /**
     * Labels the exception handlers anew after the table was replaced.
     */
    public void rebuild() {
        setView(viewFlags);
    }

    /**
     * Recomputes the offsets from the text through the opcode formats.
     */
    public synchronized void normalize() {
        IntList list = new IntList(lines.size());
        int pc = 0;
        for (int i = 0; i < lines.size(); i++) {
            list.add(pc);
            pc += sizeAt(lineAt(i).trim(), pc);
        }
        offsets = list.toArray();
        codeEnd = pc;
    }

    /**
     * Bytes of the instruction on a line, as of the last normalize.
     */
    public int lineSize(int i) {
        return (i + 1 < offsets.length ? offsets[i + 1] : codeEnd) - offsets[i];
    }

    private static int sizeAt(String line, int pc) {
        if (line.length() == 0 || isLabel(line))
            return 0;
        String[] t = StringUtil.split(line, " ");
        int format = NumberCodec.opcodeFormat(t[0]);
        if (format != 0xaa && format != 0xab)
            return format;
        // opcode, padding to a 4-byte boundary, default and one more word, then the entries
        int size = 1 + (3 - pc % 4) + 8;
        try {
            String[] entries = StringUtil.split(t[2], ",");
            if (format == 0xab)
                return size + 8 * entries.length;
            // tableswitch holds low, high and one offset per key from the first to the last
            return size + 4 + 4 * (key(entries[entries.length - 1]) - key(entries[0]) + 1);
        } catch (RuntimeException e) {
            // a switch typed only in part
            return size;
        }
    }

    private static int key(String entry) {
        return Integer.parseInt(entry.substring(0, entry.indexOf(':')));
    }

    private static boolean isLabel(String line) {
        return line.endsWith(":") && line.indexOf(' ') < 0;
    }

    /**
     * Branches (16-bit, goto_w, jsr_w) and switches, whose operands are relative offsets.
     */
    private static boolean isBranch(String mnemonic) {
        int format = NumberCodec.opcodeFormat(mnemonic);
        int op = NumberCodec.opcodeValue(mnemonic);
        return format == 3 && NumberCodec.isShortOperandOpcode(op) || format == 5 && op != 0xb9 && op != 0xba
            || format == 0xaa || format == 0xab;
    }

    /**
     * The text the assembler reads: instruction lines only, label references turned into offsets
     * relative to their instruction.
     */
    public String getSourceText() {
        normalize();
        Vector names = new Vector();
        IntList targets = new IntList();
        for (int i = 0; i < lines.size(); i++) {
            String line = lineAt(i).trim();
            if (isLabel(line)) {
                names.addElement(line.substring(0, line.length() - 1));
                targets.add(offsets[i]);
            }
        }
        int[] labelOffsets = targets.toArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = lineAt(i).trim();
            if (line.length() == 0 || isLabel(line))
                continue;
            String[] t = StringUtil.split(line, " ");
            if (names.size() > 0 && t.length > 1 && isBranch(t[0])) {
                for (int j = 1; j < t.length; j++)
                    t[j] = mapTargets(t[j], names, labelOffsets, offsets[i]);
                line = join(t);
            }
            if (sb.length() > 0)
                sb.append('\n');
            sb.append("  ").append(line);
        }
        return sb.toString();
    }

    /**
     * Label names in an operand ("Label3" or "1:Label3,2:Label4") become offsets relative to pc.
     */
    private static String mapTargets(String operand, Vector names, int[] labelOffsets, int pc) {
        String[] parts = StringUtil.split(operand, ",");
        for (int k = 0; k < parts.length; k++) {
            int colon = parts[k].indexOf(':') + 1;
            int n = names.indexOf(parts[k].substring(colon));
            if (n >= 0)
                parts[k] = parts[k].substring(0, colon) + (labelOffsets[n] - pc);
        }
        return join(parts, ",");
    }

    /**
     * Turns the branch and switch offsets and the handler starts of a plain text into labels.
     */
    private void addLabels() {
        normalize();
        IntList found = new IntList();
        if (exceptionTable != null)
            for (int i = 0; i < exceptionTable.length; i++)
                found.add(exceptionTable[i].handlerPc);
        for (int i = 0; i < lines.size(); i++) {
            String[] t = StringUtil.split(lineAt(i).trim(), " ");
            if (t.length > 1 && isBranch(t[0]))
                for (int j = 1; j < t.length; j++) {
                    String[] parts = StringUtil.split(t[j], ",");
                    for (int k = 0; k < parts.length; k++) {
                        try {
                            found.add(offsets[i] + Integer.parseInt(parts[k].substring(parts[k].indexOf(':') + 1)));
                        } catch (NumberFormatException e) {
                            // not an offset: the line is left as it is
                        }
                    }
                }
        }
        // targets that start a line, in offset order without repeats; label n names targets[n]
        int[] all = found.toArray();
        IntList starts = new IntList();
        for (int k = 0; k < all.length; k++)
            if (StringUtil.indexOf(offsets, all[k]) >= 0)
                starts.add(all[k]);
        all = starts.toArray();
        IntList sorted = new IntList();
        for (int last = -1;;) {
            int next = Integer.MAX_VALUE;
            for (int k = 0; k < all.length; k++)
                if (all[k] > last && all[k] < next)
                    next = all[k];
            if (next == Integer.MAX_VALUE)
                break;
            sorted.add(next);
            last = next;
        }
        int[] targets = sorted.toArray();
        Vector result = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = lineAt(i);
            int n = StringUtil.indexOf(targets, offsets[i]);
            if (n >= 0 && StringUtil.indexOf(offsets, offsets[i]) == i)
                result.addElement("Label" + n + ":");
            String[] t = StringUtil.split(line.trim(), " ");
            if (t.length > 1 && isBranch(t[0])) {
                for (int j = 1; j < t.length; j++) {
                    String[] parts = StringUtil.split(t[j], ",");
                    for (int k = 0; k < parts.length; k++) {
                        int colon = parts[k].indexOf(':') + 1;
                        try {
                            int m = StringUtil.indexOf(targets, offsets[i] + Integer.parseInt(parts[k].substring(colon)));
                            if (m >= 0)
                                parts[k] = parts[k].substring(0, colon) + "Label" + m;
                        } catch (NumberFormatException e) {
                        }
                    }
                    t[j] = join(parts, ",");
                }
                line = "  " + join(t);
            }
            result.addElement(line);
        }
        lines = result;
    }

    private static String join(String[] t) {
        return join(t, " ");
    }

    private static String join(String[] t, String separator) {
        StringBuffer sb = new StringBuffer(t[0]);
        for (int i = 1; i < t.length; i++)
            sb.append(separator).append(t[i]);
        return sb.toString();
    }

    /**
     * Splits a text into lines, dropping the '\r' of CRLF line ends.
     */
    private static Vector toLines(String text) {
        String[] parts = StringUtil.split(text, "\n");
        Vector v = new Vector(parts.length);
        for (int i = 0; i < parts.length; i++) {
            String s = parts[i];
            v.addElement(s.endsWith("\r") ? s.substring(0, s.length() - 1) : s);
        }
        return v;
    }

    // clipboard

    public void startSelection() {
        anchorLine = cursorLine;
        anchorColumn = cursorColumn;
        selecting = true;
    }

    /**
     * Start and end of the selection in text order: {startLine, startColumn, endLine, endColumn}.
     */
    public int[] selectionRange() {
        if (anchorLine < cursorLine || anchorLine == cursorLine && anchorColumn <= cursorColumn)
            return new int[] {anchorLine, anchorColumn, cursorLine, cursorColumn};
        return new int[] {cursorLine, cursorColumn, anchorLine, anchorColumn};
    }

    public String copySelection() {
        int[] r = selectionRange();
        if (r[0] == r[2])
            return lineAt(r[0]).substring(r[1], r[3]);
        StringBuffer sb = new StringBuffer(lineAt(r[0]).substring(r[1]));
        for (int i = r[0] + 1; i < r[2]; i++)
            sb.append('\n').append(lineAt(i));
        sb.append('\n').append(lineAt(r[2]).substring(0, r[3]));
        return sb.toString();
    }

    public String cutSelection() {
        String text = copySelection();
        int[] r = selectionRange();
        lines.setElementAt(lineAt(r[0]).substring(0, r[1]) + lineAt(r[2]).substring(r[3]), r[0]);
        for (int i = r[2]; i > r[0]; i--)
            lines.removeElementAt(i);
        cursorLine = r[0];
        cursorColumn = r[1];
        selecting = false;
        normalize();
        return text;
    }

    /**
     * Inserts the text at the cursor and puts the cursor after it.
     */
    public void paste(String text) {
        Vector parts = toLines(text);
        String line = lineAt(cursorLine);
        String after = line.substring(cursorColumn);
        String last = parts.lastElement().toString();
        lines.setElementAt(line.substring(0, cursorColumn) + parts.elementAt(0), cursorLine);
        for (int i = 1; i < parts.size(); i++)
            lines.insertElementAt(parts.elementAt(i), cursorLine + i);
        cursorLine += parts.size() - 1;
        cursorColumn = parts.size() == 1 ? cursorColumn + last.length() : last.length();
        lines.setElementAt(lineAt(cursorLine) + after, cursorLine);
        normalize();
    }
}
