package server;

import static server.StubServer.*;

/** About us, article detail, recruitment detail, collect (issue 4). */
public class InfoApi {

	static void register() {
	}
}
