package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** About us, article detail, recruitment detail, collect (issue 4). */
public class InfoApi {

	// (account branch) the minimal accessor PersonalApi reads; collect.do (home's part) fills it
	private static final Map<String, List<Map<String, String>>> collections = new ConcurrentHashMap<String, List<Map<String, String>>>();

	/** A user's collections, oldest first: maps with "id", "collectType", "linkId" (and "collectTime"). */
	public static List<Map<String, String>> collections(String userId) {
		return collections.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	}

	static void register() {
	}
}
