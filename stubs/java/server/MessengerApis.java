package server;

/** The replacement server's calls for the messenger: room lists, rooms and their messages. */
class MessengerApis {

	static void install(AppServer server) {
	}
}
