// Stand-in for the app's backend: own profile (photos, signature, RP, settings).
package hupoz.stub;

final class ProfileApi {
	private ProfileApi() {}

	static void register(Router router) {
	}
}
