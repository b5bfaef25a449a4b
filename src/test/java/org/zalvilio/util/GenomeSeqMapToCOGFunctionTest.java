/*
 * Builds a two-profile COG database from the first three example seed sequences with the BLAST+
 * tools, then maps proteins to COG function letters. A function of several letters gives one line
 * per letter, and a protein without a hit gets X. A second run with 400 fully masked proteins
 * checks that the tool's flood of warnings does not stall the mapping.
 */
package org.zalvilio.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.junit.Test;

public class GenomeSeqMapToCOGFunctionTest {

	/**
	 * Runs a command inside the cog folder and requires exit code 0. Merging stderr into stdout
	 * and discarding both keeps either pipe from filling.
	 */
	private static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).directory(new File("cog")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	@Test(timeout = 60000)
	public void mapsEverySeedProteinToItsCOGLetters() throws Exception {
		Work.reset();
		// The sequences of the example's first three seed proteins.
		String[] seq = new String(Files.readAllBytes(new File(Work.DATA, "seed.faa").toPath())).split(">");
		for (int i = 1; i <= 3; i++)
			seq[i] = seq[i].substring(seq[i].indexOf('\n') + 1);
		Work.write("cog/c1.fa", ">COG0001", seq[1]);
		Work.write("cog/c2.fa", ">COG0002", seq[2]);
		// Both sequences go into one database, and psiblast then builds each PSSM from a single
		// query against it.
		Work.write("cog/c.fa", ">COG0001", seq[1], ">COG0002", seq[2]);
		Work.write("cog/list", "c1.smp", "c2.smp");
		run("makeblastdb", "-in", "c.fa", "-dbtype", "prot", "-parse_seqids", "-out", "c");
		for (String c : new String[] {"c1", "c2"})
			run("psiblast", "-query", c + ".fa", "-db", "c", "-parse_deflines", "-out_pssm", c + ".smp",
					"-num_iterations", "1", "-save_pssm_after_last_round");
		run("makeprofiledb", "-in", "list", "-out", "Cog");
		// p3 matches no profile, so it should come out as X.
		Work.write("cog/seed.fa", ">p1", seq[1], ">p2", seq[2], ">p3", seq[3]);
		// KL carries two letters, so p2 should come out on two lines.
		Work.write("cog/cddid2Fun.properties", "COG0001=J", "COG0002=KL");

		new GenomeSeqMapToCOGFunction(new File("cog/seed.fa"), new File("cog"), new File("cog"),
				new File("cog/cddid2Fun.properties")).mapToCOGFunction(2, 1e-5);
		assertEquals(Work.set("p1,J", "p2,K", "p2,L", "p3,X"),
				Work.set(Work.lines("cog/seed.cog").toArray(new String[0])));
		// rpsblast warns of each masked protein, more warnings than a pipe holds.
		Work.write("cog/masked.fa", IntStream.range(0, 400).mapToObj(i -> ">m" + i + "\nXXXXXXXXXX").toArray(String[]::new));
		new GenomeSeqMapToCOGFunction(new File("cog/masked.fa"), new File("cog"), new File("cog"),
				new File("cog/cddid2Fun.properties")).mapToCOGFunction(2, 1e-5);
		// Every masked protein still gets one output line.
		assertEquals(400, Work.lines("cog/seed.cog").size());
	}
}
