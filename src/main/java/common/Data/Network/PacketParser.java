/*
 * Contract for objects that fill their fields from received packet bytes; CPacketHeader implements
 * it.
 */
package common.Data.Network;

import java.io.IOException;

public interface PacketParser {

	void parse(byte[] packetBytes) throws IOException;
}
