/*
 * Walks a DER structure of nested elements by following offsets read from the input, recording
 * where each field lies and copying the hash, serial number, time and accuracy bytes out of the
 * array. Every position is derived from the one before it, so a header read at the wrong place
 * shifts all later fields. Each copied field is range-checked first, and a field that fails is
 * reset to an empty Item with its byte array left null. Among the byte getters, only
 * getRawDataByte substitutes an empty array for null.
 */
package xjyb.org.bjca.jce.fastparser;

public class TimeStampRawData {
    public static final byte[] OID_TimeStamping = new byte[]{0x2b, 0x06, 0x01, 0x05, 0x05, 0x03, 0x07, 0x08};
    private Item version = new Item();
    private byte[] versionByte = null;
    private Item contentType = new Item();
    private byte[] contentTypeByte = null;
    private Item digestAlgorithms = new Item();
    private byte[] digestAlgorithmsByte = null;
    private Item originalHashData = new Item();
    private byte[] originalHashDataByte = null;
    private Item serialNumber = new Item();
    private byte[] serialNumberByte = null;
    private Item generalizedTime = new Item();
    private byte[] generalizedTimeByte = null;
    private Item accuracy = new Item();
    private byte[] accuracyByte = null;
    private Item rawData = new Item();
    private byte[] rawDataByte = null;

    public TimeStampRawData(byte[] input, Item it) {
        this.parse(input, it.offset, it.length);
    }

    /**
     * length only has to be at least 2; the walk itself is driven by offsets read from input, not
     * bounded by offset + length.
     */
    private void parse(byte[] input, int offset, int length) {
        if (length < 2) {
            return;
        }
        // rawData is the outer element at offset; tmpItem is then the first element inside it, and
        // version is the first element inside tmpItem.
        DerUtil.computeOffset(input, this.rawData, 0, offset);
        Item tmpItem = new Item();
        DerUtil.computeOffset(input, tmpItem, 0, this.rawData.offset);
        DerUtil.computeOffset(input, this.version, 0, tmpItem.offset);
        // Each sibling is read at the previous element's offset plus its length, that is,
        // immediately after it.
        DerUtil.computeOffset(input, this.contentType, 0, this.version.offset + this.version.length);
        DerUtil.computeOffset(input, tmpItem,  0, this.contentType.offset + this.contentType.length);
        // content keeps the element that follows contentType; its first two children are read as
        // the digest algorithm and the hash, while the serial number is read just past content's
        // end.
        Item content = new  Item(tmpItem);
        DerUtil.computeOffset(input, this.digestAlgorithms, 0, content.offset);
        DerUtil.computeOffset(input, this.originalHashData, 0, this.digestAlgorithms.offset + this.digestAlgorithms.length);
        DerUtil.computeOffset(input, this.serialNumber, 0, content.offset + content.length);
        DerUtil.computeOffset(input, this.generalizedTime, 0, this.serialNumber.offset + this.serialNumber.length);
        DerUtil.computeOffset(input, this.accuracy, 0, this.generalizedTime.offset + this.generalizedTime.length);
        // The same range check guards every copy below, so a truncated input leaves later fields
        // empty instead of letting arraycopy throw.
        if (isWithin(input, this.rawData)) {
            this.rawDataByte = new byte[this.rawData.length];
            System.arraycopy(input, this.rawData.offset, this.rawDataByte, 0, this.rawData.length);
        } else {
            this.rawData = new Item();
        }

        if (isWithin(input, this.originalHashData)) {
            this.originalHashDataByte = new byte[this.originalHashData.length];
            System.arraycopy(input, this.originalHashData.offset, this.originalHashDataByte, 0, this.originalHashData.length);
        } else {
            this.originalHashData = new Item();
        }

        if (isWithin(input, this.serialNumber)) {
            this.serialNumberByte = new byte[this.serialNumber.length];
            System.arraycopy(input, this.serialNumber.offset, this.serialNumberByte, 0, this.serialNumber.length);
        } else {
            this.serialNumber = new Item();
        }

        if (isWithin(input, this.generalizedTime)) {
            this.generalizedTimeByte = new byte[this.generalizedTime.length];
            System.arraycopy(input, this.generalizedTime.offset, this.generalizedTimeByte, 0, this.generalizedTime.length);
        } else {
            this.generalizedTime = new Item();
        }

        if (isWithin(input, this.accuracy)) {
            this.accuracyByte = new byte[this.accuracy.length];
            System.arraycopy(input, this.accuracy.offset, this.accuracyByte, 0, this.accuracy.length);
        } else {
            this.accuracy = new Item();
        }

    }

    /**
     * Requires a non-empty range, and uses subtraction so the sum cannot overflow. With
     * input.length 100 and offset 90, length 10 passes (90 <= 90) and length 11 fails (90 <= 89).
     */
    private static boolean isWithin(byte[] input, Item it) {
        return it.length > 0 && it.offset >= 0 && it.offset <= input.length - it.length;
    }

    /**
     * Returns an empty array instead of null when the outer element failed its range check in
     * parse.
     */
    public byte[] getRawDataByte() {
        return this.rawDataByte != null ? this.rawDataByte : new byte[0];
    }

    public Item getOriginalHashData() {
        return this.originalHashData;
    }

    public void setOriginalHashData(Item originalHashData) {
        this.originalHashData = originalHashData;
    }

    /**
     * Returns null when the hash range failed its check in parse; the serial number, time and
     * accuracy byte getters behave the same way.
     */
    public byte[] getOriginalHashDataByte() {
        return this.originalHashDataByte;
    }

    public void setOriginalHashDataByte(byte[] originalHashDataByte) {
        this.originalHashDataByte = originalHashDataByte;
    }

    public Item getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(Item serialNumber) {
        this.serialNumber = serialNumber;
    }

    public byte[] getSerialNumberByte() {
        return this.serialNumberByte;
    }

    public void setSerialNumberByte(byte[] serialNumberByte) {
        this.serialNumberByte = serialNumberByte;
    }

    public Item getGeneralizedTime() {
        return this.generalizedTime;
    }

    public void setGeneralizedTime(Item generalizedTime) {
        this.generalizedTime = generalizedTime;
    }

    public byte[] getGeneralizedTimeByte() {
        return this.generalizedTimeByte;
    }

    public void setGeneralizedTimeByte(byte[] generalizedTimeByte) {
        this.generalizedTimeByte = generalizedTimeByte;
    }

    public Item getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(Item accuracy) {
        this.accuracy = accuracy;
    }

    public byte[] getAccuracyByte() {
        return this.accuracyByte;
    }

    public void setAccuracyByte(byte[] accuracyByte) {
        this.accuracyByte = accuracyByte;
    }

    public Item getRawData() {
        return this.rawData;
    }

    /**
     * Copies rdItem's bytes from input into dst, which the caller must size to at least
     * rdItem.length. Nothing is copied when rdItem is empty or ends past input's end.
     */
    public void getRawData(byte[] input, Item rdItem, byte[] dst) {
        if (rdItem.length > 0 && rdItem.offset + rdItem.length <= input.length) {
            System.arraycopy(input, rdItem.offset, dst, 0, rdItem.length);
        }

    }
}
