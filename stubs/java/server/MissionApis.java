package server;

/** The replacement server's calls for missions, worksheets, submitting and beacons. */
class MissionApis {

	static void install(AppServer server) {
	}
}
