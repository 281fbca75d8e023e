/*
 * Plain stand-in for the VisualOn OSMP+ SDK's com.visualon.OSMPUtils.voSurfaceView (a proprietary
 * SDK that no registry serves): the SurfaceView the video is drawn on.
 */
package com.visualon.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {

	public voSurfaceView(Context context) {
		super(context);
	}

	public voSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
