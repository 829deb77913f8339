// Stand-in for the operator server (http://server.example/?cmd=102) and the resource file server (hostUrl): answers each absolute URL with the bytes it was given, honours Range.
package com.tencent.aegis.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reached through the JVM's HTTP proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so each request
 * names the full URL, e.g. "GET http://server.example/?cmd=102 HTTP/1.1".
 */
public class StandInHttpServer implements HttpHandler
{
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = new ArrayList<String>();
	private volatile int breakAfter = -1;
	private volatile CountDownLatch hold;
	private final ExecutorService threads = Executors.newCachedThreadPool();

	public StandInHttpServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(threads);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Answers url with body from now on. */
	public void put(String url, byte[] body)
	{
		bodies.put(url, body);
	}

	/** The next answer carries its full length but only the first bytes of its body, then the connection drops. */
	public void breakNextAfter(int bytes)
	{
		breakAfter = bytes;
	}

	/** Like breakNextAfter, but the connection stays open and the rest of the body follows once the latch is counted down. */
	public CountDownLatch holdNextAfter(int bytes)
	{
		hold = new CountDownLatch(1);
		breakAfter = bytes;
		return hold;
	}

	/** Each request seen: "GET <url>", followed by " Range: <range>" when one was asked. */
	public synchronized List<String> requests()
	{
		return new ArrayList<String>(requests);
	}

	public void stop()
	{
		server.stop(0);
		threads.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String url = exchange.getRequestURI().toString();
		String range = exchange.getRequestHeaders().getFirst("Range");
		synchronized (this)
		{
			requests.add(exchange.getRequestMethod() + " " + url + (range != null ? " Range: " + range : ""));
		}
		byte[] body = bodies.get(url);
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		int code = 200;
		if (range != null && range.startsWith("bytes="))
		{
			from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
			if (from >= body.length)
			{
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		int length = body.length - from;
		int send = length;
		CountDownLatch held = null;
		if (breakAfter >= 0)
		{
			send = Math.min(breakAfter, length);
			breakAfter = -1;
			held = hold;
			hold = null;
		}
		exchange.sendResponseHeaders(code, length);
		OutputStream out = exchange.getResponseBody();
		out.write(body, from, send);
		out.flush();
		if (held != null)
		{
			try
			{
				held.await();
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
			out.write(body, from + send, length - send);
		}
		// Closing short of the announced length drops the connection.
		exchange.close();
	}
}
