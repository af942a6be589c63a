package backend;

/** The stand-in's endpoints for the VIP, coins and gifts (payment itself is not rebuilt: https billing is refused). */
final class VipEndpoints implements Api.Endpoints {
	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		return null;
	}
}
