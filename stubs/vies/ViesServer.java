/*
 * Stand-in for the EU VIES VAT number check service (checkVatService), which can't be reached from
 * here. It answers the SOAP checkVat call that net/ViesEntity posts and net/ViesTask reads, from its
 * own register file: one "country;number;name;address" line per registered number. A number not in
 * the register is answered as not valid, and a request that is not a checkVat call gets a SOAP
 * fault. It listens on 127.0.0.1, port 80, the port ViesTask uses; the client JVM maps the VIES host
 * name to 127.0.0.1 (the tests through src/test/resources/hosts).
 *
 * Run: java stubs/vies/ViesServer.java stubs/vies/register.txt
 */
package vies;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class ViesServer implements HttpHandler
{
	private static final String TYPES = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";

	private final Map<String, String[]> mRegister = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		start(args[0]);
	}

	public static HttpServer start(String register) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/taxation_customs/vies/services/", new ViesServer(register));
		server.start();
		return server;
	}

	private ViesServer(String register) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(register), StandardCharsets.UTF_8)) {
			String[] fields = line.split(";", 4);
			if (fields.length == 4 && ! line.startsWith("#"))
				mRegister.put(fields[0] + fields[1], fields);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String country = null, number = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			country = text(request, "countryCode");
			number = text(request, "vatNumber");
		}
		catch (Exception e) {
			// Not XML: answered with the fault below.
		}

		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		int status = 200;

		if (! "POST".equals(exchange.getRequestMethod()) || country == null || number == null) {
			status = 500;
			body.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>INVALID_INPUT</faultstring></soap:Fault>");
		}
		else {
			// Like VIES, an unregistered number is not valid and has "---" for name and address.
			String[] entry = mRegister.get(country + number);
			body.append("<checkVatResponse xmlns=\"").append(TYPES).append("\">")
				.append("<countryCode>").append(escape(country)).append("</countryCode>")
				.append("<vatNumber>").append(escape(number)).append("</vatNumber>")
				.append("<requestDate>").append(LocalDate.now()).append("</requestDate>")
				.append("<valid>").append(entry != null).append("</valid>")
				.append("<name>").append(entry != null ? escape(entry[2]) : "---").append("</name>")
				.append("<address>").append(entry != null ? escape(entry[3]) : "---").append("</address>")
				.append("</checkVatResponse>");
		}
		body.append("</soap:Body></soap:Envelope>");

		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String text(Document document, String name)
	{
		NodeList nodes = document.getElementsByTagNameNS(TYPES, name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
