package org.zalvilio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Test helper. The tests share one working directory, target/, where the build puts
 * libJETreat.so, and the classes read and write folders relative to it.
 */
public class Work {
	public static final File DATA = new File("../example/data");
	private static final String[] MADE = {"pttfaa", "operon", "seedPtt", "seed.faa", "seed.tus",
			"dist.mat", "auc.mat", "SelectedTaxon.properties", "Formatedpttfaa", "Formatedoperon",
			"AlltoAllBlastPTableOut", "Result", "ftp", "cog"};

	/** Removes what earlier tests made and copies the named inputs from the example data. */
	public static void reset(String... inputs) throws IOException {
		for (String name : MADE)
			if (new File(name).exists())
				try (Stream<Path> s = Files.walk(new File(name).toPath())) {
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
		for (String name : inputs)
			try (Stream<Path> s = Files.walk(new File(DATA, name).toPath())) {
				for (Path p : (Iterable<Path>) s::iterator)
					Files.copy(p, new File(name).toPath().resolve(DATA.toPath().resolve(name).relativize(p)));
			}
	}

	/** Formats the example genomes and operons and runs BLASTP between them and the seed. */
	public static void blast() throws Exception {
		reset("pttfaa", "operon", "seedPtt", "seed.faa", "seed.tus", "dist.mat", "auc.mat");
		new FormatPttFaaDirectory().format();
		new FormatOperonDirectory(new File("operon")).format();
		BatchAlltoAllBlastp blast = new BatchAlltoAllBlastp(new File("seed.faa"), new File("Formatedpttfaa"));
		blast.formatSeedSeq();
		blast.alltoAllBlastp(2, 8);
	}

	/** Runs each method as the library joins them: prepare, doPrediction, uniformResult. */
	public static void run(PPI... methods) throws Exception {
		for (PPI method : methods) {
			method.prepare();
			method.doPrediction();
			method.uniformResult();
		}
	}

	/** The id FormatPttFaaDirectory gave a species folder. */
	public static String id(String species) {
		return MixedStaticMethod.getProperties(new File("Formatedpttfaa/IdTaxon.properties")).entrySet()
				.stream().filter(e -> e.getValue().equals(species)).findFirst().get().getKey().toString();
	}

	/**
	 * The protein pairs of a result file, each as its two first fields in sorted order, with a
	 * seed header cut to its gi number.
	 */
	public static Set<String> pairs(String path) throws IOException {
		Set<String> pairs = new TreeSet<String>();
		for (String line : lines(path)) {
			String[] f = line.replaceAll("gi\\|(\\d+)\\|[^\t]*", "$1").split("\t");
			Arrays.sort(f, 0, 2);
			pairs.add(f[0] + " " + f[1]);
		}
		return pairs;
	}

	public static Set<String> set(String... items) {
		return new TreeSet<String>(Arrays.asList(items));
	}

	public static void write(String path, String... lines) throws IOException {
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), Arrays.asList(lines));
	}

	/** The files under the working directory, but for Surefire's own, that this JVM holds open. */
	public static Set<String> openFiles() throws IOException {
		Set<String> open = new TreeSet<String>();
		Path work = new File("").getCanonicalFile().toPath();
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				Path file = Files.readSymbolicLink(fd.toPath());
				if (file.startsWith(work) && !file.startsWith(work.resolve("surefire")))
					open.add(work.relativize(file).toString());
			} catch (IOException closedMeanwhile) {
			}
		return open;
	}

	public static List<String> lines(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath());
	}
}
