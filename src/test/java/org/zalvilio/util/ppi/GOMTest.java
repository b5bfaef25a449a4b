/*
 * Runs the gene operon method on the example BLAST output. It checks that no file read stays open
 * and that only the pairs 1003/1004 and 1005/1006 appear in both candidate files.
 */
package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.zalvilio.util.Work;

public class GOMTest {

	@Test
	public void seedOperonPairsWhoseHitsShareAnOperonArePaired() throws Exception {
		Work.blast();
		Work.run(new GOM());
		// Every table, ptt and operon file read is closed again.
		assertEquals(Work.set(), Work.openFiles());
		assertEquals(Work.set("1003 1004", "1005 1006"), Work.pairs("Result/GOM/candidate.gom"));
		assertEquals(Work.set("1003 1004", "1005 1006"), Work.pairs("Result/GOM/candidate.gom.WithScore"));
	}
}
