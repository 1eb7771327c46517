package cn.org.bjca.gaia.assemb.structure;

import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.EncryptedContentInfo;
import cn.org.bjca.gaia.asn1.cms.EnvelopedData;
import cn.org.bjca.gaia.asn1.cms.KeyTransRecipientInfo;
import cn.org.bjca.gaia.asn1.cms.RecipientInfo;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.util.ASN1Util;

/**
 * Stand-in for the vendor's parsed digital envelope: the first recipient (issuer and serial,
 * key encryption algorithm, encrypted key) and the encrypted content with its algorithm.
 */
public class BjcaEnvelop {

    private final KeyTransRecipientInfo recipientInfo;
    private final EncryptedContentInfo encryptedContentInfo;

    public BjcaEnvelop(byte[] envelop) throws PkiException {
        try {
            EnvelopedData envelopedData = EnvelopedData.getInstance(
                    ContentInfo.getInstance(ASN1Util.checkAndGetASN1Object(envelop)).getContent());
            recipientInfo = (KeyTransRecipientInfo) RecipientInfo.getInstance(
                    envelopedData.getRecipientInfos().getObjectAt(0)).getInfo();
            encryptedContentInfo = envelopedData.getEncryptedContentInfo();
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11013003", "解析数字信封失败", e);
        }
    }

    public KeyTransRecipientInfo getRecipientInfo() {
        return recipientInfo;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
}
