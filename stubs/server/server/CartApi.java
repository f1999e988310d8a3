package server;

import static server.StubServer.*;

/** Cart and checkout: the cart, freight, order submission, payment charges (issue 10). */
public class CartApi {

	static void register() {
	}
}
