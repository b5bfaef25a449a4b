/*
 * Merges the pair predictions of four methods into one ranked list, indexed in the fixed order
 * PPM, GFM, GNM, GOM. prepare() loads each method's scored and unscored result files into two maps
 * keyed by an order-independent protein pair, then reads per-method AUC values and a constant k
 * from the AUC file. doPrediction() turns each method's AUC values into a weight, combines the
 * weighted scores per pair, and writes sorted scored and unscored files. uniformResult() rewrites
 * those two files with protein names looked up in the seed properties and adds bioverse copies.
 * Calls must run in that order, since each step reads what the previous one stored or wrote.
 */
package org.zalvilio.util.ppi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalvilio.util.MixedStaticMethod;
import org.zalvilio.util.PPI;

public class UnionScoring implements PPI{
	/**Log class to record running status*/
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	/**File object to store the the result file of each method*/
	private File inDir = null;

	/**
	 * Only used to find seedDir/seed.properties, which maps protein ids to names in uniformResult.
	 */
	private File alltoAllDir = null;
	/**File object to store the result directory*/
	private File outDir = null;
	/**File object to store the temporate directory*/
	private File tmpDir = null;
	
	/**
	 * Read by prepare: a "K <value>" line and rows "PPM|GFM|GNM|GOM" followed by three numbers.
	 */
	private File aucFile = null;
	
	/**
	 * Key is "id1\tid2" with the ids sorted; value holds four score strings, one per method slot,
	 * and "0" where a method has no line for the pair.
	 */
	private HashMap<String,ArrayList<String>> candidate = new HashMap<String,ArrayList<String>>();
	/**
	 * Same layout as candidate, filled from the unscored resultFile of GFM, GNM and GOM and from
	 * the scored PPM file.
	 */
	private HashMap<String,ArrayList<String>> candidateNoScore = new HashMap<String,ArrayList<String>>();

	/**
	 * Stays 0 when the AUC file has no K line; then every factor in formula is 0 and each weight
	 * becomes 1 for nonzero AUC values.
	 */
	private double k = 0.0;
	
	/**
	 * Each array keeps columns 1 to 3 of its method's AUC row. A method with no row keeps zeros;
	 * with k > 0, -k/0 is -Infinity, exp gives 0, and its weight works out to 0.
	 */
	private double aucPPM[] = new double[3];
	private double aucGFM[] = new double[3];
	private double aucGNM[] = new double[3];
	private double aucGOM[] = new double[3];
	
	public UnionScoring(){
		this.inDir = new File("Result");
		this.alltoAllDir = new File("AlltoAllBlastPTableOut");
		this.outDir = new File("Result/union");
		this.tmpDir = new File(this.outDir,"tmp");
		aucFile = new File("auc.mat");
		if(!this.outDir.exists()){
			this.outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!this.tmpDir.exists()){
			this.tmpDir.mkdirs();
		}
	}
	
	
	/**
	 * @param inDir File The data directory that contains the result file of each method
	 * @param outDirRoot File The result directory that contained all the result of all the methods
	 */
	public UnionScoring(File inDir,File aucFile, File alltoAllDir,File outDirRoot) {
		// Missing inputs are only logged here; prepare() then skips result files that do not exist,
		// and returns false without the AUC file.
		this.inDir = inDir;
		this.alltoAllDir = alltoAllDir;
		this.aucFile = aucFile;
		this.outDir = new File(outDirRoot,"union");
		this.tmpDir = new File(this.outDir,"tmp");
		if(!inDir.exists()){
			log.severe("The in directory for union scoring is not exists!");
		}
		else if(!inDir.isDirectory()){
			log.severe("The in directory for union scoring is not a direcotry");
		}
		if(!aucFile.exists()){
			log.severe("The auc file for union scoring does not exists!");
		}
		if(!this.outDir.exists()){
			this.outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!this.tmpDir.exists()){
			this.tmpDir.mkdirs();
		}
	}
	
	/**
	 * Absent result files are skipped, so their slots stay "0". The AUC file is read last, and the
	 * return value also depends on it.
	 */
	public boolean prepare(){
		File ppmFile = new File(this.inDir,"PPM/resultFileWithScore");
		File gfmFile = new File(this.inDir,"GFM/resultFileWithScore");
		File gnmFile = new File(this.inDir,"GNM/resultFileWithScore");
		File gomFile = new File(this.inDir,"GOM/resultFileWithScore");
		
		File gfmF = new File(this.inDir,"GFM/resultFile");
		File gnmF = new File(this.inDir,"GNM/resultFile");
		File gomF = new File(this.inDir,"GOM/resultFile");
		
		if(ppmFile.exists())
			this.setMap(ppmFile, this.candidate, 0);
		if(gfmFile.exists())
			this.setMap(gfmFile, this.candidate, 1);
		if(gnmFile.exists())
			this.setMap(gnmFile, this.candidate, 2);
		if(gomFile.exists())
			this.setMap(gomFile, this.candidate, 3);
		
		// PPM's scored file stands in for its unscored slot.
		if(ppmFile.exists())
			this.setMap2(ppmFile, this.candidateNoScore, 0);
		if(gfmF.exists())
			this.setMap2(gfmF, this.candidateNoScore, 1);
		if(gnmF.exists())
			this.setMap2(gnmF, this.candidateNoScore, 2);
		if(gomF.exists())
			this.setMap2(gomF, this.candidateNoScore, 3);
		try(BufferedReader bR = new BufferedReader(new FileReader(this.aucFile))){
			String line = null;
			while((line = bR.readLine())!=null){
				// matches needs the whole line to fit, and the value is the second whitespace
				// token. A row with fewer than three numbers or a non-numeric token throws an
				// unchecked exception that the IOException handler does not catch.
				if(line.matches("K\\s+.*")){
					this.k = Double.parseDouble(line.split("\\s+")[1]);
				}
				
				if(line.matches("PPM\\s+.*")){
					String[] tmp = line.split("\\s+");
					for(int i = 1; i< 4; i++){
						this.aucPPM[i-1] = Double.parseDouble(tmp[i]);
					}
				}
				if(line.matches("GFM\\s+.*")){
					String[] tmp = line.split("\\s+");
					for(int i = 1; i< 4; i++){
						this.aucGFM[i-1] = Double.parseDouble(tmp[i]);
					}
				}
				if(line.matches("GNM\\s+.*")){
					String[] tmp = line.split("\\s+");
					for(int i = 1; i< 4; i++){
						this.aucGNM[i-1] = Double.parseDouble(tmp[i]);
					}
				}
				if(line.matches("GOM\\s+.*")){
					String[] tmp = line.split("\\s+");
					for(int i = 1; i< 4; i++){
						this.aucGOM[i-1] = Double.parseDouble(tmp[i]);
					}
				}
			}
		}catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
			// Without the AUC values every weight would be 0/0.
			return false;
		}
		// True only when the AUC file was read and at least one scored pair was loaded.
		return this.candidate.size() != 0;
	}
	
	/**
	 * Reads "id1 id2 score" lines split on whitespace and stores the score text in slot idx of the
	 * pair's list.
	 */
	private void setMap(File f,HashMap<String,ArrayList<String>> hsMap,int idx){
		try (BufferedReader bR = new BufferedReader(new FileReader(f))) {
			String[] zero = {"0","0","0","0"};
			String line = null;
			while((line = bR.readLine())!=null){
				String[] tmp = line.split("\\s+");
				// Lines with fewer than three tokens are skipped; extra tokens are ignored.
				if(tmp.length<3)continue;
				// the pair key is order independent
				Arrays.sort(tmp,0,2);
				String pair = tmp[0]+"\t"+tmp[1];
				ArrayList<String> al = hsMap.get(pair);
				// A new ArrayList copies zero, so each pair gets its own list and setting one slot
				// does not touch the others.
				if(al == null)
					hsMap.put(tmp[0]+"\t"+tmp[1], al = new ArrayList<String>(Arrays.asList(zero)));
				// If a pair appears again in the same file, the later score overwrites the earlier
				// one.
				al.set(idx, tmp[2]);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	/**
	 * Works the same way as setMap, but it is called with the unscored result files.
	 */
	private void setMap2(File f,HashMap<String,ArrayList<String>> hsMap,int idx){
		try (BufferedReader bR = new BufferedReader(new FileReader(f))) {
			String[] zero = {"0","0","0","0"};
			String line = null;
			while((line = bR.readLine())!=null){
				String[] tmp = line.split("\\s+");
				if(tmp.length<3)continue;
				Arrays.sort(tmp,0,2);
				String pair = tmp[0]+"\t"+tmp[1];
				ArrayList<String> al = hsMap.get(pair);
				if(al == null)
					hsMap.put(tmp[0]+"\t"+tmp[1], al = new ArrayList<String>(Arrays.asList(zero)));
				al.set(idx, tmp[2]);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	/**
	 * Combines the scores of all methods: each method gets a weight from its AUC values,
	 * and the union score is 1 - prod(1 - w * score).
	 */
	public void doPrediction() {
		File resultFileWithScore = new File(this.outDir,"resultFileWithScore");
		File resultFileNoScore = new File(this.outDir,"resultFile");
		// Example: k = 1 and AUC values {0.5, 0.5, 0.5} give factors 1 - e^-2 ≈ 0.8647 each; their
		// product is ≈ 0.6466, so the weight is ≈ 0.3534.
		double w_PPM = formula(this.aucPPM);
		double w_GFM = formula(this.aucGFM);
		double w_GNM = formula(this.aucGNM);
		double w_GOM = formula(this.aucGOM);
		double[] w = {w_PPM,w_GFM,w_GNM,w_GOM};
		try{
			PrintWriter pw = new PrintWriter(new FileWriter(resultFileWithScore));
			PrintWriter pwN = new PrintWriter(new FileWriter(resultFileNoScore));
			List<PairScore> lps = new ArrayList<PairScore>();
			for(Map.Entry<String, ArrayList<String>> me : this.candidate.entrySet()){
				String key = me.getKey();
				ArrayList<String> al = me.getValue();
				double score = 1.0;
				// Example: weights {0.5, 0.4, 0, 0} and scores {0.8, 0.5, 0, 0} give (1 - 0.4) *
				// (1 - 0.2) = 0.48, so the union score is 0.52.
				for(int i = 0; i < 4; i++){
					score *= 1.0-w[i]*Double.parseDouble(al.get(i));
				}
				score = 1.0-score;
				// The pair key goes in prot1 and the list text goes in prot2, so each line has
				// four tab-separated fields: id1, id2, "[s0, s1, s2, s3]" and the union score.
				lps.add(new PairScore(key, al.toString(), score));
			}
			if(lps.size()>0){
				Collections.sort(lps);
				for(PairScore ps: lps){
					pw.println(ps.prot1+"\t"+ps.prot2+"\t"+ps.score);
					pw.flush();
				}
			}
			pw.close();
			
			// Unsorted; lines come out in HashMap iteration order as "id1\tid2\t[...]".
			for(Map.Entry<String, ArrayList<String>> me : this.candidateNoScore.entrySet()){
				String key = me.getKey();
				ArrayList<String> al = me.getValue();
				pwN.println(key+"\t"+al);
				pwN.flush();
			}
			pwN.close();
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	private class PairScore implements Comparable<PairScore>{
		private final String prot1;
		private final String prot2;
		private final double score;
		public PairScore(String prot1, String prot2, double score){
			this.prot1 = prot1; this.prot2 = prot2; this.score = score;
		}
		public String prot1() {return prot1;
		}public String prot2(){return prot2;
		}public double score(){return score;}
		
		// descending order of score
		public int compareTo(PairScore ps){
			// signum keeps small differences such as 0.02 from truncating to 0, so higher scores
			// sort first and only equal scores compare as 0.
			return (int)Math.signum(ps.score() - this.score);
		}
		
	}
	
	/** Weight of a method: 1 - prod(1 - exp(-k / auc)). */
	private double formula(double[] d){
		// Each AUC value t adds the factor 1 - exp(-k/t); a larger t makes exp(-k/t) larger and
		// the factor smaller, so the weight grows.
		double res = 1;
		for(double t : d){
			res *= 1-Math.exp(-k/t);
		}
		return 1-res;
	}

	
	/**
	 * Writes the results with and without score using protein names, plus bioverse files.
	 */
	public void uniformResult(File outFile,File outFileNoScore) {
		// Reads the two files doPrediction wrote, so it must run after it.
		try(PrintWriter pwOutFile = new PrintWriter(new FileWriter(outFile));
			PrintWriter pwOutFileNoScore = new PrintWriter(new FileWriter(outFileNoScore));
			BufferedReader brResultFile = new BufferedReader(new FileReader(new File(this.outDir,"resultFileWithScore")));
			PrintWriter pwBioverseScore = new PrintWriter(new File(this.outDir,"resultFileWithScore.bioverse"));
			BufferedReader brResultFileNoScore = new BufferedReader(new FileReader(new File(this.outDir,"resultFile")));
			PrintWriter pwBioverse = new PrintWriter(new File(this.outDir,"resultFile.bioverse"))){
			String line = null;
			// getProperty returns null for an id missing from the seed properties, and print then
			// writes "null".
			Properties prop = MixedStaticMethod.getProperties(new File(this.alltoAllDir,"seedDir/seed.properties"));
			while((line = brResultFile.readLine()) != null){
				// Splits on tabs only, because the list text "[a, b, c, d]" contains spaces and
				// has to stay one field.
				String[] rs = line.trim().split("\t");

				pwOutFile.print(prop.getProperty(rs[0])+"\t");
				pwBioverseScore.print(rs[0]+",");
				pwOutFile.print(prop.getProperty(rs[1])+"\t");
				pwBioverseScore.print(rs[1]+",");
				pwOutFile.print("protein union method\t");
				// rs[2] is the per-method list and rs[3] is the union score; the bioverse line
				// keeps only the score.
				pwOutFile.println(rs[2]+"\t"+rs[3]);
				pwBioverseScore.println(rs[3]);
		
	
				pwOutFile.flush();
				pwBioverseScore.flush();
			}
			while((line = brResultFileNoScore.readLine()) != null){
				String[] rs = line.trim().split("\t");

				pwOutFileNoScore.print(prop.getProperty(rs[0])+"\t");
				pwBioverse.print(rs[0]+",");
				pwOutFileNoScore.print(prop.getProperty(rs[1])+"\t");
				pwBioverse.print(rs[1]+",");
				pwOutFileNoScore.print("protein union method\t");
				pwOutFileNoScore.println(rs[2]);
				// The unscored bioverse file gives every pair the fixed value 1.
				pwBioverse.println(1);
		
	
				pwOutFileNoScore.flush();
				pwBioverse.flush();
			}
			log.info("The result of the PPM method has been uniformed");
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	
	/**
	 * @see org.zalvilio.util.PPI#uniformResult()
	 */
	public void uniformResult() {
		// Default names for the two named output files, both placed in the union result directory.
		File out = new File(this.outDir,"candidate.union.WithScore");
		File outN = new File(this.outDir,"candidate.union");
		this.uniformResult(out,outN);
	}


	

	
}
