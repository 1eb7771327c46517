/*
 * Parses a DER-encoded signed message carrying a time stamp, keeping offsets into the caller's
 * array rather than copies. pkcs7Data walks the outer wrapper to its content and hands it to
 * TimeStampSignedData. It pulls the hash, time and accuracy from the encapsulated content through
 * TimeStampRawData, then collects certificates, CRLs and digest algorithms and picks the signing
 * certificate by matching each signer's issuer and serial number against every certificate. The
 * constructor must run first because pkcs7Data appends to the lists it creates. Nothing clears
 * those lists, so a second call on one instance accumulates entries from both inputs.
 */
package xjyb.org.bjca.jce.fastparser.timestamp;

import java.util.ArrayList;

import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.fastparser.EnvelopedData;
import xjyb.org.bjca.jce.fastparser.FX509Certificate;
import xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber;
import xjyb.org.bjca.jce.fastparser.Item;
import xjyb.org.bjca.jce.fastparser.SignerInfo;
import xjyb.org.bjca.jce.fastparser.TimeStampRawData;
import xjyb.org.bjca.util.encoders.Base64;

public class FastTimeStamp {
    private int contentType;
    private int version;
    private int signVersion;
    private Item contents;
    private ArrayList certs;
    private ArrayList crls;
    private ArrayList daset;
    private ArrayList signerInfos;
    private Item signCert;
    private String digestAlgorithm;
    private String digestEncryptionAlgorithm;
    private Item digest;
    private Item data;
    private Item rawData;
    private IssuerAndSerialNumber issuerAndSerialNum;
    private Item authenticatedAttributes;
    private EnvelopedData ed;
    private byte[] encryptedContentInfo;
    private byte[] encryptedContentInfoAlgId;
    private String encryptedContentInfoAlgIdStr;
    private byte[] encryptedContentInfoIvParam;
    private ArrayList recipientInfos;
    private byte[] p7b;
    private byte[] originalHashByte;
    private byte[] timeByte;
    private Item accuracy;

    /**
     * Returns true on every path that completes. The Items it stores point into input, so anyone
     * reading them later needs that same array.
     */
    public boolean pkcs7Data(byte[] input) {
        Item tmpitem = new Item();
        int position = 0;
        // The first element read is the outer sequence. Its content start becomes the position of
        // the content-type element, and the position just past that element is where the wrapped
        // content is read into contents.
        DerUtil.computeOffset(input, tmpitem, 0, position);
        position = tmpitem.offset;
        DerUtil.computeOffset(input, tmpitem, 0, position);
        position = tmpitem.offset + tmpitem.length;
        DerUtil.computeOffset(input, tmpitem, 0, position);
        this.contents = new Item(tmpitem);
        TimeStampSignedData sd = new TimeStampSignedData(input, this.contents);
        this.version = sd.getVersion();
        // Hash, time, accuracy and raw data are filled only for time-stamp content; otherwise
        // originalHashByte, timeByte and accuracy stay null from the constructor and rawData stays
        // an empty Item.
        if (sd.getContentInfo().isTimeStampContent()) {
            Item cii = new Item(sd.getContentInfo().getContent());
            TimeStampRawData rd = new TimeStampRawData(input, cii);
            this.originalHashByte = rd.getOriginalHashDataByte();
            this.timeByte = rd.getGeneralizedTimeByte();
            this.accuracy = new Item(rd.getAccuracy());
            this.rawData = new Item(rd.getRawData());
        }

        this.certs.addAll(sd.getCertificates());
        this.crls.addAll(sd.getCrls());
        // ArrayList.addAll returns true only when something was added, so digestAlgorithm is set
        // from the first listed algorithm only if the list is non-empty; a matched signer below
        // replaces it.
        if (this.daset.addAll(sd.getDigestAlgorithms())) {
            if (DerUtil.debug) {
                for (int i = 0; i < this.daset.size(); ++i) {
                    DerUtil.printItemAndTag(input, (Item) this.daset.get(i));
                    System.out.println("Digest Algorithms: " + DerUtil.toDERObjectIdentifier(input, ((Item) this.daset.get(i)).offset, ((Item) this.daset.get(i)).length));
                }
            }

            this.digestAlgorithm = DerUtil.toDERObjectIdentifier(input, ((Item) this.daset.get(0)).offset, ((Item) this.daset.get(0)).length);
        }

        ArrayList tmpsi = new ArrayList();
        if (tmpsi.addAll(sd.getSignerInfos())) {
            for (int i = 0; i < tmpsi.size(); ++i) {
                Item it = (Item) tmpsi.get(i);
                // Signer items point at their content, so stepping back by tagsize and growing the
                // length by the same amount hands SignerInfo the whole element including its
                // header. For example, offset 200 and length 300 with tagsize 4 become offset 196
                // and length 304.
                SignerInfo si = new SignerInfo(input, it.offset - it.tagsize, it.length + it.tagsize);
                // authenticatedAttributes and issuerAndSerialNum are overwritten on each pass, so
                // with several signers they describe the last one.
                this.authenticatedAttributes = si.getAuthenticatedAttributes();
                this.signerInfos.add(si);
                this.issuerAndSerialNum = new IssuerAndSerialNumber(input, si.getIssuerAndSerialNumber());
                if (DerUtil.debug) {
                    this.printSignerInfo(input, si);
                }

                IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(input, si.getIssuerAndSerialNumber());
                Item issuerItem = new Item(iasn.getIssuer());
                if (DerUtil.debug) {
                    System.out.println("IssuerItem:");
                    DerUtil.printItem(input, issuerItem);
                }

                if (this.certs.size() > 0) {
                    // Certificate items are widened by tagsize the same way before
                    // FX509Certificate parses them, but signCert keeps the unwidened item.
                    for (int index = 0; index < this.certs.size(); ++index) {
                        Item itCert = new Item();
                        itCert.tagsize = ((Item) this.certs.get(index)).tagsize;
                        itCert.length = ((Item) this.certs.get(index)).length + itCert.tagsize;
                        itCert.offset = ((Item) this.certs.get(index)).offset - itCert.tagsize;
                        FX509Certificate fx = new FX509Certificate(input, itCert);
                        // A match needs two things: the issuer bytes, taken from the start of the
                        // issuer item's header, must equal the certificate's issuer for
                        // issuerItem.length bytes, and the certificate's serial bytes must equal
                        // the signer's serial. Each match overwrites the previous one, so the last
                        // match wins. With no match, signCert stays empty and the signer fields
                        // keep their earlier values.
                        if (DerUtil.isEqual(input, issuerItem.offset - issuerItem.tagsize, input, fx.getIssuer().offset, issuerItem.length) && DerUtil.isEqual(input, fx.getSerialNumber().offset, iasn.getSerialNumber().getSn(), 0, fx.getSerialNumber().length)) {
                            this.signCert = new Item((Item) this.certs.get(index));
                            this.digestAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length);
                            this.digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length);
                            this.digest = new Item(si.getEncryptedDigest());
                            this.signVersion = si.getSignerInfoVersion();
                        }
                    }
                } else {
                    // Without certificates nothing can be matched, so the signer's algorithms,
                    // digest and version are taken as they are and signCert stays empty.
                    this.digestAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length);
                    this.digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length);
                    this.digest = new Item(si.getEncryptedDigest());
                    this.signVersion = si.getSignerInfoVersion();
                }
            }

            tmpsi.clear();
        }

        return true;
    }

    /**
     * The list getters return the internal lists themselves, so any change a caller makes shows up
     * in this object.
     */
    public final ArrayList getDigestAlgorithms() {
        return this.daset;
    }

    public final ArrayList getCerts() {
        return this.certs;
    }

    public final ArrayList getCrls() {
        return this.crls;
    }

    public final Item getSignCert() {
        return this.signCert;
    }

    public final String getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    public final String getDigestEncryptionAlgorithm() {
        return this.digestEncryptionAlgorithm;
    }

    public final Item getDigest() {
        return this.digest;
    }

    public final Item getRawData() {
        return this.rawData;
    }

    public Item getAccuracy() {
        return this.accuracy;
    }

    /**
     * A first byte of 48 (0x30, the DER SEQUENCE tag) marks binary DER, and the same array is
     * returned. Anything else is treated as Base64 text, and a decoding failure yields an empty
     * array. p7 must hold at least one byte.
     */
    public byte[] getPkcs7(byte[] p7) {
        if (p7[0] == 48) {
            return p7;
        } else {
            try {
                return Base64.decode(p7);
            } catch (Exception e) {
                return new byte[0];
            }
        }
    }

    /**
     * Debug dump of one signer's items and OIDs to standard output; pkcs7Data calls it only when
     * DerUtil.debug is set.
     */
    public void printSignerInfo(byte[] input, SignerInfo si) {
        System.out.println("getAaSequence:");
        DerUtil.printItem(input, si.getAaSequence());
        System.out.println("getAuthenticatedAttributes:");
        DerUtil.printItem(input, si.getAuthenticatedAttributes());
        System.out.println("getDigestAlgorithm: " + DerUtil.toDERObjectIdentifier(input, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length));
        DerUtil.printItem(input, si.getDigestAlgorithm());
        System.out.println("getDigestEncryptionAlgorithm: " + DerUtil.toDERObjectIdentifier(input, si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length));
        DerUtil.printItem(input, si.getDigestEncryptionAlgorithm());
        System.out.println("getIssuerAndSerialNumber:");
        DerUtil.printItem(input, si.getIssuerAndSerialNumber());
        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(input, si.getIssuerAndSerialNumber());
        System.out.println("SN=" + iasn.getSerialNumber().getSerialNumber());
        System.out.println("getUnauthenticatedAttributes:");
        DerUtil.printItem(input, si.getUnauthenticatedAttributes());
    }

    public final EnvelopedData getEnvelopedData() {
        return this.ed;
    }

    public final byte[] getEncryptedContentInfo() {
        return this.encryptedContentInfo;
    }

    public final String getEncryptedContentInfoAlgIdStr() {
        return this.encryptedContentInfoAlgIdStr;
    }

    public final byte[] getEncryptedContentInfoIvParam() {
        return this.encryptedContentInfoIvParam;
    }

    public final ArrayList getRecipientInfos() {
        return this.recipientInfos;
    }

    public final int getContentType() {
        return this.contentType;
    }

    public final int getVersion() {
        return this.version;
    }

    public final int getSignInfoVersion() {
        return this.signVersion;
    }

    public byte[] getOriginalHashByte() {
        return this.originalHashByte;
    }

    public void setOriginalHashByte(byte[] originalHashByte) {
        this.originalHashByte = originalHashByte;
    }

    public byte[] getTimeByte() {
        return this.timeByte;
    }

    public void setTimeByte(byte[] timeByte) {
        this.timeByte = timeByte;
    }

    public Item getAuthenticatedAttributes() {
        return this.authenticatedAttributes;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNum() {
        return this.issuerAndSerialNum;
    }

    public void setIssuerAndSerialNum(IssuerAndSerialNumber issuerAndSerialNum) {
        this.issuerAndSerialNum = issuerAndSerialNum;
    }


    /**
     * Creates the lists that pkcs7Data appends to; without them the first addAll would fail.
     * accuracy, digestAlgorithm and the hash and time bytes start as null, so their getters return
     * null until pkcs7Data finds the matching data.
     */
    public FastTimeStamp() {
        this.contentType = 0;
        this.version = 0;
        this.signVersion = 0;
        this.certs = new ArrayList();
        this.crls = new ArrayList();
        this.daset = new ArrayList();
        this.signerInfos = new ArrayList();
        this.signCert = new Item();
        this.digestAlgorithm = null;
        this.digestEncryptionAlgorithm = null;
        this.digest = new Item();
        this.data = new Item();
        this.rawData = new Item();
        this.issuerAndSerialNum = null;
        this.authenticatedAttributes = new Item();
        this.ed = null;
        this.encryptedContentInfo = null;
        this.encryptedContentInfoAlgId = null;
        this.encryptedContentInfoAlgIdStr = null;
        this.encryptedContentInfoIvParam = null;
        this.recipientInfos = new ArrayList();
        this.originalHashByte = null;
        this.timeByte = null;
        this.accuracy = null;
    }
}
