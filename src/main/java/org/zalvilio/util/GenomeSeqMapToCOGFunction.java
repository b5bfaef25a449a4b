package org.zalvilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * A class to make seed rpsblast to the cog database, and output 
 * the result
 */
public class GenomeSeqMapToCOGFunction {

	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	private File seedFile = null;
	private File cogDatabase = null;
	private File outDir = null;
	private File cddid2Fun = null;

	/**
	 * Initialize a new instance of {@code GenomeSeqMapToCOGFunction}
	 * @param seedFile seed genome sequence file
	 * @param cogDatabase cog database directory, containing the rpsblast database "Cog".
	 * @param outDir the output directory of class {@code GenomeSeqMapToCOGFunction}
	 * @param cddid2Fun properties file mapping CDD ids to COG function letters
	 */
	public GenomeSeqMapToCOGFunction(File seedFile, File cogDatabase, File outDir, File cddid2Fun) {
		this.seedFile = seedFile;
		this.cogDatabase = cogDatabase;
		this.outDir = outDir;
		this.cddid2Fun = cddid2Fun;
	}
	
	/**
	 * This method will make seed genome sequence blast to the cog database and parse the result.
	 * In case of some sequence fail to make hits to the cog, the sequence will have a char as 
	 * "X" as its cog annotation for them
	 * @param cpuNum the cpu amount used by rpsblast
	 * @param eValueCutoff the e-value cutoff used by rpsblast
	 */
	public void mapToCOGFunction(int cpuNum, double eValueCutoff){
		// Keys are CDD ids without the "gnl|CDD|" prefix; values hold one or more COG function
		// letters.
		Properties pro = MixedStaticMethod.getProperties(cddid2Fun);
		log.info("The file of seed genome sequence mapping to COG function \"seed.cog\" is created!");
		Process proc = null;
		Map<String,HashSet<String>> cogMap = new HashMap<String,HashSet<String>>();
		Map<String,HashSet<String>> nullMap = new HashMap<String,HashSet<String>>();
		try (PrintWriter pwOut = new PrintWriter(new File(outDir, "seed.cog"))) {
			// "-m 8" gives tabular hits: column 0 is the query id, column 1 the subject id.
			proc = Runtime.getRuntime().exec("rpsblast -i " +
					seedFile.getAbsolutePath() + " -d " +
					cogDatabase.getAbsolutePath() + "/Cog -m 8 -e " + eValueCutoff + " -a " + cpuNum);
			log.info("rpsblast -i " +
					seedFile.getAbsolutePath() + " -d " +
					cogDatabase.getAbsolutePath() + "/Cog -m 8 -e " + eValueCutoff + " 1e-5 -a " + cpuNum);
			// stderr is drained in its own thread while stdout is read below, so rpsblast cannot
			// stall on a full stderr pipe.
			final BufferedReader errorBr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			Thread errorDrain = new Thread(){
				public void run(){
					try {
						String line = null;
						while((line = errorBr.readLine())!=null){
							System.err.println(line);
						}
						errorBr.close();
					} catch(IOException ie){
						log.log(Level.WARNING, "IOException", ie);
					}
				}
			};
			errorDrain.start();
			BufferedReader bR = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String ls = null;
			while((ls=bR.readLine())!= null){
				String[] sp = ls.split("\t");
				String sd = sp[0];
				// E.g. "gnl|CDD|12345" looks up key "12345"; hits with no mapping are skipped.
				String cog = pro.getProperty(sp[1].replaceAll("gnl\\|CDD\\|", ""));
				if(cog == null) continue;
				HashSet<String> func = cogMap.get(sd);
				if(func == null) cogMap.put(sd, func=new HashSet<String>());
				// A multi-letter value such as "KL" adds K and L separately; each protein keeps
				// each letter once across all its hits.
				if(cog.length()==1) func.add(cog);
				if(cog.length()>1){
					for(char c:cog.toCharArray()) func.add(String.valueOf(c));
				}
			}
			bR.close();
			errorDrain.join();
			proc.waitFor();
			
			// Every FASTA header first gets "X"; putAll below replaces it for proteins with a
			// mapped hit. The id is the whole header line with '>' removed, so it must equal
			// rpsblast's query id to be replaced.
			BufferedReader bRNull = new BufferedReader(new FileReader(seedFile));
			String lnull = null;
			while((lnull=bRNull.readLine())!= null){
				if(lnull.matches(".*>.*")){
					String proteinId = lnull.trim().replaceAll(">", "");
					HashSet<String> hs = new HashSet<String>(); hs.add("X");
					nullMap.put(proteinId, hs);
				}
			}
			bRNull.close();
			nullMap.putAll(cogMap);
			for(Map.Entry<String, HashSet<String>> me : nullMap.entrySet()){
				String key = me.getKey();
				HashSet<String> hs = me.getValue();
				for(String s : hs){
					// One "id,letter" line per letter; HashMap order is unspecified.
					pwOut.println(key+","+s);
				}
				pwOut.flush();
			}
		} catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		} catch(InterruptedException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "InterruptedException", ie);
		}
		System.gc();
		
	}
}
