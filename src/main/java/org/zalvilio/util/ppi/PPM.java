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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalvilio.util.MixedStaticMethod;
import org.zalvilio.util.PPI;
import org.zalvilio.util.exception.PPIException;
import org.zalvilio.util.jni.JETreat;

/**
 * Protein interaction prediction based on phylogenetic profiles (PPM method).
 */

public class PPM implements PPI{
	
	/**Log class to record running status*/
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	/**File object to store the the all to all blast table out file and the seed id*/
	private File inDir = null;
	/**File object to store the result directory*/
	private File outDir = null;
	/**File object to store the temporate directory*/
	private File tmpDir = null;
	/**The number of the taxon that used in this method*/
	private int taxNum = 0;
	/**A  filter*/
	private seedOutFileFilter soff = new seedOutFileFilter();
	/**File object to store the gi number*/
	private File giTxt = null;
	/**File object to store the taxon id*/
	private File taxTxt = null;
	/**File object to store the E value file*/
	private File EvalueFile = null;
	
	/**
	 * Paths are relative to the working directory. The result and tmp directories are created
	 * here, so prepare() can write into tmpDir right away.
	 */
	public PPM() {
		this.inDir = new File("AlltoAllBlastPTableOut");
		this.outDir = new File("Result/PPM");
		this.tmpDir = new File(this.outDir,"tmp");
		this.giTxt = new File(this.tmpDir,"gi.txt");
		this.taxTxt = new File(this.tmpDir,"tax.txt");
		this.EvalueFile = new File(this.tmpDir,"EvalueFile");
		if(!this.outDir.exists()){
			this.outDir.mkdirs();
			log.info("The result directory was created!");
		}
		if(!this.tmpDir.exists()){
			this.tmpDir.mkdirs();
		}
	}
	
	/**
	 * @param inDir File The data directory that contains the AlltoAllBlastPTableOut file and seed id files
	 * @param outDirRoot File The result directory that contained all the result of all the methods
	 */
	public PPM(File inDir,File outDirRoot) throws PPIException {
		// Output goes under outDirRoot/PPM. Only inDir is checked; a missing or non-directory
		// inDir throws, while output directories are created when absent.
		this.inDir = inDir;
		this.outDir = new File(outDirRoot,"PPM");
		this.tmpDir = new File(this.outDir,"tmp");
		this.giTxt = new File(this.tmpDir,"gi.txt");
		this.taxTxt = new File(this.tmpDir,"tax.txt");
		this.EvalueFile = new File(this.tmpDir,"EvalueFile");
		if(!inDir.exists()){
			log.severe("The in directory for the prediction based on profile is not exists!");
			throw new PPIException
			("The in directory for the prediction based on profile is not exists!");
		}
		if(!inDir.isDirectory()){
			log.severe("The in directory for the prediction based on profile is not a direcotry");
			throw new PPIException
			("The in directory for the prediction based on profile is not a direcotry");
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
	 * Uses SelectedTaxon.properties from the working directory and keeps hits with an E value of
	 * at most 1e-4.
	 */
	public boolean prepare() throws PPIException {
		return prepare(new File("SelectedTaxon.properties"),1e-4);
	}
	
	/**
	 * @param selectedTaxonFile File that contains the taxon id of the species that will be used in this method,default is "SelectedTaxon.properties" 
	 * @return true if successful
	 * @throws PPIException
	 */
	public boolean prepare(File selectedTaxonFile,double eValueCutoff) throws PPIException {
		// inDir must hold both BlastPTableOut (one table per taxon) and seedDir (with
		// seed.properties); otherwise nothing is written.
		if(!new File(this.inDir,"BlastPTableOut").exists() || 
				!new File(this.inDir,"seedDir").exists()){
			log.severe("The file structure of the in directory is wrong. "
					+ "It must have tow directories that named \"BlastPTableOut\" and \"seedDir\" ");
			throw new PPIException();
		}
		File tableOut = new File(this.inDir,"BlastPTableOut");
		File seedDir = new File(this.inDir,"seedDir");

		// With no taxon file, the default filter accepts every name starting with "seed", so all
		// taxa are used.
		if(selectedTaxonFile.exists()){
			this.soff = new seedOutFileFilter(selectedTaxonFile);
			log.info("The taxon use the taxons set in the "+selectedTaxonFile.getAbsolutePath());
		}
		
		// gi.txt lists the seed ids one per line, in the order getId returns them.
		ArrayList<String> seedId = MixedStaticMethod.getId(new File(seedDir,"seed.properties"));
		try(PrintWriter pwGiTxt = new PrintWriter(this.giTxt);
			PrintWriter pwTaxTxt = new PrintWriter(this.taxTxt);
			PrintWriter pwEvalueFile = new PrintWriter(this.EvalueFile)){
			
			for(String id : seedId){
				pwGiTxt.println(id);
			}
			pwGiTxt.flush();
			// Each accepted file is one taxon. taxNum counts the lines written to tax.txt, and
			// doPrediction passes both to JETreat, so the two must stay in step.
			this.taxNum = 0;
			for(File f : tableOut.listFiles(this.soff)){
				// Every "seed_" is removed, e.g. "seed_1234" gives taxon "1234".
				String tax = f.getName().replaceAll("seed_", "");
				pwTaxTxt.println(tax);
				pwTaxTxt.flush();
				this.taxNum++;
				try (BufferedReader bRd = new BufferedReader(new FileReader(f))) {
					String line = null;
					// keeps the smallest E value per gi within the cutoff
					Map<String,String> tmpMap = new HashMap<String,String>();
					while((line = bRd.readLine()) != null){
						// Columns are tab separated: column 0 is the query id and column 10 the E
						// value, as in BLAST tabular output. A line with fewer than 11 columns throws
						// ArrayIndexOutOfBoundsException, which is not caught here.
						String gi = line.split("\t")[0];
						String e = line.split("\t")[10];
						// A hit equal to the cutoff is kept.
						if(Double.parseDouble(e) > eValueCutoff) 
							continue;
						String giV = tmpMap.get(gi);
						if(giV == null){
							tmpMap.put(gi, e);
							continue;
						}
						// On duplicate ids only the smaller E value survives, e.g. 1e-8 and 1e-20 keep
						// 1e-20.
						double eBefore = Double.parseDouble(giV);
						if(eBefore > Double.parseDouble(e))
							tmpMap.put(gi, e);
					}
				
					// One line per "gi, taxon, best E value". An id with no hit within the cutoff has
					// no line for that taxon.
					for(Map.Entry<String, String> me : tmpMap.entrySet()){
						pwEvalueFile.println(me.getKey() + "\t" + tax + "\t" + me.getValue());
						pwEvalueFile.flush();
					}
				}
			}
			pwGiTxt.close();
			log.info("The seed id has been written into the file \""+this.giTxt.getAbsoluteFile()+"\"!");
			pwTaxTxt.close();
			log.info("The taxon id has been written into the file \""+this.taxTxt.getAbsoluteFile()+"\"!");
			pwEvalueFile.close();
			log.info("The E value file has been written into the file \""+this.EvalueFile.getAbsoluteFile()+"\"!");
			// True only when all three files were written; an IOException returns false.
			return true;
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		return false;
	}
	
	/**
	 * A filter for the directory that contains the all to all blast table out file <p.
	 * It ensures that only the file that be specified in the "SelectedTaxon.properties" will be accepted
	 */
	private class seedOutFileFilter implements FilenameFilter{
		private ArrayList<String> taxList = null;
		public seedOutFileFilter(){}
		public seedOutFileFilter(File selectedTaxon){
			this.taxList = MixedStaticMethod.getId(selectedTaxon);
		}
		/**
		 * With a taxon list, a name must start with "seed_" and the text between the first and
		 * second underscore must be listed, e.g. "seed_1234_x" is checked as "1234".
		 */
		public boolean accept(File dir, String name) {
			if(taxList == null){
				return name.startsWith("seed");
			}
			else{
				if(name.startsWith("seed_")){
					String taxId = name.split("_")[1];
					log.fine("TaxID: "+taxId+" has been used for reference genome!");
					if(taxList.contains(taxId)){
						return true;
					}
				}
			}
			return false;
		}
		
	}
	
	
	
	/**
	 * Default joint entropy cutoff is 0.35.
	 */
	public void doPrediction() {
		this.doPrediction(0.35);
	}
	
	/**
	 * @param jointEntropyCutoff double The cutoff of the Joint Entropy
	 */
	public void doPrediction(double jointEntropyCutoff){
		File resultFile = new File(this.tmpDir,"resultFileWithScore");
		File profileFile = new File(this.tmpDir,"profileFile");
		List<PairScore> lps = new ArrayList<PairScore>();
		log.info("Calculte the joint entropy");
		
		log.info("Taxon number: "+Integer.toString(this.taxNum)+
				"\nGi file: "+this.giTxt.getAbsolutePath()+
				"\nTaxon file: "+this.taxTxt.getAbsolutePath()+
				"\nE value file: "+this.EvalueFile.getAbsolutePath()+
				"\ntmp Directory: "+resultFile.getAbsolutePath()+
				"\nout file name: "+profileFile.getAbsolutePath());
		
		// Native call that reads the three tmp files and writes resultFile and profileFile. It
		// relies on taxNum, so prepare() must have run on this same instance first.
		JETreat.doJointEntropyTreat(jointEntropyCutoff, this.taxNum
										, this.giTxt.getAbsolutePath()
										, this.taxTxt.getAbsolutePath()
										, this.EvalueFile.getAbsolutePath()
										, resultFile.getAbsolutePath()
										, profileFile.getAbsolutePath());
		log.info("The cutoff for the joint entropy is "+jointEntropyCutoff);

		log.info("The joint entropy was calculated");
		try(PrintWriter pwScore = new PrintWriter(new File(this.outDir,"resultFileWithScore"));
			BufferedReader bRScore = new BufferedReader(new FileReader(resultFile))){
			String lScore = null;
			double maxScore = 0.0;
			// Only lines with exactly three whitespace-separated fields are used: two ids and a
			// score.
			while((lScore = bRScore.readLine())!=null){
				String[] tmp = lScore.trim().split("\\s+");
				if(tmp.length != 3) continue;
				double sc = Double.parseDouble(tmp[2]);
				// maxScore starts at 0, so only positive scores can raise it.
				maxScore = maxScore<sc?sc:maxScore;
				lps.add(new PairScore(tmp[0],tmp[1],sc));
			}
			// Without any positive score the divisor is 1 and scores are written unchanged,
			// avoiding division by zero.
			if(maxScore == 0.0)
				maxScore = 1.0;
			if(lps.size()>0){
				Collections.sort(lps);
				// scores are normalised by the maximum score
				for(PairScore ps : lps){
					pwScore.println(ps.prot1()+"\t"+ps.prot2()+"\t"+ps.score()/maxScore);
					pwScore.flush();
				}
			}
		}
		catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		// The inputs for JETreat are removed here, so prepare() must run again before another
		// doPrediction(). resultFile and profileFile stay in tmpDir.
		if(this.EvalueFile.exists())
			this.EvalueFile.delete();
		if(this.giTxt.exists())
			this.giTxt.delete();
		if(this.taxTxt.exists())
			this.taxTxt.delete();
		
	}
	
	/**
	 * A inter class holding a protein pair and its score
	 *
	 */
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
			// Descending by score. signum of the difference gives -1, 0 or 1, and a NaN difference
			// counts as equal.
			return (int)Math.signum(ps.score() - this.score);
		}
	}
	
	
	
	/**
	 * Writes the result with protein names and a bioverse file.
	 */
	public void uniformResult(File outFile) {
		try(PrintWriter pwOutFile = new PrintWriter(new FileWriter(outFile));
			PrintWriter pwBioverse = new PrintWriter(new File(this.outDir,"resultFileWithScore.bioverse"));
			BufferedReader brResultFile = new BufferedReader(new FileReader(new File(this.outDir,"resultFileWithScore")))){
			
			String line = null;
			Properties prop = MixedStaticMethod.getProperties(new File(this.inDir,"seedDir/seed.properties"));
			while((line = brResultFile.readLine()) != null){
				String[] rs = line.trim().split("\\s+");
					pwOutFile.print(prop.getProperty(rs[0])+"\t");
					pwBioverse.print(rs[0]+",");
					pwOutFile.print(prop.getProperty(rs[1])+"\t");
					pwBioverse.print(rs[1]+",");
					pwOutFile.print("phylogeny profile method\t");
					pwOutFile.println(rs[2]);
					pwBioverse.println(rs[2]);
					pwOutFile.flush();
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
		File out = new File(this.outDir,"candidate.ppm.WithScore");
		this.uniformResult(out);
	}
}
