/*
 * Receiver thread that polls the session's socket, frames each packet and routes it. A one-byte
 * marker picks a 113- or 100-byte header, and the header gives the body size. Push packets go to
 * the push Handler under a numeric code. Responses go to the RequestTracker registered for the
 * packet key, or else into the shared response queue, waking threads that wait on it. The registry
 * and queue are shared with the session and also serve as locks, and I/O failures close the
 * session's connection and end the loop.
 */
package common.network;

import android.os.Handler;
import android.os.Message;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.CPacketError;
import common.Data.Network.CPacketHeader;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_4096;
import common.Data.Network.Res.CTR_4099;
import common.thread.ManagedThread;
import common.util.DataUtils;
import common.util.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;

/**
 * 수신전담 쓰레드
 */
public class PacketReceiver extends ManagedThread implements ReceiverControl {
	protected static final String TAG = "i";

	protected final PacketSocket socket;
	protected final PacketQueue responseQueue;
	protected final PendingRequestMap requestRegistry;
	protected ConnectionContext session;

	protected Handler pushHandler;

	public PacketReceiver(ConnectionContext session) {
		this.socket = session.getSocket();
		this.pushHandler = session.getPushHandler();
		this.responseQueue = session.getResponseQueue();
		this.requestRegistry = session.getRequestRegistry();
		this.session = session;
	}

	/**
	 * Turns a response into exactly one tracker call. Type 2 is reported as cancelled; type 4, or
	 * a missing header or body, closes the connection before reporting a generic failure; a
	 * CPacketError body reports its errorMsg; anything else goes to onReceived. A null packet also
	 * closes the connection and reports with empty action and key.
	 */
	private void dispatchResult(RequestTracker tracker, CPacketData packet) {
		if (packet != null) {
			CPacketHeader packetHeader = packet.getPacketHeader();
			CPacketBody packetBody = packet.getPacketBody();

			// 패킷 타입 2: 취소, 4: 오류
			if (packet.getPacketType() == 2) {
				tracker.onError(packet.getActionID(), packet.getPacketHeader().getKeyString(), packet.getActionID() + " is canceled.");
			} else {
				if (packet.getPacketType() == 4 || (packetHeader == null || packetBody == null)) {
					session.closeConnection();
					tracker.onError(packet.getActionID(), packet.getPacketHeader().getKeyString(), "서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
					return;
				}

				if (packetBody instanceof CPacketError) {
					CPacketError errorBody = (CPacketError) packetBody;
					tracker.onError(packet.getActionID(), packet.getPacketHeader().getKeyString(), errorBody.errorMsg);
				} else {
					tracker.onReceived(packet);
				}
			}
		} else {
			session.closeConnection();
			tracker.onError("", "", "서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.");
		}
	}

	/**
	 * The first byte is read alone to pick the header length: N gives 113 bytes, anything else
	 * 100, so the remaining 112 or 99 bytes are read and joined behind it before parsing. noLine
	 * records the 100-byte case and is passed to getBodySize.
	 */
	protected CPacketData readPacket() throws IOException {

		CPacketData returnPacket = new CPacketData();

		CPacketBody packetBody = null;


		// 첫 바이트가 "N"이면 113바이트 헤더, 아니면 100바이트 헤더
		byte[] encodeTypeBytes = new byte[1];
		int headerByteLength = 0;
		boolean noLine = false;

		socket.read(encodeTypeBytes);

		if ("N".equals(DataUtils.decodeTrimmed(encodeTypeBytes, 0, 1))) {
			headerByteLength = 113;
			noLine = false;
		} else {
			headerByteLength = 100;
			noLine = true;
		}
		byte[] headerBytes = new byte[headerByteLength - 1];
		socket.read(headerBytes);

		byte[] totalHeader = new byte[headerByteLength];
		System.arraycopy(encodeTypeBytes, 0, totalHeader, 0, encodeTypeBytes.length);
		System.arraycopy(headerBytes, 0, totalHeader, encodeTypeBytes.length, headerBytes.length);

		CPacketHeader header = new CPacketHeader();
		header.parse(totalHeader);
		if (Logger.enabled)
			Logger.log(TAG, "receivePartData:packetHeader\n" + header.toRecvString());

		returnPacket.setActionID(header.trcode);
		returnPacket.setPacketHeader(header);

		// A header without a transaction code becomes an ERROR packet with a CPacketError body, so
		// it can still be parsed and routed.
		if (returnPacket.getActionID() == null) {
			returnPacket.setActionID("ERROR");
			packetBody = new CPacketError();
		} else {
			packetBody = PacketHelper.getBody(returnPacket.getActionID());
		}

		int bodySize = header.getBodySize(noLine);

		// 본문이 없으면 빈 배열을 파싱한다
		byte[] data = new byte[0];
		if (bodySize > 0) {
			data = new byte[bodySize];
			socket.read(data);
		}

		// 암호화 플래그는 확인만 하고 복호화하지 않는다
		"1".equals(header.encrypt);

		if (packetBody.isRPacket) {
			returnPacket.setRPacket(true);
		}

		// Only error number 0000 counts as success, and only then is a zipped body gunzipped; any
		// other code swaps in a CPacketError, which parses the raw body bytes instead.
		if ("0000".equals(header.errno)) {

			if (packetBody.isZiped)
				data = DataUtils.gunzip(data);
		} else {
			packetBody = new CPacketError();
		}

		packetBody.parse(data);
		returnPacket.setPacketBody(packetBody);

		return returnPacket;
	}

	@Override
	public void setPushHandler(Handler pushHandler) {
		this.pushHandler = pushHandler;
	}

	protected void handlePacket() throws IOException {
		CPacketData packet = null;

		try {

			packet = readPacket();

			// push 패킷은 핸들러로, 그 외는 요청 콜백이나 응답 큐로 전달한다
			if (packet.isRPacket()) {

				if (pushHandler == null) {
					if (Logger.enabled)
						Logger.debug(TAG, "mPushHandler is null");
				} else {

					// 메시지 번호: 액션 코드 뒤 세 자리 * 1000000 + 하위 코드
					int prefixCode = 0;

					String action = packet.getActionID();
					String sub_action = null;

					if (action != null) {
						// The digits after the first character of the action code are scaled by
						// 1000000, and for 4096 and 4099 the sub code from the body is added; with
						// ordinary numeric parsing, action 4096 with code 12 gives 96000012. A
						// null action leaves the code at 0.
						prefixCode = DataUtils.parseInt(action.substring(1)) * 1000000;

						if ("4096".equals(action)) {
							sub_action = ((CTR_4096) packet.getPacketBody()).code;
							prefixCode += DataUtils.parseInt(sub_action);
						} else if ("4099".equals(action)) {
							sub_action = ((CTR_4099) packet.getPacketBody()).indexCode;
							prefixCode += DataUtils.parseInt(sub_action);
						}
					}

					// Drops any still-queued message with the same code, so the handler holds only
					// the newest push of each kind.
					if (pushHandler.hasMessages(prefixCode)) {
						pushHandler.removeMessages(prefixCode);
					}

					Message pushMessage = pushHandler.obtainMessage(prefixCode, packet);
					pushHandler.sendMessage(pushMessage);
				}
			} else {

				RequestTracker tracker = null;

				// Removing the tracker under the registry lock means each response reaches its
				// tracker at most once.
				synchronized (requestRegistry) {
					if ((requestRegistry != null) && (packet.getPacketHeader() != null))
						tracker = requestRegistry.remove(packet.getPacketHeader().getKeyString());
				}

				if (tracker != null) {
					dispatchResult(tracker, packet);
				} else {
					// Without a tracker the packet is marked type 1 and stored under its header
					// key, and notifyAll wakes threads waiting on the queue for that response.
					synchronized (responseQueue) {
						packet.setPacketType(1);
						responseQueue.addPacket(packet.getPacketHeader().getKeyString(), packet);
						if (Logger.enabled) {
							Logger.info(TAG, packet.toSimpleString());
						}
						responseQueue.notifyAll();
					}
				}
			}
		} catch (SocketException e) {
			// Wakes any thread waiting on the queue so it stops waiting on a failed socket, then
			// lets run close the connection.
			synchronized (responseQueue) {
				responseQueue.notifyAll();
			}
			throw e;
		} catch (Exception e) {
			// A failure after the packet was read, such as during routing, marks a non-push packet
			// as type 4 and delivers it like a normal response, so a tracker or queue reader sees
			// an error; when reading itself fails, packet is still null and nothing is delivered.
			if (packet != null && packet.isRPacket() == false) {
				RequestTracker tracker = null;
				packet.setPacketType(4);

				synchronized (requestRegistry) {
					if ((requestRegistry != null) && (packet.getPacketHeader() != null))
						tracker = requestRegistry.remove(packet.getPacketHeader().getKeyString());
				}

				if (tracker == null) {
					synchronized (responseQueue) {
						if (packet.getPacketHeader().getKeyString() == null || "ERROR".equals(packet.getActionID())) {
							responseQueue.addPacket("ERROR", packet);
						} else {
							responseQueue.addPacket(packet.getPacketHeader().getKeyString(), packet);
						}
						responseQueue.notifyAll();
					}
				} else
					dispatchResult(tracker, packet);
			}
			throw e;
		}

	}

	@Override
	public boolean isRunning() {
		boolean running = true;

		if (this.socket == null) {
			running = false;
		} else if (this.responseQueue == null) {
			running = false;
		} else if (this.isRunning2() == false) {
			running = false;
		} else if (this.isAlive() == false) {
			running = false;
		} else if (this.isThreadInterrupted()) {
			running = false;
		}
		return running;
	}

	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		// Loops while the inherited thread field still refers to this thread, so reassigning that
		// field ends the loop after the current pass.
		while (thread == thisThread) {
			try {
				idleSince = System.currentTimeMillis();
				// 수신할 데이터가 없으면 100ms 대기한다
				if (socket.hasData()) {
					handlePacket();
				} else {
					Thread.sleep(100);
				}
			} catch (ClosedByInterruptException e) {

				// Interruption and any IOException, including the SocketException rethrown by
				// handlePacket, close the session's connection and end the thread;
				// ClosedByInterruptException is caught first only to log it separately.
				session.closeConnection();

				if (Logger.enabled)
					Logger.info(TAG, "run():ClosedByInterruptException", e);
				break;
			} catch (InterruptedException e) {

				session.closeConnection();

				if (Logger.enabled)
					Logger.info(TAG, "run():InterruptedException", e);
				break;
			} catch (IOException e) {
				session.closeConnection();

				if (Logger.enabled)
					Logger.error(TAG, "run():IOException", e);

				break;
			} catch (Exception e) {
				// Other exceptions are only logged, and the loop keeps polling.
				if (Logger.enabled)
					Logger.error(TAG, "run", e);
			} // end of try-catch
		} // end of while
	}// end of run
}
