package server;

import static server.StubServer.*;

/** Mall: categories, goods, goods detail and comments, promotions, search, add to cart (issue 8). */
public class MallApi {

	static void register() {
	}
}
