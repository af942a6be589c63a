package backend;

/** The stand-in's endpoints for the video jobs: player, comments, likes, save, report, tags, upload. */
final class VideoEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
