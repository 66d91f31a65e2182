import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites a Kotlin compiler plugin built for kotlin-compiler-embeddable (IntelliJ classes
 * relocated to org.jetbrains.kotlin.com.intellij) so that it loads into the plain
 * kotlin-compiler that kotlin-maven-plugin uses (IntelliJ classes under com.intellij).
 * Usage: java -cp asm.jar:asm-commons.jar Relocate.java in.jar out.jar
 */
public class Relocate {
  static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";
  public static void main(String[] a) throws Exception {
    Remapper r = new Remapper() {
      @Override public String map(String name) { return name.startsWith(FROM) ? TO + name.substring(FROM.length()) : name; }
      @Override public Object mapValue(Object v) {
        if (v instanceof String s) return s.replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.").replace(FROM, TO);
        return super.mapValue(v);
      }
    };
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) {
          ClassReader cr = new ClassReader(b);
          ClassWriter cw = new ClassWriter(0);
          cr.accept(new ClassRemapper(cw, r), 0);
          b = cw.toByteArray();
        }
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(b);
        out.closeEntry();
      }
    }
  }
}
