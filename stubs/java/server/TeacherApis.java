package server;

/** The replacement server's calls for the teacher tools. */
class TeacherApis {

	static void install(AppServer server) {
	}
}
