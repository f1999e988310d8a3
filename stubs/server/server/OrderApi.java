package server;

import static server.StubServer.*;

/** Orders: lists, details, cancel, confirm, refund, comments (issue 11). */
public class OrderApi {

	static void register() {
	}
}
