// Build step run by pom.xml in generate-sources
// (java -cp target/jetifier/* Prepare.java BASEDIR TARGET [BACKEND_ADDRESS]).
// Does what the Android Gradle plugin would do for this Maven build:
//  1. runs Jetifier over library AARs that still name the old support library,
//  2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (compile and test class path),
//  3. links the app's and the AARs' resources with Debian's aapt: R.java for the app and for each
//     library package, and target/resources.ap_ for Robolectric,
//  4. writes com/android/tools/test_config.properties, which Robolectric reads to find them.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    static final String APP_PACKAGE = "com.by.smart.appkit";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path aars = target.resolve("aars");
        Path work = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        Path stamp = target.resolve("aar/.done");

        List<Path> aarFiles = new ArrayList<>();
        if (Files.isDirectory(aars)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
                for (Path p : ds) aarFiles.add(p);
            }
        }
        Collections.sort(aarFiles);

        List<String> resDirs = new ArrayList<>();
        // The vendored Xiaomi SDK reads its resources through its own R, made like the library ones.
        Set<String> packages = new TreeSet<>(Set.of("com.xiaomi.tools.bleconnector"));
        boolean unpacked = Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() > newest(aarFiles);
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            if (!unpacked) {
                deleteTree(dir);
                Path source = needsJetifier(aar) ? jetify(aar, work.resolve("jetified").resolve(name + ".aar")) : aar;
                unzip(source, dir);
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) unzipClasses(jar, classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                        for (Path j : ds) unzipClasses(j, classes);
                    }
                }
                fixResources(dir.resolve("res"));
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res.toString());
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null && !pkg.equals(APP_PACKAGE)) packages.add(pkg);
            }
        }
        Files.createDirectories(stamp.getParent());
        Files.write(stamp, new byte[0]);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        backendCertificate(base, target.resolve("backend"));
        backendHosts(base, target.resolve("backend"), args.length > 2 ? args[2] : "127.0.0.1");

        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_custom_package", APP_PACKAGE);
        Path cfg = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        try (OutputStream o = Files.newOutputStream(cfg)) { props.store(o, null); }
    }

    /**
     * The backend stand-in's TLS key (keystore.jks) for every host in stubs/backend/hosts, and a
     * trust store holding its certificate, which the JVMs that run the app are given.
     */
    static void backendCertificate(Path base, Path dir) throws Exception {
        Path keystore = dir.resolve("keystore.jks");
        Path truststore = dir.resolve("truststore.jks");
        if (Files.exists(truststore)) return;
        Files.createDirectories(dir);
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(base.resolve("stubs/backend/hosts"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2 || line.trim().startsWith("#")) continue;
            for (int i = 1; i < parts.length; i++) names.add("dns:" + parts[i]);
        }
        Path cer = dir.resolve("backend.cer");
        run("keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=backend stand-in", "-ext", "SAN=" + String.join(",", names),
                "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
        run("keytool", "-exportcert", "-alias", "backend", "-keystore", keystore.toString(), "-storepass", "changeit",
                "-file", cer.toString());
        run("keytool", "-importcert", "-noprompt", "-alias", "backend", "-file", cer.toString(),
                "-keystore", truststore.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
    }

    /** The hosts file the JVMs read: the placeholder hosts at the stand-in's loopback address. */
    static void backendHosts(Path base, Path dir, String address) throws IOException {
        String hosts = Files.readString(base.resolve("stubs/backend/hosts")).replace("127.0.0.1", address);
        Files.writeString(dir.resolve("hosts"), hosts);
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed");
    }

    static long newest(List<Path> files) throws IOException {
        long t = 0;
        for (Path f : files) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
        return t;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /** An AAR whose classes still name android.support and never androidx needs Jetifier. */
    static boolean needsJetifier(Path aar) throws IOException {
        byte[] needle = "android/support/".getBytes(StandardCharsets.US_ASCII);
        byte[] androidx = "androidx/".getBytes(StandardCharsets.US_ASCII);
        boolean old = false;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry jar = z.getEntry("classes.jar");
            if (jar == null) return false;
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (!e.getName().endsWith(".class")) continue;
                    byte[] b = in.readAllBytes();
                    if (contains(b, androidx)) return false;
                    old |= contains(b, needle);
                }
            }
        }
        return old;
    }

    static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }

    static Path jetify(Path aar, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, true);
        return out;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path to = dir.resolve(e.getName()).normalize();
                if (!to.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(to); continue; }
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
                Path to = classes.resolve(n).normalize();
                if (!to.startsWith(classes)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ID_TAG_LONG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>");

    /**
     * aapt v1 reads an older resource format than today's AARs are built for: an id written as
     * <id name=x/> becomes <item type="id" name=x/>, and attributes the framework here (API 29)
     * lacks become local attributes of the library.
     */
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (var s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).toList(); }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String fixed = text;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                fixed = ID_TAG.matcher(fixed).replaceAll("<item type=\"id\" name=\"$1\"/>");
                fixed = ID_TAG_LONG.matcher(fixed).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // Named so that R keeps the field androidx.core reads (ColorStateListItem_android_lStar).
                fixed = fixed.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            }
            fixed = fixed.replace("android:lStar", "android_lStar");
            if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
