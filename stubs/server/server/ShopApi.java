package server;

import static server.StubServer.*;

/** Group buying, local shops, shop home, companies (issue 12). */
public class ShopApi {

	static void register() {
	}
}
