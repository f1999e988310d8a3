package server;

import static server.StubServer.*;

/** Tourism and travel (issue 16). */
public class TourismApi {

	static void register() {
	}
}
