/*
 * Stand-in for the map servers the map library's layers reach, which cannot be had here: an HTTP
 * server on this machine answering the four request forms the layers send (EzMap getImage, WMS
 * GetMap, WMTS GetTile and the internet tile URL) with a PNG drawn for the tile or box asked for,
 * its numbers written on it. Every request is printed and kept in order.
 * Start: java stubs/java/tileserver/TileServer.java [port]   (default port 8090)
 */
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class TileServer {
	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	public TileServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The requests answered so far, as "FORM numbers", e.g. "EzMap Zoom=0 Col=-1 Row=0".
	 */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		int width = 256;
		int height = 256;
		String asked;
		Color colour;
		if (path.endsWith("/EzMap") && "getImage".equalsIgnoreCase(q.get("Service"))) {
			asked = "EzMap Zoom=" + q.get("Zoom") + " Col=" + q.get("Col") + " Row=" + q.get("Row");
			colour = new Color(0xE0F0E0);
		} else if ("GetMap".equalsIgnoreCase(q.get("request"))) {
			width = Integer.parseInt(q.get("width"));
			height = Integer.parseInt(q.get("height"));
			asked = "WMS layers=" + q.get("layers") + " bbox=" + q.get("bbox") + " size=" + width + "x" + height;
			colour = new Color(0xE0E8F8);
		} else if ("GetTile".equalsIgnoreCase(q.get("request"))) {
			asked = "WMTS layer=" + q.get("layer") + " TileMatrix=" + q.get("TileMatrix") + " TileCol=" + q.get("TileCol")
					+ " TileRow=" + q.get("TileRow");
			colour = new Color(0xF8ECD8);
		} else if ("1".equals(q.get("request")) && q.containsKey("level")) {
			asked = "Internet level=" + q.get("level") + " x=" + q.get("x") + " y=" + q.get("y");
			colour = new Color(0xF0E0F0);
		} else {
			System.out.println("not a map request: " + exchange.getRequestURI());
			// A WMS or WMTS server answers a request it cannot serve with an XML exception report;
			// here there is only an empty 404.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		synchronized (requests) {
			requests.add(asked);
		}
		System.out.println(asked);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, width - 1, height - 1);
		int y = 20;
		for (String line : asked.split(" ")) {
			g.drawString(line, 8, y);
			y += 16;
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The reply is always PNG, whatever the request names; a WMS honours its FORMAT parameter.
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		OutputStream out = exchange.getResponseBody();
		png.writeTo(out);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		TileServer server = new TileServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("tile server on http://127.0.0.1:" + server.getPort() + "/");
	}
}
