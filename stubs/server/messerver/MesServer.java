/*
 * 替身: 煤矿生产系统的服务器 (the system's server, which cannot be had here). It speaks the app's
 * protocol (ServiceClient: form field _message_ = XStream XML of Message, request values Base64 of
 * Java-serialized Strings) and answers each service from the data set it holds (see the *Services
 * classes), computed from the request. Start: MesServer [port]; the default port is the one in the
 * app's server.properties (serverurl).
 */
package messerver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class MesServer {
	/** 一个服务: 由请求参数算出应答数据 (JSON 文本) */
	public interface Service {
		Object answer(Map<String, String> params) throws Exception;
	}

	/** 服务出错: 应答状态非 200, comment 为其说明 */
	public static class Fault extends Exception {
		public Fault(String comment) {
			super(comment);
		}
	}

	/** 已知的用户及其密码 */
	static final Map<String, String> USERS = new HashMap<String, String>();
	static {
		USERS.put("admin", "admin123");
		USERS.put("diaodu", "123456");
	}

	static final Map<String, Service> SERVICES = new HashMap<String, Service>();
	static final ObjectMapper JSON = new ObjectMapper();

	private static HttpServer running;

	/** 每个应答前的等待 (毫秒): 慢的服务器 */
	public static volatile long delay;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredUrl().getPort();
		start(port);
		System.out.println("MesServer: https://127.0.0.1:" + port + configuredUrl().getPath() + " ; users " + USERS.keySet());
	}

	/** server.properties of the app, where serverurl names this server */
	public static Properties settings() throws IOException {
		Properties p = new Properties();
		InputStream in = MesServer.class.getResourceAsStream("/com/prinerel/mes/ui/gis/server.properties");
		p.load(in);
		in.close();
		return p;
	}

	static URI configuredUrl() throws IOException {
		return URI.create(settings().getProperty("serverurl"));
	}

	/** Starts the server once in this JVM (tests call it again freely). */
	public static synchronized void start(int port) throws IOException {
		if (running != null) {
			return;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		running = https;
		handle(configuredUrl().getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String xml = form(readBody(exchange)).get("_message_");
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				reply(exchange, 200, "text/xml", answer(xml));
			}
		});
		CoreServices.register(SERVICES);
		ProductionServices.register(SERVICES);
		PlanServices.register(SERVICES);
		SafetyServices.register(SERVICES);
		GasServices.register(SERVICES);
		EnvServices.register(SERVICES);
		PeopleServices.register(SERVICES);
		GisServices.register(SERVICES);
		running.start();
	}

	/** TLS of this server: the key pair that the build makes with keytool (pom.xml), which the tests trust */
	static SSLContext tls() throws IOException {
		char[] password = "changeit".toCharArray();
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("mes.keystore", "target/mes-server.p12"));
			keys.load(in, password);
			in.close();
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static void startConfigured() throws IOException {
		start(configuredUrl().getPort());
	}

	/** One request message in, one reply message out. */
	static String answer(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			String serviceId = text(doc, "serviceId");
			String user = text(doc, "principal");
			if (user == null || !text(doc, "credentials").equals(USERS.get(user))) {
				return message("401", "用户名或密码错误", null);
			}
			Service service = SERVICES.get(serviceId);
			if (service == null) {
				return message("404", "没有该服务: " + serviceId, null);
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			NodeList attributes = doc.getElementsByTagName("attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element a = (Element) attributes.item(i);
				params.put(a.getAttribute("name"), decode(a.getTextContent()));
			}
			Object data = service.answer(params);
			return message("200", null, data instanceof String ? (String) data : JSON.writeValueAsString(data));
		} catch (Fault e) {
			return message("500", e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return message("500", String.valueOf(e), null);
		}
	}

	static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/** Base64 of a Java-serialized String, as Base64Utils.encode writes it */
	static String decode(String base64) throws Exception {
		byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		Object value = in.readObject();
		in.close();
		return (String) value;
	}

	static String message(String status, String comment, String data) {
		StringBuilder xml = new StringBuilder("<message><response><status>").append(status).append("</status>");
		if (comment != null) {
			xml.append("<comment>").append(escape(comment)).append("</comment>");
		}
		if (data != null) {
			xml.append("<data>").append(escape(data)).append("</data>");
		}
		return xml.append("</response></message>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/** application/x-www-form-urlencoded (or a URL's query) into its fields */
	public static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (body == null) {
			return fields;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	public static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Adds a handler for another path of this server (report pages, the map server). */
	public static void handle(String path, HttpHandler handler) {
		running.createContext(path, handler);
	}
}
