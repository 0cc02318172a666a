package server;

/** The replacement server's calls for the progress page. */
class ProgressApis {

	static void install(AppServer server) {
	}
}
