/*
 * Reads a content-type-plus-content wrapper inside a larger array, recording whether the type
 * marks time-stamp content and where the explicitly tagged content lies.
 */
package xjyb.org.bjca.jce.fastparser.timestamp;

import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.fastparser.Item;

public class TimeStampContentInfo {
    private boolean isTimeStampContent = false;
    private Item content = new Item();

    public TimeStampContentInfo(byte[] input, Item it) {
        this.parse(input, it.offset, it.length);
    }

    public TimeStampContentInfo(byte[] input, int offset, int length) {
        this.parse(input, offset, length);
    }

    /**
     * Positions are kept relative to offset while reading. When no tagged element follows the
     * type, content stays the empty Item it was constructed with.
     */
    public void parse(byte[] input, int offset, int length) {
        int position = 0;
        Item tmpitem = new Item();
        if (DerUtil.debug) {
            System.out.println("Entering ContentInfo parsing @ (" + offset + "," + length + ")");
        }

        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset;
        this.isTimeStampContent = DerUtil.isTimeStampContent(input, position + offset);
        position += tmpitem.length;
        // the content follows as an explicitly tagged [0] element
        if (position < length && position + offset <= input.length - 1 && (input[position + offset] & 0xa0) == 160) {
            if (DerUtil.debug) {
                System.out.println("position=" + position + ",offset=" + offset + ",length=" + length);
            }

            DerUtil.computeOffset(input, tmpitem, offset, position);
            // Adding offset turns the relative position into one that indexes input directly,
            // which is how callers use content.
            tmpitem.offset += offset;
            this.content = new Item(tmpitem);
            if (DerUtil.debug) {
                System.out.println("Content is " + this.content);
            }
        } else if (DerUtil.debug) {
            System.out.println("No Explicit !\nposition=" + position + ",offset=" + offset + ",length=" + length);
        }

    }

    public boolean isTimeStampContent() {
        return this.isTimeStampContent;
    }

    public final Item getContent() {
        return this.content;
    }
}
