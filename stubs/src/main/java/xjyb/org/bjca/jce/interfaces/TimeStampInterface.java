// Stand-in for the vendor's read-only view of a timestamp token (RSA TimeStamp, SM2 CNTimeStamp).
package xjyb.org.bjca.jce.interfaces;

public interface TimeStampInterface {

	/** the token's time, GeneralizedTime text (yyyyMMddHHmmss[.fff]Z) */
	byte[] getTimeByte();

	/** the hash the token was issued for */
	byte[] getOriginalHashByte();

	/** the signing certificate (DER), null when the token holds none */
	byte[] getSignCertByte();

	/** the signing certificate's serial number, hexadecimal */
	String getSerialNumber();

	/** the token's accuracy (DER), empty when the token gives none */
	byte[] getAccuracy();
}
