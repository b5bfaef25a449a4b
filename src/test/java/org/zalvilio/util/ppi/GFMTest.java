package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.zalvilio.util.Work;

public class GFMTest {

	@Before
	public void blast() throws Exception {
		Work.blast();
	}

	@Test
	public void proteinsFusedInAnotherGenomeArePaired() throws Exception {
		Work.run(new GFM());
		// Every table, ptt and operon file read is closed again.
		assertEquals(Work.set(), Work.openFiles());
		// Alphaus_primus holds seed proteins 1001 and 1002 as one protein.
		assertEquals(Work.set("1001 1002"), Work.pairs("Result/GFM/candidate.gfm"));
		assertEquals(Work.set("1001 1002"), Work.pairs("Result/GFM/candidate.gfm.WithScore"));
	}

	@Test
	public void similarProteinsAndMissingDistanceRowsAreLeftOut() throws Exception {
		GFM gfm = new GFM();
		gfm.prepare();
		// Without a distance row the pair is found but not scored.
		gfm.doPrediction(1e-5, 30, new File("none.mat"), "seed");
		assertEquals(Work.set("1 2"), Work.pairs("Result/GFM/resultFile"));
		assertFalse(new File("Result/GFM/resultFileWithScore").exists());
		// With a bit score cutoff of 0 every partner counts as a duplicate.
		gfm.doPrediction(1e-5, 0, new File("dist.mat"), "seed");
		assertEquals(Work.set(), Work.pairs("Result/GFM/resultFile"));
	}
}
