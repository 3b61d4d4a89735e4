/*
 * Turns the AARs Maven listed into classes, compiled resources and a Robolectric config, all under
 * the absolute target folder. Each AAR in the test list gives its jars to classes or test-classes.
 * Only AARs also in the main list, with a non-empty R.txt, get their res/ extracted and compiled
 * by aapt2 into an overlay zip. The app's res is compiled last, then one aapt2 link joins all
 * overlays into resources.ap_ and R sources before the properties are written.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin in generate-sources with the JDK alone. It puts the classes
 * of the AARs that maven-dependency-plugin listed into target/classes (the test-only ones into
 * target/test-classes), links src/main/res over the AARs' resources with Debian's aapt2 into R
 * classes and target/resources.ap_, and writes the config that tells Robolectric where they are.
 */
public class PrepareAndroid {
    /**
     * Absolute, so the paths written into the Robolectric config do not depend on where the test
     * runs.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath();
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        List<String> mainAars = list("aars-main.txt");
        List<String> overlays = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Only AARs in the test list are handled; one listed in aars-main.txt alone is never
        // unpacked.
        for (String aar : list("aars-test.txt")) {
            boolean main = mainAars.contains(aar);
            try (ZipFile zip = new ZipFile(aar)) {
                Path classes = TARGET.resolve(main ? "classes" : "test-classes");
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    // The [^/]+ takes jars directly under libs/ only, not in deeper folders.
                    if (entry.getName().equals("classes.jar") || entry.getName().matches("libs/[^/]+\\.jar"))
                        unzip(zip.getInputStream(entry), classes);
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // Test-only AARs and AARs with no resource symbols add nothing to the link.
                if (!main || rTxt == null || rTxt.getSize() == 0)
                    continue;
                Matcher matcher = PACKAGE.matcher(new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()));
                // The result is not checked: a manifest with no package attribute makes group(1)
                // throw IllegalStateException.
                matcher.find();
                packages.add(matcher.group(1));
                // Named after the AAR file, e.g. target/aar-res/foo.aar, so the entries' res/
                // prefix yields foo.aar/res as the folder to compile.
                Path res = TARGET.resolve("aar-res").resolve(Paths.get(aar).getFileName().toString());
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        Path file = res.resolve(entry.getName());
                        Files.createDirectories(file.getParent());
                        Files.copy(zip.getInputStream(entry), file, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Maven's order is the resource priority, highest first; aapt2 lets later overlays win.
                if (Files.isDirectory(res.resolve("res")))
                    overlays.add(0, compile(res.resolve("res"), res + ".zip"));
            }
        }
        // Added last, so it outranks every library: for Maven order A, B the list becomes B, A,
        // app.
        overlays.add(compile(Paths.get("src/main/res"), TARGET.resolve("app-res.zip").toString()));

        // --auto-add-overlay lets an overlay define resources absent from earlier ones;
        // --extra-packages writes an R class for each library package too.
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "-I", FRAMEWORK_RES,
                "--manifest", "src/main/AndroidManifest.xml", "-o", TARGET.resolve("resources.ap_").toString(),
                "--java", TARGET.resolve("generated-sources/r").toString(), "--auto-add-overlay",
                "--extra-packages", String.join(":", packages)));
        // Each -R in list order; aapt2 keeps the last definition.
        for (String overlay : overlays)
            link.addAll(Arrays.asList("-R", overlay));
        run(link);

        // Robolectric reads this file from the test classpath under this exact name.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + TARGET.resolve("resources.ap_")
                + "\nandroid_custom_package=zalravo.in.rguhs\n");
    }

    static List<String> list(String name) throws IOException {
        String text = Files.readString(TARGET.resolve(name)).trim();
        // Split on the platform path separator; an empty file gives an empty list.
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(File.pathSeparator));
    }

    static void unzip(InputStream jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // META-INF entries are left out, so no jar's manifest or signature files land in
                // the classes folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    continue;
                Path file = into.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                // Copies only the current entry; a name already written by an earlier jar is
                // overwritten.
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns the zip path so main can add it straight to the overlay list.
     */
    static String compile(Path res, String zip) throws Exception {
        run(Arrays.asList("aapt2", "compile", "--dir", res.toString(), "-o", zip));
        return zip;
    }

    static void run(List<String> command) throws Exception {
        // inheritIO sends aapt2's output to the build log; a non-zero exit stops the build with
        // the failing command.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
