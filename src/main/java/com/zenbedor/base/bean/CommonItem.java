/*
 * Because feedad is transient, a serialized copy such as the one CloneUtils.clone makes comes back
 * with feedad null, so a copied row is not an ad.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * Base of every list row that can be swapped for an ad row (see LocalADMgr). A row whose feedad
 * is set is an ad; callers cast it to FeedAD.
 */
public class CommonItem implements Serializable {
	private static final long serialVersionUID = 1L;

	// the ad object is not serializable and is never kept with the item
	public transient Object feedad;
}
