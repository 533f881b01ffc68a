/*
 * Plays the server end in tests. A loopback ServerSocket on a free port accepts one connection
 * from the SDK. Peer then reads newline-ended UTF-8 lines and fixed runs of raw bytes from it, and
 * writes a line followed by raw bytes. accept must run before readLine, read or send, because
 * those use the streams it sets up.
 */
package com.dalsabex.mcrsdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The far end of the native stand-in in tests: listens on 127.0.0.1 and speaks its line protocol.
 */
public class Peer implements Closeable {
	/**
	 * Port 0 picks any free port, and a backlog of 1 fits the single connection each test expects.
	 */
	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	public Peer() throws IOException {
		// accept gives up with SocketTimeoutException after 5 s instead of hanging the test.
		server.setSoTimeout(5000);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** A port on 127.0.0.1 with nobody listening. */
	public static int closedPort() throws IOException {
		// The socket closes on return, so the port is free but nobody listens, and a connect to it
		// fails.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Takes the connection that the SDK made and returns its first line. */
	public String accept() throws IOException {
		socket = server.accept();
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		return readLine();
	}

	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads one byte at a time up to '\n', which is dropped; if the stream ends before a
		// newline, the partial bytes are discarded and null is returned.
		for (int c; (c = in.read()) != '\n'; line.write(c)) {
			if (c < 0) {
				return null;
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	public byte[] read(int len) throws IOException {
		byte[] data = new byte[len];
		in.readFully(data);
		return data;
	}

	/**
	 * For example, send("PCM 5 4", 9, 8, 7, 6) writes "PCM 5 4\n" and then the four bytes, in a
	 * single flush.
	 */
	public void send(String line, byte... raw) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.write(raw);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
		server.close();
	}
}
