package unnamed;

/**
 * 为构造方法签名提供字符串匹配
 * e.g.
 * Parse of "Class/PackageName.MethodName(PARA;PARA;)Class/PackageName;"
 */
public final class MethodRefParser
{
    String returnType = "";
    String parameters = "";
    String methodName = "";
    String className = "";

    /**
     * Splits from the right, e.g. "java/io/PrintStream/println(I)V" gives return "V", parameters
     * "I", method "println", class "java/io/PrintStream".
     */
    public MethodRefParser(String signature)
    {
        // Without a ')' the index is -1, and the substring below throws
        // StringIndexOutOfBoundsException.
        int index = signature.lastIndexOf(')');
        returnType = signature.substring(index + 1);
        signature = signature.substring(0, index);
        index = signature.lastIndexOf('(');
        parameters = signature.substring(index + 1);
        signature = signature.substring(0, index);
        index = signature.lastIndexOf('/');
        methodName = signature.substring(index + 1);
        // No '/', or a '/' only at position 0, leaves className empty.
        if (index > 0)
        {
            className = signature.substring(0, index);
        }

    }
}//end of unnamed/MethodRefParser.java
