package common.network;

/**
 * 패킷 바이트 암/복호화 인터페이스.
 */
public interface Encryptor {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
