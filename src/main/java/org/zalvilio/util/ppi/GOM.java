/*
 * Predicts pairs of seed genes by the gene operon method: two seed genes that share a cluster in
 * seed.tus are reported when their reciprocal hits in another taxon also share an operon cluster
 * there. Constructors fix the input, operon, seed and output directories, and prepare checks the
 * expected layout and may load a taxon filter. doPrediction walks each accepted taxon operon file,
 * builds a reciprocal hit map for that taxon and collects the supporting taxa for each seed pair.
 * It then writes resultFile and, when a distance row is found, a normalized score file.
 * uniformResult later rewrites those files with names from seed.properties, so prepare should run
 * before doPrediction for the filter to apply, and doPrediction before uniformResult.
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
import java.util.Arrays;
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

public class GOM implements PPI{
	
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	
	private File inDir = null;
	private File operonDir = null;
	private File outDir = null;
	private File tmpDir = null;
	private File seedDir = null;
	private File seedTus = null;
	
	private operonFilenameFilter operonF = new operonFilenameFilter();
	
	private HashMap<String,HashSet<String>> GeneInteractionMap = new HashMap<String,HashSet<String>>();
	
	/**
	 * uses the default directories relative to the working directory
	 */
	public GOM(){
		// Unlike the four-argument constructor, this one checks nothing; a missing input layout is
		// only detected by prepare.
		inDir  = new File("AlltoAllBlastPTableOut");
		operonDir = new File("Formatedoperon");
		outDir = new File("Result/GOM");
		tmpDir = new File(outDir,"tmp");
		seedDir = new File(inDir, "seedDir");
		seedTus = new File("seed.tus");
		if(!outDir.exists()){
			outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!tmpDir.exists()){
			tmpDir.mkdirs();
		}
	}
	
	/**
	 * construct a GOM method utilizing class,it must have a directory that contain the GOM needed files
	 */
	public GOM(File inDir, File FormatedOperonDir, File seedTus, File outDirRoot) throws PPIException{
		this.inDir = inDir;
		operonDir = FormatedOperonDir;
		this.seedTus = seedTus;
		// seedDir is always inDir/seedDir, where the gi-to-id and seed name properties are read
		// later.
		seedDir = new File(inDir, "seedDir");
		outDir = new File(outDirRoot, "GOM");
		tmpDir = new File(outDir,"tmp");
		// test the in directory
		if(!inDir.exists()){
			log.severe("The in directory for the prediction based on profile is not exists!");
			throw new PPIException();
		}
		if(!inDir.isDirectory()){
			log.severe("The in directory for the prediction based on profile is not a direcotry");
			throw new PPIException();
		}
		if(!operonDir.exists()){
			log.severe("The formated operon files directory is not exists!");
			throw new PPIException("The formated operon files directory is not exists!");
		}
		if(!operonDir.isDirectory()){
			log.severe("The formated operon directory is not a direcotry");
			throw new PPIException("The formated operon directory is not a direcotry");
		}
		
		if(!seedTus.exists()){
			log.severe("The seed.tus is not in the working directory!");
			throw new PPIException("The seed.tus is not in the working directory!");
		}
		if(!outDir.exists()){
			outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!tmpDir.exists()){
			tmpDir.mkdirs();
		}
	}
	
	/**
	 * prepares with the SelectedTaxon.properties in the working directory
	 * @throws PPIException 
	 */
	@Override
	public boolean prepare() throws PPIException {
		return prepare(new File("SelectedTaxon.properties"));
	}
	
	/**
	 * Returns true or throws; there is no false path. It re-checks seed.tus because the default
	 * constructor never did.
	 */
	public boolean prepare(File selectedTaxonFile) throws PPIException {
		// test if the "BlastPTableOut" and "seedDir" are exists in the in directory
		if(!new File(inDir, "BlastPTableOut").exists() || !new File(inDir, "seedDir").exists()){
			log.severe("The file structure of the in directory is wrong. It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
			throw new PPIException();
		}
		// test if the "operon" is exists in the operon directory
		if(!new File(operonDir, "operon").exists()){
			log.severe("The file structure of the operon directory is wrong. It must have a directories that named \"operon\"  that contain the gene operon cluster information.");
			throw new PPIException("The file structure of the operon directory is wrong. It must have a directories that named \"operon\"  that contain the gene operon cluster information.");
		}
		
		if(!seedTus.exists()){
			log.severe("The seed.tus is not in the working directory!");
			throw new PPIException("The seed.tus is not in the working directory!");
		}
		
		// A missing taxon file is not an error: operonF keeps its current filter, which for a new
		// instance accepts every name.
		if(selectedTaxonFile.exists()){
			operonF = new operonFilenameFilter(selectedTaxonFile);
			log.info("The taxon use the taxons set in the "+ selectedTaxonFile.getAbsolutePath());
		}
		return true;
	}
	
	private class operonFilenameFilter implements FilenameFilter{
		ArrayList<String> taxList = null;
		public operonFilenameFilter(){
		}
		public operonFilenameFilter(File selectedTaxon){
			taxList = MixedStaticMethod.getId(selectedTaxon);
		}
		
		@Override
		public boolean accept(File dir, String name) {
			// With no list every operon file passes; with one, the file name must equal a listed
			// entry, so operon files are named by taxon.
			if(taxList == null)
				return true;
			return taxList.contains(name);
		}	
	}
	
	/**
	 * Builds gene to later-gene sets from a tab table whose third column lists the comma-separated
	 * genes of one cluster; with giToid, seed gi numbers are mapped to ids through
	 * seedGi2Id.properties. On an IOException the map built so far is returned.
	 */
	private HashMap<String, HashSet<String>> getGeneInteractionMapFromTus(File operonFile, boolean giToid){
		Properties gi2Id = null;
		if(giToid)
			gi2Id = MixedStaticMethod.getProperties(new File(seedDir, "seedGi2Id.properties"));
		HashMap<String, HashSet<String>> genesMap = new HashMap<String, HashSet<String>>();
		try(BufferedReader br_Operon = new BufferedReader(new FileReader(operonFile))){
			String line = null;
			while ((line = br_Operon.readLine()) != null) {
				if (line.matches("TU-Name.*")) {
					continue;
				}
				String[] tus = line.split("\t");
				// A line with fewer than three tab columns throws ArrayIndexOutOfBoundsException,
				// which the IOException handler does not catch.
				String[] genes = tus[2].split(",");
				if(genes.length < 2)
					continue;
				// Sorting stores each pair once, with the lower name as key: the cluster "b,a,c"
				// becomes a->{b,c} and b->{c}, and c gets no entry. Repeated clusters merge into
				// the same sets.
				Arrays.sort(genes);
				for (int j = 0; j < genes.length - 1; j++) {
					String first=null;
					if(giToid)
						first = gi2Id.getProperty(genes[j]);
					else 
						first = genes[j];
					HashSet<String> hs = genesMap.get(first);
					if(hs == null){
						genesMap.put(first, hs = new HashSet<String>());
					}
					for (int i = j + 1; i < genes.length; i++) {
						String tmp = null;
						if(giToid)
							tmp = gi2Id.getProperty(genes[i]);
						else 
							tmp = genes[i];
						hs.add(tmp);
					}
					log.finest("A gene cluster "+ first + " " + hs+ " " + "based on GOM was gotten");
				}
			}
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException",ie);
		}
		return genesMap;
	}
	
	@Override
	public void doPrediction() {
		// Defaults: an e-value cutoff of 1e-4, dist.mat in the working directory, and the distance
		// row labelled seed.
		File evolDistFile = new File("dist.mat");
		doPrediction(1e-4, evolDistFile, "seed");		
	}
	
	@Deprecated
	public void doPrediction(File userOperonGeneClusterFile, int dist, double eValueCutoff,File evolDistFile, String seedTaxonID) {
		// A missing file is only logged; FileReader then fails with FileNotFoundException, which
		// getGeneInteractionMapFromTus catches, so the seed map is empty and the result files are
		// written empty.
		if(!userOperonGeneClusterFile.exists()){
			log.severe("The input file "+userOperonGeneClusterFile.getName()+""+ " is not exists!");
		}
		HashMap<String, HashSet<String>> seedOPMap = getGeneInteractionMapFromTus(userOperonGeneClusterFile,true);
		doPrediction(seedOPMap, eValueCutoff, evolDistFile, seedTaxonID);	
	}
	
	public void doPrediction(double eValueCutoff, File evolDistFile, String seedTaxonID) {
		HashMap<String, HashSet<String>> seedOPMap = getGeneInteractionMapFromTus(seedTus,true);
		doPrediction(seedOPMap, eValueCutoff, evolDistFile, seedTaxonID);
	}
	
	/**
	 * candicate maps seed gene to partner seed gene to the set of taxa whose operons support the
	 * pair; it is filled per taxon and written only after all taxa are read.
	 */
	private void doPrediction(HashMap<String, HashSet<String>> seedOPMap, double eValueCutoff, File evolDistFile, String seedTaxonID){
		HashMap<String,HashMap<String,HashSet<String>>> candicate = new HashMap<String,HashMap<String,HashSet<String>>>();
		File resultFile = new File(outDir,"resultFile");
		File resultFileScore = new File(outDir,"resultFileWithScore");
		// read all formated  opron files 
		File operon = new File(operonDir, "operon");
		// operonDir/operon is checked to exist only in prepare; operonF limits the files to the
		// selected taxa.
		for (File f : operon.listFiles(operonF)) {
			String tax = f.getName();
			
			// check the file contains two tables to do GOM
			if(!(new File( (new File(inDir, "BlastPTableOut")),"seed_"+tax).exists()))
				continue;
			if(!(new File(new File(inDir, "BlastPTableOut"),tax+"_seed").exists()))
				continue;
			
			HashMap<String, HashSet<String>> bbhMap = getBidrectionalBestHitMap(eValueCutoff,
				new File( (new File(inDir, "BlastPTableOut")),"seed_"+tax), new File(new File(inDir, "BlastPTableOut"), tax+"_seed"));
			log.finest("A bidrectional Best hit map was gotten from "+ f.getName());
			HashMap<String, HashSet<String>> taxOPMap = getGeneInteractionMapFromTus(f,false);
			log.fine("A gene interaction map was gotten from "+ f.getName());
			// Taxon pairs are flattened to "a\tb" strings in their sorted order, which is why
			// hasPairs tries both orders.
			HashSet<String> taxOPPairsSet = new HashSet<String>();
			for (Map.Entry<String, HashSet<String>> me : taxOPMap.entrySet()) {
				String prot1 = me.getKey();
				HashSet<String> protSet = me.getValue();
				if (protSet.size() == 0)
					continue;
				for (String s : protSet) {
					taxOPPairsSet.add(prot1 +"\t"+s);
				}
			}
			for (Map.Entry<String, HashSet<String>> me : seedOPMap.entrySet()) {
				String sd = me.getKey();
				HashSet<String> ng = me.getValue();
				// A seed pair can only be tested when both of its genes have reciprocal hits in
				// this taxon.
				HashSet<String> bb1 = bbhMap.get(sd);
				if (bb1 == null)
					continue;
				if (ng.size() == 0) {
					continue;
				}
				for (String p : ng) {
					HashSet<String> bb2 = bbhMap.get(p);
					if (bb2 == null)
						continue;
					// Any hit of sd that shares an operon with any hit of p counts; the taxon is
					// recorded once per pair because hsTax is a set.
					if (hasPairs(bb1, bb2, taxOPPairsSet)) {
						HashMap<String,HashSet<String>> hsm = candicate.get(sd);
						HashSet<String> hsTax = null;
						if(hsm == null)
							candicate.put(sd, hsm = new HashMap<String, HashSet<String>>());
						hsTax = hsm.get(p);
						if(hsTax == null)
							hsm.put(p, hsTax = new HashSet<String>());
						hsTax.add(tax);
					}
				}
			}
		}
		
		PrintWriter pwResultFile = null;
		PrintWriter pwPairsScore = null;
		try{
			String[] evolDist = null;
			if(evolDistFile.exists()){
				BufferedReader brDist = new BufferedReader(new FileReader(evolDistFile));
				String l = null;
				while((l = brDist.readLine()) != null){
					// Picks the first line whose first token is the seed taxon ID; the split row
					// keeps that ID at index 0, or an empty string there if the line starts with
					// whitespace.
					if(l.matches("\\s*"+seedTaxonID+"\\s+.*")){
						evolDist = l.split("\\s+");
						break;
					}
				}
				brDist.close();
			}
			
			pwResultFile = new PrintWriter(resultFile);
			// Without a distance row no score file is opened and lps stays empty, so only
			// resultFile is written.
			if (evolDist != null) {
				pwPairsScore = new PrintWriter(resultFileScore);
			}
			List<PairScore> lps = new ArrayList<PairScore>();
			double maxScore = 0;
			for(Map.Entry<String, HashMap<String, HashSet<String>>> me: candicate.entrySet()){
				String first = me.getKey();
				HashMap<String, HashSet<String>> hsm = me.getValue();
				for(Map.Entry<String,HashSet<String>> ime: hsm.entrySet()){
					HashSet<String> hs = ime.getValue();
					if(pwPairsScore != null){
						double score = 0.;
						for(String tax: hs){
							String dt = null;
							// The taxon name is parsed as an index into the distance row: for the
							// row "seed 0.0 0.3 0.7", taxon 2 adds 0.3, and taxon 5, past the end,
							// adds 0. A non-numeric taxon name throws NumberFormatException, which
							// is not caught here.
							if(Integer.parseInt(tax) >= evolDist.length)
								dt = "0";
							else
								dt = evolDist[Integer.parseInt(tax)];
							score += Double.parseDouble(dt);
						}
						lps.add(new PairScore(first,ime.getKey(),score));
						maxScore = maxScore >score?maxScore:score;
					}
					// Each line holds the seed gene, its partner, the number of supporting taxa
					// and the taxon set as HashSet prints it.
					pwResultFile.println(first+"\t"+ime.getKey()+"\t"+ime.getValue().size()+"\t"+ime.getValue());
					pwResultFile.flush();
					log.fine(first+"\t"+ime.getKey()+"\t"+ime.getValue());
				}
			}
			// Guards the division below: when every score is 0 they are written as 0 instead of
			// NaN.
			if (maxScore == 0)
				maxScore = 1.;
			if(lps.size() > 0){
				Collections.sort(lps);
				for(PairScore ps: lps){
					// Scores are divided by the largest one, so raw scores 2.0 and 0.5 are written
					// as 1.0 and 0.25, highest first.
					pwPairsScore.println(ps.prot1()+"\t"+ps.prot2()+"\t"+ps.score()/maxScore);
					pwPairsScore.flush();
				}
			}
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException",ie);
		}
		finally{
			// Closed on every path, also when the loop above throws.
			if(pwResultFile != null)
				pwResultFile.close();
			if(pwPairsScore != null)
				pwPairsScore.close();
		}
	}
	
	private class PairScore implements Comparable<PairScore>{
		private final String prot1;
		private final String prot2;
		private final double score;
		
		public PairScore(String prot1, String prot2, double score){
			this.prot1 = prot1;
			this.prot2 = prot2;
			this.score = score;			
		}
		
		public String prot1(){
			return prot1;
		}
		
		public String prot2(){
			return prot2;
		}
		
		public double score(){
			return score;
		}
		
		// orders by descending score
		public int compareTo(PairScore ps){
			// The difference is taken as other minus this, so comparing 0.8 against 0.5 gives -1
			// and the 0.8 entry sorts first; equal scores give 0.
			return (int)Math.signum(ps.score() - score);
		}
	}
	
	/**
	 * Reads both tabular hit files and keeps query=>subject strings whose eleventh column is at
	 * most the cutoff. It links a seed query to a subject only when the reverse subject=>query
	 * string exists too, and returns an empty or partial map if reading fails.
	 */
	private HashMap<String, HashSet<String>> getBidrectionalBestHitMap(double eValueCutoff, File seedToDB, File DBToSeed){
		// cache the hits that pass the e-value cutoff in both directions
		Set<String> std = new HashSet<String>();
		Set<String> dts = new HashSet<String>();
		HashMap<String, HashSet<String>> bbhMap = new HashMap<String,HashSet<String>>();
		try(BufferedReader br_seedToDB = new BufferedReader(new FileReader(seedToDB));
			BufferedReader br_DBToSeed = new BufferedReader(new FileReader(DBToSeed))){
			String ls=null,ld=null;
			while((ls=br_seedToDB.readLine())!=null){
				String[] tmp=ls.split("\t");
				if(Double.parseDouble(tmp[10])<=eValueCutoff){
					std.add(tmp[0]+"=>"+tmp[1]);
				}
			}
			while((ld=br_DBToSeed.readLine())!=null){
				String[] tmp=ld.split("\t");
				if(Double.parseDouble(tmp[10])<=eValueCutoff){
					dts.add(tmp[0]+"=>"+tmp[1]);
				}
			}
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException",ie);
		}
		
		for(String s:std){
			// Reciprocity is tested on the raw id strings, before any gi stripping.
			if(dts.contains(s.split("=>")[1]+"=>"+s.split("=>")[0])){
				HashSet<String> l=bbhMap.get(s.split("=>")[0]);
				if(l==null){
					bbhMap.put(s.split("=>")[0], l=new HashSet<String>());
				}
				// Only the stored subject is reduced to its leading number, so "gi|12345|ref|x"
				// becomes "12345"; the seed key is kept as written.
				l.add(s.split("=>")[1].replaceAll("\\s*gi\\|","").replaceAll("\\D.*$", ""));
			}
			log.finest("The bidirectional best hit "+s+" was get !");
		}
		return bbhMap;		
	}
	
	private  boolean hasPairs(HashSet<String> bbhSet1, HashSet<String> bbhSet2, HashSet<String> ngSet) {
		for (String s1 : bbhSet1) {
			for(String s2 : bbhSet2){
				// Both orders are checked because operon pairs were stored only as sorted key and
				// value.
				if (ngSet.contains(s1 +"\t"+ s2)||ngSet.contains(s2 +"\t"+ s1))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes outFile from resultFile and outFile.WithScore from resultFileWithScore, each only if
	 * doPrediction produced it.
	 */
	public void uniformResult(File outFile) {
		File outFileWithScore = new File(outFile.getParentFile(), outFile.getName()+".WithScore");
		if(new File(outDir,"resultFile").exists()){
			unif(new File(outDir, "resultFile"), outFile);			
		}
		if(new File(outDir, "resultFileWithScore").exists()){
			unif(new File(outDir, "resultFileWithScore"), outFileWithScore);
		}
		
	}
	
	/**
	 * For each tab line, columns 0 and 1 are mapped to names through seedDir/seed.properties,
	 * where an unmapped id prints as null. Column 2, the taxon count or the normalized score, is
	 * carried over, and a comma-separated copy with the raw ids goes to <input name>.bioverse in
	 * outDir.
	 */
	private void unif(File inFile, File outFile){
		try{
			PrintWriter pwOutFile = new PrintWriter(new FileWriter(outFile));
			PrintWriter pwBioverse = new PrintWriter(new File(outDir, inFile.getName() + ".bioverse"));
			BufferedReader brResultFile = new BufferedReader(new FileReader(inFile));
			String line = null;
			Properties prop = MixedStaticMethod.getProperties(new File(inDir, "seedDir/seed.properties"));
			while((line=brResultFile.readLine())!=null){
				String[] rs = line.trim().split("\t");
				pwOutFile.print(prop.getProperty(rs[0])+"\t");
				pwBioverse.print(rs[0]+",");
				pwOutFile.print(prop.getProperty(rs[1])+"\t");
				pwBioverse.print(rs[1]+",");
				pwOutFile.print("Gene operon method\t");
				pwOutFile.println(rs[2]);
				pwBioverse.println(rs[2]);

				pwOutFile.flush();
				pwBioverse.flush();
			}
			log.info("The result of the GOM method has been uniformed");
			pwOutFile.close();
			pwBioverse.close();
			brResultFile.close();
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException",ie);
		}		
	}

	@Override
	public void uniformResult() {
		// The score variant therefore lands in outDir/candidate.gom.WithScore.
		File out = new File(outDir, "candidate.gom");		
		uniformResult(out);

	}

}
