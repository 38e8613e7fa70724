/*
 * The part the two server stand-ins (AppServer, GolfNetServer) share: an HTTP server bound to 127.0.0.1 only, started
 * and stopped by its owner, that hands each request on one of its paths to handle() and writes answers in UTF-8.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

abstract class LocalServer
{
	private final HttpServer server;

	LocalServer(int port, String... paths) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String path : paths)
			server.createContext(path, this::handle);
	}

	abstract void handle(HttpExchange exchange) throws IOException;

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	static void reply(HttpExchange exchange, int status, String content_type, String answer) throws IOException
	{
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", content_type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
