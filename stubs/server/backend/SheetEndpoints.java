package backend;

/** The stand-in's endpoints for the sheets, the Mine tab, search, song upload and download. */
final class SheetEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
