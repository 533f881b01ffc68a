/*
 * Drives one full session against real servers at the configured host and ports, printing each
 * step's result instead of checking it. It starts the SDK and logging, then opens a push
 * connection whose packets and error closes are printed. If the talk login succeeds, it calls a
 * user and pipes microphone blocks into the talk and far-end PCM into playback. It also sends one
 * text message, waits, and then releases everything in reverse order.
 */
package com.dalsabex.mcrsdk.example;

import com.dalsabex.mcrsdk.MCRSDK;
import com.dalsabex.mcrsdk.push.PushClient;
import com.dalsabex.mcrsdk.talk.SDKTalkCallInfo;
import com.dalsabex.mcrsdk.talk.SDKTalkLoginInfo;
import com.dalsabex.mcrsdk.talk.SDKTalkMsgInfo;
import com.dalsabex.mcrsdk.talk.TalkClientSDK;
import com.dalsabex.mcrsdk.talk.module.AudioStreamManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Example: one talk-and-push session as an app runs it, in the Robolectric host; it asserts
 * nothing. Run it with mvn -B test -Dtest=TalkExample, and example.host, example.talkPort,
 * example.pushPort and example.seconds as system properties (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class TalkExample {

	private static void print(String line) {
		System.out.println("[example] " + line);
	}

	@Test
	public void run() throws Exception {
		String host = System.getProperty("example.host", "127.0.0.1");
		int talkPort = Integer.getInteger("example.talkPort", 9000);
		int pushPort = Integer.getInteger("example.pushPort", 9001);
		int seconds = Integer.getInteger("example.seconds", 10);
		// The host's part: a microphone that gives 8 kHz 16-bit mono silence in real time, as a device does.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) 0);
				try {
					// At 8000 two-byte samples a second, 16 bytes take 1 ms, so sleeping size/16
					// ms paces reads like a real device; a 1280-byte read waits 80 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					// An interrupted read returns no data instead of a block of silence.
					return 0;
				}
				return size;
			}
		});

		print("MCRSDK.init: " + MCRSDK.init());
		print("MCRSDK.setPrint: " + MCRSDK.setPrint(1, "target/example.log"));

		PushClient push = PushClient.getInstance();
		print("PushClient.initLib: " + PushClient.initLib());
		push.addNotifyPacketLister(packet -> print("notify packet: " + packet));
		push.addConnectionListener(errorCode -> print("push connection closed on error: " + errorCode));
		print("PushClient.connect " + host + ":" + pushPort + ": " + push.connect(host, pushPort, "example"));

		TalkClientSDK talk = TalkClientSDK.getInstance();
		AudioStreamManager audio = AudioStreamManager.getInstance();
		print("TalkClientSDK.initLib: " + TalkClientSDK.initLib());
		talk.addTalkMsgListener((fromUserID, msgType, msg, userData) -> print("message from " + fromUserID + " ("
		        + msgType + "): " + msg + ", userData " + userData));
		talk.addTalkErrorListener((errorCode, msg, userData) -> print("talk error " + errorCode + ": " + msg
		        + ", userData " + userData));
		// Far-end PCM goes straight to the player started below; the player ignores data it
		// receives before startPlay.
		talk.addTalkPCMDataLister((dataType, pcm, size, userData) -> {
			print("far-end PCM: type " + dataType + ", " + size + " bytes, userData " + userData);
			audio.inputPCMData(pcm, size);
		});
		print("AudioStreamManager.startPlay: " + audio.startPlay());

		SDKTalkLoginInfo login = new SDKTalkLoginInfo();
		login.servIP = host;
		login.servPort = talkPort;
		login.puid = "example001";
		login.userID = "1";
		login.password = "example";
		// The second argument is userData, which the talk listeners get back as a long.
		boolean loggedIn = talk.login(login, 1);
		print("TalkClientSDK.login " + host + ":" + talkPort + ": " + loggedIn);
		if (loggedIn) {
			SDKTalkCallInfo call = new SDKTalkCallInfo();
			call.deviceIndexCode = "device7";
			call.fromUserID = "1";
			call.toUserID = "7";
			call.channelNum = 1;
			print("TalkClientSDK.startTalk to user 7: " + talk.startTalk(call));
			// Each captured block is passed whole to the talk; inputAudioData fails before
			// startTalk, so this hookup comes after the call starts.
			audio.setCallBack(data -> talk.inputAudioData(data, data.length));
			print("AudioStreamManager.startGather: " + audio.startGather());
			SDKTalkMsgInfo msg = new SDKTalkMsgInfo();
			msg.toUserID = "7";
			msg.msgContent = "hello from the example";
			print("TalkClientSDK.sendMsg: " + talk.sendMsg(msg));

			print("talking for " + seconds + " s");
			// Multiplying by 1000L works in long, so a large seconds value does not overflow int.
			Thread.sleep(seconds * 1000L);
			// Capture stops first so that no more blocks are sent; then the talk ends and the
			// login is closed.
			audio.stopGather();
			talk.stopTalk();
			talk.logout();
			print("stopped the capture, the talk and the login");
		} else {
			// After a failed login, getErrorCode holds a nonzero code for it.
			print("login failed, error code " + talk.getErrorCode());
		}
		// Playback, the talk library, the push connection and the push library are released
		// whether or not the login worked; MCRSDK.fini comes last.
		audio.stopPlay();
		TalkClientSDK.finiLib();
		push.disConnect();
		PushClient.finiLib();
		print("MCRSDK.fini: " + MCRSDK.fini());
	}
}
