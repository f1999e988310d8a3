package server;

import static server.StubServer.*;

/** The home tab: ads, promotions, today's headlines, areas (issue 5). */
public class HomeApi {

	static void register() {
	}
}
