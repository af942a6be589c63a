package backend;

/** The stand-in's endpoints for the radio jobs: library, my radio, the room. */
final class RadioEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
