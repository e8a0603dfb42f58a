/*
 * Stand-in for the SDK's own server, which can't be had here: a small HTTP server on this machine.
 * /login answers the push-token registration (cmd 7, the token in arg 8; an empty token
 * unregisters) with status 1 when it carries a user id (arg 9) and 0 when not; /log records each
 * event it gets. Start: XlServer [port], 18080 by default, the port that the string resources
 * xlogin_url and xllog_url name.
 */
package com.dalrovel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XlServer
{
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("XlServer listening on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", exchange -> {
			Map<String, String> args = query(exchange);
			String userId = args.getOrDefault("9", "");
			boolean ok = "7".equals(args.get("cmd")) && !userId.isEmpty();
			answer(exchange, ok ? "{\"status\":\"1\"}" : "{\"status\":\"0\"}");
		});
		server.createContext("/log", exchange -> {
			events.add(exchange.getRequestURI().getRawQuery());
			answer(exchange, "{\"status\":\"1\"}");
		});
		server.start();
		return server;
	}

	static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> args = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return args;
	}

	static void answer(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
