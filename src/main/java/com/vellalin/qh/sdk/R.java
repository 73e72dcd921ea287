package com.vellalin.qh.sdk;

public final class R {
	public static final class string {
		public static final int channel_code=0x7f050001;
		public static final int demo_app_name=0x7f050000;
		public static final int mg_debug_mode=0x7f050002;
	}
}
