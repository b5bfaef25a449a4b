/*
 * Writes PPM and GFM score files and an AUC matrix by hand, runs UnionScoring, and recomputes the
 * expected union scores in the test. Without the AUC file, prepare returns false.
 */
package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.zalvilio.util.Work;

public class UnionScoringTest {

	@Test
	public void unionScoreCombinesTheWeightedMethodScores() throws Exception {
		Work.reset();
		Work.write("AlltoAllBlastPTableOut/seedDir/seed.properties", "1\tgeneA", "2\tgeneB", "3\tgeneC");
		Work.write("Result/PPM/resultFileWithScore", "1\t2\t1.0", "3\t1\t0.4");
		// The pair may come in either order.
		Work.write("Result/GFM/resultFileWithScore", "2\t1\t0.5");
		Work.write("Result/GFM/resultFile", "1\t2\t1\t[2]");
		Work.write("auc.mat", "K\t1", "PPM\t0.5\t0.5\t0.5", "GFM\t1\t1\t1");
		Work.run(new UnionScoring());

		// These weights work out to about 0.354 for PPM and 0.747 for GFM.
		double wPPM = 1 - Math.pow(1 - Math.exp(-2), 3);
		double wGFM = 1 - Math.pow(1 - Math.exp(-1), 3);
		List<String> scored = Work.lines("Result/union/candidate.union.WithScore");
		assertEquals(2, scored.size());
		String top = scored.get(0);
		// The bracket holds each method's score in turn, with 0 for the two methods that have no
		// result file.
		assertEquals("geneA\tgeneB\tprotein union method\t[1.0, 0.5, 0, 0]", top.substring(0, top.lastIndexOf('\t')));
		// For geneA and geneB: 1 minus (1 - 0.354) times (1 - 0.747 × 0.5), which is about 0.595.
		assertEquals(1 - (1 - wPPM) * (1 - wGFM * 0.5), Double.parseDouble(top.split("\t")[4]), 1e-12);
		// The pair 3 and 1 has only a PPM score: 0.4 × 0.354 gives about 0.141, so it ranks
		// second.
		assertEquals(0.4 * wPPM, Double.parseDouble(scored.get(1).split("\t")[4]), 1e-12);
		assertEquals(Work.set("geneA geneB", "geneA geneC"), Work.pairs("Result/union/candidate.union"));
		// Without the AUC file no method has a weight.
		new File("auc.mat").delete();
		assertFalse(new UnionScoring().prepare());
	}
}
