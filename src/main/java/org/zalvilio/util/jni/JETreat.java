package org.zalvilio.util.jni;

import java.util.logging.Logger;

/**
 * Here is the java interface of the source code of the JETreat
 * 
 */

public class JETreat {

	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");

	static {
		// Loads the native library from the working directory when the class is first used; a
		// missing file fails class initialization.
		System.load(System.getProperty("user.dir") + "/libJETreat.so");
		log.info("Load a local C++ library: "
				+ System.getProperty("user.dir") + "/libJETreat.so");
	}

	/**
	 * Only the static native method is used, so no instances.
	 */
	private JETreat() {}

	public native static void doJointEntropyTreat(double cutoff, int level,
			String bcFile, String outFile, String jtfDir, String scoreExe,
			String probabilisticModeFile);
}
