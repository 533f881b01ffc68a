/*
 * Wraps Android AudioRecord and AudioTrack for 8000 Hz mono 16-bit PCM. startGather opens the
 * microphone and starts a thread that hands each filled buffer to the AudioCallBack, and startPlay
 * opens a stream-mode track that inputPCMData writes into. A second thread can instead loop over a
 * fixed file and feed its chunks to the same callback. One lazily created instance holds all of
 * this state, with the start and stop methods synchronized on it, and the callback must be set
 * before file reading starts because that thread calls it without a null check.
 */
package com.dalsabex.mcrsdk.talk.module;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.dalsabex.mcrsdk.util.CLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AudioStreamManager{
	private static final String TAG = "AudioStreamManager";
	private static final int SAMPLE_RATE_8000 = 8000;
	/**
	 * A fallback recorder buffer when getMinBufferSize reports an error, and also the chunk size
	 * for file reads: 1280 bytes is 640 16-bit samples, or 80 ms at 8000 Hz.
	 */
	private static final int AUDIO_BUFFER_SIZE = 1280;

	private static AudioStreamManager mAudioStreamManager = null;

	private Thread mAudioRecordThread = null;
	private AudioRecord mAudioRecord = null;

	private int mAudioBufferSize = 0;
	private byte[] mAudioBuffer = null;

	/**
	 * Both flags are volatile because stopGather writes them on one thread while GatherThread
	 * polls them on another.
	 */
	private volatile boolean mGathering = false;
	private volatile boolean mExitGatherThread = false;
	private AudioCallBack mAudioCallBack = null;

	private AudioTrack mAudioTrack = null;

	private volatile boolean mTracking;
	// Held while inputPCMData writes and while stopPlay releases, so no write reaches a released track.
	private final Object mTrackLock = new Object();

	/**
	 * 获取实例
	 * @return 音频流管理器实例
	 */
	public static AudioStreamManager getInstance() {
		if (mAudioStreamManager == null) {
			mAudioStreamManager = new AudioStreamManager();
		}
		return mAudioStreamManager;
	}

	private AudioStreamManager() {

	}

	/**
	 * 音频采集回调接口
	 *
	 */
	public interface AudioCallBack {
		void onPCMData(byte[] data);
	}

	public void setCallBack(AudioCallBack callBack) {
		mAudioCallBack = callBack;
	}

	/**
	 * 开始采集
	 * @return true，成功，false，失败
	 */
	public synchronized boolean startGather() {
		// A repeated start returns true without opening a second recorder.
		if (mGathering) {
			CLog.e(TAG, "startGather gathering....");
			return true;
		}
		mAudioBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT);
		CLog.d(TAG, "Audio Buffer Size:" + mAudioBufferSize);
		// getMinBufferSize returns a negative error code when the parameters are unsupported, so
		// any value of zero or below is replaced by the fixed size.
		if (mAudioBufferSize <= 0) {
			CLog.d(TAG, "Audio Buffer Size:" + mAudioBufferSize);
			mAudioBufferSize = AUDIO_BUFFER_SIZE;
		}
		mAudioBuffer = new byte[mAudioBufferSize];
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_8000,
			        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mAudioBufferSize);
			// The constructor can return a recorder that failed to initialize, for example when
			// the microphone is unavailable, so the state is checked before recording starts.
			if(mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
				CLog.e(TAG, "startGather AudioRecord STATE UNINITIALIZED");
				mAudioRecord.release();
				mAudioRecord = null;
				return false;
			}
			mAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			CLog.e(TAG, "startGather IllegalStateException");
			mAudioRecord.release();
			mAudioRecord = null;
			return false;
		} catch (IllegalArgumentException e) {
			CLog.e(TAG, "startGather IllegalArgumentException");
			return false;
		}
		// The exit flag is cleared before the thread starts; until mGathering becomes true below,
		// the thread loops without reading.
		mExitGatherThread = false;
		mAudioRecordThread = new Thread(null, new GatherThread(), "RecordThread");
		mAudioRecordThread.start();
		mGathering = true;
		CLog.d(TAG, "startGather success");
		return true;
	}

	/**
	 * 停止采集
	 */
	public synchronized void stopGather() {

		if (mGathering) {
			// The loop ends only after its current read returns, which the join below waits for.
			mExitGatherThread = true;
			// An interrupted join is retried, so the recorder is never released under a running read.
			while (mAudioRecordThread != null && mAudioRecordThread.isAlive()) {
				try {
					mAudioRecordThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mAudioRecord != null) {
				if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					try {
						mAudioRecord.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}

		// mGathering is cleared even when no gathering was running, so stopGather can be called
		// more than once.
		mGathering = false;
		CLog.d(TAG, "stopGather success");
	}

	/**
	 * 采集线程，循环读取录音数据并回调
	 */
	class GatherThread extends Thread {
		@Override
		public void run() {
			if (mAudioRecord == null) {
				return;
			}
			while (mExitGatherThread == false) {
				if (mGathering) {
					// read blocks until it fills up to mAudioBufferSize bytes; a result of zero or
					// a negative error code is skipped, and a 640-byte read into a 1280-byte
					// buffer delivers a 640-byte copy.
					int result = mAudioRecord.read(mAudioBuffer, 0, mAudioBufferSize);
					if (result > 0) {
						if (mAudioCallBack != null) {
							// The callback gets the shared buffer, which the next read refills, or
							// a copy of only the result bytes after a short read.
							mAudioCallBack.onPCMData(result == mAudioBufferSize ? mAudioBuffer
							        : Arrays.copyOf(mAudioBuffer, result));
						}
					}
				}
			}
		}
	}

	/**
	 *  开始播放
	 * @return true，成功，false，失败
	 */
	public synchronized boolean startPlay() {
		// A repeated start returns true and keeps the existing track.
		if (mTracking) {
			CLog.e(TAG, "startPlay playing ");
			return true;
		}

		// If getMinBufferSize returns an error code, the AudioTrack constructor rejects it with
		// IllegalArgumentException, which is reported below as failure.
		int playBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT);
		try {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			        AudioFormat.ENCODING_PCM_16BIT, playBufSize, AudioTrack.MODE_STREAM);
			if(mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
				CLog.e(TAG, "startPlay AudioTrack STATE UNINITIALIZED");
				mAudioTrack.release();
				mAudioTrack = null;
				return false;
			}
			mAudioTrack.play();
		} catch (IllegalStateException e) {
			mAudioTrack.release();
			mAudioTrack = null;
			return false;
		} catch (IllegalArgumentException e) {
			mAudioTrack = null;
			return false;
		}
		mTracking = true;
		CLog.d(TAG, "startPlay success");
		return true;
	}

	/**
	 *  停止播放
	 */
	public synchronized void stopPlay() {
		// stop is skipped when the track is already stopped, and release happens under mTrackLock
		// so that it cannot overlap a write.
		if (mTracking && mAudioTrack != null) {
			if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				try {
					mAudioTrack.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			synchronized (mTrackLock) {
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}
		mTracking = false;
		CLog.d(TAG, "stopPlay success ");
	}

	/**
	 * 输入pcm
	 * @param data pcm数据
	 * @param len 数据长度
	 */
	public void inputPCMData(byte[] data, int len) {
		// This unlocked check only returns early; the null check inside the lock is what guards
		// the write, and len must not exceed data.length.
		if (mTracking == false) {
			return;
		}
		synchronized (mTrackLock) {
			if (data != null && mAudioTrack != null) {
				mAudioTrack.write(data, 0, len);
			}
		}
	}

	/**
	 *  开始读取文件
	 */
	public void startReadFile() {
		// Returns at once while a read thread runs. Both flags are set here, before the thread
		// starts, so that a second start or an early stop is not lost.
		if (mReading) {
			return;
		}
		mReading = true;
		mStopRead = false;
		mReadFileThread = new Thread(null, new ReadFileThread(), "ReadFileThread");
		mReadFileThread.start();
	}

	/**
	 *停止读取文件
	 */
	public void stopReadFile() {
		// The flag is set before the join so that the read loop sees it and ends; when no thread
		// was ever started, this returns at once.
		mStopRead = true;
		if (mReadFileThread == null) {
			return;
		}
		try {
			mReadFileThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Thread mReadFileThread = null;
	/**
	 * mReading is cleared only in the read thread's finally block, so startReadFile can start a
	 * new thread only after the previous one has exited.
	 */
	volatile boolean mReading = false;
	volatile boolean mStopRead = false;

	/**
	 * 循环读取测试pcm文件并回调，读到文件末尾时重新打开
	 */
	class ReadFileThread extends Thread {
		@Override
		public void run() {
			String fileName = "/mnt/sdcard/test.pcm";
			byte[] readBytes = new byte[AUDIO_BUFFER_SIZE];
			int byteread = 0;
			InputStream in = null;
			try {
				in = new FileInputStream(fileName);
				while (!mStopRead) {
					byteread = in.read(readBytes);
					// At end of file the stream is reopened, so the file plays in an endless loop
					// until mStopRead is set.
					if (byteread == -1) {
						in.close();
						in = null;
						in = new FileInputStream(fileName);
						continue;
					}
					// A short last read passes only the bytes that it read.
					mAudioCallBack.onPCMData(byteread == readBytes.length ? readBytes
					        : Arrays.copyOf(readBytes, byteread));
					// Adds a 40 ms pause after each chunk, so chunks arrive at most once per 40 ms
					// plus read time.
					Thread.sleep(40);
				}
			} catch (Exception e) {
				// Any exception, including a missing file or an interrupt during sleep, ends the
				// thread, and the finally block still clears mReading and closes the stream.
				e.printStackTrace();
			} finally {
				mReading = false;
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

}
