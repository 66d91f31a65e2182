import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites the classes under a directory that still name the old Android support library
 * (android.support.*, as some libraries on Maven Central were published) to the AndroidX classes
 * the build has, as the Android Gradle plugin's Jetifier does.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java <classes dir>
 */
public class Jetify {
  static final String[][] MAP = {
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    {"android/support/v4/app/", "androidx/fragment/app/"},
    {"android/support/v4/content/", "androidx/core/content/"},
    {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
    {"android/support/v4/view/", "androidx/core/view/"},
    {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
  };

  static String map(String name) {
    for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
    return name;
  }

  public static void main(String[] a) throws Exception {
    Remapper r = new Remapper() {
      @Override public String map(String name) { return Jetify.map(name); }
    };
    byte[] marker = "android/support/".getBytes("UTF-8");
    try (java.util.stream.Stream<Path> files = Files.walk(Paths.get(a[0]))) {
      for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
        byte[] b = Files.readAllBytes(p);
        if (!contains(b, marker)) continue;
        ClassWriter cw = new ClassWriter(0);
        new ClassReader(b).accept(new ClassRemapper(cw, r), 0);
        Files.write(p, cw.toByteArray());
      }
    }
  }

  static boolean contains(byte[] b, byte[] m) {
    outer:
    for (int i = 0; i + m.length <= b.length; i++) {
      for (int j = 0; j < m.length; j++) if (b[i + j] != m[j]) continue outer;
      return true;
    }
    return false;
  }
}
