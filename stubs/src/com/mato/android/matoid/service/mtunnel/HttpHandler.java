// Stand-in for the Mato tunnel SDK's native HttpHandler (libwsld, no registry serves it).
// start() runs a small HTTP proxy on the local ip/port of the last settings pushed (a free port
// when that one is taken; getLocalPort tells which), on its own thread; with no settings it ends
// at once. Each request, in absolute-URI form (as an HTTP proxy gets it) or in the path form
// http://127.0.0.1:<port>/<host>/<path> that process() gives, is sent to the host it names, with
// the custom headers added; the answer is copied back and the connection closed. There is no
// acceleration gateway here, so direct mode and the other tuning calls are only kept.
package com.mato.android.matoid.service.mtunnel;

import com.mato.android.matoid.service.mtunnel.settings.SettingBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

public final class HttpHandler {
	/** Port of the running proxy, 0 while none is bound. */
	private static volatile int localPort = 0;
	private static int option;
	private static int limit;
	private static int signalStrength;

	private final Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			serve();
		}
	}, "mtunnel");
	private volatile ServerSocket server;
	private volatile boolean shutdown = false;
	private volatile Properties settings = new Properties();
	private volatile String[] headers = new String[0];
	private boolean directMode;
	private boolean videoViaProxy;
	private int tunnelMode;

	public static void setOption(int value) {
		option = value;
	}

	public static void setLimit(int value) {
		limit = value;
	}

	public static int getLocalPort() {
		return localPort;
	}

	/** 1 while a proxy is bound, 0 otherwise. */
	public static int getState() {
		return localPort > 0 ? 1 : 0;
	}

	public static boolean isAvailable() {
		return true;
	}

	public static boolean isVideoSupported() {
		return true;
	}

	public static void closeConnection(int port) {
		// Every connection is closed after its request here, so there is nothing to drop.
	}

	public static void setSignalStrength(int strength) {
		signalStrength = strength;
	}

	public void updateSettings(byte[] protobuf, int netType, boolean flush) {
		try {
			Properties p = SettingBuilder.parse(protobuf);
			settings = p;
			int n = 0;
			while (p.getProperty("header." + n) != null) {
				n++;
			}
			String[] h = new String[n];
			for (int i = 0; i < n; i++) {
				h[i] = p.getProperty("header." + i);
			}
			headers = h;
		} catch (IOException ignored) {
		}
	}

	public String transformUrl(String url) {
		return process(url, "", 0);
	}

	/** The url in the path form served by this proxy, or unchanged when not bound or not http. */
	public String process(String url, String extra, int flags) {
		int port = localPort;
		if (port <= 0 || url == null || !url.startsWith("http://")) {
			return url;
		}
		return "http://127.0.0.1:" + port + "/" + url.substring("http://".length());
	}

	public void setVideoViaProxy(boolean enabled) {
		videoViaProxy = enabled;
	}

	public void setCustomHeaders(String[] values, int count) {
		String[] h = new String[count];
		System.arraycopy(values, 0, h, 0, count);
		headers = h;
	}

	public void setDirectMode(boolean direct) {
		directMode = direct;
	}

	public void setTunnelMode(int mode) {
		tunnelMode = mode;
	}

	public void notifyChanged(boolean settingsChanged) {
		// Settings and headers are read per request, so a change needs no reload.
	}

	public void start() {
		thread.setDaemon(true);
		thread.start();
	}

	public void join(long millis) throws InterruptedException {
		thread.join(millis);
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	public void interrupt() {
		thread.interrupt();
	}

	public void shutdown() {
		shutdown = true;
		closeQuietly(server);
	}

	private void serve() {
		int port = 0;
		if (settings.getProperty("localPort") == null) {
			return; // no settings pushed: nothing to serve
		}
		try {
			InetAddress ip = InetAddress.getByName(settings.getProperty("localIp", "127.0.0.1"));
			ServerSocket s;
			try {
				s = new ServerSocket(Integer.parseInt(settings.getProperty("localPort")), 50, ip);
			} catch (BindException taken) {
				s = new ServerSocket(0, 50, ip);
			}
			server = s;
			port = s.getLocalPort();
			localPort = port;
			while (!shutdown) {
				final Socket client = s.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						handle(client);
					}
				}, "mtunnel-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException ignored) {
			// shutdown closed the server socket
		} finally {
			closeQuietly(server);
			if (port != 0 && localPort == port) {
				localPort = 0;
			}
		}
	}

	private void handle(Socket client) {
		Socket upstream = null;
		try {
			InputStream in = client.getInputStream();
			String[] request = readLine(in).split(" ");
			String target = request[1];
			URL url = new URL(target.startsWith("http://") ? target : "http://" + target.substring(1));
			int port = url.getPort() > 0 ? url.getPort() : 80;
			String path = url.getFile().isEmpty() ? "/" : url.getFile();
			StringBuilder head = new StringBuilder(request[0] + " " + path + " HTTP/1.1\r\n");
			head.append("Host: ").append(url.getAuthority()).append("\r\n");
			int length = 0;
			String line;
			while (!(line = readLine(in)).isEmpty()) {
				String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim().toLowerCase();
				if (name.equals("content-length")) {
					length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
				}
				if (!name.equals("host") && !name.endsWith("connection") && !name.equals("keep-alive")) {
					head.append(line).append("\r\n");
				}
			}
			for (String h : headers) {
				head.append(h).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			upstream = new Socket(url.getHost(), port);
			OutputStream up = upstream.getOutputStream();
			up.write(head.toString().getBytes("ISO-8859-1"));
			byte[] body = new byte[length];
			for (int n = 0; n < length; ) {
				int r = in.read(body, n, length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			up.write(body);
			up.flush();
			// The answer's head is copied with Connection: close, since the client socket closes.
			InputStream down = upstream.getInputStream();
			OutputStream out = client.getOutputStream();
			String status = readLine(down);
			StringBuilder answer = new StringBuilder(status + "\r\n");
			while (!(line = readLine(down)).isEmpty()) {
				String lower = line.toLowerCase();
				if (!lower.startsWith("connection:") && !lower.startsWith("keep-alive:")) {
					answer.append(line).append("\r\n");
				}
			}
			answer.append("Connection: close\r\n\r\n");
			out.write(answer.toString().getBytes("ISO-8859-1"));
			byte[] buffer = new byte[8192];
			int r;
			while ((r = down.read(buffer)) != -1) {
				out.write(buffer, 0, r);
			}
			out.flush();
			logAccess(request[0] + " " + url + " " + status);
		} catch (Exception ignored) {
			// a broken request or an unreachable host: the client sees the connection close
		} finally {
			closeQuietly(upstream);
			closeQuietly(client);
		}
	}

	/** One line per request into access.log of the configured access log directory. */
	private void logAccess(String entry) {
		String dir = settings.getProperty("accessLog");
		if (dir == null) {
			return;
		}
		synchronized (HttpHandler.class) {
			try {
				FileWriter w = new FileWriter(new File(dir, "access.log"), true);
				w.write(System.currentTimeMillis() + " " + entry + "\n");
				w.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			throw new IOException("connection closed");
		}
		return line.toString("ISO-8859-1");
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ignored) {
		}
	}
}
