// Build step run by Maven (antrun) before compiling: unpacks the AAR libraries, puts their classes on the
// class path, makes the resources readable for Debian's aapt (v1), links them with the app's own resources
// into target/resources.ap_ and the app's R, and writes each library's R with the final ids.
// Usage: java build/Prep.java <project dir> <framework-res.apk>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs as a single-file program. main performs every step in a fixed order, and the static fields
 * below carry state from the early steps to the later ones, so the other methods rely on main
 * having set them.
 */
public class Prep {
    /**
     * Set once at the start of main: base is the absolute project folder from the first argument
     * and target is its target subfolder; every other path is resolved against them.
     */
    static Path base, target;
    /**
     * Framework attribute names, filled by readFrameworkAttrs and read by newerAttr; it must be
     * filled before any fix call, and it stays empty if the dump yields no names.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Maps a macro name to its value, gathered from all libraries by collectMacros and substituted
     * by replaceMacros; when a name is defined twice, the file read last wins.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Seeds the set of finished packages in writeLibraryRs, so no library R is ever written for
     * this package.
     */
    static final String APP_PACKAGE = "com.vocalocity.Administration";

    /**
     * Expects the project folder and the framework-res.apk path; target/aars.txt must exist
     * because its time is read below, while a missing aars-test.txt only means there are no test
     * libraries.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String frameworkRes = args[1];
        List<Path> aars = readList(target.resolve("aars.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        // Libraries already in the main list are removed, so a library named in both lists is
        // unpacked once and its classes go only into target/classes.
        testAars.removeAll(aars);
        Path unpacked = target.resolve("aars");
        // Each library is unpacked only until its .unpacked marker exists, so reruns skip this
        // step.
        for (Path aar : concat(aars, testAars)) unpack(aar, unpacked.resolve(name(aar)));
        for (Path aar : aars) addClasses(unpacked.resolve(name(aar)), target.resolve("classes"));
        for (Path aar : testAars) addClasses(unpacked.resolve(name(aar)), target.resolve("test-classes"));
        // Runs on every build, before the up-to-date check; jetify only rewrites class files that
        // still name android/support/, so repeated runs change nothing.
        for (Path aar : aars) if (name(aar).startsWith("ahbottomnavigation")) jetify(unpacked.resolve(name(aar)), target.resolve("classes"));

        Path apk = target.resolve("resources.ap_");
        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("stubs/assets");
        // Resources are rebuilt unless the APK is newer than all of these: every file and folder
        // under the app's res and the stub assets, the manifest, aars.txt and this script. A
        // missing folder counts as 0.
        long newest = Math.max(Math.max(newest(appRes), newest(assets)), Files.getLastModifiedTime(manifest).toMillis());
        newest = Math.max(newest, Files.getLastModifiedTime(target.resolve("aars.txt")).toMillis());
        newest = Math.max(newest, Files.getLastModifiedTime(base.resolve("build/Prep.java")).toMillis());
        // The APK must be strictly newer, so one with the same timestamp as an input is rebuilt.
        if (Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest) {
            System.out.println("Prep: resources up to date");
            return;
        }
        // Must run before fix, because the rewrites consult frameworkAttrs through newerAttr.
        readFrameworkAttrs(frameworkRes);
        Path fixed = target.resolve("res-fixed");
        List<Path> resDirs = new ArrayList<>();
        List<Path> libRes = new ArrayList<>();
        for (Path aar : aars) {
            Path res = unpacked.resolve(name(aar)).resolve("res");
            if (Files.isDirectory(res)) libRes.add(res);
        }
        // All library macros are collected before the first fix call, because fixing the app's or
        // any library's files substitutes @macro references from the shared map.
        for (Path res : libRes) collectMacros(res);
        // The app's res is the first -S given to aapt. Each library gets its own copy named after
        // its unpacked folder.
        resDirs.add(fix(appRes, fixed.resolve("_app")));
        for (Path res : libRes) resDirs.add(fix(res, fixed.resolve(res.getParent().getFileName().toString())));

        Path rOut = target.resolve("generated-sources/r");
        // The R folder is emptied first, so no R.java from an earlier run remains among the
        // generated sources.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -f overwrites the existing APK, -m writes R.java into package-named folders under the -J
        // folder, and -I adds the framework resources as an include.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path aar : aars) { // library assets too (e.g. libphonenumber's metadata)
            Path a = unpacked.resolve(name(aar)).resolve("assets");
            if (Files.isDirectory(a)) { cmd.add("-A"); cmd.add(a.toString()); }
        }
        // --output-text-symbols writes R.txt into target; writeLibraryRs reads its final ids from
        // that file.
        cmd.addAll(List.of("-J", rOut.toString(), "-F", apk.toString(), "--output-text-symbols", target.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before the APK post-processing and the library R step.
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        // Runs after aapt, because aapt writes the APK anew on each run.
        addAssetDirEntries(apk);
        // Depends on the R.txt that this aapt call has just written.
        writeLibraryRs(aars, unpacked);
    }

    /** Robolectric lists an asset folder's subfolders (AssetManager.list) only from folder entries, which aapt leaves out. */
    static void addAssetDirEntries(Path apk) throws IOException {
        // The copy is written beside the APK and moved over it only once complete, so a failure
        // midway leaves the original in place.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        Set<String> dirs = new TreeSet<>();
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                ZipEntry copy = new ZipEntry(e);
                // A deflated entry is compressed again, possibly to a different size, so its
                // recorded compressed size is cleared; stored entries keep their sizes and CRC,
                // which ZipOutputStream requires for them.
                if (copy.getMethod() != ZipEntry.STORED) copy.setCompressedSize(-1);
                out.putNextEntry(copy);
                try (InputStream is = in.getInputStream(e)) { is.transferTo(out); }
                out.closeEntry();
                String n = e.getName();
                // Adds each folder prefix of an asset path. For example, "assets/fonts/a.ttf" has
                // slashes at 6 and 12, so "assets/" and "assets/fonts/" are added; names outside
                // assets/ add nothing.
                for (int i = n.indexOf('/'); n.startsWith("assets/") && i >= 0; i = n.indexOf('/', i + 1)) dirs.add(n.substring(0, i + 1));
            }
            // The TreeSet writes each folder entry once, in sorted order, after all file entries.
            for (String d : dirs) { out.putNextEntry(new ZipEntry(d)); out.closeEntry(); }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns a new list and leaves both inputs unchanged.
     */
    static List<Path> concat(List<Path> a, List<Path> b) {
        List<Path> l = new ArrayList<>(a); l.addAll(b); return l;
    }

    /**
     * Reads paths joined by the platform path separator (':' on Unix, ';' on Windows); a missing
     * file gives an empty list and blank pieces are skipped.
     */
    static List<Path> readList(Path f) throws IOException {
        List<Path> l = new ArrayList<>();
        if (!Files.exists(f)) return l;
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) l.add(Paths.get(s.trim()));
        return l;
    }

    /**
     * Strips only a trailing ".aar", so "card-1.2.aar" becomes "card-1.2"; the result names the
     * unpacked folder and the markers.
     */
    static String name(Path aar) {
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    /**
     * Returns the latest modification time in milliseconds of the folder and of everything under
     * it, or 0 if the folder does not exist.
     */
    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            return s.mapToLong(x -> x.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * The marker is written last, so an unpack that stopped midway leaves no marker and is redone
     * into an emptied folder on the next run.
     */
    static void unpack(Path aar, Path dir) throws IOException {
        Path marker = dir.resolve(".unpacked");
        if (Files.exists(marker)) return;
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        // Creates the folder even for an archive with no entries, so the marker can still be
        // written.
        Files.createDirectories(dir);
        Files.writeString(marker, aar.toString());
    }

    /**
     * Copies classes.jar and every jar in libs into out, once per library: the .aar-<name> marker
     * in out is checked first and written last.
     */
    static void addClasses(Path dir, Path out) throws IOException {
        Path marker = out.resolve(".aar-" + dir.getFileName());
        if (Files.exists(marker)) return;
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add);
        }
        // Skips module-info classes, META-INF/versions entries, the jar manifest and .SF/.RSA/.DSA
        // signature files. All other entries, resources included, land in out, and a later jar
        // overwrites an earlier one's entry of the same name.
        for (Path jar : jars) unzip(jar, out, n -> !n.endsWith("module-info.class") && !n.startsWith("META-INF/versions/")
                && !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/.*\\.(SF|RSA|DSA)"));
        Files.createDirectories(out);
        Files.writeString(marker, "");
    }

    // AHBottomNavigation is built on the old support library (Jetifier's job in a Gradle build): its classes
    // are pointed at the androidx/material classes of the same name. Runs every time (idempotent).
    static final String[][] SUPPORT = {
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/FloatingActionButton", "com/google/android/material/floatingactionbutton/FloatingActionButton"},
        {"android/support/design/widget/Snackbar", "com/google/android/material/snackbar/Snackbar"},
        {"android/support/design/widget/TabLayout", "com/google/android/material/tabs/TabLayout"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v7/widget/PopupMenu", "androidx/appcompat/widget/PopupMenu"},
        {"android/support/v7/content/res/", "androidx/appcompat/content/res/"},
        {"android/support/annotation/", "androidx/annotation/"}};

    /**
     * Rewrites in place only those classes of the library's classes.jar that addClasses already
     * extracted into out; non-class entries and classes with no file in out are skipped.
     */
    static void jetify(Path dir, Path out) throws IOException {
        Path jar = dir.resolve("classes.jar");
        if (!Files.exists(jar)) return;
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                Path c = out.resolve(e.getName());
                if (!e.getName().endsWith(".class") || !Files.exists(c)) continue;
                byte[] b = Files.readAllBytes(c);
                // The bytes are searched as ISO-8859-1, which maps every byte to one char, so any
                // class file can be scanned; a class that no longer names android/support/ is left
                // untouched.
                if (new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) Files.write(c, rewriteUtf8(b));
            }
        }
    }

    // Rewrites the class file's Utf8 constants (class names, descriptors, signatures); the rest is copied.
    static byte[] rewriteUtf8(byte[] b) throws IOException {
        // Walks the constant pool as laid out by the JVM class file format: after the magic number
        // and version comes a 16-bit count n, followed by entries numbered 1 to n-1.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // Copies the magic number and the minor and major version unchanged.
        o.writeInt(in.readInt()); o.writeInt(in.readInt());
        int n = in.readUnsignedShort(); o.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte(); o.writeByte(tag);
            int len;
            switch (tag) {
                case 1:
                    // Utf8 entries use the same modified UTF-8 with a 16-bit length as
                    // DataInput.readUTF, so they can be read and written back with it.
                    String v = in.readUTF();
                    // The pairs are applied in order, so a specific name must come before a
                    // broader prefix: "android/support/v4/view/ViewPager" has to meet its own pair
                    // first, or the "android/support/v4/view/" prefix would turn it into
                    // androidx/core/view/ViewPager.
                    for (String[] m : SUPPORT) v = v.replace(m[0], m[1]);
                    o.writeUTF(v);
                    continue;
                // Long and Double take 8 bytes and two pool slots, so the index is advanced once
                // more.
                case 5: case 6: len = 8; i++; break;
                // Integer, Float, the field, method and interface-method refs, NameAndType,
                // Dynamic and InvokeDynamic entries each take 4 bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: len = 4; break;
                // MethodHandle takes 3 bytes: a kind byte and a 16-bit index.
                case 15: len = 3; break;
                // Other tags, such as Class, String and MethodType, take a 2-byte index.
                default: len = 2; break;
            }
            byte[] x = new byte[len]; in.readFully(x); o.write(x);
        }
        // Everything after the pool refers to constants by index, and the entry count is
        // unchanged, so the rest is copied as is even when a string's length changed.
        o.write(in.readAllBytes());
        return bo.toByteArray();
    }

    /**
     * Decides from an entry's name whether unzip extracts that entry.
     */
    interface Filter { boolean take(String name); }

    static void unzip(Path zip, Path dir, Filter f) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Folder entries are not written; folders are created as parents of the files.
                if (e.isDirectory() || !f.take(e.getName())) continue;
                // Entry names that normalize to a place outside dir, such as one starting with
                // "../", are skipped.
                Path o = dir.resolve(e.getName()).normalize();
                if (!o.startsWith(dir)) continue;
                Files.createDirectories(o.getParent());
                // Copies only the current entry, because ZipInputStream ends the stream at the
                // entry's end; an existing file is replaced.
                Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Deletes in reverse path order, so each file and subfolder goes before the folder holding it;
     * a missing folder is left as is.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /**
     * Reads aapt's dump of the framework APK; each line with "spec resource" and an android:attr/
     * name adds that name. Standard error is merged into the stream being read, so the process
     * cannot stall on a full error pipe.
     */
    static void readFrameworkAttrs(String apk) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Pattern at = Pattern.compile("android:attr/([\\w.]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = at.matcher(l);
                if (l.contains("spec resource") && m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        p.waitFor();
    }

    /**
     * Scans every .xml file in a values* folder of the library with a regex, not an XML parser,
     * and stores each <macro name="x">value</macro> with its value trimmed.
     */
    static void collectMacros(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /**
     * Returns the API level of a -vNN qualifier, or 0 if there is none: "values-v31" gives 31,
     * "drawable-anydpi-v26" gives 26 and "values-night" gives 0.
     */
    static int qualifierVersion(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)(-|$)").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Copies one res folder into out, rewritten so that aapt v1 with framework API 29 reads it. */
    static Path fix(Path res, Path out) throws Exception {
        // out is emptied and recreated on each call, so resources removed from res do not linger.
        deleteTree(out);
        Files.createDirectories(out);
        // A missing res still yields an empty folder, so the caller can pass it to aapt unchanged.
        if (!Files.isDirectory(res)) return out;
        // kept and dropped map a resource type to the names defined in copied folders and in
        // skipped folders; together they decide which names need placeholders.
        Map<String, Set<String>> kept = new HashMap<>();
        Map<String, Set<String>> dropped = new HashMap<>();
        List<Path> folders;
        // Folders and files are taken in sorted order, so the copy and the numbering of extracted
        // inline files come out the same on every run.
        try (Stream<Path> s = Files.list(res)) { folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path folder : folders) {
            String fn = folder.getFileName().toString();
            // The type is the folder name up to its first dash, so "drawable-v24" gives
            // "drawable".
            String type = fn.split("-")[0];
            // A folder whose -v qualifier is above 29 is not copied, but its names are still
            // recorded.
            boolean drop = qualifierVersion(fn) > 29;
            List<Path> files;
            try (Stream<Path> s = Files.list(folder)) { files = s.sorted().collect(Collectors.toList()); }
            for (Path f : files) {
                String n = f.getFileName().toString();
                if (type.equals("values")) {
                    String text = Files.readString(f);
                    // In values files, each <tag name="..."> declares a resource of that tag's
                    // type, and <item type="t" name="..."> one of type t.
                    Matcher m = Pattern.compile("<(\\w+)( type=\"(\\w+)\")? name=\"([^\"]+)\"").matcher(text);
                    while (m.find()) {
                        String t = m.group(3) != null ? m.group(3) : m.group(1);
                        // attr, enum and flag elements and untyped items are not recorded, so they
                        // never get placeholders; an item with a type attribute, such as <item
                        // type="dimen">, counts under that type.
                        if (t.equals("attr") || t.equals("enum") || t.equals("flag") || t.equals("item")) continue;
                        (drop ? dropped : kept).computeIfAbsent(t, k -> new HashSet<>()).add(m.group(4));
                    }
                } else {
                    // Outside values, the resource name is the file name up to its first dot, so
                    // "bg.9.png" gives "bg".
                    String rn = n.replaceAll("\\..*$", "");
                    (drop ? dropped : kept).computeIfAbsent(type, k -> new HashSet<>()).add(rn);
                }
                // A dropped folder's names are recorded above, before its file is skipped here.
                if (drop) continue;
                Path o = out.resolve(fn).resolve(n);
                Files.createDirectories(o.getParent());
                if (n.endsWith(".xml")) {
                    String text = Files.readString(f, StandardCharsets.UTF_8);
                    // Values files and other XML files get different rewrites, but both substitute
                    // macros and remove references to attributes the framework lacks.
                    text = type.equals("values") ? fixValues(text) : fixFile(text);
                    // A file with inline aapt:attr elements is parsed and written by
                    // extractInline, which also writes the extracted files into out.
                    if (text.contains("aapt:attr")) {
                        extractInline(text, o, out);
                    } else {
                        Files.writeString(o, text, StandardCharsets.UTF_8);
                    }
                } else {
                    // Non-XML files such as images are copied byte for byte.
                    Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Each name defined only in dropped folders gets a default placeholder so that references
        // to it still resolve; a name also defined in a kept folder of the same type needs none.
        StringBuilder ph = new StringBuilder();
        for (Map.Entry<String, Set<String>> e : dropped.entrySet()) {
            for (String n : new TreeSet<>(e.getValue())) {
                if (kept.getOrDefault(e.getKey(), Set.of()).contains(n)) continue;
                ph.append(placeholder(e.getKey(), n));
            }
        }
        if (ph.length() > 0) {
            // All placeholders go into one file in the unqualified values folder.
            Path o = out.resolve("values/zz_placeholders.xml");
            Files.createDirectories(o.getParent());
            Files.writeString(o, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + ph + "</resources>\n");
        }
        return out;
    }

    static String placeholder(String type, String n) {
        switch (type) {
            case "color": return "<color name=\"" + n + "\">#FF000000</color>\n";
            case "dimen": return "<dimen name=\"" + n + "\">0dp</dimen>\n";
            case "bool": return "<bool name=\"" + n + "\">false</bool>\n";
            case "integer": return "<integer name=\"" + n + "\">0</integer>\n";
            case "string": return "<string name=\"" + n + "\"></string>\n";
            case "style": return "<style name=\"" + n + "\"/>\n";
            case "drawable": case "mipmap": return "<item type=\"" + type + "\" name=\"" + n + "\">#00000000</item>\n";
            case "id": return "<item type=\"id\" name=\"" + n + "\"/>\n";
            case "declare-styleable": case "public": case "eat-comment": case "skip": return "";
            default: return "<item type=\"" + type + "\" name=\"" + n + "\">@null</item>\n";
        }
    }

    static String replaceMacros(String text) {
        if (!text.contains("@macro/")) return text;
        Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * True for a name the framework does not define; when frameworkAttrs is empty it is false for
     * every name, so nothing is dropped.
     */
    static boolean newerAttr(String attr) {
        return !frameworkAttrs.isEmpty() && !frameworkAttrs.contains(attr);
    }

    /**
     * Rewrites a values file with regular expressions rather than an XML parser, so each element
     * must use the attribute order and spacing the patterns expect.
     */
    static String fixValues(String text) {
        text = replaceMacros(text);
        // Macro definitions are removed only after their uses have been replaced.
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        // Both <id name="a"/> and <id name="a"></id> become <item type="id" name="a"/>.
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen whose value is a number followed by % or %p, such as 50% or 10%p, becomes a
        // fraction item; 16dp does not match and stays a dimen.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([-\\d.]+%p?)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // framework attributes inside declare-styleable: no format; newer ones become local attributes
        Matcher m = Pattern.compile("<attr\\b([^>]*?)name=\"android:(\\w+)\"([^>]*?)(/?)>").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String a = m.group(2);
            // Drops any format attribute from the element's other attributes; what remains is
            // kept, with one leading space.
            String rest = (m.group(1) + m.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "").trim();
            rest = rest.isEmpty() ? "" : " " + rest;
            // For a name the framework lacks, android:foo becomes a local attribute android_foo
            // with a broad format list; a known name keeps android: and has no format. Group 4
            // keeps a self-closing slash.
            String r = newerAttr(a) ? "<attr name=\"android_" + a + "\" format=\"reference|color|dimension|integer|string|boolean|float|fraction\"" + rest + m.group(4) + ">"
                    : "<attr name=\"android:" + a + "\"" + rest + m.group(4) + ">";
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        text = sb.toString();
        // style items of newer framework attributes are dropped
        m = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*(/>|>[^<]*</item>)").matcher(text);
        // Style items for framework attributes the framework lacks are removed, whether
        // self-closing or with text content; known ones are kept exactly as matched.
        sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(newerAttr(m.group(1)) ? "" : m.group()));
        m.appendTail(sb);
        return dropNewerRefs(sb.toString());
    }

    static String dropNewerRefs(String text) {
        Matcher m = Pattern.compile("\\?android:attr/(\\w+)").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(newerAttr(m.group(1)) ? "@null" : m.group()));
        m.appendTail(sb);
        return sb.toString();
    }

    static String fixFile(String text) {
        text = replaceMacros(text);
        // Each quoted @id/ reference becomes @+id/, so an id first used in this file is created
        // rather than looked up.
        text = text.replace("\"@id/", "\"@+id/");
        // Removes each android: attribute the framework lacks, together with its leading
        // whitespace.
        Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(newerAttr(m.group(1)) ? "" : m.group()));
        m.appendTail(sb);
        return dropNewerRefs(sb.toString());
    }

    /**
     * Shared by all fix calls in a run, so every extracted file name is unique within res-fixed.
     */
    static int inlineCount = 0;

    /** Moves each inline aapt:attr child to a file of its own and points the parent's attribute at it. */
    static void extractInline(String text, Path o, Path out) throws Exception {
        // Namespace awareness is needed to find aapt:attr elements by their namespace URI.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        NodeList list = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        String folder = o.getParent().getFileName().toString().split("-")[0];
        String stem = o.getFileName().toString().replace(".xml", "");
        // Each pass takes the last aapt:attr in document order, so a nested one is extracted
        // before the element holding it is copied; the list is queried again after every change.
        while (list.getLength() > 0) {
            Element attr = (Element) list.item(list.getLength() - 1);
            Element parent = (Element) attr.getParentNode();
            Element child = null;
            for (Node n = attr.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) { child = (Element) n; break; }
            String attrName = attr.getAttribute("name");
            parent.removeChild(attr);
            // An aapt:attr with no element child is removed, and nothing is written for it.
            if (child == null) continue;
            // A gradient child goes to the color folder; any other child goes to drawable.
            String type = child.getTagName().equals("gradient") ? "color" : "drawable";
            // For example, the third extraction of the run, taken from ic_card.xml, is named
            // zz_ic_card__2.
            String newName = "zz_" + stem + "__" + (inlineCount++);
            Document nd = f.newDocumentBuilder().newDocument();
            Element nc = (Element) nd.importNode(child, true);
            // The copied element is now the root of its own document, so it needs its own android
            // namespace declaration.
            nc.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", "http://schemas.android.com/apk/res/android");
            nd.appendChild(nc);
            Path no = out.resolve(type).resolve(newName + ".xml");
            Files.createDirectories(no.getParent());
            write(nd, no);
            String[] parts = attrName.split(":");
            // The attribute keeps its qualified name, such as android:fillColor or app:tint; the
            // android prefix maps to the framework namespace and any other prefix maps to
            // res-auto.
            String ns = parts[0].equals("android") ? "http://schemas.android.com/apk/res/android" : "http://schemas.android.com/apk/res-auto";
            parent.setAttributeNS(ns, attrName, "@" + type + "/" + newName);
            list = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        }
        // The parent file is written only after all its inline elements have been replaced by
        // references.
        write(doc, o);
    }

    /**
     * An identity transform serializes the document to the file, replacing any file already there.
     */
    static void write(Document d, Path o) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        try (OutputStream os = Files.newOutputStream(o)) { t.transform(new DOMSource(d), new StreamResult(os)); }
    }

    /** Each library's R, with the fields of its R.txt and the final ids from target/R.txt, compiled into target/classes. */
    static void writeLibraryRs(List<Path> aars, Path unpacked) throws Exception {
        // Each R.txt line holds type, class, name and value, such as "int string app_name
        // 0x7f0e0001" or "int[] styleable Card { ... }"; a limit of four keeps an array's whole
        // value in one piece.
        Path rtxt = target.resolve("R.txt");
        Map<String, String> finals = new HashMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            String[] p = l.split(" ", 4);
            // finals maps "class name" to aapt's final line for that resource.
            if (p.length == 4) finals.put(p[1] + " " + p[2], l);
        }
        Path src = target.resolve("r-libs");
        deleteTree(src);
        List<File> files = new ArrayList<>();
        // Each package is written once, so a later library with the same package, or one whose
        // package is APP_PACKAGE, is skipped.
        Set<String> done = new HashSet<>(Set.of(APP_PACKAGE));
        for (Path aar : aars) {
            Path dir = unpacked.resolve(name(aar));
            Path libR = dir.resolve("R.txt");
            Path man = dir.resolve("AndroidManifest.xml");
            // A library with no R.txt, no manifest, or an empty R.txt gets no R.
            if (!Files.exists(libR) || !Files.exists(man) || Files.size(libR) == 0) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
            if (!m.find() || !done.add(m.group(1))) continue;
            String pkg = m.group(1);
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String l : Files.readAllLines(libR)) {
                String[] p = l.split(" ", 4);
                if (p.length < 4) continue;
                // The library's own value is ignored, and a field missing from the final R.txt is
                // left out.
                String fin = finals.get(p[1] + " " + p[2]);
                if (fin == null) continue;
                String[] fp = fin.split(" ", 4);
                // For example, with the final line "int string app_name 0x7f120033" the field
                // becomes "public static final int app_name = 0x7f120033;". int[] styleable arrays
                // become plain static fields, without final.
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append(fp[0].equals("int") ? "    public static final " : "    public static ").append(fp[0]).append(' ').append(fp[2]).append(" = ")
                        .append(fp[3]).append(";\n");
            }
            // The nested classes come out sorted by name, because classes is a TreeMap.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> e : classes.entrySet())
                sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
            sb.append("}\n");
            Path o = src.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(o.getParent());
            Files.writeString(o, sb.toString());
            files.add(o.toFile());
        }
        // Uses the system compiler, so this step needs a JDK; the R classes are compiled into
        // target/classes next to the library classes.
        javax.tools.JavaCompiler javac = javax.tools.ToolProvider.getSystemJavaCompiler();
        try (javax.tools.StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            boolean ok = javac.getTask(null, fm, null, List.of("-d", target.resolve("classes").toString(), "-nowarn"), null,
                    fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new RuntimeException("library R classes failed to compile");
        }
    }
}
