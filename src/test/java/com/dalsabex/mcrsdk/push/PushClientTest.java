/*
 * Runs the push client against a Peer. One queue collects, in arrival order, both the notify
 * packets and the connection error codes, so each test polls a single place. setUp starts the SDK
 * and the push library and registers both listeners. tearDown disconnects and releases the
 * library.
 */
package com.dalsabex.mcrsdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalsabex.mcrsdk.MCRSDK;
import com.dalsabex.mcrsdk.Peer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push: connect, notify packets, and the connection closing on error.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	private final PushClient client = PushClient.getInstance();
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

	@Before
	public void setUp() {
		MCRSDK.init();
		PushClient.initLib();
		client.addNotifyPacketLister(events::add);
		client.addConnectionListener(events::add);
	}

	@After
	public void tearDown() {
		client.disConnect();
		PushClient.finiLib();
	}

	@Test
	public void packetsArriveInOrderAndPeerCloseIsReported() throws Exception {
		try (Peer peer = new Peer()) {
			// connect returns 1 on success, and the first line it sends is "USER" followed by the
			// user name.
			assertEquals(1, client.connect("127.0.0.1", peer.port(), "alice"));
			assertEquals("USER alice", peer.accept());
			peer.send("first packet");
			peer.send("second");
			assertEquals("first packet", events.poll(5, TimeUnit.SECONDS));
			assertEquals("second", events.poll(5, TimeUnit.SECONDS));
		}
		// Leaving the try block closes the peer, and the client reports PUSH_CONNECTION_EXCEPTION
		// through the connection listener.
		assertEquals(PushClient.PUSH_CONNECTION_EXCEPTION, events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void disConnectIsNotReportedAsError() throws Exception {
		try (Peer peer = new Peer()) {
			assertEquals(1, client.connect("127.0.0.1", peer.port(), "bob"));
			peer.accept();
			client.disConnect();
			// No event within 300 ms shows that a local disConnect raises no connection error.
			assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	public void connectToNobodyReturnsZero() throws Exception {
		// With nobody listening, connect returns 0 and raises no event.
		assertEquals(0, client.connect("127.0.0.1", Peer.closedPort(), "alice"));
	}
}
