/*
 * Byte transport that PacketReceiver polls with hasData before reading fixed-size header and body
 * arrays.
 */
package common.network;

import java.io.IOException;

public interface PacketSocket {
	public void open() throws IOException;

	public int write(byte[] data) throws IOException;

	public boolean isOpen();

	public int read(byte[] data) throws IOException;

	public boolean hasData();

	public void close();

}
