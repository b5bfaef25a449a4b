/*
 * Checks the all-against-all BLASTP stage. One test runs it on the example data, then reads the
 * tabular output in both directions and the seed gi-to-id table. The other drives each error path
 * and the BlastException message it gives.
 */
package org.zalvilio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.zalvilio.util.exception.BlastException;

public class BatchAlltoAllBlastpTest {

	@Test
	public void blastsTheSeedAgainstEveryGenomeBothWays() throws Exception {
		Work.blast();
		String table = "AlltoAllBlastPTableOut/BlastPTableOut/";
		// Table files are named by the numeric id that formatting gave the species, not by its
		// name, so the id is looked up.
		String alpha = Work.id("Alphaus_primus");
		// Seed proteins 1 and 2 make up the fused protein 2001; 7 is the elongation factor.
		assertEquals(Work.set("1 2001", "2 2001", "7 2007"), hits(table + "seed_" + alpha));
		// In this direction the genome protein is the query, so each pair reads reversed.
		assertEquals(Work.set("2001 1", "2001 2", "2007 7"), hits(table + alpha + "_seed"));
		assertEquals(Work.set("1\t1001", "2\t1002", "3\t1003", "4\t1004", "5\t1005", "6\t1006", "7\t1007"),
				Work.set(Work.lines("AlltoAllBlastPTableOut/seedDir/seedGi2Id.properties").stream()
						.map(l -> l.replaceAll("(\\d+)\t(\\d+)", "$2\t$1")).toArray(String[]::new)));
	}

	/**
	 * Collects the query-subject pairs of one table, keeping only hits whose twelfth field, the E
	 * value of BLAST's tabular format, is at most 1e-5; for example, 2e-6 is kept and 1e-4 is
	 * dropped.
	 */
	private static Set<String> hits(String table) throws Exception {
		Set<String> hits = Work.set();
		for (String line : Work.lines(table)) {
			String[] f = line.split("\t");
			if (Double.parseDouble(f[10]) <= 1e-5)
				hits.add(f[0] + " " + f[1]);
		}
		return hits;
	}

	/**
	 * The timeout makes a hung BLAST process fail the test instead of blocking the run.
	 */
	@Test(timeout = 60000)
	public void failuresThrowBlastException() throws Exception {
		Work.reset("seed.faa");
		File in = new File("Result/in");
		in.mkdirs();
		File out = new File("Result/out");
		// A missing seed file makes the constructor throw before the out folder is created.
		assertThrows(BlastException.class, () -> new BatchAlltoAllBlastp(new File("none.faa"), in, out));
		assertFalse(out.exists());
		// The taxon list exists but has no lines.
		Work.write("Result/in/IdTaxon.properties");
		BatchAlltoAllBlastp blast = new BatchAlltoAllBlastp(new File("seed.faa"), in, out);
		blast.formatSeedSeq();
		// No genome listed: no job runs.
		assertEquals("No Blastp process exit value returned!",
				assertThrows(BlastException.class, () -> blast.alltoAllBlastp(2, 8)).getMessage());
		// A listed genome without its database: every job fails.
		Work.write("Result/in/IdTaxon.properties", "9\tNowhere_found");
		assertEquals("All Blastp processes errored!",
				assertThrows(BlastException.class, () -> blast.alltoAllBlastp(2, 8)).getMessage());
		// An out folder that cannot be made: each job throws in its own thread.
		BatchAlltoAllBlastp lost = new BatchAlltoAllBlastp(new File("seed.faa"), in, new File("Result/none/out"));
		// A job that throws instead of exiting gives no exit value, so this case ends with the
		// same message as the empty list.
		assertEquals("No Blastp process exit value returned!",
				assertThrows(BlastException.class, () -> lost.alltoAllBlastp(2, 8)).getMessage());
	}
}
