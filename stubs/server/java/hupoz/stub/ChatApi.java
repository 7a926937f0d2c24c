// Stand-in for the app's backend: campus group chat.
package hupoz.stub;

final class ChatApi {
	private ChatApi() {}

	static void register(Router router) {
	}
}
