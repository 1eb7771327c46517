/*
 * Creates and holds an RSA key pair and signs data with it. It also wraps SM2 operations from
 * WrapCard and PKCS#7 packaging from Pkcs7Util. The keyPair field is filled by generatorKeyPair or
 * setKeyPair. It must be set before getPrivateKey, getPublicKey, getPrivateKeyByte,
 * getPublicKeyByte and the signHashedData and signData overloads that take no key. The other
 * methods take their keys as arguments and leave that field alone. Several signing methods log a
 * failure through the inherited errorlog and return null instead of throwing.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyRep;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import xjyb.cn.org.bjca.exception.AlgorithmNotFoundException;
import xjyb.cn.org.bjca.exception.Pkcs7SignException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.security.SecurityUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.cn.org.bjca.utils.CertificateUtil;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.DERBitString;
import xjyb.org.bjca.asn1.DERConstructedSequence;
import xjyb.org.bjca.asn1.DERInteger;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.DEROctetString;
import xjyb.org.bjca.asn1.DERTaggedObject;
import xjyb.org.bjca.asn1.x509.AlgorithmIdentifier;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.jce.CNPKCS7SignedData;
import xjyb.org.bjca.jce.PKCS7SignedData;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.valuebean.DeviceKeyPair;

public class KeyPairUtil extends SuperUtil{
	/**
	 * Shared state for the no-key overloads. It stays null until a generator method or setKeyPair
	 * runs.
	 */
	private KeyPair keyPair;
	public KeyPairUtil (String appName)
	{
		super(appName);
	}
	
	
	/**
	 * Generates an RSA pair with the provider's default key size and replaces any pair already
	 * held.
	 */
	public void generatorKeyPair()
	{
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			errorlog("Exception in KeyPairGenerator !",e);
			debuglog("Exception in KeyPairGenerator !");
		}
		keyPair = keyGen.generateKeyPair();
	}

	/**
	 * Same as above, but the generator is first initialised with the given length in bits, such as
	 * 2048. An unsupported length makes initialize throw InvalidParameterException, which is not
	 * caught here.
	 */
	public void generatorKeyPair(int length)
	{
		KeyPairGenerator keyGen = null;
		try
		{
			keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(length);
		}
		catch (NoSuchAlgorithmException e)
		{
			errorlog("Exception in KeyPairGenerator !",e);
			debuglog("Exception in KeyPairGenerator !");
		}
		
		keyPair = keyGen.generateKeyPair();
	}

	/**
	 * 生成Sm2密钥对
	 * @return
	 */
	public DeviceKeyPair generatorKeyPair_sm2(){
		// The SM2 pair comes from WrapCard and is returned, not stored, so it does not replace the
		// RSA keyPair field used by the other methods.
		WrapCard wc = new WrapCard();
		DeviceKeyPair keyPair = wc.genSm2Keypair();
		return keyPair;
	}

	public PrivateKey getPrivateKey()
	{
		return keyPair.getPrivate();
	}

	public PublicKey getPublicKey()
	{
		return keyPair.getPublic();
	}

	/**
	 * Serialises the private key object with Java serialization rather than PKCS#8.
	 * createPrivateKey is the matching reader for these bytes.
	 */
	public byte[] getPrivateKeyByte()throws IOException
	{
		ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
		ObjectOutputStream oos=new ObjectOutputStream(byteArrayOutStream);
		oos.writeObject(keyPair.getPrivate());
		byte[] realPrivateKeyObjByte=byteArrayOutStream.toByteArray();
		return realPrivateKeyObjByte;
	}

	/**
	 * Returns the provider's standard encoding of the public key. For RSA this is the X.509
	 * SubjectPublicKeyInfo form that createPublicKey accepts.
	 */
	public byte[] getPublicKeyByte()
	{
		return keyPair.getPublic().getEncoded();
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}




	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}


	/**
	 * Builds a DER private-key structure for an SM2 device key. It holds version 0, an algorithm
	 * identifier with the elliptic-curve public key OID and the SM2 curve OID, and an octet
	 * string. That octet string wraps an inner sequence of version 1, the raw private key, the
	 * curve OID under tag 0 and the public point under tag 1.
	 */
	public byte[] createPrivateKey_sm2(DeviceKeyPair deviceKeyPair) throws Exception {
		AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(
				"1.2.840.10045.2.1"), new DERObjectIdentifier("1.2.156.10197.1.301"));
		DERConstructedSequence privateKeySM2 = new DERConstructedSequence();
		privateKeySM2.addObject(new DERInteger(0));
		privateKeySM2.addObject(derAlgEncKey);

		DERConstructedSequence pubAndPriKey = new DERConstructedSequence();
		pubAndPriKey.addObject(new DERInteger(1));
		pubAndPriKey.addObject(new DEROctetString(deviceKeyPair.getPrivateKey()));
		pubAndPriKey.addObject(new DERTaggedObject(0, new DERObjectIdentifier(
				"1.2.156.10197.1.301")));
		// The device public key holds only the bare coordinates, so one extra byte is reserved for
		// the 0x04 uncompressed-point prefix. A 64-byte key gives a 65-byte point.
		byte[] pubKey = new byte[deviceKeyPair.getPublicKey().length + 1];
		pubKey[0] = 0x04;
		System.arraycopy(deviceKeyPair.getPublicKey(), 0, pubKey, 1,
				deviceKeyPair.getPublicKey().length);
		pubAndPriKey.addObject(new DERTaggedObject(1, new DERBitString(pubKey)));

		privateKeySM2.addObject(new DEROctetString(pubAndPriKey));
		return privateKeySM2.getEncoded();
	}

	/**
	 * Parses PKCS#8 bytes as an RSA private key. A missing algorithm is rethrown as
	 * AlgorithmNotFoundException, and a bad encoding as a new InvalidKeySpecException with the
	 * original as its cause.
	 */
	public PrivateKey createPrivateKeyWithKeyEncoded(byte[] priKeyEncodedBytes)throws AlgorithmNotFoundException, InvalidKeySpecException
	{
		PrivateKey privateKeyO=null;
		try
		{
			PKCS8EncodedKeySpec  pkcs8KeySpec=new PKCS8EncodedKeySpec(priKeyEncodedBytes);
			KeyFactory factory=KeyFactory.getInstance("RSA");
			privateKeyO=factory.generatePrivate(pkcs8KeySpec);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new AlgorithmNotFoundException("CreatePrivateKey Exception",e);
		}
		catch(InvalidKeySpecException e)
		{
			throw new InvalidKeySpecException("Invalid KeySpec Exception",e);
		}
		return privateKeyO;
	}

	/**
	 * Reads back a key written by getPrivateKeyByte. An IOException while reading is logged and
	 * the method returns null. A ClassNotFoundException propagates to the caller.
	 */
	public PrivateKey createPrivateKey(byte[] key) throws IOException ,ClassNotFoundException
	{
		InputStream in = null;
		ObjectInputStream oIn = null;
		PrivateKey privateKeyO = null;
		try
		{
			in = new ByteArrayInputStream(key);
			oIn = new ObjectInputStream(in);
			// 只反序列化私钥对象（getPrivateKeyByte写出的形式），其他类一律拒绝
			oIn.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass().isArray() && info.serialClass().getComponentType().isPrimitive()
					|| PrivateKey.class.isAssignableFrom(info.serialClass()) || info.serialClass() == KeyRep.class || info.serialClass() == KeyRep.Type.class
					|| info.serialClass() == Enum.class || info.serialClass() == BigInteger.class || info.serialClass() == Number.class
					? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
			// The filter above passes primitive arrays, PrivateKey types, KeyRep and its Type
			// enum, Enum, BigInteger and Number, which covers the key classes and their serialized
			// replacements. A rejected class makes readObject throw InvalidClassException, which
			// is an IOException, so the method logs it and returns null.
			privateKeyO = (PrivateKey)oIn.readObject();
		}
		catch(IOException e)
		{
			errorlog("Exception in createPrivateKey!",e);
			debuglog("Exception in createPrivateKey!");
			return privateKeyO;
		}
		finally
		{
			// The streams are closed in finally, so they are released on both the normal path and
			// the failing path. A failure while closing propagates as IOException.
			if(oIn != null)
				oIn.close();
			if(in != null)
				in.close();

		}
		return privateKeyO;
	}

	/**
	 * Parses X.509 SubjectPublicKeyInfo bytes as an RSA public key and wraps failures the same way
	 * createPrivateKeyWithKeyEncoded does.
	 */
	public PublicKey createPublicKey(byte[] key) throws InvalidKeySpecException, AlgorithmNotFoundException
	{
	        PublicKey publicKey = null;
	        X509EncodedKeySpec spec = new X509EncodedKeySpec(key);
	        try
		        {
	        		KeyFactory factory = KeyFactory.getInstance("RSA");
			        publicKey = factory.generatePublic(spec);
		        }
	        catch(NoSuchAlgorithmException e)
	        	{
	        		throw new AlgorithmNotFoundException("CreatePublicKey Exception",e);
	        	}
	        catch (InvalidKeySpecException s)
	        {
	        	throw new InvalidKeySpecException("Invalid KeySpec Exception",s);
	        }
	        return publicKey;
    }


	/**
	 * Signs an already computed digest with the held RSA key. KeyUtil converts the key to CRT
	 * parameters, and BJCASigner signs the bytes fed through update. A signing failure is logged
	 * and yields null.
	 */
	public byte[] signHashedData(byte[] hashedContent)
	{
		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(keyPair.getPrivate());
		byte[] signedData=null;
		BJCASigner bjcaSigner=new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try
		{
			signedData = bjcaSigner.generateSignature();
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private crt key!",e);
			debuglog("Exception in signData by once private crt key!");
		}
		return signedData;
	}


	/**
	 * Same as the overload above but with a caller-supplied key, so it works without keyPair being
	 * set.
	 */
	public byte[] signHashedData(byte[] hashedContent,PrivateKey privateKey)
	{
		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(privateKey);
		byte[] signedData=null;
		BJCASigner bjcaSigner=new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try
		{
			signedData = bjcaSigner.generateSignature();
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private crt key!",e);
			debuglog("Exception in signData by once private crt key!");
		}
		return signedData;
	}

	/**
	 * Sm2对HashedData 签名
	 * @param hashedContent
	 * @param privateKey
	 * @return SignedData
	 */
	public byte[] signHashedData(byte[] hashedContent,byte[] privateKey){
		// SM2 variant: the raw private key bytes go straight to WrapCard, and any failure is
		// logged and returns null.
		byte[] signedData=null;
		try {
			WrapCard wCard = new WrapCard();
			signedData = wCard.sm2SignWithHashedData(hashedContent,privateKey);
		} catch (Exception e) {
			errorlog("Exception in sm2 signature with hashed Data!",e);
			return null;
		}
		return signedData;
	}

	/**
	 * Picks the signing model from the algorithm type string that BJC_GetBasicCertInfo reports for
	 * the certificate. "RSA" maps to 4 and "ECC" to 8, the values signAttributeP7 routes on. Any
	 * other type leaves 0, for which signAttributeP7 returns null. A Pkcs7SignException is printed
	 * and also ends in null.
	 */
	public  byte[] signHashedDataByP7DetachAttribute(byte[] hashedContent,byte[] signCertBytes,PrivateKey privateKey,byte[] privateKeyByte)
	{
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		int init_model=0;
		CertificateUtil certificateUtil = new CertificateUtil("");
		String algorithmType = certificateUtil.BJC_GetBasicCertInfo(signCertBytes,31L);
		if("RSA".equals(algorithmType)){
			init_model=4;

		}else if("ECC".equals(algorithmType)){
			init_model=8;

		}
		try {
			return pkcs7Util.signAttributeP7(hashedContent,init_model,signCertBytes,null,null,privateKey,privateKeyByte,null);
		} catch (Pkcs7SignException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Signs a digest with RSA and packs it as PKCS#7 carrying the single signing certificate,
	 * labelled SHA1. Failures outside the inner signing step are logged and rethrown as
	 * Pkcs7SignException. The certificate stream is closed in finally.
	 */
	public byte[] signHashedDataByP7Detach(byte[] hashedContent,byte[] signCertBytes,PrivateKey privateKey) throws IOException,Pkcs7SignException
	{
		InputStream ois=null;
		try
		{
			CertificateFactory oCf =CertificateFactory.getInstance("X.509");
			ois =  new ByteArrayInputStream(signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs=new Certificate[1];
			certs[0]=oCert;
			byte[] signedBuf=null;
			KeyUtil keyUtil=new KeyUtil(applicationName);
			RSAPrivateCrtKeyParameters privateCrtKey=keyUtil.getPrivateKey(privateKey);
			BJCASigner bjcaSigner=new BJCASigner();
			bjcaSigner.init(true, privateCrtKey);
			bjcaSigner.update(hashedContent, 0, hashedContent.length);
			try
			{
				signedBuf = bjcaSigner.generateSignature();
			}
			catch (Exception e)
			{
				errorlog("Exception in signData by once private crt key!",e);
				debuglog("Exception in signData by once private crt key!");
			}
			// Passing null as the content keeps the original data out of the structure, which is
			// what makes the output detached.
			PKCS7SignedData p7sign=new PKCS7SignedData(certs,null,"SHA1","");
			byte[] p7SignData=p7sign.getEncoded(signedBuf,null);
			return p7SignData;
		}
		catch (Exception e)
		{
			errorlog("Exception in signing data by pkcs7!",e);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}finally {
			if(ois !=null) ois.close();
		}

	}
	/**
	 * SM2 counterpart of the method above. It parses the certificate into an
	 * X509CertificateStructure, signs the digest through WrapCard and packs the result with
	 * CNPKCS7SignedData under SM3. Every failure becomes Pkcs7SignException.
	 */
	public byte[] signHashedDataByP7Detach_sm2(byte[] hashedContent,byte[] signCertBytes,byte[] privateKey) throws Pkcs7SignException
	{

		try
		{
			byte[] p7SignData=null;
			X509CertificateStructure x509Cert=new X509CertificateStructure((ASN1Sequence) DerUtil.getDerObject(signCertBytes));
			X509CertificateStructure[] x509Certs = new X509CertificateStructure[1];
			x509Certs[0]=x509Cert;
			WrapCard wCard = new WrapCard();
			byte[] signedData = wCard.sm2SignWithHashedData(hashedContent,privateKey);
			CNPKCS7SignedData cnP7sign=new CNPKCS7SignedData(x509Certs,null,"SM3","");
			p7SignData=cnP7sign.getEncoded(signedData,null);
			return p7SignData;
		}
		catch (Exception e)
		{
			errorlog("Exception in signing data by pkcs7!",e);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}

	}

	/**
	 * Signs raw data with SHA1withRSA using the held key, so the digest is computed inside
	 * Signature. A failure is logged and null is returned.
	 */
	public byte[] signData(byte[] inData)
	{
		byte[] signedBuf=null;
		try
		{
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initSign(keyPair.getPrivate());
			oSign.update(inData);
			signedBuf = oSign.sign();//原文签名
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private key!",e);
			debuglog("Exception in signData by once private key!");
		}
		return signedBuf;
	}

	/**
	 * Same as the method above but with a caller-supplied key.
	 */
	public byte[] signData(byte[] inData,PrivateKey privateKey)
	{
		byte[] signedBuf=null;
		try
		{
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initSign(privateKey);
			oSign.update(inData);
			signedBuf = oSign.sign();//原文签名
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private key!",e);
			debuglog("Exception in signData by once private key!");
		}
		return signedBuf;
	}

	/**
	 * Demonstration entry point. It creates an SM2 pair and hashes a short text with
	 * SecurityUtil.hash_byte using the new public key. It then signs that digest as a detached SM2
	 * PKCS#7 with the embedded Base64 certificate and prints the result's length and its Base64
	 * form.
	 */
	public static void main(String[] str){
		try {
			KeyPairUtil keyPairU = new KeyPairUtil("");
			Base64Util base64U = new Base64Util("");
			String testCert = "MIICETCCAbigAwIBAgIKEKAAAAAAAAAAAzAKBggqgRzPVQGDdTBmMQswCQYDVQQGDAJDTjEQMA4GA1UECAwHQmVpSmluZzEQMA4GA1UEBwwHQmVpSmluZzENMAsGA1UECgwEQVhUWDENMAsGA1UECwwEQVhUWDEVMBMGA1UEAwwMRUND5LqM57qn5qC5MB4XDTExMTEwODA4MDEzN1oXDTEyMTEwODA4MDEzN1owPTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBGJqY2ExDTALBgNVBAsMBGJqY2ExEDAOBgNVBAMMB3NtMmNlcnQwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQpmchGphP65/ofGrxsgx0CsR4lRaGSJ3bM/kFc2HO5murbre1onXHvNBU7R6crej3tQvLsn2RSV2nXcGVjWK8wo3cwdTAJBgNVHRMEAjAAMAsGA1UdDwQEAwIGwDAbBghghkgBhvhEAgEBAAQMMjAxMTExMDgxNjAzMB0GA1UdDgQWBBTarxifM+zetL5Kd3AHhYhndD2sCzAfBgNVHSMEGDAWgBRWxQbIOP6wnm0/fKCXSKIWFNfeJTAKBggqgRzPVQGDdQNHADBEAiAPiT59agG7z0kLRqfz2PZZM+LQrCEo+AkhUJkqOVGP4gIgTHrXFXNgZ03HoGNCWyE2mDzf5/dPgSOO+VYF2Gqmu2Y=";
			byte[] inData = "hello".getBytes();
			DeviceKeyPair sm2KeyPair = keyPairU.generatorKeyPair_sm2();
			SecurityUtil secU = SecurityUtil.getInstance();
			byte[] hashedContent = secU.hash_byte(inData, sm2KeyPair.getPublicKey());
			byte[] signedData = keyPairU.signHashedDataByP7Detach_sm2(hashedContent, base64U.BJS_DecodeBase64(testCert), sm2KeyPair.getPrivateKey());
			System.out.println(signedData.length);
			System.out.println(base64U.BJS_EncodeBase64(signedData));
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
