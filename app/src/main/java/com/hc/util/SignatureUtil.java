/*
 * Wraps a CMS/PKCS#7 signed message, given either as Base64 text or as raw bytes, using
 * BouncyCastle. Both constructors parse it and then call init, which copies out the encapsulated
 * content and the first signer's signature value as Base64. Getters return the values captured at
 * construction. Setters replace one field each without refreshing the others.
 */
package com.hc.util;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.encoders.Base64;

/**
 * 签名和签名内容
 */
public class SignatureUtil {
	private CMSSignedData cmsSignedData;//签名数据
	private Base64 base64=new Base64();
	private byte[] src;//原文
	private String sign;//签名
	
	public SignatureUtil(String p7SignData) throws Exception{
		this.cmsSignedData = new CMSSignedData(Base64.decode(p7SignData));
		init();
	}
	
	public SignatureUtil(byte[] p7SignData) throws Exception{
		this.cmsSignedData = new CMSSignedData(p7SignData);
		init();
	}
	
	private void init() throws Exception{
		//原文
		CMSTypedData cmsTypedData = this.cmsSignedData.getSignedContent();
		byte[] content = null;
		// src stays null when the message carries no content or the content is empty; only
		// non-empty content is stored.
		if (cmsTypedData != null && cmsTypedData.getContent()!=null){
			content = (byte[]) cmsTypedData.getContent();
			if (content.length>0){
				src = content;
			}
		}
		//签名，取第一个签名者
		SignerInformationStore signerInformationStore = this.cmsSignedData.getSignerInfos();
		// next() throws NoSuchElementException when there are no signers; when there are several,
		// only the first the store returns is used.
		SignerInformation signer = signerInformationStore.getSigners().iterator().next();
		sign = new String(Base64.encode(signer.getSignature()));
	}

	public CMSSignedData getCmsSignedData() {
		return cmsSignedData;
	}

	public void setCmsSignedData(CMSSignedData cmsSignedData) {
		this.cmsSignedData = cmsSignedData;
	}

	public byte[] getSrc() {
		return src;
	}

	public void setSrc(byte[] src) {
		this.src = src;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "SignatureUtil [cmsSignedData=" + cmsSignedData + ", src="
				+ src + ", sign=" + sign + "]";
	}

	public static void main(String[] args) throws Exception{
	}
	
}
