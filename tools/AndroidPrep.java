// Android resource + AAR preparation for a Maven build without Gradle/AGP/Android SDK.
// Run with the JDK's source launcher:  java tools/AndroidPrep.java key=value ...
// (the pom runs it through exec-maven-plugin in generate-sources).
//
// What it does, in order:
//  1. unzips every AAR listed by `dependency:build-classpath -Dmdep.includeTypes=aar`
//     (main scope and test scope lists) into <out>/aar/<name>/
//  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
//     or target/test-classes (AARs only on the test class path)
//  3. copies library res/ folders (and the app's res/) to <out>/res/..., rewriting the few
//     aapt2-only constructs that Debian's aapt (v1) rejects
//  4. builds a tiny "framework shim" apk (package android, id 0x01) holding the framework
//     symbols that the libraries use but API 29's framework-res.apk lacks (android:lStar,
//     @android:color/system_*), with their real ids read from android.R in android-all
//  5. compiles each res folder with aapt2 and links them (libraries as overlays, the app's res
//     last) -> resources.ap_ + R.txt, every id of the committed R classes pinned (--stable-ids)
//  6. checks the committed R classes against aapt2's ids (fails the build on a mismatch)
//  7. writes one R.java per library package (only the symbols in that AAR's R.txt, values
//     from the app's R.txt) into the generated-sources folder
//  8. writes com/android/tools/test_config.properties for Robolectric's binary resources mode
//
// For this project it also (0) copies src/main/java, less the files named in exclude=..., and each
// stubs/<library>/ folder into one source root (target/main-src).
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass of static steps over files: each step in main writes what a later one reads
 * (res copies before the shim scan, stable-ids.txt before the aapt2 link, R.txt before the id
 * check and the library R classes), so the steps can't be reordered freely; opt and verbose are
 * set once in main before any other method runs.
 */
public class AndroidPrep {
  /**
   * Raw option text by key; a key given twice keeps its last value.
   */
  static Map<String, String> opt = new HashMap<>();
  static boolean verbose;

  /**
   * Option k, or def only when the key was never given; a key given with an empty value yields
   * empty text, not def.
   */
  static String o(String k, String def) { return opt.getOrDefault(k, def); }

  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    String last = null;
    // Arguments are split on whitespace and commas, and a word without '=' (or starting with it)
    // is joined to the last key with a comma: "exclude=a/B.java c/D.java" gives exclude =
    // "a/B.java,c/D.java". Words before the first key are dropped.
    for (String a : args) for (String kv : a.trim().split("[\\s,]+")) {
      int i = kv.indexOf('=');
      if (i > 0) opt.put(last = kv.substring(0, i), kv.substring(i + 1));
      else if (last != null && !kv.isEmpty()) opt.put(last, opt.get(last) + "," + kv);
    }
    // Any value other than "true", case ignored, turns rewrite or shim off.
    boolean rewrite = Boolean.parseBoolean(o("rewrite", "true")), shim = Boolean.parseBoolean(o("shim", "true"));
    verbose = Boolean.parseBoolean(o("verbose", "false"));
    // basedir is made absolute so the paths resolved from it, and those written into
    // test_config.properties, are absolute too.
    Path base = Paths.get(o("basedir", ".")).toAbsolutePath().normalize();
    String target = o("target", "target");
    Path out = base.resolve(o("out", target + "/android"));
    Path classes = base.resolve(o("classes", target + "/classes"));
    Path testClasses = base.resolve(o("testClasses", target + "/test-classes"));
    Path genSrc = base.resolve(o("genSrc", target + "/generated-sources/android-r"));
    Path manifest = base.resolve(o("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(o("res", "src/main/res"));
    Path assets = base.resolve(o("assets", "src/main/assets"));
    String aapt = o("aapt", "aapt");
    // Unlike the paths above, frameworkRes and androidAll are not resolved against basedir, so
    // relative values are taken from the process's working directory.
    Path frameworkRes = Paths.get(o("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"));
    Path androidAll = Paths.get(o("androidAll", ""));

    // out and genSrc are emptied each run, so no unpacked AAR, res copy or generated R.java of a
    // previous run is left behind; classes and testClasses are only created, and extracted classes
    // there are overwritten in place.
    deleteTree(out); deleteTree(genSrc);
    // Runs before anything reads the sources; it fails the build when an excluded name matches no
    // file.
    copySources(base, base.resolve(o("mainSrc", target + "/main-src")), o("exclude", ""));
    Files.createDirectories(out); Files.createDirectories(genSrc);
    Files.createDirectories(classes); Files.createDirectories(testClasses);

    // ---- 1+2: AARs ---------------------------------------------------------------------------
    List<Path> mainAars = readList(base.resolve(o("mainAars", target + "/android-aars-main.txt")));
    List<Path> testAars = readList(base.resolve(o("testAars", target + "/android-aars-test.txt")));
    // removeAll compares Path objects, so an AAR on both lists with the same path text counts as
    // main only: its classes go to classes, not test-classes, and it is not counted as test-only.
    testAars.removeAll(mainAars);
    List<Lib> libs = new ArrayList<>();
    // Only main AARs yield a Lib; test-only AARs give classes but take no part in resources or R
    // classes.
    for (Path aar : mainAars) libs.add(unpackAar(aar, out.resolve("aar"), classes));
    for (Path aar : testAars) unpackAar(aar, out.resolve("aar-test"), testClasses);

    // ---- 3: resources -------------------------------------------------------------------------
    Map<String, String> macros = new HashMap<>();
    List<Path> allResDirs = new ArrayList<>();
    if (Files.isDirectory(appRes)) allResDirs.add(appRes);
    // Order matters from here on: the app's res comes first, then libraries in class path order,
    // and this index names the copies and sets overlay priority in the link.
    for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("res"))) allResDirs.add(l.dir.resolve("res"));
    // DOTALL and the lazy body let each macro match on its own even when its value spans lines.
    // Definitions from every folder go into one map before any copy, so a folder may use a macro
    // defined in another; a repeated name keeps the last definition read.
    Pattern macroDef = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    for (Path rd : rewrite ? allResDirs : List.<Path>of()) for (Path f : xmlFiles(rd)) {
      Matcher m = macroDef.matcher(read(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    List<Path> fixedResDirs = new ArrayList<>();
    int i = 0;
    for (Path rd : allResDirs) {
      // E.g. the app's res gives res/00-app and an AAR unpacked to aar/core/res gives 01-core; the
      // index prefix keeps every copy's folder name unique.
      Path dst = out.resolve("res").resolve(String.format("%02d-%s", i++, rd.equals(appRes) ? "app" : rd.getParent().getFileName()));
      if (rewrite) copyFixed(rd, dst, macros, macroDef); else copyPlain(rd, dst);
      fixedResDirs.add(dst);
    }

    // ---- 4: framework shim ----------------------------------------------------------------------
    List<String> extraIncludes = new ArrayList<>();
    // null when shim=false or when framework-res.apk already has every framework symbol the copied
    // res uses; then no extra -I is passed.
    Path shimApk = !shim ? null : buildShim(aapt, frameworkRes, androidAll, fixedResDirs, out.resolve("shim"));
    if (shimApk != null) extraIncludes.add(shimApk.toString());

    // ---- 5: aapt2 -------------------------------------------------------------------------------
    // aapt2 (Debian's package aapt ships it beside aapt): aapt v1 insists on attr as the first
    // type, while the committed R.java puts anim there. Every committed R id is pinned with
    // --stable-ids; libraries are overlays from the lowest priority up, the app's res last.
    Path apk = out.resolve("resources.ap_");
    Path appGen = out.resolve("gen");
    Files.createDirectories(appGen);
    String aapt2 = o("aapt2", "aapt2");
    // The app package from the manifest's package attribute; every pinned id below is written
    // under it.
    String appPkg = manifestPackage(read(manifest));
    Path javaSrc = base.resolve(o("javaSrc", "src/main/java"));
    List<Path> committedRs;
    try (Stream<Path> st = Files.walk(javaSrc)) {
      // Every R.java under the Java sources, sorted so stable-ids.txt is written in the same order
      // each run.
      committedRs = st.filter(f -> f.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
    }
    Path stableIds = out.resolve("stable-ids.txt");
    // Must precede the link, which reads the file through --stable-ids; the ids of every committed
    // R class, library ones included, are pinned under appPkg, the one package all resources are
    // linked into.
    writeStableIds(appPkg, committedRs, fixedResDirs, stableIds);
    // --auto-add-overlay lets an -R overlay add resources that no earlier input defines; without
    // it aapt2 rejects such new resources in an overlay.
    List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(), "--manifest", manifest.toString(),
        "-I", frameworkRes.toString(), "--auto-add-overlay", "--stable-ids", stableIds.toString(),
        "--output-text-symbols", out.resolve("R.txt").toString(), "--java", appGen.toString()));
    // The shim is added after framework-res, giving aapt2 the missing android: symbols with the
    // ids of android.R.
    for (String inc : extraIncludes) { cmd.add("-I"); cmd.add(inc); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Files.createDirectories(out.resolve("flat"));
    // Compiled and added last folder first: aapt2 lets the later -R input win a conflict, so with
    // 00-app, 01-a, 02-b the order is 02-b, 01-a, 00-app; the app's res overrides every library,
    // and 01-a overrides 02-b.
    for (int k = fixedResDirs.size() - 1; k >= 0; k--) {
      Path d = fixedResDirs.get(k), flat = out.resolve("flat").resolve(d.getFileName() + ".flata");
      run(List.of(aapt2, "compile", "--dir", d.toString(), "-o", flat.toString()), base);
      cmd.add("-R"); cmd.add(flat.toString());
    }
    String extra = o("aaptExtra", "");
    if (!extra.isBlank()) cmd.addAll(Arrays.asList(extra.trim().split("\\s+")));
    // Runs in basedir; a nonzero exit throws with aapt2's output and stops the build.
    run(cmd, base);

    // ---- 6: committed R.java check -------------------------------------------------------------
    Map<String, String> rtxt = readRtxt(out); // "type/name" -> value (int or {..})
    int pinned = 0;
    // Sums the ids compared; the first committed R.java with a mismatch throws, so no library R
    // class is written after a failed check.
    for (Path committed : committedRs) pinned += checkCommittedR(committed, rtxt);

    // ---- 7: library R classes -------------------------------------------------------------------
    // A library package whose R.java is committed in the sources (e.g. a decompiled
    // androidx/lifecycle/runtime/R.java) is not generated again (duplicate class): it is
    // checked against aapt's ids like the app's own R.java.
    Set<String> done = new HashSet<>(Set.of(appPkg));
    int rCount = 0;
    for (Lib l : libs) {
      if (l.pkg == null || !done.add(l.pkg)) continue;
      Path symbols = l.dir.resolve("R.txt");
      if (!Files.exists(symbols)) continue;
      // Only the Java sources are searched here, not the stubs folders.
      Path committedLib = javaSrc.resolve(l.pkg.replace('.', '/')).resolve("R.java");
      if (Files.exists(committedLib)) continue;
      // Symbols come from the AAR's own R.txt, values from the app's R.txt, since the link
      // renumbers library resources into the app package.
      writeLibR(l.pkg, Files.readAllLines(symbols), rtxt, genSrc);
      rCount++;
    }

    // ---- 8: Robolectric test_config.properties ---------------------------------------------------
    Path tc = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    String props = "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_merged_assets=" + assets + "\n"
        + "android_custom_package=" + appPkg + "\n";
    Files.writeString(tc, props);
    System.out.printf("[android-prep] %d AARs (+%d test-only), %d library R classes, %d pinned ids checked, shim=%s, %d ms%n",
        mainAars.size(), testAars.size(), rCount, pinned, shimApk != null, System.currentTimeMillis() - t0);
  }

  // ------------------------------------------------------------------------------------------------
  static class Lib { Path dir; String pkg; }

  static Lib unpackAar(Path aar, Path root, Path classesOut) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Lib lib = new Lib();
    lib.dir = root.resolve(name);
    unzip(aar, lib.dir, null);
    Path cj = lib.dir.resolve("classes.jar");
    if (Files.exists(cj)) unzip(cj, classesOut, AndroidPrep::wantClassEntry);
    Path libsDir = lib.dir.resolve("libs");
    if (Files.isDirectory(libsDir))
      try (Stream<Path> s = Files.list(libsDir)) {
        for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
          unzip(j, classesOut, AndroidPrep::wantClassEntry);
      }
    Path man = lib.dir.resolve("AndroidManifest.xml");
    if (Files.exists(man)) lib.pkg = manifestPackage(read(man));
    return lib;
  }

  /**
   * Drops META-INF/MANIFEST.MF and every module-info.class; these are per-jar files, and without
   * the filter each jar would overwrite them in the merged classes folder.
   */
  static boolean wantClassEntry(String n) {
    return !(n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class"));
  }

  interface EntryFilter { boolean accept(String name); }

  /**
   * A null filter accepts every entry. Directory entries are skipped because createDirectories
   * makes each file's parents; existing files are replaced.
   */
  static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        if (e.isDirectory() || (filter != null && !filter.accept(e.getName()))) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, e.g. ../x, is skipped rather than written
        // outside it.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * A regex, not an XML parse: the first double-quoted package attribute inside <manifest ...>.
   * The whitespace required before package keeps an attribute such as xpackage from matching; null
   * when there is none.
   */
  static String manifestPackage(String xml) {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  // ---- resource rewriting for aapt v1 -------------------------------------------------------------
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  /**
   * An <attr> whose name is in the android: namespace and which has a format. Here format comes
   * first and name second; the next pattern takes the other order. The two attributes must be the
   * first ones after <attr.
   */
  static final Pattern ANDROID_ATTR_FORMAT1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
  static final Pattern ANDROID_ATTR_FORMAT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
  /**
   * A dimen whose text ends in %, e.g. <dimen name="w">30%</dimen>, which is rewritten as an <item
   * type="dimen"> with the same text.
   */
  static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /**
   * Non-xml files are copied as they are. For xml the order of steps matters: macro definitions
   * are removed before references are inlined, and the later patterns then also see the inlined
   * text.
   */
  static void copyFixed(Path src, Path dst, Map<String, String> macros, Pattern macroDef) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(t.getParent());
        if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
        String x = read(f), y = x;
        // values, values-v21, values-night and the like; these hold resource definitions, not
        // layouts.
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        y = macroDef.matcher(y).replaceAll("");                      // <macro> is aapt2-only
        y = resolveMacros(y, macros, 0);                              // inline @macro/x references
        y = ID_TAG.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");   // <id name=x/> is aapt2-only
        y = ANDROID_ATTR_FORMAT1.matcher(y).replaceAll("<attr name=\"$1\""); // android:x may not be redefined
        y = ANDROID_ATTR_FORMAT2.matcher(y).replaceAll("<attr name=\"$1\"");
        y = PERCENT_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>"); // 30% dimen
        // Only a double-quoted reference changes, e.g. "@id/title" becomes "@+id/title", which
        // creates the id when no file declares it; values files keep @id as written.
        if (!values) y = y.replace("\"@id/", "\"@+id/");             // forward @id refs in layouts
        // An unchanged file is copied as it is, not written back from its decoded text.
        if (y.equals(x)) Files.copy(f, t); else Files.writeString(t, y);
      }
    }
  }

  /**
   * Used when rewrite is off: every file is copied without change.
   */
  static void copyPlain(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(t.getParent());
        Files.copy(f, t);
      }
    }
  }

  static String resolveMacros(String s, Map<String, String> macros, int depth) {
    if (depth > 10 || !s.contains("@macro/")) return s;
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String v = macros.get(m.group(1));
      if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(resolveMacros(v, macros, depth + 1)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  // ---- framework shim -----------------------------------------------------------------------------
  static Path buildShim(String aapt, Path frameworkRes, Path androidAll, List<Path> resDirs, Path dir) throws Exception {
    Set<String> refs = new TreeSet<>();
    // All three forms count as attrs: an android:x= attribute in a tag, an <item> or <attr> named
    // android:x, and a theme reference ?android:x or ?android:attr/x.
    Pattern[] attrPats = {
        Pattern.compile("\\sandroid:([A-Za-z0-9_]+)\\s*="),
        Pattern.compile("<(?:item|attr)\\s[^>]*name=\"android:([A-Za-z0-9_]+)\""),
        Pattern.compile("\\?android:(?:attr/)?([A-Za-z0-9_]+)")};
    // Typed references such as @android:color/x, and private ones such as @*android:string/x, give
    // type/name keys like color/x.
    Pattern typed = Pattern.compile("@\\*?android:([a-z]+)/([A-Za-z0-9_.]+)");
    for (Path rd : resDirs) for (Path f : xmlFiles(rd)) {
      String x = read(f);
      for (Pattern p : attrPats) { Matcher m = p.matcher(x); while (m.find()) refs.add("attr/" + m.group(1)); }
      Matcher m = typed.matcher(x); while (m.find()) refs.add(m.group(1) + "/" + m.group(2));
    }
    Set<String> known = new HashSet<>();
    // aapt v1 dump lines look like "spec resource 0x... android:type/name: ..."; each one adds a
    // known type/name.
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+)/([A-Za-z0-9_.]+):");
    for (String line : runCapture(List.of(aapt, "dump", "resources", frameworkRes.toString())).split("\n")) {
      Matcher m = spec.matcher(line);
      if (m.find()) known.add(m.group(1) + "/" + m.group(2));
    }
    // Only symbols that framework-res lacks are left; with none, no shim is built and androidAll
    // is never opened.
    refs.removeIf(known::contains);
    if (refs.isEmpty()) return null;
    if (!Files.exists(androidAll)) throw new IllegalStateException("androidAll jar not found: " + androidAll);
    StringBuilder vals = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    List<String> unknown = new ArrayList<>();
    // With a null parent, android.R is loaded from the androidAll jar alone, never from the
    // build's own class path.
    try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
      for (String r : refs) {
        String type = r.substring(0, r.indexOf('/')), name = r.substring(r.indexOf('/') + 1);
        Integer id = null;
        try {
          // R field names use _ where resource names use ., e.g. the style Theme.Foo is the field
          // Theme_Foo.
          Field f = Class.forName("android.R$" + type, false, cl).getField(name.replace('.', '_'));
          id = f.getInt(null);
        } catch (ReflectiveOperationException e) { unknown.add(r); continue; }
        // Each value is a placeholder in a form aapt accepts for its type; the link only uses the
        // shim through -I, where its names and ids are what matters.
        switch (type) {
          // A wide format union, so an attr used with any kind of value passes.
          case "attr": vals.append("  <attr name=\"").append(name).append("\" format=\"reference|color|boolean|integer|float|dimension|fraction|string\"/>\n"); break;
          case "color": vals.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
          case "dimen": vals.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
          case "string": vals.append("  <string name=\"").append(name).append("\"></string>\n"); break;
          case "integer": vals.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
          case "bool": vals.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
          case "style": vals.append("  <style name=\"").append(name).append("\"/>\n"); break;
          case "id": vals.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
          default: vals.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\">#00000000</item>\n");
        }
        // Pins each name to android.R's id; %08x gives eight hex digits, so the id 16842753 is
        // written 0x01010001.
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
      }
    }
    if (!unknown.isEmpty()) System.out.println("[android-prep] framework symbols unknown to android-all (left to aapt): " + unknown);
    Path res = dir.resolve("res/values");
    Files.createDirectories(res);
    Files.writeString(res.resolve("values.xml"), vals + "</resources>\n");
    Files.writeString(res.resolve("public.xml"), pub + "</resources>\n");
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Path apk = dir.resolve("framework-shim.apk");
    // Built with aapt v1: -x gives the shim's own resources ids in the framework's package 0x01
    // rather than an app's, and -f overwrites an earlier apk.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()), dir);
    if (verbose) System.out.println("[android-prep] shim: " + refs);
    return apk;
  }

  // ---- R classes ----------------------------------------------------------------------------------
  static int checkCommittedR(Path committed, Map<String, String> rtxt) throws IOException {
    // Reads `class <type> {` blocks and `int <name> = <value>;` fields of a hand-written R.java.
    Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    // type is the name of the latest nested class; the outer class R is skipped, so any field
    // before the first nested class is ignored.
    Pattern fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
    String type = null; int n = 0;
    List<String> errors = new ArrayList<>();
    for (String line : Files.readAllLines(committed)) {
      Matcher c = cls.matcher(line);
      if (c.find() && !c.group(1).equals("R")) type = c.group(1);
      Matcher f = fld.matcher(line);
      // styleable is skipped because its fields are arrays and indexes into them, not resource
      // ids. Only the first int field on a line is read.
      if (type == null || type.equals("styleable") || !f.find()) continue;
      // Hex or signed decimal, parsed as long so that an id such as 0x7f010000 stays positive.
      long want = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
      String got = rtxt.get(type + "/" + f.group(1));
      if (got == null) continue;   // a resource that no job uses has no file
      n++;
      // Example: a committed id.title = 0x7f080001 while R.txt has "int id title 0x7f080002" adds
      // "id.title: committed 0x7f080001, aapt 0x7f080002"; all mismatches of the file are
      // collected before the throw.
      if (decode(got) != want) errors.add(String.format("%s.%s: committed 0x%08x, aapt 0x%08x", type, f.group(1), want, decode(got)));
    }
    if (!errors.isEmpty())
      throw new IllegalStateException("committed " + committed + " disagrees with aapt2 (is the resource pinned in stable-ids.txt?):\n  " + String.join("\n  ", errors));
    return n;
  }

  /**
   * Keys are type/name: "int id title 0x7f080001" gives id/title -> 0x7f080001, and the split
   * limit of 4 keeps a styleable array "{ 0x..., 0x... }" whole as one value. Shorter lines are
   * skipped; a repeated key keeps its last value.
   */
  static Map<String, String> readRtxt(Path out) throws IOException {
    Map<String, String> rtxt = new LinkedHashMap<>();
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      String[] p = line.split(" ", 4);
      if (p.length == 4) rtxt.put(p[1] + "/" + p[2], p[3]);
    }
    return rtxt;
  }

  // "pkg:type/name = 0x..." for every field of the committed R classes; style names map '_' back
  // to the declared name ('.' or '_') found in the res folders.
  static void writeStableIds(String pkg, List<Path> committedRs, List<Path> resDirs, Path dst) throws IOException {
    // Declared style names by their field form: <style name="Theme.App"> gives Theme_App ->
    // Theme.App. When two declared names share one field form, putIfAbsent keeps the first seen,
    // the app's res being read first.
    Map<String, String> styles = new HashMap<>();
    Pattern st = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
    for (Path rd : resDirs) for (Path f : xmlFiles(rd)) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = st.matcher(read(f));
      while (m.find()) styles.putIfAbsent(m.group(1).replace('.', '_'), m.group(1));
    }
    Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    Pattern fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
    StringBuilder sb = new StringBuilder();
    for (Path committed : committedRs) {
      String type = null;
      for (String line : Files.readAllLines(committed)) {
        Matcher c = cls.matcher(line);
        if (c.find() && !c.group(1).equals("R")) type = c.group(1);
        Matcher f = fld.matcher(line);
        if (type == null || type.equals("styleable") || !f.find()) continue;
        // A style field with no matching declaration is pinned under its field name. Each line
        // reads like "<pkg>:style/Theme.App = 0x7f0f0001".
        String name = type.equals("style") ? styles.getOrDefault(f.group(1), f.group(1)) : f.group(1);
        sb.append(String.format("%s:%s/%s = 0x%08x%n", pkg, type, name, decode(f.group(2))));
      }
    }
    Files.writeString(dst, sb);
  }

  // src/main/java less the excluded files, and every stubs/<library>/ folder, into one source root
  static void copySources(Path base, Path dst, String exclude) throws IOException {
    deleteTree(dst);
    // Names in exclude are paths relative to a root with '/' separators, e.g. com/x/Foo.java. A
    // name leaves the set when first matched, so it drops one file, taken from src/main/java
    // before any stubs folder; a name never matched fails the build. Stubs folders are copied in
    // sorted order after src/main/java with replacement, so a stub replaces a source file with the
    // same relative path.
    Set<String> ex = new HashSet<>();
    for (String e : exclude.split(",")) if (!e.isBlank()) ex.add(e.trim());
    List<Path> roots = new ArrayList<>(List.of(base.resolve("src/main/java")));
    if (Files.isDirectory(base.resolve("stubs")))
      try (Stream<Path> s = Files.list(base.resolve("stubs"))) { s.filter(Files::isDirectory).sorted().forEach(roots::add); }
    for (Path root : roots) try (Stream<Path> s = Files.walk(root)) {
      for (Path f : s.filter(p -> Files.isRegularFile(p) && (p.toString().endsWith(".kt") || p.toString().endsWith(".java"))).collect(Collectors.toList())) {
        String rel = root.relativize(f).toString().replace(File.separatorChar, '/');
        if (ex.contains(rel)) { ex.remove(rel); continue; }
        Path t = dst.resolve(rel);
        Files.createDirectories(t.getParent());
        Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    if (!ex.isEmpty()) throw new IllegalStateException("exclude names files that do not exist: " + ex);
  }

  /**
   * 0x-prefixed hex or decimal: "0x7f010000" gives 2130771968, "12" gives 12.
   */
  static long decode(String v) { v = v.trim(); return v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v); }

  static void writeLibR(String pkg, List<String> libSymbols, Map<String, String> rtxt, Path genSrc) throws IOException {
    // Fields are grouped by type into nested classes sorted by type name, and keep the AAR's R.txt
    // order within a type. A line such as "int[] styleable Foo { 0x7f040001 }" becomes int[] Foo =
    // new int[] { 0x7f040001 }, with the array text taken from the app's R.txt.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String line : libSymbols) {
      String[] p = line.split(" ", 4);
      // A line of three parts is still used, since only kind, type and name are read from it.
      if (p.length < 3) continue;
      String kind = p[0], type = p[1], name = p[2];
      String v = rtxt.get(type + "/" + name);
      if (v == null) continue;   // symbol dropped by an override; nothing can reference it at run time
      StringBuilder sb = byType.computeIfAbsent(type, k -> new StringBuilder());
      if (kind.equals("int[]")) sb.append("    public static final int[] ").append(name).append(" = new int[] ").append(v).append(";\n");
      else sb.append("    public static final int ").append(name).append(" = ").append(v).append(";\n");
    }
    StringBuilder src = new StringBuilder("// generated by AndroidPrep from the AAR's R.txt and aapt's ids\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      src.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
          .append("() {}\n").append(e.getValue()).append("  }\n");
    src.append("}\n");
    Path f = genSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, src);
  }

  // ---- helpers ------------------------------------------------------------------------------------
  static List<Path> readList(Path f) throws IOException {
    // The file holds one path list separated by File.pathSeparator (':' on Unix-like systems, ';'
    // on Windows); blank items are dropped, and a missing file gives an empty list.
    List<Path> l = new ArrayList<>();
    if (!Files.exists(f)) return l;
    for (String s : read(f).trim().split(File.pathSeparator)) if (!s.isBlank()) l.add(Paths.get(s.trim()));
    return l;
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    // Every path at any depth whose name ends in .xml, in walk order.
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
  }

  static String read(Path f) throws IOException { return Files.readString(f, StandardCharsets.UTF_8); }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order puts each child path before its parent, so every directory is already empty
    // when it is deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }

  // aapt v1 prints harmless warnings when it looks ids of the shim up in API 29's framework first.
  static final Pattern NOISE = Pattern.compile("ResourceType W .*|warning: Package not found for resource #01.*|.*warn: generated id .* for external package .*|^\\s*$");

  static void run(List<String> cmd, Path cwd) throws Exception {
    if (verbose) System.out.println("[android-prep] $ " + String.join(" ", cmd));
    // stderr is merged into stdout and read to the end before waitFor, so the process can't stall
    // on a full pipe. Lines matching NOISE, blank ones included, are dropped unless verbose; on a
    // nonzero exit the rest goes into the exception, otherwise it is printed when not blank.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true);
    Process p = pb.start();
    String outText = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    String shown = Arrays.stream(outText.split("\n")).filter(l -> verbose || !NOISE.matcher(l).matches()).collect(Collectors.joining("\n"));
    if (rc != 0) throw new IllegalStateException("command failed (" + rc + "): " + String.join(" ", cmd) + "\n" + shown);
    if (!shown.isBlank()) System.out.println(shown);
  }

  static String runCapture(List<String> cmd) throws Exception {
    // Returns stdout only, with stderr discarded, and runs in the JVM's working directory; a
    // nonzero exit throws.
    Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    String s = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IllegalStateException("command failed: " + cmd);
    return s;
  }
}
