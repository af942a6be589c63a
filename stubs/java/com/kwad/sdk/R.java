// Stand-in for the Kuaishou ad SDK's resource class com.kwad.sdk.R: its ids are the app's own ids of the same name, as a merged build would give them.
package com.kwad.sdk;

public final class R {
	public static final class id {
		public static final int container = com.zenbedor.konking.R.id.container;
		public static final int icon = com.zenbedor.konking.R.id.icon;
		public static final int title = com.zenbedor.konking.R.id.title;
	}
}
