package server;

import static server.StubServer.*;

/** Addresses and the score shop (issue 9). */
public class AddressScoreApi {

	static void register() {
	}
}
