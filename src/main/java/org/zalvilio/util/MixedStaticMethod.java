package org.zalvilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalvilio.util.exception.BlastException;

/**
 * Static helpers that run external sequence tools and read or rewrite fasta and property files.
 */
public class MixedStaticMethod {

	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");
	
	/**
	 * Runs blastall with the working directory set to outDir and returns its exit code. I/O errors
	 * and interruption are logged and rethrown as BlastException.
	 */
	public static int blastP(int cpuNum, int format, String outfileName,
			File seedFile, File database, File outDir) throws BlastException {
		Process proc = null;
		int errorCode;
		try {

			// outfileName is passed as given, so a relative name resolves against outDir, not the
			// JVM's directory.
			proc = Runtime.getRuntime().exec(
					"blastall -p blastp -i " + seedFile.getAbsolutePath()
							+ " -d " + database.getAbsolutePath() + " -o "
							+ outfileName + " -m " + format + " -a " + cpuNum,
					null, outDir);
			log.fine("blastall -p blastp -i " + seedFile.getAbsolutePath()
					+ " -d " + database.getAbsolutePath() + " -o " + outfileName
					+ " -m " + format + " -a " + cpuNum);
			// Drain the error stream of blastall to stderr so the process does not block
			BufferedReader errorBr = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));
			String line = null;
			while ((line = errorBr.readLine()) != null)
				System.err.println(line);
			errorBr.close();

			// This runs only after stderr reaches EOF, meaning the process has closed it.
			errorCode = proc.waitFor();
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
			throw new BlastException("IOException");
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "InterruptedException", ie);
			throw new BlastException("InterruptedException");
		}
		System.gc();
		return errorCode;
	}
	
	/**
	 * Copies source line by line into target, appending or overwriting. println rewrites line
	 * endings with the platform separator. I/O errors are logged, not thrown.
	 */
	public static void concate(File target, File source, boolean append) {
		try (PrintWriter pw = new PrintWriter(new FileWriter(target, append));
				BufferedReader brSource = new BufferedReader(new FileReader(source))) {
			String line = null;
			while ((line = brSource.readLine()) != null) {
				pw.println(line);
				pw.flush();
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "InterruptedException", ie);
		}
	}
	
	/**
	 * This method is to generate four files :
	 * propertyFile (mapping the sequence Id to the original header line), 
	 * propertyIdtoNCBIGi (mapping the GI to the sequence Id),
	 * markedSeqFile (a fasta sequence file which gives unique numeric Ids instead of the long header names),
	 * seqLen (mapping the sequence Id to the sequence length).
	 * @param seqFile
	 * @param propertyFile
	 * @param propertyIdtoNCBIGi
	 * @param markedSeqFile
	 * @param seqLen
	 */
	public static void markSequenceFile(File seqFile, File propertyFile,
			File propertyIdtoNCBIGi, File markedSeqFile, File seqLen) {
		int count = 0;
		try (BufferedReader bRSeq = new BufferedReader(new FileReader(seqFile));
				PrintWriter pwPF = new PrintWriter(propertyFile);
				PrintWriter pwIdtoGi = new PrintWriter(propertyIdtoNCBIGi);
				PrintWriter pwMSF = new PrintWriter(markedSeqFile);
				PrintWriter pwSlen = new PrintWriter(seqLen)) {
			String line = bRSeq.readLine();
			while (line != null) {
				// A header is any line whose first non-space character is '>'. Lines before the
				// first header fall to the else branch and are skipped.
				if (line.matches("\\s*>.*")) {
					// Ids are 1-based and follow file order, so the third header gets id 3.
					count++;
					pwPF.print(count + "\t");

					pwSlen.print(count + "\t");

					pwPF.println(line.replaceAll(">", ""));
					// The GI is the digits after the last "gi|". For example, ">gi|12345|ref|X"
					// gives "12345". With no "gi|", this yields "", so ">sp|P1" maps to "sp|P1".
					String rawGI = line.replaceAll("\\s*>.*gi\\|", "")
							.replaceAll("\\D.*$", "");
					if(rawGI.length()==0)rawGI = line.replaceAll(">", "");
					pwIdtoGi.print(rawGI);
					pwIdtoGi.println("\t" + count);
					pwPF.flush();
					pwIdtoGi.flush();

					pwMSF.println(">" + count);
					pwMSF.flush();
					log.finest(line + " WAS MARKED!");
					StringBuffer sb = new StringBuffer();
					// The inner loop stops on the next header and leaves it in line, so the outer
					// loop handles it without reading again.
					line = bRSeq.readLine();
					while (line != null) {
						if (line.matches("\\s*>.*")) {
							pwSlen.println(sb.length());
							pwSlen.flush();
							pwMSF.flush();
							log
							.finest("The sequence was written into the "
									+ markedSeqFile.getName()
									+ "!");
							break;
						}
						pwMSF.println(line);
						// The length excludes whitespace, so the lines "MKV" and "LA " count 5. A
						// header with no sequence lines gets length 0.
						sb.append(line.replaceAll("\\s", ""));
						line = bRSeq.readLine();
					}
					// The last record has no following header, so its length is written at EOF.
					if (line == null)
						pwSlen.println(sb.length());

				} else {
					line = bRSeq.readLine();
				}

			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}
	/**
	 * This method is to generate three files :
	 * propertyFile (mapping the sequence Id taken from the GI to the original header line), 
	 * markedSeqFile (a fasta sequence file whose headers are replaced by the Ids),
	 * seqLen (mapping the sequence Id to the sequence length).
	 * @param genomeId
	 * @param seqFile
	 * @param propertyFile
	 * @param markedSeqFile
	 * @param seqLen
	 */
	public static void markNormSequenceFile(int genomeId, File seqFile, File propertyFile,
			 File markedSeqFile, File seqLen) {
		try (BufferedReader bRSeq = new BufferedReader(new FileReader(seqFile));
				PrintWriter pwPF = new PrintWriter(propertyFile);
				PrintWriter pwMSF = new PrintWriter(markedSeqFile);
				PrintWriter pwSlen = new PrintWriter(seqLen)) {
			String line = bRSeq.readLine();
			while (line != null) {
				if (line.matches("\\s*>.*")) {
					// All '>' and every "gi|" are removed, then everything from the first '|'. So
					// ">gi|12345|ref|X" gives "12345" and ">sp|P1" gives "sp". Repeated ids are
					// written as they come.
					String id = line.replaceAll(">", "").replaceAll("\\s*gi\\|", "").replaceAll("\\|.*$","");
					pwPF.print(id + "\t");

					pwSlen.print(id + "\t");

					pwPF.println(line.replaceAll(">", ""));
					pwPF.flush();

					pwMSF.println(">" +id);
					pwMSF.flush();
					log.finest(line + " WAS MARKED!");
					StringBuffer sb = new StringBuffer();
					line = bRSeq.readLine();
					while (line != null) {
						if (line.matches("\\s*>.*")) {
							pwSlen.println(sb.length());
							pwSlen.flush();
							pwMSF.flush();
							log
									.finest("The sequence was written into the "
											+ markedSeqFile.getName()
											+ "!");
							break;
						}
						pwMSF.println(line);
						sb.append(line.replaceAll("\\s", ""));
						line = bRSeq.readLine();
					}
					if (line == null)
						pwSlen.println(sb.length());

				} else {
					line = bRSeq.readLine();
				}

			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
	}

	/**
	 * Returns the keys of propFile in no defined order. For files written as "id\theader", the
	 * keys are the ids.
	 */
	public static ArrayList<String> getId(File propFile){
		Properties props = getProperties(propFile);
		Enumeration<String> eStr = (Enumeration<String>)props.propertyNames();
		ArrayList<String> als = new ArrayList<String>(Collections.list(eStr));
		return als;
	}
	
	/**
	 * On an I/O error, the returned Properties may be empty or only partly loaded.
	 */
	public static Properties getProperties(File propFile) {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(propFile)) {
			props.load(in);
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		return props;
	}
	/**
	 * Use the SSEARCH binary program to find the sequences that are not similar to the seed
	 * @param seed sequence name 
	 * @param dbSeq names of the sequences to compare with the seed
	 * @param genomeSeq the fasta sequence file holding the seed and the database sequences
	 * @param workDir directory in which the temporary files are written
	 * @param cutoffForTheBits sequences scoring below this bit score are reported as orphans
	 * @return an ArrayList of orphan protein
	 */
	public static ArrayList<String> removeDuplicatesBySsearch(String seed, ArrayList<String> dbSeq, File genomeSeq, File workDir, double cutoffForTheBits) {
		ArrayList<String> orphan = new ArrayList<String>();
		File tmpDir = new File(workDir, "tmp");
		if(!tmpDir.exists())tmpDir.mkdirs();
		Process proc = null;
		try {
			// The files sd and db are rewritten on every pass, and the seed is re-extracted each
			// time. An exception stops the loop, and the orphans found so far are returned.
			for(String s : dbSeq){
				PrintWriter pwSd = new PrintWriter(new File(tmpDir, "sd"));
				PrintWriter pwDb = new PrintWriter(new File(tmpDir, "db"));
				pwSd.print(getSequence(seed, genomeSeq));
				pwSd.flush();
				pwSd.close();
				pwDb.print(getSequence(s, genomeSeq));
				pwDb.flush();
				pwDb.close();
				proc = Runtime.getRuntime().exec(
							"ssearch34 -q sd db", null, tmpDir);
				log.finest("\"ssearch34 -q sd db \" removing the duplicates of " + seed);

				BufferedReader bR = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line = null;
				while((line = bR.readLine()) != null){
					if(line.matches(".*The best scores are:.*")){
						while(true){
							line = bR.readLine();
							log.finest(line);
							// A blank line ends the score table.
							if(line.matches("\\s*"))break;
							// After the parentheses are stripped, field 0 is taken as the sequence
							// name and field 3 as the bit score. This relies on ssearch34's score
							// table layout.
							String[] tmp = line.replaceAll("[()]","").split("\\s+");
							if(Double.parseDouble(tmp[3]) < cutoffForTheBits)
							{
								orphan.add(tmp[0]);
								log.finest("A orphan protein " + tmp[0] + " was gotten!");
							}
						}
						break;
					}
					
				}
				bR.close();
				// Drain the error stream of ssearch34 to stderr
				BufferedReader errorBr = new BufferedReader(new InputStreamReader(
						proc.getErrorStream()));
				String lerr = null;
				while ((lerr = errorBr.readLine()) != null)
					System.err.println(lerr);
				errorBr.close();
				proc.waitFor();
				System.gc();
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		catch(InterruptedException ie){
			ie.printStackTrace();
			log.log(Level.WARNING, "InterruptedException", ie);
		}
		// This runs after success or failure. The tmp directory itself is kept.
		try{
			new File(tmpDir, "db").delete();
			new File(tmpDir, "sd").delete();
		}
		catch(SecurityException se){
			se.printStackTrace();
			log.log(Level.WARNING, "SecurityException", se);
		}
		return orphan;
	}
	/**
	 * Iterate the sequence file to return the sequence
	 * @param name The name of the sequence
	 * @param genomeSeq The fasta sequence file
	 * @return sequence string
	 */
	public static String getSequence(String name, File genomeSeq) {
		// Returns the header and sequence lines of the first record whose header is exactly name,
		// each ending in "\n". Returns "" if nothing matches or reading fails.
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader bR = new BufferedReader(new FileReader(genomeSeq));
			String line = null;
			while ((line = bR.readLine()) != null)
				if (line.matches("\\s*>\\s*" + name + "\\s*")) {
					sb.append(line + "\n");
					while (true) {
						line = bR.readLine();
						if (line == null || line.matches("\\s*>.*"))
							break;
						else
							sb.append(line + "\n");
					}
					break;
				}
			bR.close();
		} catch (IOException ie) {
			ie.printStackTrace();
			log.log(Level.WARNING, "IOException", ie);
		}
		return sb.toString();
	}
	
}
