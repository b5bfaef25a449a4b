package org.zalvilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalvilio.util.exception.BlastException;

/*
 * A class to make the Blast Analysis of the seed sequence
 * against every species in the formatted directory, and of
 * every species against the seed sequence.
 */
public class BatchAlltoAllBlastp {
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	private File seed = null;
	private File inDir = null;
	private File outDir = null;
	/**
	 * Collects "job name\texit value" from each finished blastp thread; alltoAllBlastp reads it
	 * only after every job has left the pending set. Synchronized, since several threads add to it.
	 */
	private Set<String> blastpExitValueSet;
	
	/**
	 * initialize a new instance of {@code BatchAlltoAllBlastp}
	 * @param seed the seed sequence
	 * @param inDir the directory to store the formated faa database and
	 * sequences files
	 */
	public BatchAlltoAllBlastp(File seed, File inDir) throws BlastException{
		// Both inputs are checked before the out directory is touched, so a failed check creates
		// nothing.
		if(!seed.exists()) {
			log.severe("The seed sequence is not exists!");
			throw new BlastException("The seed sequence is not exists!");
		}
		this.seed = seed;
		if(!inDir.exists()) {
			log.severe("The in directory does not exists!");
			throw new BlastException("The in directory does not exists!");
		}
		if(!inDir.isDirectory()){
			log.severe("The in directory is not a real directory");
			throw new BlastException("The in directory is not a real directory");
		}
		this.inDir = inDir;
		// Resolved against the working directory; mkdir makes only this last level.
		this.outDir = new File("AlltoAllBlastPTableOut");
		if(!this.outDir.exists()){
			this.outDir.mkdir();
			log.info("The out directory AlltoAllBlastPTableOut was made");
		}else{
			log.info("The out directory AlltoAllBlastPTableOut may be overwritten");
		}
		blastpExitValueSet = Collections.synchronizedSet(new HashSet<String>());
	}
	
	/**
	 * initialize a new instance of {@code BatchAlltoAllBlastp}
	 * @param seed A seed sequence
	 * @param inDir dir store pairs of formatDB file and original sequence file
	 * @param outDir the out directory, made if it does not exist
	 * @throws BlastException
	 */
	public BatchAlltoAllBlastp(File seed, File inDir, File outDir) throws BlastException {
		if(!seed.exists()) {
			log.severe("The seed sequence is not exists!");
			throw new BlastException("The seed sequence is not exists!");
		}
		this.seed = seed;
		if(!inDir.exists()) {
			log.severe("The in directory does not exists!");
			throw new BlastException("The in directory does not exists!");
		}
		if(!inDir.isDirectory()){
			log.severe("The in directory is not a real directory");
			throw new BlastException("The in directory is not a real directory");
		}
		this.inDir = inDir;
		this.outDir = outDir;
		if(!this.outDir.exists()){
			this.outDir.mkdir();
			log.info("The out directory AlltoAllBlastPTableOut was made");
		}else{
			log.info("The out directory AlltoAllBlastPTableOut may be overwritten");
		}
		blastpExitValueSet = Collections.synchronizedSet(new HashSet<String>());
	}
	
	/**
	 * Transform the seed sequence into formatted database, 
	 * store them, a seed sequence file, a seed properties file,
	 * a seed id2Gi file, a seed.len file in a seedDir under 
	 * {@code outDir}, by running "formatdb -i seed -p T".
	 * @throws IOException
	 */
	public void formatSeedSeq() throws IOException{
		// The seed database is built under outDir/seedDir, the same path alltoAllBlastp reads, so
		// this method must run before it.
		File seedDir = new File(outDir, "seedDir");
		if(!seedDir.exists()){
			seedDir.mkdirs();
			log.warning("The seed directory does not exist in the out directory");
		}
		File sd = new File(seedDir, "seedSrc");
		MixedStaticMethod.concate(sd, seed, false);
		File sdProp = new File(seedDir, "seed.properties");
		File sdId2Gi = new File(seedDir, "seedGi2Id.properties");
		File sdSeq = new File(seedDir, "seed");
		File sdLen = new File(seedDir, "seed.len");
		MixedStaticMethod.markSequenceFile(sd, sdProp, sdId2Gi, sdSeq, sdLen);
		// The relative name "seed" resolves against seedDir, where sdSeq was just written; "-p T"
		// marks protein input.
		Process proc = Runtime.getRuntime().exec("formatdb -i seed -p T", null, seedDir);
		log.info("Format the seed sequence with formatdb");
		// stderr is drained before waitFor so formatdb cannot stall on a full pipe.
		BufferedReader errorBr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		String lerr = null;
		do{
			lerr = errorBr.readLine();
			log.warning(lerr);
		}while(lerr != null);
		errorBr.close();
		try {
			proc.waitFor();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "InterruptedException", ie);
		}
		System.gc();
		
	}
	
	/**
	 * This method runs blastp of the seed against every species listed in
	 * the IdTaxon.properties under {@code inDir}, and of every species against
	 * the seed, in parallel threads, with at most {@code cpuNum} jobs running at once.
	 * @param cpuNum the max amount of blastp jobs running concurrently.
	 * @param format the output format passed to blastp.
	 * @return the set of "job name\texit value" of every blastp job.
	 * @throws IOException
	 * @throws BlastException 
	 */
	public HashSet<String> alltoAllBlastp(final int cpuNum, final int format) throws IOException, BlastException {
		File blastDir = new File(outDir, "BlastPTableOut");
		if(!blastDir.exists()){
			blastDir.mkdir();
			log.info("The directory for Blastp Table out has been created");
		}
		File seedDir = new File(outDir, "seedDir");
		File dbDir = new File(inDir, "faa");
		File propertiesFile = new File(inDir, "IdTaxon.properties");
		// One taxon id per entry, also used as the database name under inDir/faa. An empty list
		// starts no jobs and ends in the BlastException below.
		ArrayList<String> taxIdAL = MixedStaticMethod.getId(propertiesFile);
		final int num = taxIdAL.size();
		int idx = 0;
		// Pending job names. A name is added before its thread starts and removed by that thread
		// when blastp returns or throws, so size() counts unfinished jobs.
		Set<String> sign = Collections.synchronizedSet(new HashSet<String>());
		for(String taxId : taxIdAL){
			idx++;
			File sd = new File(seedDir, "seed");
			File db = new File(dbDir, taxId);
			// "seed_<id>" runs the seed as query and "<id>_seed" the taxon as query; each name is
			// also the job's output name in blastDir.
			sign.add("seed_" + taxId);
			log.info("ADD: seed_" + taxId + "\t" + sign.toString());
			MultiBlastP mp1 = new MultiBlastP(1, format, "seed_" + taxId, 
					sd, db, blastDir, sign);
			mp1.start();
			sign.add(taxId + "_seed");
			log.info("ADD: " + taxId + "_seed" + "\t" + sign.toString());
			MultiBlastP mp2 = new MultiBlastP(1, format, taxId +"_seed", 
					db, sd, blastDir, sign);
			mp2.start();
			
			log.info(num - idx + " of " + num + " are remaining!");
			// Checked after both jobs of a taxon have started; polls every 500 ms until the next
			// taxon's two jobs fit within cpuNum (a cpuNum below 2 still runs both jobs of a taxon).
			// Each job runs blastp with a cpu count of 1.
			while(sign.size() > Math.max(cpuNum - 2, 0)){
				try {
					log.finest("Wating: " + System.currentTimeMillis());
					Thread.sleep(500);
					log.finest("Wating: " + System.currentTimeMillis());
				} catch (InterruptedException ite) {
					ite.printStackTrace();
					log.log(Level.WARNING, "InterruptedException", ite);
				}
			}
		}
		// Exit values are read only after every job has removed its name.
		while(sign.size() != 0){
			try {
				log.finest("Wating: " + System.currentTimeMillis());
				Thread.sleep(500);
				log.finest("Wating: " + System.currentTimeMillis());
			} catch (InterruptedException ite) {
				ite.printStackTrace();
				log.log(Level.WARNING, "InterruptedException", ite);
			}
		}
		if(blastpExitValueSet.size() == 0){
			throw new BlastException("No Blastp process exit value returned!");
		}
		// The sum is nonzero if any job failed; the product is nonzero only if every job failed.
		// E.g. exits {0, 3}: sum 3 warns, product 0 passes; exits {1, 3}: product 3 throws.
		int exitValueSum = 0;
		int exitValuePro = 1;
		for(String s : blastpExitValueSet){
			int exitValue = Integer.parseInt(s.split("\t")[1]);
			if(exitValue != 0){
				log.warning(s);
			}
			exitValueSum += exitValue;
			exitValuePro *= exitValue;
		}
		if(exitValueSum != 0){
			log.warning("Some thing wrong with blastp process");
		}
		if(exitValuePro != 0){
			throw new BlastException("All Blastp processes errored!");
		}
		// Returns a copy, so callers cannot change this instance's set.
		return new HashSet<String>(blastpExitValueSet);
	}
	

	
	/**
	 * A thread running one blastp job, which removes its name from
	 * {@code sign} and records its exit value when done.
	 */
	private class MultiBlastP extends Thread{
		/**
		 * One blastp run per thread. The set passed as sign must be synchronized, since several
		 * threads remove from it.
		 */
		private int cpuNum;
		private int format;
		private String outfileName;
		private File seedFile;
		private File database;
		private File outDir;
		private Set<String> sign = null;
		
		public MultiBlastP(int cpuNum, int format, String outfileName, File seedFile, File database,
				File outDir, Set<String> sign) {
			this.cpuNum = cpuNum;
			this.format = format;
			this.outfileName = outfileName;
			this.seedFile = seedFile;
			this.database = database;
			this.outDir = outDir;
			this.sign = sign;
		}
		
		public void run(){
			try {
				int errorCode = MixedStaticMethod.blastP(
						cpuNum, 
						format,
						outfileName, 
						seedFile, 
						database, 
						outDir);
				log.info("EXIT VALUE: " + errorCode);
				blastpExitValueSet.add(outfileName + "\t" + errorCode);
				log.fine(seedFile.getAbsolutePath() + " to " + database.getAbsolutePath()
						+ " BLASTP has been done!");
			} catch (BlastException be) {
				be.printStackTrace();
				log.severe("Some Thing Wrong with the BLASTP");
			} finally {
				// Removed only after blastp returns or throws, and after its exit value is
				// recorded, so the wait loops treat the job as running until then.
				sign.remove(outfileName);
				log.info("REMOVE: " + outfileName + "\t" + sign.toString());
			}
		}
	}
}
