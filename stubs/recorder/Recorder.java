/*
 * Stand-in for the video recorder, a device that this machine lacks. It listens on TCP 40003,
 * takes the viewer's 12-byte request ("_o", two bytes of video type, "REQUEST", a zero byte) and
 * streams an H.264 Annex-B file to the viewer over and over, at one pass a second, until the
 * viewer hangs up. Each line typed on its input sends the last viewer a capture packet on TCP
 * 40004 (10 bytes, byte 8 = 1).
 * Run: java stubs/recorder/Recorder.java [stubs/sample.h264]
 */
package recorder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Recorder {
	static volatile InetAddress lastViewer = InetAddress.getLoopbackAddress();

	public static void main(String[] args) throws IOException {
		ServerSocket server = start(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/sample.h264")));
		System.out.println("recorder on TCP " + server.getLocalPort() + "; press Enter to send a capture");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (in.readLine() != null) {
			capture(lastViewer);
		}
	}

	/** Listens on TCP 40003 and serves each viewer on a thread of its own. */
	public static ServerSocket start(byte[] stream) throws IOException {
		ServerSocket server = new ServerSocket(40003);
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket viewer = server.accept();
					lastViewer = viewer.getInetAddress();
					Thread serve = new Thread(() -> serve(viewer, stream));
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	static void serve(Socket viewer, byte[] stream) {
		try (Socket s = viewer) {
			byte[] request = new byte[12];
			new DataInputStream(s.getInputStream()).readFully(request);
			if (request[0] != '_' || request[1] != 'o' || !new String(request, 4, 8, "US-ASCII").equals("REQUEST\0")) {
				return;
			}
			OutputStream out = s.getOutputStream();
			while (true) {
				out.write(stream);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// the viewer hung up
		}
	}

	/** Sends the viewer at this address the capture packet that its TCP 40004 waits for. */
	public static void capture(InetAddress viewer) throws IOException {
		try (Socket s = new Socket(viewer, 40004)) {
			byte[] packet = new byte[10];
			packet[8] = 1;
			s.getOutputStream().write(packet);
		}
	}
}
