package com.netease.xyqcbg;

public final class R {
	public final static class string {
		public final static int ngpush_vivo_appid = 0x7f0c0267;

		public final static int ngpush_vivo_appkey = 0x7f0c0268;
	}
}
