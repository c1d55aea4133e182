// Stand-in for the SMS gateway: answers GET ?uid=&pwd= on loopback with status 100 and the replies typed
// on standard input since the last poll, one line a reply: mobile, a space, the text.
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSGateway {
	private static StringBuilder replies = new StringBuilder();
	private static int gatewayNo = 0;

	public static void main(String[] args) throws Exception {
		String query = "uid=" + args[1] + "&pwd=" + args[2];
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		http.createContext("/", exchange -> {
			String answer = "101";
			if (query.equals(exchange.getRequestURI().getRawQuery())) {
				synchronized (replies) {
					answer = "100" + replies;
					replies.setLength(0);
				}
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
		System.out.println("SMS gateway on port " + args[0] + "; type replies as: mobile text");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String line; (line = in.readLine()) != null;) {
			String[] reply = line.trim().split(" ", 2);
			if (reply.length == 2) {
				synchronized (replies) {
					replies.append("{" + reply[0] + "|" + reply[1] + "|" + time.format(new Date()) + "|" + ++gatewayNo + "}");
				}
			}
		}
	}
}
