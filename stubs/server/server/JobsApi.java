package server;

import static server.StubServer.*;

/** Houses, jobs and resumes (issue 15). */
public class JobsApi {

	static void register() {
	}
}
