/*
 * Checks rules that PPM, GFM, GNM and GOM share. Each prepare must throw PPIException on a folder
 * without BLAST tables, and SelectedTaxon.properties must limit each method to the listed taxa. A
 * BLAST hit must also count only when it is found in both directions.
 */
package org.zalvilio.util.ppi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.stream.Collectors;

import org.junit.Test;
import org.zalvilio.util.PPI;
import org.zalvilio.util.Work;
import org.zalvilio.util.exception.PPIException;

public class MethodRulesTest {

	@Test
	public void prepareRefusesAFolderWithoutBlastTables() throws Exception {
		Work.reset("seed.tus");
		File empty = new File("Result/empty");
		empty.mkdirs();
		File out = new File("Result");
		// The empty folder stands in for every input except GOM's operon file, so the failure
		// comes from the missing tables.
		for (PPI method : new PPI[] {new PPM(empty, out), new GFM(empty, out), new GNM(empty, empty, empty, out),
				new GOM(empty, empty, new File("seed.tus"), out)})
			assertThrows(method.getClass().getName(), PPIException.class, method::prepare);
	}

	@Test
	public void selectedTaxaLimitEveryMethod() throws Exception {
		Work.blast();
		// The file lists one taxon id per line.
		Work.write("SelectedTaxon.properties", Work.id("Alphaus_primus"), Work.id("Betaus_secundus"));
		Work.run(new PPM(), new GFM(), new GNM(), new GOM());
		// Over these two taxa 1001-1004 have the profiles 10 or 01, each pair fully dependent, and
		// 1005-1007 constant ones.
		assertEquals(Work.set("1001 1002", "1001 1003", "1001 1004", "1002 1003", "1002 1004", "1003 1004"),
				Work.pairs("Result/PPM/candidate.ppm.WithScore"));
		assertEquals(Work.set("1001 1002"), Work.pairs("Result/GFM/candidate.gfm"));
		assertEquals(Work.set("1003 1004"), Work.pairs("Result/GNM/candidate.gnm"));
		assertEquals(Work.set("1003 1004"), Work.pairs("Result/GOM/candidate.gom"));
	}

	@Test
	public void onlyReciprocalHitsCount() throws Exception {
		Work.blast();
		// Drop the hit of seed protein 2 to 2001 and that of 3004 to seed protein 4, each in one
		// direction only.
		String tables = "AlltoAllBlastPTableOut/BlastPTableOut/";
		// The regex drops lines whose query and subject are 2 and 2001, or 3004 and 4, each from
		// one table only; the rest is written back as one joined string.
		for (String table : new String[] {tables + "seed_" + Work.id("Alphaus_primus"),
				tables + Work.id("Betaus_secundus") + "_seed"})
			Work.write(table, Work.lines(table).stream().filter(l -> !l.matches("(2\t2001|3004\t4)\t.*"))
					.collect(Collectors.joining("\n")));
		Work.run(new GFM(), new GNM(), new GOM());
		// Losing the 2 to 2001 hit removes the fusion pair. Losing the 3004 to 4 hit removes
		// 1003/1004 from GNM and GOM, which leaves only 1005/1006.
		assertEquals(Work.set(), Work.pairs("Result/GFM/candidate.gfm"));
		assertEquals(Work.set("1005 1006"), Work.pairs("Result/GNM/candidate.gnm"));
		assertEquals(Work.set("1005 1006"), Work.pairs("Result/GOM/candidate.gom"));
	}
}
