// Build step for MyOffice (run by exec-maven-plugin in generate-sources, JDK only):
// Maven can't read .aar files, so this unpacks each Android library, copies its classes into
// target/classes (test-only libraries into target/test-classes), runs Debian's aapt over the app's
// and the libraries' resources (R.java + resources.ap_ for Robolectric), and compiles R.java.
// Arguments: basedir, build dir, framework-res.apk, aar paths, test-only aar paths.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Android_Build {
    /**
     * Library classes are unpacked before aapt runs, and R.java is compiled after it. This lets
     * the R classes land in the same target/classes as the library code.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        // The fifth argument is optional; without it, no library is test-only. Matching is done on
        // the exact path string.
        Set<String> testAars = new HashSet<>(split(args.length > 4 ? args[4] : ""));
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        // -m creates package folders under the -J output. Among several -S folders, aapt prefers
        // the first one, so the app's resources win over any library's. --auto-add-overlay accepts
        // resources that exist only in a library.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : split(args[3])) {
            // For example, /repo/appcompat-1.0.0.aar unpacks into target/aar/appcompat-1.0.0.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(Paths.get(aar), dir);
            Path out = testAars.contains(aar) ? testClasses : classes;
            // The jars are extracted straight into the output folder, so a class file in a later
            // jar replaces one with the same name.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), out);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
                for (Path jar : jars) unzip(jar, out);
            }
            // Test-only libraries add classes but no resources or R class.
            if (testAars.contains(aar)) continue;
            if (Files.isDirectory(dir.resolve("res"))) { command.add("-S"); command.add(dir.resolve("res").toString()); }
            Path rTxt = dir.resolve("R.txt");
            // A missing or empty R.txt means no R class is requested for this library. Its package
            // comes from the first package="..." in its manifest.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        command.addAll(List.of("-I", frameworkRes, "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // With this flag, aapt writes an R.java for each package as well. For example, packages
        // a.b and c.d give "a.b:c.d".
        if (!packages.isEmpty()) { command.add("--extra-packages"); command.add(String.join(":", packages)); }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        List<String> sources = new ArrayList<>(List.of("-d", classes.toString(), "-nowarn"));
        // Every .java file under rDir is compiled, including any that are left over from earlier
        // runs.
        try (var walk = Files.walk(rDir)) { walk.filter(p -> p.toString().endsWith(".java")).forEach(p -> sources.add(p.toString())); }
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, sources.toArray(new String[0])) != 0)
            throw new IllegalStateException("javac of R failed");
    }

    /**
     * Entries are split on the platform path separator, and blank ones are dropped. For example,
     * "x.aar::y.aar" gives [x.aar, y.aar], and "" gives an empty list.
     */
    static List<String> split(String paths) {
        List<String> list = new ArrayList<>();
        for (String p : paths.split(File.pathSeparator)) if (!p.isBlank()) list.add(p);
        return list;
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries that would resolve outside into, such as "../x", are skipped.
                if (!out.startsWith(into)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parent folders are created because archives may have no entries for their
                // directories.
                Files.createDirectories(out.getParent());
                // The copy reads only the current entry's bytes from the stream, and any existing
                // file is replaced.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
