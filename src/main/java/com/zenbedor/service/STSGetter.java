/*
 * Fetches temporary OSS credentials with a blocking GET and turns the JSON reply into an
 * OSSFederationToken. An empty body, JSON that does not parse and a missing field are all thrown
 * as ClientException, so the OSS client treats them as a credential failure. Nothing is cached
 * here; each call asks the server again.
 */
package com.zenbedor.service;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;

import java.util.Map;

/**
 * Temporary OSS credentials for App.getOssClient. The OSS client asks for them on its own worker
 * thread whenever the cached ones are missing or about to expire; they come from the app's
 * back-end as JSON with AccessKeyId, AccessKeySecret, SecurityToken and Expiration (GMT, e.g.
 * "2024-01-01T08:00:00Z"). Without them the upload fails through its failure callback.
 */
public class STSGetter extends OSSFederationCredentialProvider {
	static final String Tag = "STSGetter";
	private static final String STS_URL = "http://api.example/apiphp/uploaddata.php?act=getststoken&";

	@Override
	public OSSFederationToken getFederationToken() throws ClientException {
		// Blocking call on whatever thread the OSS client asks from; no pool is used here.
		String json = HttpSession.getString(STS_URL + UrlManagerUtils.getUrlSuffix());
		if (TextUtils.isEmpty(json)) {
			throw new ClientException("sts token request failed");
		}
		Map<String, String> map = JsonUtils.jsonToMap(json);
		// All four fields must be non-empty; one empty value rejects the whole answer instead of
		// building a partial token.
		if (map == null || TextUtils.isEmpty(map.get("AccessKeyId")) || TextUtils.isEmpty(map.get("AccessKeySecret"))
				|| TextUtils.isEmpty(map.get("SecurityToken")) || TextUtils.isEmpty(map.get("Expiration"))) {
			LogMgr.e(Tag, "bad sts answer");
			throw new ClientException("bad sts token");
		}
		// Values go through unchanged, in the constructor's order: key id, secret, security token,
		// expiration.
		return new OSSFederationToken(map.get("AccessKeyId"), map.get("AccessKeySecret"),
				map.get("SecurityToken"), map.get("Expiration"));
	}
}
