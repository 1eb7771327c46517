// Stand-in for the vendor's SM2 key pair bean: public key X||Y (64 bytes), private key d (32 bytes).
package xjyb.org.bjca.jce.valuebean;

public class DeviceKeyPair {

	private byte[] publicKey;

	private byte[] privateKey;

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}
}
