/*
 * Predicts partner pairs for seed genes by checking whether the genes stay neighbors on the same
 * strand in other taxa. Gene locations from ptt tables become forward neighbor maps. Tab-separated
 * hit tables in both directions become reciprocal-hit maps. A seed pair whose hits are neighbors
 * in a taxon records that taxon. Results go to resultFile, and also to resultFileWithScore with
 * normalized scores when a distance row for the seed taxon is found. Call prepare before
 * doPrediction so the taxon filter is in place, and call uniformResult only after doPrediction has
 * written its files.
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

public class GNM implements PPI{
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI"); 

	//in the in directory, seedDir and BlastPTableOut are needed.
	private File inDir = null;		
	
	//the formatted ptt and faa directory, it must contain "ptt".
	private File pttfaaDir = null;
	
	//the out directory
	private File outDir = null;
	
	private File tmpDir = null;

	//the pttFile filter
	private pttFilenameFilter pttF = new pttFilenameFilter();
	
	private HashMap<String, HashSet<String>> neighborGenesMap = new HashMap<String, HashSet<String>>(); 
	
	/**
	 * Always inDir/seedDir; it holds seedGi2Id.properties, used to map seed ptt ids, and
	 * seed.properties, used by unif.
	 */
	private File seedDir = null;

	/**
	 * Directory of seed gene files: ptt tables by default, or whitespace-separated neighbor lists
	 * when doPrediction runs with isUserDifined true.
	 */
	private File seedPtt = null;
	
	/**
	 * Uses fixed paths relative to the working directory and checks none of them; only the output
	 * and tmp directories are created, so missing inputs are caught only by prepare.
	 */
	public GNM(){
		inDir = new File("AlltoAllBlastPTableOut");
		pttfaaDir = new File("Formatedpttfaa");
		outDir = new File("Result/GNM");
		tmpDir = new File(outDir, "tmp");
		
		seedDir = new File(inDir, "seedDir");
		seedPtt = new File("seedPtt");
		if(!outDir.exists()){
			outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!tmpDir.exists())tmpDir.mkdirs();

	}
	/**
	 * Checks that inDir, the ptt/faa directory and seedPtt exist and are directories, and throws
	 * PPIException at the first one that fails; results go to outDirRoot/GNM, which is created
	 * when absent.
	 */
	public GNM(File inDir, File FormatedpttfaaDir, File seedPtt, File outDirRoot) throws PPIException{
		this.inDir = inDir;
		this.pttfaaDir = FormatedpttfaaDir;
		this.seedPtt = seedPtt;
		this.outDir = new File(outDirRoot, "GNM");
		tmpDir = new File(outDir, "tmp");
		this.seedDir = new File(inDir, "seedDir");

		if(!inDir.exists()){
			log.severe("The in directory for the prediction based on profile is not exists!");
			throw new PPIException("The in directory for the prediction based on profile is not exists!");
		}
		if(!inDir.isDirectory()){
			log.severe("The in directory for the prediction based on profile is not a direcotry");
			throw new PPIException("The in directory for the prediction based on profile is not a direcotry");
		}
		
		if(!pttfaaDir.exists()){
			log.severe("The formated ptt and faa files directory for the prediction based on profile is not exists!");
			throw new PPIException("The formated ptt and faa files directory for the prediction based on profile is not exists!");
		}
		if(!pttfaaDir.isDirectory()){
			log.severe("The formated ptt and faa directory for the prediction based on profile is not a direcotry");
			throw new PPIException("The formated ptt and faa directory for the prediction based on profile is not a direcotry");
		}
		
		if(!seedPtt.exists()){
			log.severe("The formated seed ptt files directory for the prediction based on profile is not exists!");
			throw new PPIException("The formated seed ptt files directory for the prediction based on profile is not exists!");
		}
		if(!seedPtt.isDirectory()){
			log.severe("The formated seed ptt directory for the prediction based on profile is not a direcotry");
			throw new PPIException("The formated seed ptt directory for the prediction based on profile is not a direcotry");
		}

		if(!outDir.exists()){
			outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!tmpDir.exists())tmpDir.mkdirs();		
	}
	/**
	 * Reads the taxon selection from SelectedTaxon.properties in the working directory.
	 */
	@Override
	public boolean prepare()throws PPIException {
		return prepare(new File("SelectedTaxon.properties"));
	}

	/**
	 * Checks the layout doPrediction relies on: inDir/BlastPTableOut, inDir/seedDir, pttfaaDir/ptt
	 * and the seedPtt directory. A missing selection file is not an error; the default filter then
	 * accepts every taxon. Returns true or throws.
	 */
	public boolean prepare(File selectedTaxonFile) throws PPIException {
		
		if(!new File(inDir, "BlastPTableOut").exists() || !new File(inDir, "seedDir").exists()){
			log.severe("The file structure of the in directory is wrong. It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
			throw new PPIException("The file structure of the in directory is wrong. It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
		}
		if(!new File(pttfaaDir, "ptt").exists()){
			log.severe("The file structure of the in directory is wrong. It must have a directories that named \"ptt\"  that contain the gene location information.");
			throw new PPIException("The file structure of the in directory is wrong. It must have a directories that named \"ptt\"  that contain the gene location information.");
		}
		if(!seedPtt.exists() || !seedPtt.isDirectory()){
			log.severe("The seedPtt is not a directory in the working directory!");
			throw new PPIException("The seedPtt is not a directory in the working directory!");
		}
		if(selectedTaxonFile.exists()){
			pttF = new pttFilenameFilter(selectedTaxonFile);
			log.info("The taxon use the taxons set in the " + selectedTaxonFile.getAbsolutePath());
		}
		return true;
	}
	
	/**
	 * Applied to the entries of pttfaaDir/ptt, so each name tested is a taxon directory name. With
	 * no list every name passes; otherwise a name passes only if it exactly matches an entry in
	 * the list from MixedStaticMethod.getId.
	 */
	private class pttFilenameFilter implements FilenameFilter{
		ArrayList<String> taxList = null;
		
		public pttFilenameFilter(){}
		public pttFilenameFilter(File selectedTaxon){
			taxList = MixedStaticMethod.getId(selectedTaxon);
		}
		@Override
		public boolean accept(File dir, String name) {
			if(taxList == null)return true;
			return taxList.contains(name);
		}		
	}
	
	/**
	 * Builds a one-way neighbor map in which each gene is keyed to genes that follow it on the
	 * same strand, in file order. When giToid is true, the id field is looked up in
	 * seedGi2Id.properties, and an id absent there is stored as the text null. Read errors are
	 * logged, and whatever was read before the error is still used.
	 */
	private HashMap<String, HashSet<String>> getNeighborGenesMapFromPtt(File pttFile, int dist, boolean giToid){
		Properties gi2Id = null;
		if(giToid)gi2Id = MixedStaticMethod.getProperties(new File(seedDir, "seedGi2Id.properties"));
		
		HashMap<String, HashSet<String>> neighborGenesMap = new HashMap<String, HashSet<String>>(); 
		
		ArrayList<String> positiveStrand = new ArrayList<String>();
		ArrayList<String> negativeStrand = new ArrayList<String>();
		HashSet<String> ng = null;
		String gene = null;
		String tmpGene = null;
		try (BufferedReader brPtt = new BufferedReader(new FileReader(pttFile))) {
			String line = null;
			while((line = brPtt.readLine()) != null){
				// Only rows starting with a start..end range count as genes: tab field 0 is the
				// range, field 1 the strand and field 3 the id. Rows with any other strand symbol
				// are dropped.
				if(line.matches("\\s*\\d+\\.\\.\\d+.*")){
					String[] cpt = line.split("\t");
					if(cpt[1].equals("+")){
						if(giToid)positiveStrand.add(cpt[0] + "\t" + gi2Id.getProperty(cpt[3]));
						else positiveStrand.add(cpt[0] + "\t" + cpt[3]);
					}
					if(cpt[1].equals("-")){
						if(giToid)negativeStrand.add(cpt[0] + "\t" + gi2Id.getProperty(cpt[3]));
						else negativeStrand.add(cpt[0] + "\t" + cpt[3]);
					}
				}
				
			}
		}catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}

		int j = 0;
		String positionEnd = null;
		String positionStart = null;
		// The immediate successor is always added, whatever the gap. Later genes are added while
		// their start minus this gene's end stays within dist, stopping at the first one beyond
		// it. With dist 300 and genes A 100..400, B 500..900, C 650..1000 and D 1200..1500, A gets
		// B and C (650-400=250) but not D (1200-400=800). The last gene on a strand gets no key.
		for(int i = 0; i < positiveStrand.size() - 1; i++){
			gene = positiveStrand.get(i).split("\t")[1];
			positionEnd = positiveStrand.get(i).split("\t")[0].split("\\.\\.")[1];
			ng = neighborGenesMap.get(gene);
			if(ng == null)neighborGenesMap.put(gene, ng = new HashSet<String>());
			ng.add(positiveStrand.get(i + 1).split("\t")[1]);
			for(j=i + 2; j < positiveStrand.size(); j++){
				tmpGene = positiveStrand.get(j).split("\t")[1];
				positionStart = positiveStrand.get(j).split("\t")[0].split("\\.\\.")[0];
				if(Math.abs(Integer.parseInt(positionStart) - Integer.parseInt(positionEnd )) > dist)break;
				ng.add(tmpGene);
			}
			log.finest("Neighbor gene pairs " + gene + "\t" + ng + " was " +" gotten in positive strand!");
		}
		// Same scan on the minus strand, into the same map; an id found on both strands merges its
		// two sets.
		for(int i = 0; i < negativeStrand.size() - 1; i++){
			gene = negativeStrand.get(i).split("\t")[1];
			positionEnd = negativeStrand.get(i).split("\t")[0].split("\\.\\.")[1];
			ng = neighborGenesMap.get(gene);
			if(ng == null)neighborGenesMap.put(gene, ng = new HashSet<String>());
			ng.add(negativeStrand.get(i + 1).split("\t")[1]);
			for(j=i + 2; j < negativeStrand.size(); j++){
				tmpGene = negativeStrand.get(j).split("\t")[1];
				positionStart = negativeStrand.get(j).split("\t")[0].split("\\.\\.")[0];
				if(Math.abs(Integer.parseInt(positionStart) - Integer.parseInt(positionEnd )) > dist)break;
				ng.add(tmpGene);
			}
			log.finest("Neighbor gene pairs " + gene + "\t" + ng + " was " +" gotten in negative strand!");
		}
		log.fine("Out of the neighbor genes searching");
		return neighborGenesMap;
	}
	
	/**
	 * Defaults: neighbor distance 300, e-value cutoff 0.0001, distance matrix dist.mat in the
	 * working directory, seed taxon id seed, and seed neighbors taken from ptt files.
	 */
	@Override
	public void doPrediction() {
		File evolDistFile = new File("dist.mat");
		doPrediction(300, 0.0001, evolDistFile, "seed");
	}
	/**
	 * Builds the seed neighbor map and passes it to the private overload. In user-defined mode,
	 * each non-comment line of every seedPtt file is split on whitespace: the first token is a
	 * gene, the rest are its partners, and repeated keys merge. Otherwise each seed ptt file is
	 * scanned with ids mapped through seedGi2Id.properties, and putAll lets a key from a later
	 * file replace an earlier set.
	 */
	public void doPrediction(boolean isUserDifined, int dist, double eValueCutoff, File evolDistFile, String seedTaxonID) {
		HashMap<String, HashSet<String>> seedNGMap = new HashMap<String, HashSet<String>>();
		if(isUserDifined){
			try{
				for(File f : seedPtt.listFiles()){
					try(BufferedReader bRNGFile = new BufferedReader(new FileReader(f))){
						String line = null;
						while((line = bRNGFile.readLine()) != null){
							if(line.matches("\\s*#.*"))continue;
							String[] gene = line.split("\\s+");
							HashSet<String> hs = seedNGMap.get(gene[0]);
							if(hs == null)seedNGMap.put(gene[0], hs = new HashSet<String>());
							for(int i = 1; i < gene.length; i++){
								hs.add(gene[i]);
							}
						}
					}
				}
			}catch(IOException ie){
				ie.printStackTrace();
				log.log(Level.WARNING, "IOException", ie);
			}
		}else {
			for(File f : seedPtt.listFiles()){
				seedNGMap.putAll(getNeighborGenesMapFromPtt(f, dist, true));
			}
		}
		this.doPrediction(seedNGMap, dist, eValueCutoff, evolDistFile, seedTaxonID);
	}
	/**
	 * Same as the ptt branch of the overload above, without the user-defined option.
	 */
	@Deprecated
	public void doPrediction(int dist, double eValueCutoff, File evolDistFile, String seedTaxonID) {

		HashMap<String, HashSet<String>> seedNGMap = new HashMap<String, HashSet<String>>();
		for(File f : seedPtt.listFiles()){
			seedNGMap.putAll(getNeighborGenesMapFromPtt(f, dist, true));
		}
		doPrediction(seedNGMap, dist, eValueCutoff, evolDistFile, seedTaxonID);
	}
	/**
	 * For each accepted taxon that has both hit tables, computes reciprocal hits and the taxon's
	 * neighbor pairs, then records the taxon under each seed pair (first, p) whose hits form a
	 * neighbor pair. candicate maps a seed gene to a partner to the set of taxon names supporting
	 * that pair. Taxa missing either table are skipped without a log entry.
	 */
	private void doPrediction(HashMap<String, HashSet<String>> seedNGMap,int dist, double eValueCutoff, File evolDistFile, String seedTaxonID) {
		File seed2Tax = null;
		File tax2Seed = null;
		
		HashMap<String, HashMap<String, HashSet<String>>> candicate = new HashMap<String, HashMap<String, HashSet<String>>>();
		HashSet<String> hs = null;
		HashMap<String, HashSet<String>> hsm = null;
		
		HashMap<String, HashSet<String>> seed2TaxBBHs = null;
		HashMap<String, HashSet<String>> taxNGMap = null;
		HashSet<String> taxNGPairsSet = new HashSet<String>();
		
		String first = null;
		HashSet<String> ng = null;
		HashSet<String> bb1 = null;
		HashSet<String> bb2 = null;
		
		File resultFile = new File(outDir, "resultFile");
		
		File resultFileScore = new File(outDir, "resultFileWithScore");  //对结果进行打分
		PrintWriter pwResultFile = null;
		PrintWriter pwPairsScore = null;
		List<PairScore> lps = new ArrayList<PairScore>();
		double maxScore = 0;
		double score = 0.0;
		
		File ptt = new File(pttfaaDir, "ptt");
		for(File f : ptt.listFiles(pttF)){
			String tax = f.getName();
			seed2Tax = new File(inDir, "BlastPTableOut/seed_" + tax);
			if(!seed2Tax.exists())continue;
			tax2Seed = new File(inDir, "BlastPTableOut/" + tax + "_seed");
			if(!tax2Seed.exists())continue;
			seed2TaxBBHs = getBidrectionalBestHitMap(eValueCutoff, seed2Tax, tax2Seed);	
			taxNGMap = new HashMap<String, HashSet<String>>();
			// Each ptt file in the taxon directory is scanned on its own, so no neighbor pair
			// spans two files.
			for(File p : f.listFiles()){
				taxNGMap.putAll(getNeighborGenesMapFromPtt(p, dist,false));
			}
			// Cleared for each taxon so pairs from one taxon never support another.
			taxNGPairsSet.clear(); 
			for(Map.Entry<String, HashSet<String>> me : taxNGMap.entrySet()){
				String prot1 = me.getKey();
				HashSet<String> protSet = me.getValue();
				if(protSet.size() == 0)continue;
				for(String s : protSet){
					// Pairs are stored as gene-tab-neighbor strings so hasNeighborPairs can test
					// membership in either order.
					taxNGPairsSet.add(prot1 + "\t" + s);
				}
			}
			
			for(Map.Entry<String, HashSet<String>> me : seedNGMap.entrySet()){
				first = me.getKey();
				ng = me.getValue();
				bb1 = seed2TaxBBHs.get(first);
				if(bb1 == null)continue;
				if(ng.size() == 0)continue;
				for(String p : ng){
					bb2 = seed2TaxBBHs.get(p);
					if(bb2 != null && hasNeighborPairs(bb1, bb2, taxNGPairsSet)){
						hsm = candicate.get(first);
						hs = null;
						if(hsm == null)candicate.put(first, hsm = new HashMap<String, HashSet<String>>());
						hs = hsm.get(p);
						if(hs == null)hsm.put(p, hs = new HashSet<String>());
						hs.add(tax);
					}
				}
			}
		}
		// Scoring needs the first dist.mat line that begins with seedTaxonID; without such a line
		// only resultFile is written.
		try{
			String[] evolDist = null;
			String dt = null;
			BufferedReader brDist = null;
			if(evolDistFile.exists()){
				brDist = new BufferedReader(new FileReader(evolDistFile));
				String l = null;
				while((l = brDist.readLine()) != null){
					if(l.matches("\\s*" + seedTaxonID + "\\s+.*")){
						evolDist = l.split("\\s+");
						break;
					}
				}
				brDist.close();
			}
			pwResultFile = new PrintWriter(resultFile);
			
			if(evolDist != null){
				pwPairsScore = new PrintWriter(resultFileScore);
			}
			for(Map.Entry<String, HashMap<String, HashSet<String>>> me : candicate.entrySet()){
				first = me.getKey();
				hsm = me.getValue();
				for(Map.Entry<String, HashSet<String>> ime : hsm.entrySet()){
					hs = ime.getValue();
					// A pair's score sums evolDist[taxon] over its supporting taxa, so taxon names
					// must parse as integers here, and an index past the end of the row counts as
					// 0. With the row seed 0.1 0.2 0.3 0.4 and taxa {3, 7}, index 3 gives 0.3 and
					// index 7 gives 0, so the score is 0.3.
					if(pwPairsScore != null ){
						score = 0.0;
						for(String tax : hs){
							dt = null;
							if(Integer.parseInt(tax) >= evolDist.length)dt = "0";
							else {
								dt = evolDist[Integer.parseInt(tax)];
							}
							score += Double.parseDouble(dt);
						}
						lps.add(new PairScore(first, ime.getKey(), score));
						maxScore = maxScore < score ? score : maxScore; 
					}
					// Each line holds the seed gene, the partner, the number of supporting taxa
					// and the taxon set as HashSet prints it.
					pwResultFile.println(first + "\t" + ime.getKey() + "\t"+ ime.getValue().size() + "\t" + ime.getValue());
					pwResultFile.flush();
					log.fine(first + "\t" + ime.getKey() + "\t" + ime.getValue());
				}
			}
			// Guards the division below; when every score is 0, the written values are 0.
			if(maxScore == 0.0)maxScore = 1;
			// lps is filled only when pwPairsScore was opened, so the writer is non-null here.
			// Rows are written best first, divided by the largest score so the top pair gets 1.
			if(lps.size() > 0){
				Collections.sort(lps);
				for(PairScore ps1 : lps){
					pwPairsScore.println(ps1.prot1() + "\t" + ps1.prot2() + "\t" + ps1.score() / maxScore);
					pwPairsScore.flush();
				}
			}
		}catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}finally{
			// Closed on every path, also when the loop above throws.
			if(pwResultFile != null)pwResultFile.close();
			if(pwPairsScore != null)pwPairsScore.close();
		}
		
	}
	/**
	 * compareTo orders by descending score: this 2.0 against 5.0 gives signum(3.0) = 1, so the
	 * lower score sorts later, and equal scores compare as 0.
	 */
	private class PairScore implements Comparable<PairScore>{
		private final String prot1;
		private final String prot2;
		private final double score;
		public PairScore(String prot1, String prot2, double score){
			this.prot1 = prot1;
			this.prot2 = prot2;
			this.score = score;
		}
		public String prot1(){return this.prot1;}
		public String prot2(){return this.prot2;}
		public double score(){return this.score;}
		public int compareTo(PairScore ps){
			return (int) Math.signum(ps.score() - this.score);
		}
	}
	/**
	 * Keeps every query=>subject pair whose e-value (tab field 10) is at or below the cutoff in
	 * each table. A seed-to-taxon pair survives only if the taxon-to-seed table has the reverse
	 * pair, so a seed gene can map to several taxon genes. Keys stay as written in the seed table.
	 */
	private HashMap<String, HashSet<String>> getBidrectionalBestHitMap(
			double eValueCutoff, File seedToDB, File DBToSeed) {
		
		Set<String> std = new HashSet<String>();
		Set<String> dts = new HashSet<String>();
		String ls = null;
		String ld = null;
		String[] tmp = null;
		HashMap<String, HashSet<String>> bbhMap = new HashMap<String, HashSet<String>>();
		HashSet<String> l = null;
		try(BufferedReader brSeedToDB = new BufferedReader(new FileReader(seedToDB));
			BufferedReader brDBToSeed = new BufferedReader(new FileReader(DBToSeed))){
			while((ls = brSeedToDB.readLine()) != null){
				tmp = ls.split("\t");
				if(Double.parseDouble(tmp[10]) <= eValueCutoff)std.add(tmp[0] + "=>" + tmp[1]);
			}
			while((ld = brDBToSeed.readLine()) != null){
				tmp = ld.split("\t");
				if(Double.parseDouble(tmp[10]) <= eValueCutoff)dts.add(tmp[0] + "=>" + tmp[1]);
			}
		}catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		
		for(String s : std){
			if(dts.contains(s.split("=>")[1] + "=>" + s.split("=>")[0])){
				l = bbhMap.get(s.split("=>")[0]);
				if(l == null)bbhMap.put(s.split("=>")[0], l = new HashSet<String>());
				// Subject ids are cut to the text between a leading gi| and the next bar, e.g.
				// gi|123|ref|X| becomes 123, so they can be compared with field 3 of the taxon ptt
				// rows.
				l.add(s.split("=>")[1].replaceAll("\\s*gi\\|", "").replaceAll("\\|.*$", ""));
			}
			log.finest("The bidirectional best hit " + s + " was get !");
		}
		return bbhMap;
	}
	/**
	 * True when some hit of the first seed gene and some hit of its partner form a neighbor pair
	 * in the taxon. Both orders are tested because neighbor maps only point forward.
	 */
	private boolean hasNeighborPairs(HashSet<String>bbhSet1, HashSet<String>bbhSet2, HashSet<String>ngSet){
		for(String s1 : bbhSet1){
			for(String s2 : bbhSet2){
				if(ngSet.contains(s1 + "\t" + s2) || ngSet.contains(s2 + "\t" + s1))return true;
			}
		}
		return false;
	}
	/**
	 * Rewrites whichever of resultFile and resultFileWithScore exist; the scored file goes next to
	 * outFile with .WithScore appended, e.g. candidate.gnm.WithScore.
	 */
	public void uniformResult(File outFile) {
		
		File outFileWithScore = new File(outFile.getParentFile(), outFile.getName() + ".WithScore");
		
		if(new File(outDir, "resultFile").exists())unif(new File(outDir, "resultFile"), outFile);
		if(new File(outDir, "resultFileWithScore").exists())unif(new File(outDir, "resultFileWithScore"), outFileWithScore);
	}
	/**
	 * Replaces both ids in each row with their values from seedDir/seed.properties (absent keys
	 * print as null) and adds a method label column. Field 2 is kept: the taxon count for
	 * resultFile, or the normalized score for the scored file. The same rows with raw ids are
	 * written comma-separated to inFile's name plus .bioverse in outDir.
	 */
	private void unif(File inFile, File outFile) {
		try{	
			PrintWriter pwOutFile = new PrintWriter(new FileWriter(outFile));
			PrintWriter pwBioverse = new PrintWriter(new File(outDir,inFile.getName() + ".bioverse" ));
			BufferedReader brResultFile = new BufferedReader(new FileReader(inFile));

			String line = null;
			Properties prop = MixedStaticMethod.getProperties(new File(inDir, "seedDir/seed.properties"));
			while((line = brResultFile.readLine()) != null){
				String[] rs = line.trim().split("\t");
				pwOutFile.print(prop.getProperty(rs[0]) + "\t");
				pwBioverse.print(rs[0] + ",");
				pwOutFile.print(prop.getProperty(rs[1]) + "\t");
				pwBioverse.print(rs[1] + ",");
				pwOutFile.print("Gene neighbor method\t");
				pwOutFile.println(rs[2]);
				pwBioverse.println(rs[2]);
				pwOutFile.flush();
				pwBioverse.flush();
			}
			log.info("The result of the GNM method has been uniformed");
			pwOutFile.close();
			pwBioverse.close();
			brResultFile.close();
		}catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}

	}
	/**
	 * Writes to candidate.gnm in outDir.
	 */
	public void uniformResult() {
		File out = new File(outDir, "candidate.gnm");
		uniformResult(out);
	}
}
