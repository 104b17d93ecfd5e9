package com.leo.jg270.communicate;

import android.content.Context;

/**
 * The toolkit for the FPV car's command port (6666 in FVPBaseImageView's devRc). The car takes
 * the same text commands as the RC car, so this keeps SockToolkit's behaviour unchanged.
 */
public class FVPSockToolkit extends SockToolkit {
	public FVPSockToolkit(Context context) { super(context); }
}
