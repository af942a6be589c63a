package backend;

/** The stand-in's endpoints for the user jobs: login, profile, follow, fans, name, avatar, report, moderation, badges. */
final class UserEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
