package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.zalvilio.util.Work;

public class GNMTest {

	@Before
	public void blast() throws Exception {
		Work.blast();
	}

	@Test
	public void seedNeighboursWhoseHitsNeighbourArePaired() throws Exception {
		Work.run(new GNM());
		// Every table, ptt and operon file read is closed again.
		assertEquals(Work.set(), Work.openFiles());
		// Every seed gene neighbours the next; only 1003/1004 and 1005/1006 have hits that
		// neighbour on one strand of another genome.
		assertEquals(Work.set("1003 1004", "1005 1006"), Work.pairs("Result/GNM/candidate.gnm"));
		assertEquals(Work.set("1003 1004", "1005 1006"), Work.pairs("Result/GNM/candidate.gnm.WithScore"));
	}

	@Test
	public void userNeighbourFilesReplaceTheSeedPtt() throws Exception {
		for (File f : new File("seedPtt").listFiles())
			f.delete();
		Work.write("seedPtt/neighbours", "# seed id, then its neighbours", "1 2 3", "5 6");
		GNM gnm = new GNM();
		gnm.prepare();
		gnm.doPrediction(true, 300, 1e-4, new File("dist.mat"), "seed");
		assertEquals(Work.set("5 6"), Work.pairs("Result/GNM/resultFile"));
	}
}
