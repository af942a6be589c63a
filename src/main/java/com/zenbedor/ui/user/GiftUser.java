/*
 * A UserItem with one extra field holding the giving user's gift total.
 */
package com.zenbedor.ui.user;

import com.zenbedor.base.bean.UserItem;

/**
 *   赠送礼物的user
 */

public class GiftUser extends UserItem {
	public int gifttotal;//礼物总数
}
