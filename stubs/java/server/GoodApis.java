package server;

/** The replacement server's calls for good works and portfolios. */
class GoodApis {

	static void install(AppServer server) {
	}
}
