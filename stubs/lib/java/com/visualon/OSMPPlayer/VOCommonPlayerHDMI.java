/*
 * Plain stand-in for the VisualOn OSMP+ SDK's com.visualon.OSMPPlayer.VOCommonPlayerHDMI (a
 * proprietary SDK that no registry serves): HDMI detection, its states and listener.
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerHDMI {

	enum VO_OSMP_HDMI_CONNECTION_STATUS {
		VO_OSMP_HDMISTATE_UNKNOWN, VO_OSMP_HDMISTATE_CONNECT, VO_OSMP_HDMISTATE_DISCONNECT
	}

	interface onHDMIConnectionChangeListener {
		VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS status);
	}

	VO_OSMP_RETURN_CODE enableHDMIDetection(Context context, boolean value);
}
