/*
 * Serves a small Bacteria tree from an embedded Apache FtpServer for one user, then downloads it
 * with PttFaaDownload. The test checks that top-level files are fetched and that only the .faa and
 * .ptt files are taken from each species folder. The .gbk and .fna files must be left out, and the
 * results must land under local/pttfaa.
 */
package org.zalvilio.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Test;

public class PttFaaDownloadTest {

	@Test
	public void downloadsTopFilesAndThePttFaaOfEachFolder() throws Exception {
		Work.reset();
		// Each species folder holds one file of another type that the download must skip.
		for (String f : new String[] {"README", "Alphaus_primus/NC_1.faa", "Alphaus_primus/NC_1.ptt",
				"Alphaus_primus/NC_1.gbk", "Betaus_secundus/NC_2.faa", "Betaus_secundus/NC_2.ptt",
				"Betaus_secundus/NC_2.fna"})
			Work.write("ftp/remote/Bacteria/" + f, "content of " + f);
		new File("ftp/local").mkdirs();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("genomes");
		user.setPassword("secret");
		// The user's home is ftp/remote, so the remote path /Bacteria resolves to
		// ftp/remote/Bacteria.
		user.setHomeDirectory(new File("ftp/remote").getAbsolutePath());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			new PttFaaDownload("localhost", "/Bacteria", "genomes", "secret", "ftp/local").download();
		} finally {
			server.stop();
		}
		File got = new File("ftp/local/pttfaa");
		assertEquals(Work.set("Alphaus_primus", "Betaus_secundus", "README"), Work.set(got.list()));
		assertEquals(Work.set("NC_1.faa", "NC_1.ptt"), Work.set(new File(got, "Alphaus_primus").list()));
		assertEquals(Work.set("NC_2.faa", "NC_2.ptt"), Work.set(new File(got, "Betaus_secundus").list()));
		// The file content arrives unchanged.
		assertEquals(Collections.singletonList("content of Betaus_secundus/NC_2.ptt"),
				Work.lines("ftp/local/pttfaa/Betaus_secundus/NC_2.ptt"));
	}
}
