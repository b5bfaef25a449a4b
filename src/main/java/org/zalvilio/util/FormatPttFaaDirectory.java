package org.zalvilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class manage the ptt and faa files located in the inDir
 * FormatPttFaaDirectory
 * 
 * List objects. The work directory, by default pttfaa, includes
 * several subdirectories whose names are different species;
 * within the subdirectory, there are faa and ptt files.
 * 
 * Output files. In the work directory, a out directory named as 
 * "Formatedpttfaa" possessing a faa directory to store the faa files
 * that being sorted into the species-union formated by "formatdb -i
 * fileName -p T", a ptt directory to store the ptt files being sorted
 * into each species directory, and a IdTaxon.properties file recording
 * the id of each species directory and its directory name.
 */

public class FormatPttFaaDirectory{
	
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	private File inDir = null;
	private PrintWriter idTaxon = null;
	private File outDir = null;
	private File faaDir = null;
	private File pttDir = null;
	/**
	 * Last id handed out; ids start at 1 because it is incremented before use.
	 */
	private int count = 0;
	
	/**
	 * The constructor uses the default work directory pttfaa as
	 * class work directory.
	 */
	public FormatPttFaaDirectory(){
		// pttfaa must exist as a directory, since the format methods list its contents.
		this.inDir = new File("pttfaa");
		this.outDir = new File("Formatedpttfaa");
		this.faaDir = new File(outDir, "faa");
		this.pttDir = new File(outDir, "ptt");
		if(!faaDir.exists()){
			faaDir.mkdirs();
			log.info(faaDir.getAbsolutePath() + " was made!");
		}
		if(!pttDir.exists()){
			pttDir.mkdirs();
			log.info(pttDir.getAbsolutePath() + " was made!");
		}
		try {
			this.idTaxon = new PrintWriter(new FileWriter(new File(outDir, "IdTaxon.properties")));
			log.info("File IdTaxon.properties was created!");
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			log.warning("File \"IdTaxon.properties\" can't be written!");
		} catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	/**
	 * The constructor uses the directory selected by user
	 * as work directory
	 * @param inDir
	 */
	public FormatPttFaaDirectory(File inDir){
		// Failures end the JVM: exit 1 for a missing path, 2 for a path that is not a directory.
		if(!inDir.exists()){
			log.severe("The input file does not exist!");
			System.exit(1);
		}else if(!inDir.isDirectory()){
			log.severe("The input file is not a directory!");
			System.exit(2);
		}
		this.inDir = inDir;
		this.outDir = new File("Formatedpttfaa");
		this.faaDir = new File(outDir, "faa");
		this.pttDir = new File(outDir, "ptt");
		if(!faaDir.exists()){
			faaDir.mkdirs();
			log.info(faaDir.getAbsolutePath() + " was made!");
		}
		if(!pttDir.exists()){
			pttDir.mkdirs();
			log.info(pttDir.getAbsolutePath() + " was made!");
		}
		try {
			this.idTaxon = new PrintWriter(new FileWriter(new File(outDir, "IdTaxon.properties")));
			log.info("File IdTaxon.properties was created!");
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			log.warning("File \"IdTaxon.properties\" can't be written!");
		} catch(IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	
	/**
	 *This method will make every species directory containing their
	 *union file of faa file in the work directory into a single 
	 *file, stored in the faa directory.
	 * @throws IOException
	 */
	@Deprecated
	public void faaFormat() throws IOException{
		for(File f : inDir.listFiles()){
			if(!f.isDirectory()){
				log.info(f.getName() + " is not a directory and omitted!");
			}else{
				count++;
				File faaTax = new File(faaDir, Integer.toString(count));
				// An old file is emptied first because the faa files are appended onto it.
				if(faaTax.exists()){
					faaTax.delete();
					faaTax.createNewFile();
				}
				for(File subf : f.listFiles(new FaaFilter())){
					MixedStaticMethod.concate(faaTax, subf, true);
					log.info(subf.getName() + " was append to the " + f.getName() + " with the number " + count);
				}
			}
		}
	}
	
	/**
	 * This method will make the ptt directory combined with its own 
	 * species directory in the work directory, and storing its own
	 * ptt files in those species directory then in turn.
	 */
	@Deprecated
	public void pttFormat(){
		for(File f : inDir.listFiles()){
			if(!f.isDirectory()){
				log.info(f.getName() + "is not a directory and omitted!");
			}else{
				// Unlike format(), copies go under the species directory's name, not its number.
				File tax = new File(pttDir, f.getName());
				if(!tax.exists()){
					tax.mkdir();
				}
				log.info(tax.getName() + " was made in the ptt sub directory!");
				for(File subf : f.listFiles(new PttFilter())){
					File sf = new File(tax, subf.getName());
					MixedStaticMethod.concate(sf, subf, false);
					log.info(sf.getName() + " was write to " + sf.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * This method numbers every species directory in the work directory,
	 * records the number and directory name in IdTaxon.properties,
	 * joins its faa files into a single marked file in the faa directory
	 * formatted by formatdb, and copies its ptt files into a numbered
	 * directory under the ptt directory.
	 * @throws IOException
	 */
	public void format() throws IOException{
		// listFiles gives no fixed order, so the id a species gets can differ between runs; within
		// one run the same id names its IdTaxon line, faa database and ptt directory.
		for(File f : inDir.listFiles()){
			if(!f.isDirectory()){
				log.info(f.getName() + " is not a directory and omitted!");
			}else{
				count++;
				// Lines read "<id>\t<directory name>", e.g. "1\tEscherichia_coli";
				// FormatOperonDirectory matches its file names against these.
				idTaxon.print(count + "\t");
				idTaxon.println(f.getName());
				idTaxon.flush();
				log.info("Pair: \"" + count + " "+ f.getName() + "\" is recorded!");
				File faaTax = new File(faaDir, Integer.toString(count) + "Src");
				// Cleared so a rerun does not append onto an earlier run's concatenation.
				if(faaTax.exists()){
					faaTax.delete();
					faaTax.createNewFile();
				}
				for(File subf : f.listFiles(new FaaFilter())){
					MixedStaticMethod.concate(faaTax, subf, true);
					log.info(subf.getName() + " was append to the " + f.getName() + " with the number " + count);
				}
				
				String faaId = Integer.toString(count);
				File faaFormated = new File(faaDir, faaId);
				File faaProperty = new File(faaDir, faaId + ".properties");
				File faaLen = new File(faaDir, faaId + ".len");
				// The joined file is marked into file <id>, which formatdb formats in place within
				// faaDir, so the database name equals the id BatchAlltoAllBlastp looks up.
				MixedStaticMethod.markNormSequenceFile(count, faaTax, faaProperty, faaFormated, faaLen);
				Process proc = new ProcessBuilder("formatdb", "-i", faaId, "-p", "T").directory(faaDir)
						.redirectErrorStream(true).start();
				log.info("formatdb is running!");
				// formatdb's output is read to its end, so it cannot stall on a full pipe.
				try (BufferedReader outBr = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
					String lout = null;
					while ((lout = outBr.readLine()) != null)
						log.fine(lout);
				}
				try {
					proc.waitFor();
					log.info("The file " + count + " is formated by formatdb!");
				} catch (InterruptedException ite) {
					ite.printStackTrace();
					log.log(Level.WARNING, "InterruptedException", ite);
				}
				System.gc();
				
				// The ptt directory uses the same id as the faa database.
				File tax = new File(pttDir, faaId);
				if(!tax.exists()){
					tax.mkdir();
				}
				log.info(tax.getName() + " was made in the ptt sub directory!");
				for(File subf : f.listFiles(new PttFilter())){
					File sf = new File(tax, subf.getName());
					MixedStaticMethod.concate(sf, subf, false);
					log.info(sf.getName() + " was write to " + sf.getAbsolutePath());
				}
			}
		}
		idTaxon.close();
	}
	
	

	
	/**
	 * Inner Class
	 * A filenameFilter to filter file with the extension ".faa"
	 */
	private class FaaFilter implements FilenameFilter{
		public boolean accept(File dir, String name){
			return name.endsWith(".faa");
		}
	}

	
	/**
	 * Inner Class
	 * A filenameFilter to filter file with the extension ".ptt"
	 */
	private class PttFilter implements FilenameFilter{
		public boolean accept(File dir, String name){
			return name.endsWith(".ptt");
		}
	}
}
