/*
 * Checks that formatting the genome folder numbers each species in IdTaxon.properties. It also
 * checks that faa headers are cut to bare gi numbers with a BLAST database built beside them, and
 * that ptt files are copied under the species id. The deprecated faaFormat and pttFormat must
 * still cover every species, and operon files must be renamed by the ids already assigned.
 */
package org.zalvilio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FormatTest {

	@Test
	public void formatNumbersSpeciesMarksFaaByGiAndCopiesPtt() throws Exception {
		Work.reset("pttfaa");
		new FormatPttFaaDirectory().format();
		// The three species folders get ids 1 to 3; the comparison uses sets because the order in
		// which ids are assigned is not fixed.
		assertEquals(Work.set("1", "2", "3"), Work.set(MixedStaticMethod.getId(
				new File("Formatedpttfaa/IdTaxon.properties")).toArray(new String[0])));
		String alpha = Work.id("Alphaus_primus");
		assertEquals(Work.set(">2001", ">2007"), Work.set(Work.lines("Formatedpttfaa/faa/" + alpha)
				.stream().filter(l -> l.startsWith(">")).toArray(String[]::new)));
		// makeblastdb writes a .pin file for a protein database, so its presence shows the
		// database was built.
		assertTrue(new File("Formatedpttfaa/faa/" + alpha + ".pin").exists());
		assertEquals(Work.lines("pttfaa/Alphaus_primus/NC_000002.ptt"),
				Work.lines("Formatedpttfaa/ptt/" + alpha + "/NC_000002.ptt"));
	}

	@Test
	public void deprecatedFormatsKeepEverySpecies() throws Exception {
		Work.reset("pttfaa");
		FormatPttFaaDirectory format = new FormatPttFaaDirectory();
		format.faaFormat();
		format.pttFormat();
		// The check does not depend on which id holds which species: all three files are joined
		// and each gi header is searched for in the whole.
		String all = "";
		for (String id : new String[] {"1", "2", "3"})
			all += new String(Files.readAllBytes(new File("Formatedpttfaa/faa/" + id).toPath()));
		for (String gi : new String[] {"2001", "3003", "4005"})
			assertTrue(gi, all.contains(">gi|" + gi + "|"));
		// The deprecated ptt step keeps the species name as the folder name, not the id.
		assertTrue(new File("Formatedpttfaa/ptt/Betaus_secundus/NC_000003.ptt").exists());
	}

	@Test
	public void operonFilesLandUnderTheIdOfTheirSpecies() throws Exception {
		Work.reset("operon");
		// These ids run opposite to the order used elsewhere, which shows the operon step reads
		// this mapping instead of numbering the species itself.
		Work.write("Formatedpttfaa/IdTaxon.properties", "1\tBetaus_secundus", "2\tAlphaus_primus");
		new FormatOperonDirectory(new File("operon")).format();
		assertEquals(Work.set("1", "2"), Work.set(new File("Formatedoperon/operon").list()));
		assertEquals(Work.lines("operon/Alphaus_primus.tus"), Work.lines("Formatedoperon/operon/2"));
		assertEquals(Work.set("1\tBetaus_secundus", "2\tAlphaus_primus"),
				Work.set(Work.lines("Formatedoperon/operonIdTaxon.properties").toArray(new String[0])));
	}
}
