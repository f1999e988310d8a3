package server;

import static server.StubServer.*;

/** News and info lists (issue 14). */
public class NewsApi {

	static void register() {
	}
}
