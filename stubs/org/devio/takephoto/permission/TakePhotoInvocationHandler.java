// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): wraps a
// TakePhoto in a proxy that asks its InvokeListener before each call and skips the call while
// permissions are being requested or were denied.
package org.devio.takephoto.permission;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {

    private final InvokeListener listener;
    private TakePhoto delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    /** Returns a TakePhoto that forwards to delegate. */
    public Object bind(TakePhoto delegate) {
        this.delegate = delegate;
        return Proxy.newProxyInstance(TakePhoto.class.getClassLoader(),
                new Class<?>[]{TakePhoto.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() != Object.class) {
            PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
            if (type == PermissionManager.TPermissionType.WAIT
                    || type == PermissionManager.TPermissionType.DENIED) {
                return null;
            }
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
