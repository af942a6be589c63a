package backend;

/** The stand-in's endpoints for the messages and settings: message centre, private chat, replies, feedback, account. */
final class MessageEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
