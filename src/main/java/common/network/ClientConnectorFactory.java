/*
 * Chooses the ConnectionContext for a server: a DefaultClientConnector when no Context is given or
 * no class named by the app package plus ".Network.Connector.CTCPClientConnectorImpl" exists,
 * otherwise an instance of that class built by reflection from the ServerInfo.
 */
package common.network;

import android.content.Context;

import common.util.Logger;

import java.lang.reflect.Constructor;

public class ClientConnectorFactory {

    private static final String TAG = "d";

    public static ConnectionContext createConnector(Context context, ServerInfo serverInfo) {
        if (Logger.enabled) {
            Logger.debug(TAG, "create():context=" + context);
        }
        ConnectionContext tcpClient = null;

        if (context == null) {
            tcpClient = new DefaultClientConnector(serverInfo);
            if (Logger.enabled) {
                Logger.debug(TAG, "context is null");
            }
            return tcpClient;
        }

        try {
            String className = context.getPackageName() + ".Network.Connector.CTCPClientConnectorImpl";
            Class<?> targetClass = Class.forName(className);
            // The constructor is looked up by the runtime class of serverInfo, so it must take
            // exactly that type; any failure other than a missing class is only logged, and null
            // is returned.
            Constructor<?> constructor = targetClass.getConstructor(serverInfo.getClass());
            tcpClient = (ConnectionContext) constructor.newInstance(serverInfo);
        } catch (ClassNotFoundException e) {
            tcpClient = new DefaultClientConnector(serverInfo);
            Logger.debugException(TAG, "create", e);
        } catch (Exception e) {
            Logger.error(TAG, "create", e);
        }
        return tcpClient;
    }
}
