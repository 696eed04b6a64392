/*
 * Copies a jar entry by entry in one pass, from the input zip stream to the output zip stream.
 * Class files go through rewriteClass, which walks only the constant pool and sends each UTF8
 * constant through unshade. Files under META-INF/services/ are rewritten as UTF-8 text, and any
 * other entry is copied byte for byte. Entry names, their order and the number of pool entries
 * stay the same, so every index elsewhere in a class still points at the right constant.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * The registry's kotlin-android-extensions jar is built for the shaded compiler
 * (org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unshaded one. This copies the
 * jar, rewriting that package prefix to com.intellij in every class's constant pool.
 * Usage: java UnshadeExtensions.java IN.jar OUT.jar
 */
public class UnshadeExtensions {
    static String unshade(String s) {
        // The slash form matches internal names and descriptors, e.g.
        // "Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;" becomes
        // "Lcom/intellij/psi/PsiElement;"; the dot form matches class names written as text.
        return s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
    }

    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Magic number, minor version and major version are copied unchanged.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // The stored count is one more than the number of entries, and indices start at 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class file's two-byte length and modified UTF-8, so
                // the length is recomputed for the shorter string.
                case 1: out.writeUTF(unshade(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, so the next index is skipped.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it by index only, so it is copied raw.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                else if (e.getName().startsWith("META-INF/services/"))
                    data = unshade(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // A fresh entry carries over no size or CRC from the old one, which would not
                // match the rewritten data.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
