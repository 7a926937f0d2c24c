// Stand-in for the app's backend: radar (nearby users, avatar wall, AR).
package hupoz.stub;

final class RadarApi {
	private RadarApi() {}

	static void register(Router router) {
	}
}
