/*
 * Reads target/artifacts.txt and, for each AAR dependency, unpacks it once into its own folder
 * under target/aar and merges the class files of its jars into the main or test class output,
 * while keeping each non-test AAR's res folder. It then builds one aapt command from the project's
 * manifest, resources and assets plus those res folders, with the ones args[2] lists placed first,
 * runs it, and stops the build on a nonzero exit. Last it writes the test config properties file.
 * Reruns skip AARs already unpacked, but aapt always runs again.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by maven-antrun at generate-sources. Maven resolves AARs but puts none on a class
 * path, and no Android SDK is here, so this step does the Android part of the build by hand:
 * it unpacks every resolved AAR (jetifying those built on the old support library), copies their
 * classes into target/classes (test-scoped ones into target/test-classes), links the resources
 * with Debian's aapt into R.java and resources.ap_, and writes Robolectric's test_config.
 * Arguments: basedir, build directory, AAR res order, extra R packages.
 */
public class PrepareAndroid {

	private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
	private static final Set<String> JETIFY = Set.of("expandablerecyclerview");

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]);
		Path target = Path.of(args[1]);
		List<String> resOrder = Arrays.asList(args[2].split(","));
		Map<String, Path> resDirs = new LinkedHashMap<>();
		// A line is used only with at least five colon fields, aar in the third and a file
		// separator somewhere; e.g. "org.x:lib:aar:1.2:compile:/repo/lib.aar" gives group org.x,
		// artifact lib and path /repo/lib.aar, and any text after a later space is dropped.
		for (String line : Files.readAllLines(target.resolve("artifacts.txt"))) {
			String[] parts = line.trim().split(":");
			int pathIndex = line.indexOf(File.separator + "");
			if (parts.length < 5 || !parts[2].equals("aar") || pathIndex < 0) {
				continue;
			}
			String artifactId = parts[1];
			boolean test = line.contains(":test:");
			Path aar = Path.of(line.substring(pathIndex).split(" ")[0]);
			Path dir = target.resolve("aar").resolve(parts[0] + "-" + artifactId);
			// .done is written only after every jar is unpacked, so a run that fails midway
			// unpacks that AAR again next time.
			if (!Files.exists(dir.resolve(".done"))) {
				if (JETIFY.contains(artifactId)) {
					aar = jetify(aar, target.resolve("aar").resolve(artifactId + "-jetified.aar"));
				}
				unzip(aar, dir, null);
				Path classes = target.resolve(test ? "test-classes" : "classes");
				List<Path> jars = new ArrayList<>();
				// Jars under libs are merged as well; classes.jar can be absent, hence the
				// existence check below.
				jars.add(dir.resolve("classes.jar"));
				if (Files.isDirectory(dir.resolve("libs"))) {
					try (var libs = Files.list(dir.resolve("libs"))) {
						libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
					}
				}
				for (Path jar : jars) {
					if (Files.exists(jar)) {
						// Only .class entries are copied, and when two jars hold the same class
						// the last one written is kept.
						unzip(jar, classes, ".class");
					}
				}
				Files.createFile(dir.resolve(".done"));
			}
			Path res = dir.resolve("res");
			// Checked on every run, cached or not, so resDirs is complete even when nothing was
			// unpacked.
			if (!test && Files.isDirectory(res)) {
				resDirs.put(artifactId, res);
			}
		}
		// The order of the -S folders decides which one wins when two define the same resource;
		// the project's own res comes first.
		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
				"-J", target.resolve("generated-sources/r").toString(),
				"-F", target.resolve("resources.ap_").toString(),
				"-S", base.resolve("src/main/res").toString()));
		// Removing each listed artifact leaves only the unlisted ones for the loop below, which
		// adds them in artifacts.txt order; listed names with no res folder are skipped.
		for (String artifactId : resOrder) {
			Path res = resDirs.remove(artifactId);
			if (res != null) {
				aapt.add("-S");
				aapt.add(res.toString());
			}
		}
		for (Path res : resDirs.values()) {
			aapt.add("-S");
			aapt.add(res.toString());
		}
		if (Files.isDirectory(base.resolve("src/main/assets"))) {
			aapt.add("-A");
			aapt.add(base.resolve("src/main/assets").toString());
		}
		// args[3] names further packages that also get an R class, so library classes that refer
		// to their own package's R compile.
		aapt.add("--extra-packages");
		aapt.add(args[3]);
		Files.createDirectories(target.resolve("generated-sources/r"));
		// inheritIO puts aapt's output in the build log, and the exception carries the full
		// command.
		Process process = new ProcessBuilder(aapt).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));
		}
		Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
				+ "\nandroid_resource_apk=" + target.resolve("resources.ap_")
				+ "\nandroid_custom_package=com.tortaria.chess\n");
	}

	/**
	 * Writes a copy of the AAR with its support-library references rewritten by Jetifier's default
	 * config and returns that copy's path, which the caller unpacks in place of the original.
	 */
	private static Path jetify(Path aar, Path out) {
		Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
				false, false, true, false, true, null);
		processor.transform2(Collections.singleton(new FileMapping(aar.toFile(), out.toFile())), false, true);
		return out;
	}

	/**
	 * A null suffix unpacks every file entry; otherwise only names ending in it are unpacked.
	 * Folders are created per entry and existing files replaced, so reruns and overlapping jars go
	 * through.
	 */
	private static void unzip(Path zip, Path dir, String suffix) throws IOException {
		try (ZipFile file = new ZipFile(zip.toFile())) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				if (entry.isDirectory() || (suffix != null && !entry.getName().endsWith(suffix))) {
					continue;
				}
				Path to = dir.resolve(entry.getName()).normalize();
				Files.createDirectories(to.getParent());
				try (InputStream in = file.getInputStream(entry)) {
					Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
