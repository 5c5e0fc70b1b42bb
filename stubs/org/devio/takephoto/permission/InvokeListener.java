// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): asked before
// each call on a TakePhoto proxy whether it may run now.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {

    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
