import java.io.File;

import org.zalvilio.util.BatchAlltoAllBlastp;
import org.zalvilio.util.FormatOperonDirectory;
import org.zalvilio.util.FormatPttFaaDirectory;
import org.zalvilio.util.PPI;
import org.zalvilio.util.ppi.GFM;
import org.zalvilio.util.ppi.GNM;
import org.zalvilio.util.ppi.GOM;
import org.zalvilio.util.ppi.PPM;
import org.zalvilio.util.ppi.UnionScoring;

/**
 * Runs the whole pipeline in the working directory, which holds the input of example/data and
 * libJETreat.so (example/run.sh sets it up): formats the genomes and operons, runs BLASTP
 * between the seed and every genome, then predicts with each method and their union.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		new FormatPttFaaDirectory().format();
		new FormatOperonDirectory(new File("operon")).format();
		BatchAlltoAllBlastp blast = new BatchAlltoAllBlastp(new File("seed.faa"), new File("Formatedpttfaa"));
		blast.formatSeedSeq();
		blast.alltoAllBlastp(2, 8);
		for (PPI method : new PPI[] {new PPM(), new GFM(), new GNM(), new GOM(), new UnionScoring()}) {
			method.prepare();
			method.doPrediction();
			method.uniformResult();
		}
		for (File dir : new File("Result").listFiles())
			for (File f : dir.listFiles((d, name) -> name.startsWith("candidate")))
				System.out.println(f.getAbsolutePath());
	}
}
