package bmc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/*
 * Stand-in for a node's BMC (a device): listens on the loopback address and answers each request
 * with the reply under its name, or C1 (invalid command) where there is none.
 */
public class BmcStandIn implements Runnable {
	private final DatagramSocket socket;
	private final Properties replies;

	public BmcStandIn(int port, Properties replies) throws SocketException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.replies = replies;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(request);
				String name = new String(buffer, 0, request.getLength(), StandardCharsets.US_ASCII);
				byte[] reply = replies.getProperty(name, "C1").getBytes(StandardCharsets.US_ASCII);
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			} catch (IOException e) {
				// closed, or one reply lost
			}
		}
	}

	public void close() {
		socket.close();
	}

	// Arguments: the port and the replies file.
	public static void main(String[] args) throws IOException {
		Properties replies = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			replies.load(in);
		}
		new BmcStandIn(Integer.parseInt(args[0]), replies).run();
	}
}
