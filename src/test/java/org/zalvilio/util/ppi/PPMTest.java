package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.zalvilio.util.Work;

public class PPMTest {

	/**
	 * Seed proteins 1-5 over taxa 1-4: A and B are found in taxa 1 and 2, C in taxon 1 (its taxon 2
	 * hit lies above the E value cutoff), D and E in every taxon.
	 */
	@Before
	public void writeBlastTables() throws Exception {
		Work.reset();
		String dir = "AlltoAllBlastPTableOut/";
		Work.write(dir + "seedDir/seed.properties", "1\tgeneA", "2\tgeneB", "3\tgeneC", "4\tgeneD", "5\tgeneE");
		Work.write(dir + "BlastPTableOut/seed_1", hit(1, 1e-30), hit(2, 1e-20), hit(3, 1e-9), hit(4, 1e-9), hit(5, 1e-9));
		Work.write(dir + "BlastPTableOut/seed_2", hit(1, 1e-30), hit(2, 1e-20), hit(3, 1e-3), hit(4, 1e-9), hit(5, 1e-9));
		Work.write(dir + "BlastPTableOut/seed_3", hit(4, 1e-9), hit(5, 1e-9));
		Work.write(dir + "BlastPTableOut/seed_4", hit(4, 1e-9), hit(5, 1e-9), hit(4, 1e-5));
	}

	private static String hit(int seed, double e) {
		return seed + "\t900" + seed + "\t90.0\t80\t8\t0\t1\t80\t1\t80\t" + e + "\t150";
	}

	@Test
	public void pairsWithMatchingProfilesComeOutUnderTheirNames() throws Exception {
		Work.run(new PPM());
		assertEquals(Work.set("geneA geneB"), Work.pairs("Result/PPM/candidate.ppm.WithScore"));
		assertTrue(Work.lines("Result/PPM/candidate.ppm.WithScore").get(0).endsWith("\tphylogeny profile method\t1.0"));
	}

	@Test
	public void cutoffIsInclusiveAndConstantPairsAreSkipped() throws Exception {
		PPM ppm = new PPM();
		ppm.prepare();
		// Identical profiles lie at distance 0, on the cutoff.
		ppm.doPrediction(0.0);
		assertEquals(Work.set("1 2"), Work.pairs("Result/PPM/resultFileWithScore"));
		// Every distance is at most 1, but D and E, both constant, carry no entropy; a second
		// prepare on the same instance counts the taxa afresh.
		ppm.prepare();
		ppm.doPrediction(1.0);
		Set<String> pairs = Work.pairs("Result/PPM/resultFileWithScore");
		assertEquals(9, pairs.size());
		assertFalse(pairs.contains("4 5"));
	}
}
