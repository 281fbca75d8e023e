/*
 * Plain stand-in for the VisualOn OSMP+ SDK's com.visualon.OSMPPlayer.VOOSMPType (a proprietary SDK
 * that no registry serves): the enums the app and its player classes use.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_UNKNOWN(0x80000001), VO_OSMP_ERR_STATUS(0x80000002);

		private final int value;

		VO_OSMP_RETURN_CODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_ASPECT_RATIO {
		VO_OSMP_RATIO_ORIGINAL(0), VO_OSMP_RATIO_AUTO(6);

		private final int value;

		VO_OSMP_ASPECT_RATIO(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** The ratio with this value; VO_OSMP_RATIO_AUTO for an unknown one. */
		public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
			for (VO_OSMP_ASPECT_RATIO r : values()) {
				if (r.value == value) {
					return r;
				}
			}
			return VO_OSMP_RATIO_AUTO;
		}
	}

	public enum VO_OSMP_SRC_FLAG {
		VO_OSMP_FLAG_SRC_OPEN_SYNC, VO_OSMP_FLAG_SRC_OPEN_ASYNC
	}

	public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
		VO_OSMP_DRM_KEY_EXPIRED_NO, VO_OSMP_DRM_KEY_EXPIRED_YES, VO_OSMP_DRM_KEY_EXPIRED_ERROR
	}

	public enum VO_OSMP_STATUS {
		VO_OSMP_STATUS_PLAYING, VO_OSMP_STATUS_PAUSED, VO_OSMP_STATUS_STOPPED
	}
}
