/*
 * Checks the SDK start-up order and the log switch. MCRSDK.fini first resets the SDK, so
 * TalkClientSDK.initLib fails until MCRSDK.init has run. Then the level passed to setPrint decides
 * whether later calls write to the log file.
 */
package com.dalsabex.mcrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsabex.mcrsdk.talk.TalkClientSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SDK start-up: init gates the libraries, and setPrint logs later calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MCRSDKTest {

	@Test
	public void initGatesInitLibAndSetPrintLogsCalls() throws Exception {
		assertTrue(MCRSDK.fini());
		assertFalse(TalkClientSDK.initLib());
		assertTrue(MCRSDK.init());
		assertTrue(TalkClientSDK.initLib());

		File log = File.createTempFile("mcrsdk", ".log");
		// A path under a directory that does not exist makes setPrint return false.
		assertFalse(MCRSDK.setPrint(1, log.getParent() + "/missing/dir/file.log"));
		assertTrue(MCRSDK.setPrint(1, log.getPath()));
		TalkClientSDK.initLib();
		// Level 0 stops logging, so neither this call nor the following initLib adds a line; the
		// file keeps only the two lines written at level 1.
		assertTrue(MCRSDK.setPrint(0, log.getPath()));
		TalkClientSDK.initLib();
		List<String> lines = Files.readAllLines(log.toPath());
		log.delete();
		assertEquals(List.of("MCRSDK.setPrint ok", "TalkClientSDK.initLib ok"), lines);
	}
}
