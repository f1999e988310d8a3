package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Addresses and the score shop (issue 9). So far only the address store that checkout needs. */
public class AddressScoreApi {

	/** Addresses by user id (ReceiptAddressBean field names); one of a user's has isdefault 1. */
	public static final Map<String, List<JsonObject>> addresses = new ConcurrentHashMap<String, List<JsonObject>>();

	public static List<JsonObject> addresses(User u) {
		return addresses.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	/** Adds an address to the user's book and makes it the default. */
	public static JsonObject addAddress(User u, String name, String cellphone, String areaValue, String address) {
		for (JsonObject a : addresses(u)) {
			a.addProperty("isdefault", 0);
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", newId());
		a.addProperty("name", name);
		a.addProperty("cellphone", cellphone);
		a.addProperty("area", "");
		a.addProperty("areaValue", areaValue);
		a.addProperty("address", address);
		a.addProperty("isdefault", 1);
		a.addProperty("postcode", "000000");
		addresses(u).add(a);
		return a;
	}

	/** The user's address with this id, or null. */
	public static JsonObject address(User u, String id) {
		for (JsonObject a : addresses(u)) {
			if (str(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static void register() {
		route("app/address/userDefaultAddr.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			for (JsonObject a : addresses(u)) {
				if (a.get("isdefault").getAsInt() == 1) {
					return ok(a);
				}
			}
			return ok("");
		});
	}
}
