// Stand-in for the app's backend: messages (private, anonymous, comments).
package hupoz.stub;

final class MessageApi {
	private MessageApi() {}

	static void register(Router router) {
	}
}
