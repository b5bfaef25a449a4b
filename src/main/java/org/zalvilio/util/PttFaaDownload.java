/*
 * Downloads over FTP, anonymously by default, each plain file in a remote directory and the
 * ptt/faa files of each of its subdirectories into a local "pttfaa" folder. download connects,
 * logs in, switches to passive binary mode, then lists the remote path. For each subdirectory it
 * enters it, fetches matching names and returns with cdup. isInside vets every local target before
 * anything is created or written.
 */
package org.zalvilio.util;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPMessageCollector;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Logger;

public class PttFaaDownload {

	private static Logger log = Logger.getLogger("org.zalvilio.InPrePPI");

	private String host = "ftp.ncbi.nih.gov", user = "anonymous",
			password = "user@example.com", path = "/genomes/Bacteria",
			local = ".";

	public PttFaaDownload() {
	}

	/**
	 * Arguments come in the order host, path, user, password, local, which differs from the field
	 * declaration order.
	 */
	public PttFaaDownload(String host, String path, String user,
			String password, String local) {
		this.host = host;
		this.path = path;
		this.user = user;
		this.password = password;
		this.local = local;
	}

	public void download() {
		File dir = new File(local);
		// A missing local directory ends the whole JVM with status 1 instead of throwing.
		if (!dir.exists()) {
			log.severe("The local path is not exists!");
			System.exit(1);
		}
		FTPClient ftp = null;
		try {
			File pfDir = new File(dir, "pttfaa");
			if (!pfDir.exists())
				pfDir.mkdir();

			ftp = new FTPClient();
			ftp.setRemoteHost(host);

			FTPMessageCollector listener = new FTPMessageCollector();

			ftp.setMessageListener(listener);

			log.info("Connecting and logging in");
			ftp.connect();
			ftp.login(user, password);

			log.info("set transfer mode");
			ftp.setConnectMode(FTPConnectMode.PASV);
			ftp.setType(FTPTransferType.BINARY);

			log.info("set Locale of the server");
			// first set locale of the server
			ftp.setParserLocale(Locale.US);

			ftp.chdir(path);
			FTPFile[] files = ftp.dirDetails(".");
			int sum = files.length;
			int count = 0;
			log.info("The file number is " + sum);
			for (FTPFile f : files) {
				log.info(f.toString());
				count++;
				if (f.isDir()) {
					File subDir = new File(pfDir, f.getName());
					// Names come from the server listing, so an entry like "../x" would resolve
					// outside pfDir; such entries are skipped before mkdir.
					if (!isInside(pfDir, subDir)) {
						log.warning("Skipping remote directory " + f.getName());
						continue;
					}
					subDir.mkdir();
					ftp.chdir(f.getName());
					String[] fl = ftp.dir(".");
					for (String s : fl) {
						// Matching is by suffix only, so a name like "xptt" also qualifies.
						if (s.endsWith("ptt") || s.endsWith("faa")) {
							File target = new File(subDir, s);
							if (!isInside(subDir, target)) {
								log.warning("Skipping remote file " + s);
								continue;
							}
							ftp.get(target.getPath(), s);
						}
					}
					// Returning to the parent keeps the next chdir(f.getName()) relative to the
					// listed path.
					ftp.cdup();
					log.info(count + " out of " + sum
							+ " files have been downloaded");
				} else {
					File target = new File(pfDir, f.getName());
					if (!isInside(pfDir, target)) {
						log.warning("Skipping remote file " + f.getName());
						continue;
					}
					ftp.get(target.getPath(), f.getName());
				}
			}
			// Quit from the FTP server
			ftp.quit();
			log.info("Quitting Client");

			String msg = listener.getLog();
			log.info(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after connecting still ends the session.
			if (ftp != null && ftp.connected())
				try {
					ftp.quit();
				} catch (Exception qe) {
					qe.printStackTrace();
				}
		}
	}

	private static boolean isInside(File base, File target) throws IOException {
		// The trailing separator stops a sibling such as "pttfaa2" from passing as inside
		// "pttfaa", and canonical paths resolve ".." first: /a/pttfaa/../x becomes /a/x and fails.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
}
