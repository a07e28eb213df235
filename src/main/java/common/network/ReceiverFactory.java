/*
 * Creates a PacketReceiver bound to the given connection context.
 */
package common.network;

/**
 * {@link ReceiverControl} 생성
 */
public class ReceiverFactory {

    public static ReceiverControl createReceiver(ConnectionContext context) {
        return new PacketReceiver(context);
    }
}
