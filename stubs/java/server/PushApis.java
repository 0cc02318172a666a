package server;

/** The replacement server's calls for push messages. */
class PushApis {

	static void install(AppServer server) {
	}
}
