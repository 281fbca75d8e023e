/*
 * Plain stand-in for the VisualOn OSMP+ SDK's com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl (a
 * proprietary SDK that no registry serves): this host has no HDMI port, so there is nothing to
 * detect.
 */
package com.visualon.OSMPPlayerImpl;

import android.content.Context;

import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public class VOCommonPlayerHDMIImpl implements VOCommonPlayerHDMI {

	@Override
	public VO_OSMP_RETURN_CODE enableHDMIDetection(Context context, boolean value) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
}
