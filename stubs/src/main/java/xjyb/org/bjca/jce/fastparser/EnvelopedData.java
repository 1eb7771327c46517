// Stand-in for the vendor's fast DER parser (fastparser package): the parsed enveloped data that FastTimeStamp keeps a
// field of; no caller fills or reads it.
package xjyb.org.bjca.jce.fastparser;

public class EnvelopedData {
}
