/*
 * Prepares Android dependencies and resources for a plain JVM build. main reads the application id
 * from BuildConfig.java, then goes through the AAR lines in aars.txt. Each AAR is unpacked once
 * and its jars are copied into target/classes or target/test-libs. For each non-test AAR, its
 * manifest entries are merged in through merge and expand, and its res directory is compiled with
 * aapt2. After that loop it writes the merged manifest, compiles the app's own resources, derives
 * a stable-ids file from the cardview R source, links everything into R sources and resources.ap_,
 * and writes test_config.properties pointing at those outputs. Each external tool runs through
 * run, which stops the build on a non-zero exit.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven resolved, puts their classes on the
 * class path, merges their manifests into the app's, links all resources with aapt2 into R classes and a resource
 * package, and writes the test_config.properties that Robolectric reads. Argument: the framework-res.apk to link with.
 */
public class AndroidPrepare {
    /**
     * Android XML namespace; merge and expand read and write android:name through it, which only
     * works because parse turns namespace awareness on.
     */
    static final String NS = "http://schemas.android.com/apk/res/android";
    /**
     * Package of the app's R class (passed as --custom-package) and the value written as
     * android_custom_package; each package in --extra-packages gets its own R class next to it.
     */
    static final String R_PACKAGE = "com.excel.cab9.driversapp";
    /**
     * Absolute paths resolved from the working directory, as are the src/main paths below, so the
     * step must run from the project root; OUT holds aars.txt, the flat zips and every link
     * output.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath(), OUT = TARGET.resolve("android");

    public static void main(String[] args) throws Exception {
        // find throws IllegalStateException when the constant is missing, so a BuildConfig without
        // APPLICATION_ID stops the build here.
        String appId = find(Paths.get("src/main/java/com/excel/cab9/driversapp/BuildConfig.java"), "APPLICATION_ID = \"([^\"]+)\"");
        Files.createDirectories(OUT.resolve("flat"));
        Document manifest = parse(Paths.get("src/main/AndroidManifest.xml"));
        // The package attribute is overwritten with the application id before any library entries
        // are merged in.
        manifest.getDocumentElement().setAttribute("package", appId);
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        List<String> flats = new ArrayList<>(), packages = new ArrayList<>();
        // Example line: "  androidx.core:core:aar:1.0.0:compile:/repo/core.aar" gives group
        // androidx.core, artifact core, scope compile and the .aar path. Lines for jars or other
        // types fail the ":aar:" part and are skipped.
        Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:]+):aar:[^:]+:(\\w+):(.+\\.aar)");
        for (String s : Files.readAllLines(OUT.resolve("aars.txt"))) {
            Matcher m = line.matcher(s);
            if (!m.find()) continue;
            // Names the library's compiled resource zip; for the example it is
            // androidx.core.core.zip.
            String name = m.group(1) + "." + m.group(2);
            // The directory holds no version, so it is reused whatever version aars.txt names
            // until its .done marker is removed.
            Path dir = TARGET.resolve("aar").resolve(m.group(1)).resolve(m.group(2));
            // Test-scope AARs only add classes (to target/test-libs); they contribute no manifest
            // entries or resources.
            boolean test = m.group(3).equals("test");
            // .done is created only after every jar is extracted, so an interrupted unpack is
            // redone on the next run.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(m.group(4)), dir);
                Path classes = TARGET.resolve(test ? "test-libs" : "classes");
                List<Path> jars = new ArrayList<>();
                jars.add(dir.resolve("classes.jar"));
                // Jars under libs/ join classes.jar; the directory check guards
                // newDirectoryStream, which throws when the directory is missing.
                if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
                // A resource-only AAR may have no classes.jar, hence the exists check; all jars
                // land in one directory, so a later entry with the same path overwrites an earlier
                // one.
                for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes);
                Files.createFile(dir.resolve(".done"));
            }
            if (test) continue;
            Document lib = parse(dir.resolve("AndroidManifest.xml"));
            // This package qualifies relative component names in merge and becomes an extra R
            // package below.
            String pkg = lib.getDocumentElement().getAttribute("package");
            merge(manifest, application, lib, pkg, appId);
            Path res = dir.resolve("res");
            // A library whose res is missing or empty adds neither a flat zip nor an extra
            // package.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                Path flat = OUT.resolve("flat").resolve(name + ".zip");
                // A library's compiled zip is kept across runs and only recompiled after it is
                // deleted.
                if (!Files.exists(flat)) run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
                flats.add(flat.toString());
                // androidx.cardview never gets an R class from aapt2, so the checked-in
                // androidx/cardview/R.java read below is its only R. A package shared by several
                // AARs is listed once.
                if (!pkg.equals("androidx.cardview") && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        Path merged = OUT.resolve("AndroidManifest.xml");
        // aapt2 link reads this serialized DOM, and test_config.properties names the same file.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(manifest), new StreamResult(merged.toFile()));

        Path appFlat = OUT.resolve("flat").resolve("app.zip");
        // Unlike the library zips, the app's resources are recompiled on every run.
        Files.deleteIfExists(appFlat);
        run("aapt2", "compile", "--dir", "src/main/res", "-o", appFlat.toString());
        // The app zip goes last among the -R inputs, and with aapt2's overlay rule the last
        // conflicting resource wins, so app resources override library ones.
        flats.add(appFlat.toString());

        // androidx/cardview/R.java ships with fixed ids: the resource table must give those names the same ids.
        StringBuilder ids = new StringBuilder();
        // The nested R class (attr, id, style...) being scanned; each field line below is tagged
        // with it.
        String type = null;
        for (String s : Files.readAllLines(Paths.get("src/main/java/androidx/cardview/R.java"))) {
            // A class header updates type; an int field yields its name and decimal id.
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(s), f = Pattern.compile("int (\\w+) = (\\d+);").matcher(s);
            if (c.find()) type = c.group(1);
            else if (f.find() && !type.equals("styleable")) {
                // R field names write dots in style names as underscores, so CardView_Dark is
                // turned back into CardView.Dark.
                String n = type.equals("style") ? f.group(1).replace('_', '.') : f.group(1);
                // Entries are filed under the app's package because that is the package being
                // linked; for example, id 2130903040 in class style is written as
                // "<appId>:style/CardView.Dark = 0x7f030000".
                ids.append(appId).append(':').append(type).append('/').append(n)
                        .append(String.format(" = 0x%08x%n", Long.parseLong(f.group(2))));
            }
        }
        Path stable = OUT.resolve("stable-ids.txt");
        Files.write(stable, ids.toString().getBytes());

        Path gen = TARGET.resolve("generated-sources/r"), apk = OUT.resolve("resources.ap_");
        // args[0] must be the framework-res.apk; without an argument this throws
        // ArrayIndexOutOfBoundsException. R.txt gets the symbol table, and the extra packages are
        // joined with ':'.
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "--auto-add-overlay", "--no-version-vectors",
                "--manifest", merged.toString(), "-I", args[0], "--java", gen.toString(), "--custom-package", R_PACKAGE,
                "--extra-packages", String.join(":", packages), "--output-text-symbols", OUT.resolve("R.txt").toString(),
                "--stable-ids", stable.toString(), "-o", apk.toString()));
        // Assets are added only when the directory exists.
        if (Files.isDirectory(Paths.get("src/main/assets"))) link.addAll(Arrays.asList("-A", "src/main/assets"));
        // Each flat zip becomes one -R argument, in the order library zips were found in aars.txt,
        // then the app's.
        for (String f : flats) { link.add("-R"); link.add(f); }
        run(link.toArray(new String[0]));

        // This file is written only after link has succeeded (run throws otherwise), so the
        // manifest and resources.ap_ it names always exist.
        Path config = TARGET.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + R_PACKAGE + "\n").getBytes());
    }

    /** Copies a library's permissions and components into the app's manifest, with full class names. */
    static void merge(Document app, Element application, Document lib, String pkg, String appId) {
        // Holds every android:name already in the app manifest, including entries merged from
        // earlier libraries, so a duplicate permission or component is skipped; an element without
        // the attribute adds an empty string.
        Set<String> have = new HashSet<>();
        NodeList all = app.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) have.add(((Element) all.item(i)).getAttributeNS(NS, "name"));
        // Only the root's direct children are scanned, and only uses-permission and application
        // children are copied.
        for (Node n = lib.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("uses-permission") && have.add(((Element) n).getAttributeNS(NS, "name"))) {
                // The deep copy is imported into the app document and placed before its
                // application element.
                app.getDocumentElement().insertBefore(app.importNode(n, true), application);
            } else if (n.getNodeName().equals("application")) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    // Skips text and comment nodes between elements.
                    if (!(c instanceof Element)) continue;
                    Element e = (Element) app.importNode(c, true);
                    String name = e.getAttributeNS(NS, "name");
                    // With pkg "androidx.work", ".Foo" and "Foo" both become "androidx.work.Foo";
                    // a name that already contains a dot elsewhere is left as it is.
                    if (name.startsWith(".")) name = pkg + name;
                    else if (!name.contains(".")) name = pkg + "." + name;
                    // Checked after qualification, so ".Foo" and the full name of the same class
                    // count as one.
                    if (!have.add(name)) continue;
                    e.setAttributeNS(NS, "android:name", name);
                    // Placeholders are expanded across the whole copied subtree before it joins
                    // the application element.
                    expand(e, appId);
                    application.appendChild(e);
                }
            }
        }
    }

    /**
     * Replaces ${applicationId} in every attribute of e and its descendants. getElementsByTagName
     * returns all descendants, and each recursive call visits its own descendants again, so deeper
     * elements are revisited; those repeat visits find no placeholder left.
     */
    static void expand(Element e, String appId) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            a.setNodeValue(a.getNodeValue().replace("${applicationId}", appId));
        }
        NodeList kids = e.getElementsByTagName("*");
        for (int i = 0; i < kids.getLength(); i++) expand((Element) kids.item(i), appId);
    }

    /**
     * Namespace awareness is required for the getAttributeNS and setAttributeNS calls in merge and
     * expand.
     */
    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    /**
     * Returns group 1 of the first match in the whole file, e.g. "x.y" from APPLICATION_ID =
     * "x.y"; throws IllegalStateException naming the regex and the file when there is no match.
     */
    static String find(Path p, String regex) throws IOException {
        Matcher m = Pattern.compile(regex).matcher(new String(Files.readAllBytes(p)));
        if (!m.find()) throw new IllegalStateException(regex + " not in " + p);
        return m.group(1);
    }

    /**
     * Writes each file entry under to, creating parent directories and replacing existing files.
     * Directory entries are skipped because file paths create them. META-INF entries are left out,
     * so the many jars unpacked into one class directory do not copy their manifests and signature
     * files into it.
     */
    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path f = to.resolve(e.getName()).normalize();
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The child shares this process's console, so aapt2 messages show in the build output; a
     * non-zero exit throws with the full command line.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
