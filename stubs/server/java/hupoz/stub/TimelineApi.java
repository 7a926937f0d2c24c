// Stand-in for the app's backend: timeline (flirts, shares, asks, help requests, comments, replies).
package hupoz.stub;

final class TimelineApi {
	private TimelineApi() {}

	static void register(Router router) {
	}
}
