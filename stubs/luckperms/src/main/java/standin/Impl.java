// Stand-in helper (no product): makes an API interface object from a plain one, for the stand-ins' large interfaces.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Impl {
    /**
     * Each call goes to the public method of the same name and parameter types on target (returning target gives
     * back the interface object, for builders); else to the interface's default; else it is unsupported.
     */
    public static <T> T of(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, args) -> {
            if (m.getName().equals("equals") && m.getParameterCount() == 1) return self == args[0];
            Method own;
            try {
                own = target.getClass().getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, args);
                throw new UnsupportedOperationException("stand-in: " + m);
            }
            own.setAccessible(true);
            try {
                Object result = own.invoke(target, args);
                return result == target ? self : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    private Impl() {}
}
