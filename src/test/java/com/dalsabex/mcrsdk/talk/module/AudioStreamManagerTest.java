/*
 * Exercises AudioStreamManager through Robolectric's audio shadows. A fake microphone feeds
 * capture, an audio-data listener records what playback writes, and a PCM file under /mnt/sdcard
 * feeds the file reader. Both gathered blocks and file blocks arrive through the setCallBack
 * callback and are copied into blocks.
 */
package com.dalsabex.mcrsdk.talk.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Capture, playback and the test-file feed, through AudioStreamManager as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamManagerTest {

	private final AudioStreamManager manager = AudioStreamManager.getInstance();
	private final List<byte[]> blocks = new CopyOnWriteArrayList<>();

	@Test
	public void gatheredBlocksReachTheCallBackUntilStopped() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) 7);
				return size;
			}
		});
		manager.setCallBack(data -> blocks.add(data.clone()));
		assertTrue(manager.startGather());
		Thread.sleep(100);
		manager.stopGather();
		int gathered = blocks.size();
		assertTrue(gathered > 0);
		assertEquals(7, blocks.get(0)[0]);
		// No block arrives after stopGather: the count is unchanged 100 ms later.
		Thread.sleep(100);
		assertEquals(gathered, blocks.size());
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void inputDataIsPlayedOnlyAfterStartPlay() {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.writeBytes(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		// These two bytes arrive before startPlay and are not played; only the four bytes after it
		// reach the track.
		manager.inputPCMData(new byte[] {9, 9}, 2);
		assertTrue(manager.startPlay());
		manager.inputPCMData(new byte[] {1, 2, 3, 4}, 4);
		manager.stopPlay();
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, played.toByteArray());
	}

	@Test
	public void testFileIsFedInBlocksOnceItExists() throws Exception {
		File dir = new File("/mnt/sdcard");
		File file = new File(dir, "test.pcm");
		// With no file present, startReadFile delivers no blocks.
		assertFalse(file.exists());
		manager.setCallBack(data -> blocks.add(data.clone()));
		manager.startReadFile();
		Thread.sleep(100);
		manager.stopReadFile();
		assertTrue(blocks.isEmpty());

		boolean madeDir = dir.mkdirs();
		// 2560 bytes of a counting pattern make exactly two 1280-byte blocks that can be told
		// apart.
		byte[] pcm = new byte[2560];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) i;
		}
		Files.write(file.toPath(), pcm);
		try {
			manager.startReadFile();
			Thread.sleep(200);
			manager.stopReadFile();
		} finally {
			// The file, and the directory if this test created it, are removed even if reading
			// fails.
			file.delete();
			if (madeDir) {
				dir.delete();
			}
		}
		// Blocks are 1280 bytes long, and after the end of the file the reader starts again from
		// the beginning, so the third block equals the first.
		assertTrue(blocks.size() >= 3);
		assertArrayEquals(Arrays.copyOfRange(pcm, 0, 1280), blocks.get(0));
		assertArrayEquals(Arrays.copyOfRange(pcm, 1280, 2560), blocks.get(1));
		assertArrayEquals(blocks.get(0), blocks.get(2));
	}
}
