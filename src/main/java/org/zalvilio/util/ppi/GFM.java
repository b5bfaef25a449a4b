/*
 * Predicts protein pairs from all-against-all BLAST tables. For each accepted pair of seed and
 * taxon tables it keeps reciprocal hits under an e-value cutoff, and wherever one protein of the
 * other taxon is reciprocally hit by two or more seed proteins, every pair of those seed proteins
 * is recorded with that taxon. prepare checks the input layout and may install a taxon-restricted
 * filename filter, which doPrediction then uses to list tables; doPrediction writes resultFile,
 * plus resultFileWithScore when a distance-matrix row is found. uniformResult reads those files
 * back and rewrites them through seedDir/seed.properties. inDir, outDir and the filter are the
 * state these steps share.
 */
package org.zalvilio.util.ppi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalvilio.util.MixedStaticMethod;
import org.zalvilio.util.PPI;
import org.zalvilio.util.exception.PPIException;

/**
 * This class should be used as following step1 Check the in directory with
 * prepare() method step2 Execute doPrediction() method
 *  
 */
public class GFM implements PPI {

	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	private File inDir = null;
	private File outDir = null;
	/**
	 * Starts without a taxon list, so doPrediction works even if prepare is never called or finds
	 * no taxon file.
	 */
	private bbhFilenameFilter bbf = new bbhFilenameFilter();

	/**
	 * Empty constructor is arranged for the module integration
	 */
	public GFM() {
		// Both paths are relative, so they resolve against the working directory, and inDir is not
		// checked here as it is in the other constructor.
		this.inDir = new File("AlltoAllBlastPTableOut");
		this.outDir = new File("Result/GFM");
		if (!outDir.exists()) {
			outDir.mkdirs();
			log.info("The out file " + outDir.getAbsolutePath()
					+ " was created!");
		}
	}

	/**
	 * 
	 * @param inFile
	 *            The in directory, which is nothing but the out directory of
	 *            InPreBlast (where you find two directories called BlastPTableOut and seedDir)
	 * @param outFile
	 *            The out directory, you will find the result there.
	 * @throws PPIException
	 *             when the in directory is not suitable for the method.
	 */
	public GFM(File inFile, File outFile) throws PPIException {
		this.inDir = inFile;
		// Results always go into a GFM subdirectory of the given directory.
		this.outDir = new File(outFile, "GFM");
		if (!inDir.exists()) {
			log
					.severe("The in directory for the prediction based on profile is not exists!");
			throw new PPIException(
					"The in directory for the prediction based on profile is not exists!");
		} else if (!inDir.isDirectory()) {
			log
					.severe("The in directory for the prediction based on profile is not a direcotry");
			throw new PPIException(
					"The in directory for the prediction based on profile is not a direcotry");
		}
		if (!outDir.exists()) {
			outDir.mkdirs();
			log.info("The result directory was created!");
		}
	}

	/**
	 * The default taxon file is also resolved against the working directory.
	 */
	public boolean prepare() throws PPIException {
		return prepare(new File("SelectedTaxon.properties"));
	}

	/**
	 * 
	 * @param selectedTaxonFile
	 *            the selected taxon file, which contains a set of taxon id for
	 *            the calculation.
	 * @return true when the in directory has the expected structure
	 * @throws PPIException
	 *             when the in directory lacks BlastPTableOut or seedDir.
	 */
	public boolean prepare(File selectedTaxonFile) throws PPIException {
		// Only existence is tested, so a plain file with either name passes.
		if (!new File(inDir, "BlastPTableOut").exists()
				|| !new File(inDir, "seedDir").exists()) {
			log
					.severe("The file structure of the in directory is wrong. It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
			throw new PPIException(
					"The file structure of the in directory is wrong. It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
		}
		// A missing taxon file is not an error; the filter from before this call is kept.
		if (selectedTaxonFile.exists()) {
			bbf = new bbhFilenameFilter(selectedTaxonFile);
			log.info("The taxon use the taxons set in the "
					+ selectedTaxonFile.getAbsolutePath());
		}
		return true;
	}

	/**
	 * Decides which seed-to-taxon tables doPrediction reads. Names are expected as seed_T with a
	 * reverse table T_seed, where T is a taxon id.
	 */
	private class bbhFilenameFilter implements FilenameFilter {

		ArrayList<String> taxList = null;

		public bbhFilenameFilter() {
		}

		public bbhFilenameFilter(File selectedTaxon) {
			taxList = MixedStaticMethod.getId(selectedTaxon);
		}

		/**
		 * The dir argument is ignored and replaced by BlastPTableOut, so the reverse-table check
		 * always looks there.
		 */
		public boolean accept(File dir, String name) {
			dir =new File(inDir,"BlastPTableOut");
			if (taxList == null) {
				//Without a taxon list, accept every seed table whose reverse table exists.
				return name.startsWith("seed_") && new File(dir, name.split("_")[1] + "_"
						+ name.split("_")[0]).exists();
			} else if (name.startsWith("seed_")) {
				// With a taxon list, the id after "seed_" must appear in it and T_seed must exist;
				// for example seed_562 needs 562 in the list and 562_seed present.
				String taxId = name.split("_")[1];
				log.fine("TaxID: " + taxId + " has been used for reference genome!");
				if (taxList.contains(taxId)
						&& new File(dir, taxId + "_seed")
								.exists()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Builds a map from each query protein of the reverse table to the seed proteins it hits
	 * reciprocally. Both tables are read as tab-separated rows with query, subject and, in column
	 * 11, the e-value. A read error is logged and the map is built from whatever rows were read.
	 */
	private HashMap<String, HashSet<String>> getBidrectionalBestHitMap(
			double eValueCutoff, File seedToDB, File DBToSeed) {
		Set<String> std = new HashSet<String>();
		Set<String> dts = new HashSet<String>();
		HashMap<String, HashSet<String>> bbhMap = new HashMap<String, HashSet<String>>();
		try (BufferedReader brSeedToDB = new BufferedReader(
				new FileReader(seedToDB));
				BufferedReader brDBToSeed = new BufferedReader(
						new FileReader(DBToSeed))) {
			String ls = null;
			String ld = null;
			while ((ls = brSeedToDB.readLine()) != null) {
				String[] tmp = ls.split("\t");
				// The cutoff is inclusive: a hit with e-value exactly 1e-5 is kept at the default
				// cutoff.
				if (Double.parseDouble(tmp[10]) <= eValueCutoff)
					std.add(tmp[0] + "=>" + tmp[1]);
			}
			while ((ld = brDBToSeed.readLine()) != null) {
				String[] tmp = ld.split("\t");
				if (Double.parseDouble(tmp[10]) <= eValueCutoff)
					dts.add(tmp[0] + "=>" + tmp[1]);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		// A pair counts only when both directions survived the cutoff. For example, P=>s1 and
		// P=>s2 in the reverse table, with s1=>P and s2=>P in the seed table, give {P: {s1, s2}}.
		for (String s : dts)
			if (std.contains(s.split("=>")[1] + "=>" + s.split("=>")[0])) {
				HashSet<String> l = bbhMap.get(s.split("=>")[0]);
				if (l == null)
					bbhMap.put(s.split("=>")[0], l = new HashSet<String>());
				l.add(s.split("=>")[1]);
			}
		return bbhMap;
	}

	public void doPrediction() {
		File distFile = new File("dist.mat");
		// Reads dist.mat from the working directory and looks for the row of the taxon named
		// "seed".
		doPrediction(1e-5, 30, distFile, "seed");
	}

	/**
	 * The detailed prediction method
	 * 
	 * @param eValueCutoff
	 *            the worst accepted e-value. Recommended 1e-5
	 * @param cutoffForTheBits
	 *            the worst bit score. (used in filter out the duplicated
	 *            protein) Recommended 30
	 * @param distFile
	 *            The distance matrix
	 * @param seedTaxonID
	 *            the seed taxon
	 */
	public void doPrediction(double eValueCutoff, double cutoffForTheBits,
			File distFile, String seedTaxonID) {
		// Maps the first seed protein to each partner and then to the set of taxa that support the
		// pair.
		HashMap<String, HashMap<String, HashSet<String>>> candidate = new HashMap<String, HashMap<String, HashSet<String>>>();
		File tableOut = new File(inDir, "BlastPTableOut");
		File seedDir = new File(inDir, "seedDir");
		File genomeSeq = new File(seedDir, "seed");
		File tmpDir = new File(this.outDir, "tmp");
		File resultFile = new File(this.outDir, "resultFile");
		File resultFileScore = new File(this.outDir, "resultFileWithScore");
		String[] dist = null;
		PrintWriter pwPairs = null;
		PrintWriter pwPairsScore = null;
		try {
			BufferedReader brDist = null;
			if (distFile.exists()) {
				brDist = new BufferedReader(new FileReader(distFile));
				String l = null;
				while ((l = brDist.readLine()) != null) {
					// Takes the first line that starts with the seed id; its whitespace-separated
					// tokens are later indexed by numeric taxon id.
					if (l.matches("\\s*" + seedTaxonID + "\\s+.*")) {
						dist = l.split("\\s+");
						break;
					}
				}
				brDist.close();
			}
			if (!tmpDir.exists())
				tmpDir.mkdirs();
			pwPairs = new PrintWriter(resultFile);
			// Without a matching distance row no score file is opened, and later pwPairsScore
			// stays null, so no scores are collected.
			if (dist != null)
				pwPairsScore = new PrintWriter(resultFileScore);
			// Each accepted seed_T table is paired with T_seed, and T is the taxon credited for
			// any pairs it yields.
			for (File f : tableOut.listFiles(bbf)) {
				String tax = f.getName().split("_")[1];
				HashMap<String, HashSet<String>> bbhMap = getBidrectionalBestHitMap(
						eValueCutoff, f, new File(tableOut, f.getName()
								.split("_")[1]
								+ "_" + f.getName().split("_")[0]));
				for (HashSet<String> hs : bbhMap.values()) {
					// A single reciprocal partner gives no pair to record.
					if (hs.size() < 2)
						continue;
					ArrayList<String> al = new ArrayList<String>(hs);
					// Sorting lets each unordered pair be stored once, under the lexicographically
					// smaller protein.
					Collections.sort(al);
					for (int j = 0; j < al.size() - 1; j++) {
						String first = al.get(j);
						HashMap<String, HashSet<String>> hm = candidate
								.get(first);
						if (hm == null)
							candidate.put(first,
									hm = new HashMap<String, HashSet<String>>());
						for (int i = j + 1; i < al.size(); i++) {
							HashSet<String> ht = hm.get(al.get(i));
							if (ht == null)
								hm.put(al.get(i), ht = new HashSet<String>());
							ht.add(tax);
						}
					}
				}
				log.fine("Taxon " + tax + " finished!");
			}
			List<PairScore> lps = new ArrayList<PairScore>();
			double maxScore = 0;
			for (Map.Entry<String, HashMap<String, HashSet<String>>> me : candidate
					.entrySet()) {
				String first = me.getKey();
				Map<String, HashSet<String>> pairTax = me.getValue();
				ArrayList<String> als = new ArrayList<String>(pairTax.keySet());
				// Only the partners returned here are written; the bit-score cutoff and the seed
				// sequence file are passed on for that selection.
				ArrayList<String> orph = MixedStaticMethod
						.removeDuplicatesBySsearch(first, als, genomeSeq,
								outDir, cutoffForTheBits);
				if (orph.size() == 0)
					continue;
				for (String s : orph) {
					HashSet<String> hs = pairTax.get(s);
					if (pwPairsScore != null) {
						double score = 0;
						String dt = null;
						// The score sums the distance entries of the supporting taxa; a taxon id
						// past the end of the row adds 0. For example, taxa 3 and 7 with entries
						// 0.2 and 0.5 score 0.7.
						for (String tax : hs) {
							dt = (Integer.parseInt(tax) >= dist.length) ? "0"
									: dist[Integer.parseInt(tax)];
							score += Double.parseDouble(dt);
						}
						lps.add(new PairScore(first, s, score));
						maxScore = (maxScore < score) ? score : maxScore;
					}
					pwPairs.println(first + "\t" + s + "\t" + hs.size() + "\t"
							+ hs);
					pwPairs.flush();
					log.fine(first + "\t" + s + "\t" + hs);
				}
			}
			// Guards the division below when every score is zero, so scores are written unscaled.
			if (maxScore == 0)
				maxScore = 1.0;
			if (lps.size() > 0) {
				// After sorting in descending order, each score is divided by the largest. With a
				// maximum of 1.4, the 0.7 above becomes 0.5, and the top pair always gets 1.0.
				Collections.sort(lps);
				for (PairScore ps : lps) {
					pwPairsScore.println(ps.prot1() + "\t" + ps.prot2() + "\t"
							+ (ps.score() / maxScore));
					pwPairsScore.flush();
				}
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		} finally {
			// Closed on every path, also when the loop above throws.
			if (pwPairs != null)
				pwPairs.close();
			if (pwPairsScore != null)
				pwPairsScore.close();
		}
	}

	/**
	 * Holds one scored pair for sorting before the score file is written.
	 */
	private class PairScore implements Comparable<PairScore> {

		private final String prot1;
		private final String prot2;
		private final double score;

		public PairScore(String prot1, String prot2, double score) {
			this.prot1 = prot1;
			this.prot2 = prot2;
			this.score = score;
		}

		public String prot1() {
			return prot1;
		}

		public String prot2() {
			return prot2;
		}

		public double score() {
			return score;
		}

		public int compareTo(PairScore ps) {
			// The sign of other minus this orders higher scores first: this 0.8 against 0.5 gives
			// -1.
			return (int) (Math.signum(ps.score() - this.score));
		}
	}

	/**
	 * 
	 * @param outFile
	 *            the out file in uniform format
	 */
	public void uniformResult(File outFile) {
		// The scored output is written beside outFile, with ".WithScore" appended to its name.
		File outFileWithScore = new File(outFile.getParentFile(), outFile.getName()
				+ ".WithScore");
		if (new File(outDir, "resultFile").exists())
			unif(new File(outDir, "resultFile"), outFile);
		if (new File(outDir, "resultFileWithScore").exists())
			unif(new File(outDir, "resultFileWithScore"), outFileWithScore);
	}

	private void unif(File inFile, File outFile) {
		try {
			PrintWriter pwOutFile = new PrintWriter(new FileWriter(outFile));
			PrintWriter pwBioverse = new PrintWriter(new File(outDir, inFile
					.getName()
					+ ".bioverse"));
			BufferedReader brResultFile = new BufferedReader(new FileReader(
					inFile));
			String line = null;
			// Property keys are the raw protein identifiers from the result files, and their
			// values are the names written out.
			Properties prop = MixedStaticMethod.getProperties(new File(inDir,
					"seedDir/seed.properties"));
			while ((line = brResultFile.readLine()) != null) {
				// Only the first three columns are used. The third is the taxon count in
				// resultFile and the normalized score in resultFileWithScore.
				String[] rs = line.trim().split("\t");
				pwOutFile.print(prop.getProperty(rs[0]) + "\t");
				pwBioverse.print(rs[0] + ",");
				pwOutFile.print(prop.getProperty(rs[1]) + "\t");
				pwBioverse.print(rs[1] + ",");
				pwOutFile.print("Gene fusion method\t");
				// The same third column also ends each line of the .bioverse file, which is
				// written into outDir under the input file's name.
				pwOutFile.println(rs[2]);
				pwBioverse.println(rs[2]);
				pwOutFile.flush();
				pwBioverse.flush();
			}
			log.info("The result of the PPM method has been uniformed");
			pwOutFile.close();
			pwBioverse.close();
			brResultFile.close();
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}

	/**
	 * Writes the uniform file as candidate.gfm inside outDir, so doPrediction must have run first
	 * or nothing is produced.
	 */
	public void uniformResult() {
		File out = new File(outDir, "candidate.gfm");
		uniformResult(out);
	}
}
