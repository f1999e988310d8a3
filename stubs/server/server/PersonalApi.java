package server;

import static server.StubServer.*;

/** Personal lists: messages, collections, tools (issue 7). */
public class PersonalApi {

	static void register() {
	}
}
