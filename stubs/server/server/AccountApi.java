package server;

import static server.StubServer.*;

/** Account: password reset, user info, nickname, avatar, feedback, the user agreement (issue 6). */
public class AccountApi {

	static void register() {
	}
}
