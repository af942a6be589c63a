/*
 * Names the kinds of user list and gives each a display name; several constants share the two name
 * strings below, and getTypeName is declared only inside the constant bodies, not on the enum
 * itself.
 */
package com.zenbedor.mod.list;

public enum ListType {

	LIST_RESTORE {
		public String getTypeName() {
			return LIST_NAME_RESTORE;
		}

		@Override
		public String getTypeShowName() {
			return LIST_NAME_RESTORE;
		}
	},
	LIST_RECENT {
		public String getTypeName() {
			return LIST_NAME_RESTORE;
		}

		@Override
		public String getTypeShowName() {
			return "历史记录";
		}
	},
	LIST_DOWNLOAD {
		public String getTypeName() {
			return LIST_NAME_DOWNLOAD;
		}

		@Override
		public String getTypeShowName() {
			return LIST_NAME_DOWNLOAD;
		}
	},

	LIST_SCORE {
		public String getTypeName() {
			return LIST_NAME_DOWNLOAD;
		}

		@Override
		public String getTypeShowName() {
			return "我的打分";
		}
	};

	public abstract String getTypeShowName();

	public static final String LIST_NAME_RESTORE = "我的收藏";
	public static final String LIST_NAME_DOWNLOAD = "我的下载";
}
