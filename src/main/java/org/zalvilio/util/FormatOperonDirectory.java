package org.zalvilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * A class to format the operon directory work directory specified.
 * Generate a copy of each operon file named by its id under 
 * "Formatedoperon/operon" and a operonIdTaxon.properties under
 * "Formatedoperon" by choosing the operon file owned coherent
 * taxonomy information base on the "Formatedpttfaa/IdTaxon.properties"
 */
public class FormatOperonDirectory{
	
	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	
	private File inDir = null;
	private PrintWriter operonIdTaxon = null;
	/**
	 * Paths are relative to the working directory; baseIdTaxon is the list written by
	 * FormatPttFaaDirectory.format.
	 */
	private File outDir = new File("Formatedoperon");
	private File operonDir = new File(outDir, "operon");
	private File baseIdTaxon = new File("Formatedpttfaa/IdTaxon.properties");
	
	
	/**
	 * A constructor of {@code FormatOperonDirectory}
	 * @param inDir the directory store the ".tus" operon files named by their taxonomy.
	 */
	public FormatOperonDirectory(File inDir){
		// Failures end the JVM: exit 1 for a missing path, 2 for a path that is not a directory.
		if(!inDir.exists()){
			log.severe("The input operon file does not exist!");
			System.exit(1);
		}else if(!inDir.isDirectory()){
			log.severe("The input operon file is not a directory!");
			System.exit(2);
		}
		if(!baseIdTaxon.exists()){
			log.severe("The \"Formatedpttfaa/IdTaxon.properties\" is not exists!");
			System.exit(1);
		}
		this.inDir = inDir;
		if(!operonDir.exists()){
			// mkdirs also makes Formatedoperon, which the properties writer below needs.
			operonDir.mkdirs();
			log.info(operonDir.getAbsolutePath() + " was made!");
		}
		try {
			operonIdTaxon = new PrintWriter(new FileWriter(new File(outDir, "operonIdTaxon.properties")));
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			log.warning("File \"operonIdTaxon.properties\" can't be written!");
		} catch (IOException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		
	}
	
	/**
	 * Accomplish the job.
	 */
	public void format(){
		// Each .tus file takes the first IdTaxon line its name matches; a file with no match gets
		// no id and no copy.
		outer:for(File f : inDir.listFiles(new tusFilter())){
			// Turns the file name into a pattern: "Escherichia_coli.tus" becomes
			// "Escherichia.*_coli", so extra text may sit before each underscore. Other characters
			// keep any regex meaning.
			String tax = f.getName().replaceAll("\\.tus", "").replaceAll("_", ".*_");
			try (BufferedReader bR = new BufferedReader(new FileReader(baseIdTaxon))) {
				String line = null;
				String id = null;
				// only the first matching taxonomy line is used
				while((line = bR.readLine()) != null){
					if(line.matches(".*" + tax + ".*")){
						operonIdTaxon.println(line);
						operonIdTaxon.flush();
						// The id is the first whitespace-separated field, the number written by
						// FormatPttFaaDirectory.
						id = line.split("\\s+")[0];
						File tmp = new File(operonDir, id);
						MixedStaticMethod.concate(tmp, f, false);
						log.info("A operon file " + f.getAbsolutePath() + " was marked!");
						continue outer;
					}
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				log.log(Level.WARNING, "IOException", ie);
			}
		}
		operonIdTaxon.close();
	}
	
	/**
	 * Inner Class
	 * A filenameFilter to filter file with the extension ".tus"
	 */
	private class tusFilter implements FilenameFilter{
		public boolean accept(File dir, String name) {
			return name.endsWith(".tus");
		}
		
	}
}
