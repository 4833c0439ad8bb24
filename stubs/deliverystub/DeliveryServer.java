/*
 * Stand-in for the dealer's delivery web services that models/WebServices.java talks to; the real
 * server can't be had here. A small working replacement on the JDK's HTTP server: it reads its
 * executives, orders and statuses from data.json beside this file and keeps what it is sent in
 * memory. Paths are those of WebServices' constants. Run alone: see README.
 */
package deliverystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.fileupload.MultipartStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryServer {

	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF };
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

	// the JDK server's default executor runs one exchange at a time, so these need no locks
	private final HttpServer server;
	private final JSONArray executives;
	private final JSONArray statuses;
	private final byte[] productImage;
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	// what was sent, by order id, then by the name it was sent under
	private final Map<String, Map<String, byte[]>> customerImages = new LinkedHashMap<String, Map<String, byte[]>>();
	private final Map<String, Map<String, byte[]>> productImages = new LinkedHashMap<String, Map<String, byte[]>>();
	private final Map<String, Map<String, byte[]>> signatures = new LinkedHashMap<String, Map<String, byte[]>>();

	public DeliveryServer(int port) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
		executives = data.getJSONArray("executives");
		statuses = data.getJSONArray("statuses");
		productImage = resource("product.png");
		JSONArray list = data.getJSONArray("orders");
		for (int i = 0; i < list.length(); i++) {
			orders.put(list.getJSONObject(i).getString("orderid"), list.getJSONObject(i));
		}

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ExecutiveLoginCheckService", json(this::login));
		server.createContext("/ExecutiveOrdersListService", json(this::ordersList));
		server.createContext("/OrderDetailsForExecutiveService", json(this::orderDetails));
		server.createContext("/UpdateOrderStatusService", json(this::updateStatus));
		server.createContext("/Us2gAppPhotoUploadStatusService", json(this::photoStatus));
		server.createContext("/UploadRecipientDetailsService", json(this::recipientDetails));
		server.createContext("/UploadCustomerImageService", upload(customerImages));
		server.createContext("/UploadProductImageService", upload(productImages));
		server.createContext("/images/", exchange -> answer(exchange, 200, "image/png", productImage));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** What was kept for an order under the given service's path, by the name it was sent under. */
	public Map<String, byte[]> kept(String service, String orderId) {
		Map<String, Map<String, byte[]>> kept = service.equals("/UploadCustomerImageService") ? customerImages
				: service.equals("/UploadProductImageService") ? productImages : signatures;
		return kept.getOrDefault(orderId, new LinkedHashMap<String, byte[]>());
	}

	/** An order as the stand-in holds it now: its status and what was recorded on it. */
	public JSONObject order(String orderId) {
		return orders.get(orderId);
	}

	public static void main(String[] args) throws Exception {
		DeliveryServer server = new DeliveryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in delivery services on http://127.0.0.1:" + server.getPort()
				+ " (start the app with -Ddeliveryexecutive.server=http://127.0.0.1:" + server.getPort() + ")");
	}

	private JSONObject login(JSONObject request, String base) throws JSONException {
		for (int i = 0; i < executives.length(); i++) {
			JSONObject executive = executives.getJSONObject(i);
			if (executive.getString("loginid").equals(request.optString("executiveloginid"))
					&& executive.getString("password").equals(request.optString("executivepassword"))) {
				JSONObject result = new JSONObject();
				result.put("executivename", executive.getString("executivename"));
				result.put("dealerid", executive.getString("dealerid"));
				return new JSONObject().put("loginresult", result);
			}
		}
		return new JSONObject().put("loginresult", "login failed");
	}

	private JSONObject ordersList(JSONObject request, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject order : orders.values()) {
			if (belongsTo(order, request.optString("executivename"), request.optString("dealerid"))) {
				JSONObject row = new JSONObject();
				for (String key : new String[] { "orderid", "deliverydate", "expectedtime", "status", "ordertype" }) {
					row.put(key, order.getString(key));
				}
				list.put(row);
			}
		}
		return new JSONObject().put("executiveorderslist", list);
	}

	private JSONObject orderDetails(JSONObject request, String base) throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject order = orders.get(request.optString("executiveorderid"));
		if (order != null) {
			JSONArray products = new JSONArray();
			JSONArray given = order.getJSONArray("products");
			for (int i = 0; i < given.length(); i++) {
				JSONObject product = new JSONObject(given.getJSONObject(i).toString());
				product.put("product image", base + "/images/product.png");
				products.put(product);
			}
			JSONObject recipient = new JSONObject(order.getJSONObject("recipient").toString());
			recipient.put("order id", order.getString("orderid"));
			result.put(products);
			result.put(recipient);
			result.put(new JSONObject().put("order status", statuses));
		}
		return new JSONObject().put("orderdetailsforexecutiveresult", result);
	}

	private JSONObject updateStatus(JSONObject request, String base) throws JSONException {
		JSONObject order = orders.get(request.optString("orderid"));
		String status = request.optString("orderstatus");
		boolean listed = false;
		for (int i = 1; i < statuses.length(); i++) {
			listed |= statuses.getString(i).equals(status);
		}
		if (order == null || !listed
				|| !belongsTo(order, request.optString("executivename"), request.optString("delaerid"))) {
			return new JSONObject().put("orderstatusresult", "Order Status Not Updated");
		}
		order.put("status", status);
		return new JSONObject().put("orderstatusresult", "Order Status Updated Successfully");
	}

	private JSONObject photoStatus(JSONObject request, String base) throws JSONException {
		JSONObject order = orders.get(request.optString("orderid"));
		if (order == null) {
			return new JSONObject().put("photostatus", "Unknown Order");
		}
		for (String key : new String[] { "photostatus", "deliveredto", "rescommemts", "resrelation" }) {
			order.put(key, request.opt(key));
		}
		boolean photos = customerImages.containsKey(order.getString("orderid"));
		return new JSONObject().put("photostatus", photos ? "Photo Uploaded" : "Photo Not Uploaded");
	}

	private JSONObject recipientDetails(JSONObject request, String base) throws JSONException {
		String orderId = request.optString("orderid");
		byte[] signature;
		try {
			signature = Base64.getMimeDecoder().decode(request.optString("signature"));
		} catch (IllegalArgumentException e) {
			signature = new byte[0];
		}
		if (!orders.containsKey(orderId) || !startsWith(signature, PNG)) {
			return new JSONObject().put("recipientdetailsresult", "Recipient Details Not Saved");
		}
		keep(signatures, orderId, request.optString("name"), signature);
		return new JSONObject().put("recipientdetailsresult", "Recipient Details Saved Successfully");
	}

	/** Multipart upload: each part is kept under its name, the order id or the order id with "-N". */
	private HttpHandler upload(Map<String, Map<String, byte[]>> kept) {
		return exchange -> {
			String result = "File Not Uploaded";
			try {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] boundary = type.replaceFirst(".*boundary=([^;]+).*", "$1").getBytes(StandardCharsets.ISO_8859_1);
				MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary, 4096, null);
				for (boolean more = parts.skipPreamble(); more; more = parts.readBoundary()) {
					String headers = parts.readHeaders();
					int at = headers.indexOf("name=\"") + 6;
					String name = headers.substring(at, headers.indexOf('"', at));
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					parts.readBodyData(body);
					String orderId = name.replaceFirst("-\\d+$", "");
					if (orders.containsKey(orderId) && startsWith(body.toByteArray(), JPEG)) {
						keep(kept, orderId, name, body.toByteArray());
						result = "File Uploaded Successfully";
					}
				}
			} catch (RuntimeException | IOException e) {
				result = "File Not Uploaded";
			}
			answer(exchange, 200, "application/json",
					("{\"fileuploadedresult\": " + JSONObject.quote(result) + "}").getBytes(StandardCharsets.UTF_8));
		};
	}

	private interface Service {
		JSONObject call(JSONObject request, String base) throws JSONException;
	}

	private HttpHandler json(Service service) {
		return exchange -> {
			byte[] body;
			int code = 200;
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				body = service.call(request, base).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				code = 400;
				body = ("{\"error\": " + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
			}
			answer(exchange, code, "application/json", body);
		};
	}

	private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static boolean belongsTo(JSONObject order, String executiveName, String dealerId) {
		return order.optString("executivename").equals(executiveName) && order.optString("dealerid").equals(dealerId);
	}

	private static void keep(Map<String, Map<String, byte[]>> kept, String orderId, String name, byte[] data) {
		kept.computeIfAbsent(orderId, id -> new LinkedHashMap<String, byte[]>()).put(name, data);
	}

	private static boolean startsWith(byte[] data, byte[] magic) {
		if (data.length < magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if (data[i] != magic[i]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = DeliveryServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}
}
