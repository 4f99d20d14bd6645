/*
 * Base of constant-pool entries, each giving its tag, its class-file bytes and its text resolved
 * against the whole pool.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ConstantInfo {

    public abstract int getTag();
    public abstract void write(DataOutputStream dos) throws IOException;
    public abstract boolean equals(Object o);
    public abstract String toString();
    public abstract String resolve(ConstantInfo[] cfi);
}
