// Part of the replacement for the app's own server (see AppServer and README).
package server;

/** The replacement server's calls for push messages. */
class PushApis {

	static void install(AppServer server) {
	}
}
