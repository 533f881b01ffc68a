/*
 * Runs TalkClientSDK against a Peer on loopback. setUp registers message, error and PCM listeners,
 * and each adds its arguments as a list to one queue; the list's size and contents show which
 * listener fired. Each test logs in with userData 42 through login(), which also accepts the
 * connection and returns the LOGIN line. The tests then check the lines the SDK writes and the
 * events raised by lines the peer sends.
 */
package com.dalsabex.mcrsdk.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalsabex.mcrsdk.MCRSDK;
import com.dalsabex.mcrsdk.Peer;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Talk: login, point-to-point and group talk, and messages, against a peer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkClientSDKTest {

	private final TalkClientSDK sdk = TalkClientSDK.getInstance();
	private final BlockingQueue<List<Object>> events = new LinkedBlockingQueue<>();
	private final SDKTalkLoginInfo loginInfo = new SDKTalkLoginInfo();
	private Peer peer;

	@Before
	public void setUp() throws Exception {
		MCRSDK.init();
		TalkClientSDK.initLib();
		sdk.addTalkMsgListener((from, type, msg, userData) -> events.add(List.of(from, type, msg, userData)));
		sdk.addTalkErrorListener((code, msg, userData) -> events.add(List.of(code, msg, userData)));
		sdk.addTalkPCMDataLister((type, pcm, size, userData) -> events.add(List.of(type, pcm, size, userData)));
		peer = new Peer();
		loginInfo.servIP = "127.0.0.1";
		loginInfo.servPort = peer.port();
		loginInfo.puid = "pu12345678";
		loginInfo.userID = "7";
		loginInfo.password = "secret";
	}

	@After
	public void tearDown() throws Exception {
		sdk.logout();
		TalkClientSDK.finiLib();
		peer.close();
	}

	/**
	 * Returns null after 5 s with no event, so a missing callback fails the test instead of
	 * hanging it.
	 */
	private List<Object> event() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	private String login() throws Exception {
		assertTrue(sdk.login(loginInfo, 42));
		return peer.accept();
	}

	@Test
	public void loginSendsItsFieldsAndAnUnreachablePeerIsReported() throws Exception {
		// The login line carries the puid, user ID and password between two 1s, and logout sends
		// "LOGOUT".
		assertEquals("LOGIN 1 pu12345678 7 secret 1", login());
		sdk.logout();
		assertEquals("LOGOUT", peer.readLine());

		loginInfo.servPort = Peer.closedPort();
		// Against a closed port, login returns false, sets a nonzero error code, and fires the
		// error listener with that code and userData 43 as a long.
		assertFalse(sdk.login(loginInfo, 43));
		int code = sdk.getErrorCode();
		assertNotEquals(0, code);
		List<Object> error = event();
		assertEquals(code, error.get(0));
		assertEquals(43L, error.get(2));
	}

	@Test
	public void pointToPointTalkCarriesPcm() throws Exception {
		SDKTalkCallInfo call = new SDKTalkCallInfo();
		call.deviceIndexCode = "dev1";
		call.fromUserID = "7";
		call.toUserID = "8";
		call.deviceType = 1;
		call.channelNum = 2;
		// startTalk fails before login; after login, inputAudioData still fails until a talk has
		// started.
		assertFalse(sdk.startTalk(call));
		login();
		assertFalse(sdk.inputAudioData(new byte[] {1, 2, 3}, 3));
		assertTrue(sdk.startTalk(call));
		assertEquals("CALL dev1 7 8 1 2", peer.readLine());
		// Only the given length goes out: a 4-byte array sent with length 3 becomes "PCM 3"
		// followed by bytes 1, 2 and 3.
		assertTrue(sdk.inputAudioData(new byte[] {1, 2, 3, 4}, 3));
		assertEquals("PCM 3", peer.readLine());
		assertArrayEquals(new byte[] {1, 2, 3}, peer.read(3));
		sdk.stopTalk();
		assertEquals("HANGUP", peer.readLine());
	}

	@Test
	public void groupTalkDeliversFarEndPcm() throws Exception {
		login();
		SDKTalkGroupJoinInfo join = new SDKTalkGroupJoinInfo();
		join.vChannelPsw = "pw";
		// A join whose vChannel was left unset is refused, and group talk cannot start before a
		// successful join.
		assertFalse(sdk.joinGroup(join));
		assertFalse(sdk.startGroupTalk());
		join.vChannel = 3;
		assertTrue(sdk.joinGroup(join));
		assertEquals("JOIN 3 pw", peer.readLine());
		assertTrue(sdk.startGroupTalk());
		assertEquals("GROUPTALK", peer.readLine());
		// "PCM 5 4" gives type 5 and length 4, and the four bytes follow it; the PCM listener gets
		// type 5, those bytes, size 4 and userData 42L.
		peer.send("PCM 5 4", (byte) 9, (byte) 8, (byte) 7, (byte) 6);
		List<Object> pcm = event();
		assertEquals(5, pcm.get(0));
		assertArrayEquals(new byte[] {9, 8, 7, 6}, (byte[]) pcm.get(1));
		assertEquals(List.of(4, 42L), pcm.subList(2, 4));
		sdk.stopGroupTalk();
		assertEquals("GROUPSTOP", peer.readLine());
		assertTrue(sdk.quitGroup());
		assertEquals("QUIT", peer.readLine());
		// A second quit fails because no group is joined any more.
		assertFalse(sdk.quitGroup());
	}

	@Test
	public void messagesAndErrorsTravelBothWays() throws Exception {
		login();
		SDKTalkMsgInfo msg = new SDKTalkMsgInfo();
		msg.toUserID = "8";
		msg.msgContent = "hello there";
		assertTrue(sdk.sendMsg(msg));
		assertEquals("MSG 8 hello there", peer.readLine());
		SDKTalkGroupMsgInfo groupMsg = new SDKTalkGroupMsgInfo();
		groupMsg.vChannel = 3;
		groupMsg.msgContent = "hi all";
		assertTrue(sdk.sendGroupMsg(groupMsg));
		assertEquals("GROUPMSG 3 hi all", peer.readLine());

		// The line splits into sender 8, type "text" and the rest, "hi back", as the message; an
		// "ERR 17" line fires the error listener and also sets getErrorCode to 17.
		peer.send("MSG 8 text hi back");
		assertEquals(List.of(8, "text", "hi back", 42L), event());
		peer.send("ERR 17 bad thing");
		assertEquals(List.of(17, "bad thing", 42L), event());
		assertEquals(17, sdk.getErrorCode());
		peer.close();
		// A closed connection also fires the error listener, which still carries userData 42L.
		assertEquals(42L, event().get(2));
	}
}
