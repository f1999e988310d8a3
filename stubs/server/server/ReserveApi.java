package server;

import static server.StubServer.*;

/** Reservations (issue 13). */
public class ReserveApi {

	static void register() {
	}
}
