package server;

/** The replacement server's calls for the home screen (issue: home). */
class HomeApis {

	static void install(AppServer server) {
	}
}
