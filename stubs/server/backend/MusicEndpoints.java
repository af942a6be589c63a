package backend;

/** The stand-in's endpoints for the music jobs: play, now playing, lyrics, comments, danmu, likes, share, ringtone, gifts to an uploader, role chat. */
final class MusicEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
