/*
 * Reads fields out of e-invoice XML held in a string: JDOM's SAXBuilder builds an in-memory tree,
 * and the code then walks fixed child element names down from the root. parseSignValue returns the
 * SignatureValue text of one child of EInvoiceSignature, chosen by its position. parseEinvoiceInfo
 * gathers fields from EInvoiceData/Main, plus the ItemCode of every Details child, into a map.
 * Both methods return null for null or empty input. Any exception inside their try block is
 * printed along with the whole input and becomes a default result instead of being thrown. main
 * runs both methods against an embedded sample document.
 */
package com.evrerio.soft.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * 基于JDOM解析
 */

public class XmlUtil {
    /**
     * Returns the SignatureValue text of the child of EInvoiceSignature at zero-based position
     * type. For example, type 1 on the sample in main picks the second Signature element. Callers
     * get null for null or empty input, and an empty string when parsing or navigation fails.
     */
    public static String parseSignValue(String strxml, int type) throws Exception {
        // This guard runs before any parsing, so null and "" never reach the builder and get null
        // back rather than the empty-string failure result.
        if(null == strxml || "".equals(strxml)) {
            return null;
        }
        // Starts as "" so that a caught exception leaves the method returning an empty string, not
        // null.
        String result = "";
        InputStream in = null;
        // Every call builds a fresh SAXBuilder, so no parser state is shared between calls or
        // threads.
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            // 禁止加载外部实体和外部DTD
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // The features must be set before build is called, because build reads the
            // configuration at that point.
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is specific to the Apache Xerces parser, which is the one the
            // JDK's bundled SAX implementation is derived from.
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = new ByteArrayInputStream(strxml.getBytes("UTF-8"));
            // The bytes are UTF-8, matching the encoding the sample's prolog declares. When the
            // parser reads a byte stream, it takes its decoding from the prolog.
            Document document = saxBuilder.build(in);
            // The root's own name is never checked; only the names of its descendants matter
            // below.
            Element root = document.getRootElement();
            // getChildren returns element children only, so the whitespace text between Signature
            // elements does not shift the index. If EInvoiceSignature is absent, getChild returns
            // null and the chain throws NullPointerException. A type outside 0..count-1 throws
            // IndexOutOfBoundsException. Both are caught below. getChildText gives null when the
            // chosen child has no SignatureValue, and the text is returned untrimmed.
            result = root.getChild("EInvoiceSignature").getChildren().get(type).getChildText("SignatureValue");
        } catch (Exception e) {
            // The entire input is printed, so a large signed document can produce a very long log
            // line.
            System.out.println("jdom解析失败，报文:" + strxml);
            e.printStackTrace();
        } finally {
            // Closing here releases the stream whether build succeeded or threw.
            in.close();
        }
        // result is the signature text on success, "" after a caught exception, or null if
        // SignatureValue was missing.
        return result;
    }

    /**
     * Builds a map of invoice fields: ivcCode, ivcNo, ckNo, payer, mdate and amount as trimmed
     * Strings, and items as a List of ItemCode strings. It returns null for null or empty input.
     * After a failure it returns whatever entries were added before the exception.
     */
    public static Map<String, Object> parseEinvoiceInfo(String strxml) throws Exception {
        // Null or "" returns null, whereas a parse failure returns a non-null map, so callers must
        // tell the two cases apart.
        if(null == strxml || "".equals(strxml)) {
            return null;
        }
        // A HashMap does not keep insertion order, so iterating it (as main does) lists keys in no
        // fixed order.
        Map<String, Object> map = new HashMap<>();
        InputStream in = null;
        try {
            // The parser setup repeats the one in parseSignValue; the two must be kept in step if
            // either one changes.
            SAXBuilder saxBuilder = new SAXBuilder();
            // 禁止加载外部实体和外部DTD
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // The same three features as in parseSignValue, set before build for the same reason.
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This is the Xerces-specific switch for not fetching an external DTD.
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = new ByteArrayInputStream(strxml.getBytes("UTF-8"));
            // The input is encoded as UTF-8 bytes here too, so non-ASCII text such as Chinese item
            // names survives the round trip into the parser.
            Document document = saxBuilder.build(in);
            Element root = document.getRootElement();
            // If either EInvoiceData or Main is missing, getChild returns null and the next line
            // throws NullPointerException. That exception is caught, and the map is returned
            // empty.
            Element mainElement = root.getChild("EInvoiceData").getChild("Main");
            // getChildTextTrim strips surrounding whitespace and returns null when the child is
            // missing, so a missing field is stored as a null value rather than leaving the key
            // out. In the sample this stores 41010123.
            map.put("ivcCode", mainElement.getChildTextTrim("EInvoiceCode"));
            // The stored value is the number as text; in the sample it is "0383468885", with its
            // leading zero kept because no numeric parsing happens.
            map.put("ivcNo", mainElement.getChildTextTrim("EInvoiceNumber"));
            // Stored under ckNo; in the sample this is 724976.
            map.put("ckNo", mainElement.getChildTextTrim("RandomNumber"));
            // Unlike the other fields this one goes through an intermediate PayerParty element. If
            // that element is absent, the chain throws, and ivcCode, ivcNo and ckNo stay in the
            // returned map while the later keys do not.
            map.put("payer", mainElement.getChild("PayerParty").getChildTextTrim("PayerPartyName"));
            // The issue date is kept as raw text; no date parsing or format check is done.
            map.put("mdate", mainElement.getChildTextTrim("IssueDate"));
            // The amount stays a String such as "200.00", so its precision and formatting match
            // the document exactly.
            map.put("amount", mainElement.getChildTextTrim("TotalAmount"));
            //数据项
            List<String> itemCodes = new ArrayList<>();
            // Details is looked up again from the root rather than reusing mainElement's parent.
            // If Details is absent, this line throws, and the map keeps all six Main fields but
            // gets no items key.
            List<Element> detailsElement = root.getChild("EInvoiceData").getChild("Details").getChildren();
            // An empty Details element gives an empty list, so items maps to an empty List rather
            // than being left out.
            for(Element item:detailsElement) {
                // getChildText does not trim, unlike the Main fields above. A child without
                // ItemCode adds null, so the list length always equals the number of Details
                // children. The sample yields one entry, 800001.
                itemCodes.add(item.getChildText("ItemCode"));
            }
            // The list is stored only after the loop ends, so a failure partway through never
            // leaves a partial items list in the map.
            map.put("items", itemCodes);
        } catch (Exception e) {
            // As in parseSignValue, the failure is only logged here, and the caller still gets the
            // map.
            System.out.println("jdom解析失败，报文:" + strxml);
            e.printStackTrace();
        } finally {
            // The stream is closed whether the tree was built and walked or an exception was
            // caught.
            in.close();
        }
        // The result is a full map on success, a partial or empty map after a caught exception, or
        // null for null or empty input.
        return map;
    }

    /**
     * A manual demo: it parses the embedded sample and prints the second signature value and every
     * map entry.
     */
    public static void main(String[] args) {
        // The sample has Header, then EInvoiceData holding Main and one Details Item, then
        // EInvoiceSignature with two Signature children. Index 1 below therefore selects the
        // second Signature. The single-quoted prolog and escaped double-quoted attributes are both
        // valid XML. The tab and indentation spaces are only whitespace text, which getChildren
        // and getChildTextTrim pass over.
        String xml = "<?xml version='1.0' encoding='UTF-8'?>"
                    + "<EInvoice>"
                    + "    <Header>"
                    + "        <EInvoiceTag>CZ-EI-41</EInvoiceTag>"
                    + "        <EInvoiceID>5888643830-32101014</EInvoiceID>"
                    + "        <Version>1.0.1</Version>"
                    + "    </Header>"
                    + "    <EInvoiceData>"
                    + "        <Main>"
                    + "            <EInvoiceName>河南省政府非税收入财政票据（电子）</EInvoiceName>"
                    + "            <EInvoiceCode>41010123</EInvoiceCode>"
                    + "            <EInvoiceNumber>0383468885</EInvoiceNumber>"
                    + "            <RandomNumber>724976</RandomNumber>"
                    + "            <EInvoiceSpecimenCode>410101</EInvoiceSpecimenCode>"
                    + "            <SupervisorAreaCode>410000</SupervisorAreaCode>"
                    + "            <TotalAmount>200.00</TotalAmount>"
                    + "            <IssueDate>2023-11-08</IssueDate>"
                    + "            <IssueTime>11:04:19</IssueTime>"
                    + "            <InvoicingParty>"
                    + "                <InvoicingPartyCode>0000000419016187</InvoicingPartyCode>"
                    + "                <InvoicingPartyName>许昌市公安局</InvoicingPartyName>"
                    + "                <RecName>许昌市公安局</RecName>"
                    + "                <RecAcct></RecAcct>"
                    + "                <RecOpBk></RecOpBk>"
                    + "            </InvoicingParty>"
                    + "            <PayerParty>"
                    + "                <PayerPartyType>1</PayerPartyType>"
                    + "                <PayerPartyCode></PayerPartyCode>"
                    + "                <PayerPartyName>李四</PayerPartyName>"
                    + "                <PayerAcct></PayerAcct>"
                    + "                <PayerOpBk></PayerOpBk>"
                    + "            </PayerParty>"
                    + "            <PayMode>200</PayMode>"
                    + "            <BizCode></BizCode>"
                    + "            <CurrencyType></CurrencyType>"
                    + "            <Remark></Remark>"
                    + "            <HandlingPerson>王五</HandlingPerson>"
                    + "            <Checker>赵六</Checker>"
                    + "            <SupervisorRemark></SupervisorRemark>"
                    + "            <MainExt/>"
                    + "            <InvoicingPartySeal>"
                    + "                <SealId></SealId>"
                    + "                <SealName></SealName>"
                    + "                <SealHash></SealHash>"
                    + "            </InvoicingPartySeal>"
                    + "            <SupervisorPartySeal>"
                    + "                <SealId></SealId>"
                    + "                <SealName></SealName>"
                    + "                <SealHash></SealHash>"
                    + "            </SupervisorPartySeal>"
                    + "        </Main>"
                    + "        <Details>"
                    + "            <Item>"
                    + "                <ItemCode>800001</ItemCode>"
                    + "                <ItemName>公安罚没收入</ItemName>"
                    + "                <ItemAmount>200.00</ItemAmount>"
                    + "                <ItemUnit>元</ItemUnit>"
                    + "                <ItemQuantity>1</ItemQuantity>"
                    + "                <ItemStd>200.0000</ItemStd>"
                    + "                <ItemRemark></ItemRemark>"
                    + "                <ItemExt/>"
                    + "            </Item>"
                    + "        </Details>"
                    + "    </EInvoiceData>"
                    + "\t<EInvoiceSignature>"
                    + "        <Signature>"
                    + "            <SignedInfo>"
                    + "                <Reference URI=\"hash(/EInvoice/Header|/EInvoice/EInvoiceData)|/EInvoice/EInvoiceSignature/Signature[@id='InvoicingParty']\"/>"
                    + "                <SignatureAlgorithm>SHA256withRSAEncryption</SignatureAlgorithm>"
                    + "                <SignatureFormat>DETACH</SignatureFormat>"
                    + "            </SignedInfo>"
                    + "            <SignatureTime>2023-11-08 11:04:11</SignatureTime>"
                    + "            <SignatureValue>MIIZ0gYKKoEcz1UGAQQCAqCCGcIwghm+AgEBMQ4wDAYIKoEcz1UBgxEFADCCFZUGCiqBHM9VBgEEAgGgghWFBIIVgTIxMjcwNzY0ODJQRVZKYm5admFXTmxVMmxuYm1GMGRYSmxQanhUYVdkdVlYUjFjbVUtUEZOcFoyNWxaRWx1Wm04LVBGSmxabVZ5Wlc1alpTQlZVa2s5SW1oaGMyZ29MMFZKYm5admFXTmxMMGhsWVdSbGNud3ZSVWx1ZG05cFkyVXZSVWx1ZG05cFkyVkVZWFJoS1h3dlJVbHVkbTlwWTJVdlJVbHVkbTlwWTJWVGFXZHVZWFIxY21VdlUybG5ibUYwZFhKbFcwQnBaRDBuU1c1MmIybGphVzVuVUdGeWRIa25YU0l2UGp4VGFXZHVZWFIxY21WQmJHZHZjbWwwYUcwLVUwaEJNalUyZDJsMGFGSlRRVVZ1WTNKNWNIUnBiMjQ4TDFOcFoyNWhkSFZ5WlVGc1oyOXlhWFJvYlQ0OFUybG5ibUYwZFhKbFJtOXliV0YwUGtSRlZFRkRTRHd2VTJsbmJtRjBkWEpsUm05eWJXRjBQand2VTJsbmJtVmtTVzVtYno0OFUybG5ibUYwZFhKbFZHbHRaVDR5TURJekxURXhMVEE0SURFeE9qQTBPakV4UEM5VGFXZHVZWFIxY21WVWFXMWxQanhUYVdkdVlYUjFjbVZXWVd4MVpUNU5TVWxMVlVGWlMwdHZSV042TVZWSFFWRlJRMEZ4UTBORGEwRjNaMmR2T0VGblJVSk5VWGQzUTJkWlNVdHZSV042TVZWQ1ozaEZkMmRuV1hWQ1oyOXhaMUo2VUZaUldVSkNRVWxDYjBsSlIwaG5VME5DYUc4NFUwZFdhRnBIVm5sUWFuaEdVMWMxTW1JeWJHcGFWbEpvV25vMVJGZHBNVVpUVXpBd1RWUjNkbEpWYkhWa2JUbHdXVEpXVlZsWFl5dFFSVlpLWW01YWRtRlhUbXhUVlZFclRsUm5ORTlFV1RCTmVtZDZUVU13ZWsxcVJYZE5WRUY0VGtSM2RsSlZiSFZrYlRsd1dUSldTbEpFTkRoV2JWWjVZekpzZG1KcU5IaE1ha0YxVFZSM2RsWnRWbmxqTW14MlltbzBPRXd3YUd4WlYxSnNZMm8wT0ZKVmJIVmtiVGx3V1RKV1JWbFlVbWhRYW5oT1dWZHNkVkJxZUVaVFZ6VXlZakpzYWxwVk5XaGlWMVVyZFhSUVJYbzRjV2d4WmpZMGNuSm1TSGszUkVzeFkycHljM05pVmk5ellYaDJkREpxY1V4WWJqRTVUMnB4VkhkMlVsVnNkV1J0T1hCWk1sWlBXVmN4YkZCcWVFWlRWelV5WWpKc2FscFZUblphUjFVclRrUkZkMDFVUVhoTmFrMDRUREJXU21KdVduWmhWMDVzVVRJNWExcFVORGhTVld4MVpHMDVjRmt5Vms5a1Z6RnBXbGhKSzAxRVRUUk5lbEV5VDBSbk5FNVVkM1pTVld4MVpHMDVjRmt5Vms5a1Z6RnBXbGhKSzFCR1NtaGliVkoyWWxVMU1XSlhTbXhqYWpRelRXcFJOVTU2V1RoTU1VcG9ZbTFTZG1KVk5URmlWMHBzWTJvME9GSlZiSFZrYlRsd1dUSldWR05IVm1waFZ6RnNZbXRPZGxwSFZTdE9SRVYzVFZSQmVGQkRPVVpUVnpVeVlqSnNhbHBXVG5kYVYwNXdZbGRXZFZFeU9XdGFWRFE0VlROV2QxcFlTakpoV0U1MlkydEdlVnBYUmtSaU1sSnNVR3BSZUUxRVFYZE5SSGQyVlROV2QxcFlTakpoV0U1MlkydEdlVnBYUmtSaU1sSnNVR3A0VldJelVtaGlSVVowWWpOV2RXUkVOSGxOUkVGMVRVUkJPRXd4VW5aa1IwWnpVVmN4ZG1SWE5UQlFhbmhLWXpOT01WcFZVbWhrUjFVclRXcEJlVTE1TUhoTlV6QjNUMFIzZGxOWVRucGtWMVpGV1ZoU2JGQnFlRXBqTTA0eFdsWlNjR0pYVlN0TlZFVTJUVVJSTmsxVWF6aE1NR3g2WXpOV2JGWkhiSFJhVkRRNFUxYzFNbUl5YkdwaFZ6VnVWVWRHZVdSSWF5dFFSV3gxWkcwNWNGa3liSFZhTVVKb1kyNVNOVkV5T1d0YVZEUjNUVVJCZDAxRVFYZE9SRVUxVFVSRk1rMVVaek5RUXpsS1ltNWFkbUZYVG5CaWJXUlJXVmhLTUdWVlRuWmFSMVVyVUVWc2RXUnRPWEJaTW14MVdqRkNhR051VWpWVWJVWjBXbFEzVVRkaVREbDVkRU0xY1RkRGVYWjBXVGhNTUd4MVpHMDVjRmt5YkhWYU1VSm9ZMjVTTlZSdFJuUmFWRFE0VlcxV2FsUnRSblJhVkRkUk4ySk1PWGwwUXpWeE4wTjVkblJaT0V3eFNteFpNRFZvWWxkVksxQkdTbXhaTUVacVdUTlJLMUJET1ZOYVYwNUNXVEpPTUZCcWVGTmFWMDVRWTBWS2NsQnFkM1pWYlZacVZETkNRMkY2TkRoTU1HeDFaRzA1Y0ZreWJIVmFNVUpvWTI1U05WQnFlRkZaV0d4c1kyeENhR051VWpWUWFuaFJXVmhzYkdOc1FtaGpibEkxVmtoc2QxcFVOSGhRUXpsUldWaHNiR05zUW1oamJsSTFWa2hzZDFwVU5EaFZSMFkxV2xoS1VWbFlTakJsVlU1MldrZFZLMUJET1ZGWldHeHNZMnhDYUdOdVVqVlJNamxyV2xRME9GVkhSalZhV0VwUldWaEtNR1ZWTldoaVYxVXJlRGxxVm5aT1VFRlFRemxSV1Zoc2JHTnNRbWhqYmxJMVZHMUdkRnBVTkRoVlIwWTFXbGhLUWxreVRqQlFhbmQyVlVkR05WcFlTa0paTWs0d1VHcDRVVmxZYkd4amF6bDNVVzF6SzFCRE9WRlpXR3hzWTJzNWQxRnRjeXRRUXpsUldWaHNiR05zUW1oamJsSTFVR3A0VVZsWWJFNWlNbEpzVUdwSmQwMUVkM1pWUjBZMVZGYzVhMXBVTkRoUmJXdzJVVEk1YTFwVU5EaE1NRXB3Wld0T2RscEhWU3RRUlU0eFkyNUtiR0p0VGpWV1NHeDNXbFEwT0V3d1RqRmpia3BzWW0xT05WWkliSGRhVkRRNFZXMVdkRmxZU25KUWFuZDJWVzFXZEZsWVNuSlFhbmhKV1ZjMWEySkhiSFZhTVVKc1kyNU9kbUpxTjB3M04zWmlkbVIzT0V3d2FHaGliVkp6WVZjMWJsVkhWbmxqTWpsMVVHcDRSR0ZIVm1waE1sWjVVSFJZUm5rNWFUTTNlbmQyVVRKb2JGa3lkR3hqYWpRNFZUTldkMXBZU2pKaFdFNTJZMnhLYkdKWFJubGhlalE0VERGT01XTkhWbmxrYld4NllqTktVMXBYTVdoamJYTXJVRVV4YUdGWE5VWmxTRkYyVUdwNFNtSnVXblpoVjA1d1ltMWtVVmxZU2pCbFZrNXNXVmQzSzFCR1RteFpWM2hLV2tRME9Fd3hUbXhaVjNoS1drUTBPRlV5Vm1oaVJUVm9ZbGRWSzFCRE9WUmFWMFp6VkcxR2RGcFVORGhWTWxab1lrVm9hR015Wnl0UVF6bFVXbGRHYzFOSFJucGhSRFE0VERCc2RXUnRPWEJaTW14MVdqRkNhR051VWpWVk1sWm9Za1EwT0ZVelZuZGFXRW95WVZoT2RtTnNRbWhqYmxJMVZUSldhR0pFTkRoVk1sWm9Za1ZzYTFCcWQzWlZNbFpvWWtWc2ExQnFlRlJhVjBaelZHMUdkRnBVTkRoTU1VNXNXVmQ0VDFsWE1XeFFhbmhVV2xkR2MxTkhSbnBoUkRRNFRERk9iRmxYZUVsWldFNXZVR3AzZGxVelZuZGFXRW95WVZoT2RtTnNRbWhqYmxJMVZUSldhR0pFTkRoTU1ERm9ZVmMwSzFCRlVteGtSMFp3WWtoTksxQkZiREJhVnpBclVFVnNNRnBYTVVSaU1sSnNVR3BuZDAxRVFYZE5WSGQyVTFoU2JHSlZUblphUjFVclVFVnNNRnBYTVU5WlZ6RnNVSEp0Y25OTVN6TnZPRTgzZVhSWVNUWjZkM1pUV0ZKc1lsVTFhR0pYVlN0UVJXd3dXbGN4UW1KWE9URmlibEVyVFdwQmQweHFRWGRRUXpsS1pFZFdkRkZYTVhaa1Z6VXdVR3A0U21SSFZuUldWelZ3WkVRM1ZYRnFkM1pUV0ZKc1lsWldkV0ZZVVN0UVJXd3dXbGN4VW1SWFJuVmtSMnd3WlZRMGVGQkRPVXBrUjFaMFZWaFdhR0p1VW5Ca1NHc3JVRVZzTUZwWE1WUmtSMUVyVFdwQmQweHFRWGROUkVFNFREQnNNRnBYTVZSa1IxRXJVRVZzTUZwWE1WTmFWekZvWTIxeksxQkRPVXBrUjFaMFZXMVdkRmxZU25KUWFuaEtaRWRXZEZKWWFEQk1lalE0VERCc01GcFhNQ3RRUXpsRldsaFNhR0ZYZUhwUWFuZDJVbFZzZFdSdE9YQlpNbFpGV1ZoU2FGQnhRME5CZGsxM1oyZE1kazFKU1VOc1MwRkVRV2RGUTBGblVVSnlTMVpLVFVGM1IwTkRjVUpJVFRsV1FWbE9NVUpSUVhkbldXOTRRM3BCU2tKblRsWkNRVmxVUVd0T1QwMVJOSGRFUVZsRVZsRlJTVVJCVmtsYVZUVm9ZbXBGVTAxQ1FVZEJNVlZGUW5kM1NsZHRhR3hpYldSaFlVYzVNVTFVWTNkT1VWbEVWbEZSUzBSRE5VbGFWVFZvWW1sQ1VXTnRPVEpoVnpWcVdsTkNTbUp0V25aamJURm9aRWRzZG1KcFFrVmFXRnBzWWtjNWQySlhWblZrUTBKRVluazBaMVJJVW10TlVUaDNSRkZaUkZaUlVVeEVRVnBKVkd4b1FsRXdSWGhFVkVGTVFtZE9Wa0pCVFUxQ1JtaENVVEJGZDBob1kwNU5ha0YzVDFSRmQwMUVRVEJQVkUxNFYyaGpUazFxVlhkUFZFVjNUVVJCTUU5VVRYaFhha05DYlVSRlRFMUJhMGRCTVZWRlFtaE5RMUV3TkhoRmFrRlJRbWRPVmtKQlowMURaV0Y1Y3l0WFRtd3JaV05uVkVWVFRVSkJSMEV4VlVWQ2QzZEtOa3MyTkRWd2FVMDFZbWxEVFZSQmQweG5XVVJXVVZGTFJFTm1iWE55VUd4cVdtWnVia2xJYjNSTFRHMXNUQzl3YmxvM2JuRkpOMjVzVEZoc2NscEVibkJoYW0xcVlUZHVjemQyYm5VMU9IaEZha0ZSUW1kT1ZrSkJjMDFEWlZkMGJXVmhSbkFyWVdSelJFVmlUVUpyUjBFeFZVVkJkM2RUVGtSRmVFMUVRWGxOVkdzMFQxUkJNazFFV1RCT1ZGRjVUVVpyZDBWM1dVaExiMXBKZW1vd1EwRlJXVWxMYjBWamVqRlZRbWRwTUVSUlowRkZkV1V2TDA5M04weHNNRXh6YmtSWGVGaEVWelYzZG5CNU1pOUljeXMyVnk5NE1FWnhha3RDVkhjelNtUlRaRm80TkRSeFNtd3ZPR0l2UVdSRE5URkpSVXhoVUdnMmQzVmhZekpSWldGTlNVbFRPR0pvTW1GUFFqRlVRMEl3YWtGa1FtZE9Wa2hUVlVWR2FrRlZRbWRuY2tKblJVWkNVV05FUVdkWlNVdDNXVUpDVVZWSVFYZEZkMGgzV1VSV1VqQnFRa0puZDBadlFWVmlVRTVPVDBWeEwwTmlTVlIwYlN0dGRrVjBZMnRxYVVKWGJITjNUbmRaUkZaU01HWkNSRUYzVEdwQmMyOURjV2RMU1ZsdFlVaFNNR05FYjNaTU1rNTVZa00xYjJKdWFHaFpNa1YxV1RJNWRFd3lUbmxpUXprMFdWZE9hRmd6VG5STmFUVnFZMjEzZDBsQldVbExiMFZqTUVKUlJVRlJVVVZHUWsxVFRWUkZNRTFVUlhkTlJFRjNUVVJWTTA1RVkzcFBWbWhaVFVGelIwRXhWV1JFZDFGRlFYZEpSM2RFUVdSQ1owNVdTRkUwUlVablVWVkNNRUpNWm13dlNteDVRME4zTm5NelZWZ3lhVFoyU2k5ak4yZDNRMUZaUkZaU01GUkNRVWwzUVVSQlRVSm5aM0ZuVW5wUVZsRkhSR1JSVlVGQk1HTkJUVVZSUTBsQ2MxWmFWV3h6WXpWTFZGUkJaRlp1Vm1rM1FqRjJjV1F5U1dnclFuRndhV2hvYjNSbWJEWTVPWFE1UVdsQ1NqbHBibkJZZFV0b01VcHZNV1IzV2k4d2FUWlVaSEpsYXpSNFRYSlpXa05sTjNSc1VrbEpZaXR5VkVkQ0wzcERRaTlCU1VKQlZFTkNhM3BEUW1scVJVeE5RV3RIUVRGVlJVSm9UVU5STURSNFJHcEJUVUpuVGxaQ1FXZE5RbFZvYkZSdFJuVk5Va2wzUlVGWlJGWlJVVWhFUVd4aFlVZFdkVm94Y0c5aU0xVjRUbnBCTVVKblRsWkNRVzlOVEd0b2JGUnRSblZKUmtKNVlqTmFjR0p0VG14SlJXeDFXbTA1ZVdKWFJqQmhWemwxU1VWU2JHUnRWbk5pTTBKMFdsYzFNRWxGVG5aTWFVSk5aRWRSZUVSNlFVNUNaMDVXUWtGelRVSnJhRTlYUlVaRVVWUkZUazFCYzBkQk1WVkZRWGQzUlZkRlJrUlJVVWxGUVdGNWJGTlVRVXRDWjJkeFoxSjZVRlpSUjBSRlZFRk1RbWRyY1dkU2VsQldVVWREVEZGRlJWTkVRa2RCYVVWQk9GaFJWWGxuYUhweFl6WlhkMWxuVlRRNGMzbEtkMkp2VTFwaWNIRjJNak5sZDJWaFZuWnpjVlU0TUVOSlVVUnRWMDlhYzJ0VGJUVlphVWx3YW1oaWNEQXJaRUZzY1VScVl6Z3dZbEJQVUUxS2FtNHhjSFJEWmxCblBUMDhMMU5wWjI1aGRIVnlaVlpoYkhWbFBqeExaWGxKYm1adlBqeFRaWEpwWVd4T2RXMWlaWEktTURGaFkyRTFORGs4TDFObGNtbGhiRTUxYldKbGNqNDhXRFV3T1VsemMzVmxjazVoYldVLVEwNDlOREV4TURBeU1UazRPVEEyTURZME5UUXlMRTlWUGVXdG1lYUZwLWFkc0N4UFBlYXlzLVdObC1lY2dlaTBvdWFVdi1tZG51ZW9qdWVVdGVXdGtPZWxxT2FOcnVlenUtZTdueXhNUGVpdXVPYVlqT1c0Z2l4VFBlYXlzLVdObC1lY2dTeERQVU5PUEM5WU5UQTVTWE56ZFdWeVRtRnRaVDQ4TDB0bGVVbHVabTgtUEM5VGFXZHVZWFIxY21VLVBDOUZTVzUyYjJsalpWTnBaMjVoZEhWeVpUNKCCAyMwggMfMIICxKADAgECAhBwuvLv4sTERz8ssbJrS+DaMAwGCCqBHM9VAYN1BQAwZjELMAkGA1UEBhMCQ04xDjAMBgNVBAgMBUhlTmFuMRIwEAYDVQQHDAlaaGVuZ1pob3UxJDAiBgNVBAoMG0hlTmFuIENlcnRpZmljYXRlIEF1dGhvcml0eTENMAsGA1UEAwwESE5DQTAeFw0yMTEyMTYxNjAwMDBaFw0yNTExMjgxNjAwMDBaMIGjMQswCQYDVQQGEwJDTjESMBAGA1UECAwJ5rKz5Y2X55yBMRIwEAYDVQQHDAnpg5Hlt57luIIxGzAZBgNVBAoMEuays+WNl+ecgei0ouaUv+WOhTEyMDAGA1UECwwp5rKz5Y2X55yB6Z2e56iO5pS25YWl5b6B5pS2566h55CG57O757ufLTExGzAZBgNVBAMMEjExNDEwMDAwMDA1MTg0NjAzSjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABMXKI5qjgzNThkvewy/QEBwzmbvAZGaldp6+lrRJxPMSTtkrhRM+TfN+2iEjPD6wpDlLDQI+Ey/bWxj+LorfkrOjggESMIIBDjALBgNVHQ8EBAMCBsAwHwYDVR0jBBgwFoAUhekiQo5iGdsElgMSMdwRkN8OxrUwgb4GA1UdHwSBtjCBszA2oDSgMqQwMC4xCzAJBgNVBAYTAkNOMQwwCgYDVQQLDANDUkwxETAPBgNVBAMMCGNybDM3MDM3MHmgd6B1hnNsZGFwOi8vbGRhcC5obmNhLmNvbS5jbjozODcvQ049Y3JsMzcwMzcsT1U9Q1JMLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MB0GA1UdDgQWBBTZqYNgbR6PN8z6Iq8+mWDRPtVEzzAMBggqgRzPVQGDdQUAA0cAMEQCIF1SRBBfnhX5QsHyvN3w8NqQUdo3ofX/2qIaAG4D/PbsAiACEFplQ+URpHSYGoyyvvUenVWWt9tC282t0L+IxfSkkTGB6DCB5QIBATB6MGYxCzAJBgNVBAYTAkNOMQ4wDAYDVQQIDAVIZU5hbjESMBAGA1UEBwwJWmhlbmdaaG91MSQwIgYDVQQKDBtIZU5hbiBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkxDTALBgNVBAMMBEhOQ0ECEHC68u/ixMRHPyyxsmtL4NowDAYIKoEcz1UBgxEFADANBgkqgRzPVQGCLQEFAARHMEUCIQD1MygxiZzfOJUgJZk3ucKVqMkZLkeZF0cBzgrlmRaJjAIgK9RAcku51ToLJb00QTrKMEXzCL22RyFQju6yeWvQ+2I=</SignatureValue>"
                    + "            <KeyInfo>"
                    + "                <SerialNumber>70BAF2EFE2C4C4473F2CB1B26B4BE0DA</SerialNumber>"
                    + "                <X509IssuerName>CN=11410000005184603J,OU=河南省非税收入征收管理系统-1,O=河南省财政厅,L=郑州市,ST=河南省,C=CN</X509IssuerName>"
                    + "            </KeyInfo>"
                    + "        </Signature>"
                    + "        <Signature>"
                    + "            <SignedInfo>"
                    + "                <Reference URI=\"hash(/EInvoice/Header|/EInvoice/EInvoiceData)|/EInvoice/EInvoiceSignature/Signature[@id='InvoicingParty']\"/>"
                    + "                <SignatureAlgorithm>SHA256withRSAEncryption</SignatureAlgorithm>"
                    + "                <SignatureFormat>DETACH</SignatureFormat>"
                    + "            </SignedInfo>"
                    + "            <SignatureTime>2023-11-08 11:04:11</SignatureTime>"
                    + "            <SignatureValue>MIIKUAYKKoEcz1UGAQQCAqCCCkAwggo8AgEBMQwwCgYIKoEcz1UBgxEwggYuBgoqgRzPVQYBBAIBoIIGHgSCBho8SGVhZGVyPjxFSW52b2ljZVRhZz5DWi1FSS00MTwvRUludm9pY2VUYWc+PEVJbnZvaWNlSUQ+NTg4ODY0MzgzMC0zMjEwMTAxNDwvRUludm9pY2VJRD48VmVyc2lvbj4xLjAuMTwvVmVyc2lvbj48L0hlYWRlcj48RUludm9pY2VEYXRhPjxNYWluPjxFSW52b2ljZU5hbWU+utPEz8qh1f64rrfHy7DK1cjrssbV/saxvt2jqLXn19OjqTwvRUludm9pY2VOYW1lPjxFSW52b2ljZUNvZGU+NDEwMTAxMjM8L0VJbnZvaWNlQ29kZT48RUludm9pY2VOdW1iZXI+MDM4MzQ2ODg4NTwvRUludm9pY2VOdW1iZXI+PFJhbmRvbU51bWJlcj43MjQ5NzY8L1JhbmRvbU51bWJlcj48RUludm9pY2VTcGVjaW1lbkNvZGU+NDEwMTAxPC9FSW52b2ljZVNwZWNpbWVuQ29kZT48U3VwZXJ2aXNvckFyZWFDb2RlPjQxMDAwMDwvU3VwZXJ2aXNvckFyZWFDb2RlPjxUb3RhbEFtb3VudD4yMDAuMDA8L1RvdGFsQW1vdW50PjxJc3N1ZURhdGU+MjAyMy0xMS0wODwvSXNzdWVEYXRlPjxJc3N1ZVRpbWU+MTE6MDQ6MTk8L0lzc3VlVGltZT48SW52b2ljaW5nUGFydHk+PEludm9pY2luZ1BhcnR5Q29kZT4wMDAwMDAwNDE5MDE2MTg3PC9JbnZvaWNpbmdQYXJ0eUNvZGU+PEludm9pY2luZ1BhcnR5TmFtZT7Q7bL9ytC5q7CyvtY8L0ludm9pY2luZ1BhcnR5TmFtZT48UmVjTmFtZT7Q7bL9ytC5q7CyvtY8L1JlY05hbWU+PFJlY0FjY3Q+PC9SZWNBY2N0PjxSZWNPcEJrPjwvUmVjT3BCaz48L0ludm9pY2luZ1BhcnR5PjxQYXllclBhcnR5PjxQYXllclBhcnR5VHlwZT4xPC9QYXllclBhcnR5VHlwZT48UGF5ZXJQYXJ0eUNvZGU+PC9QYXllclBhcnR5Q29kZT48UGF5ZXJQYXJ0eU5hbWU+x9jVvNPAPC9QYXllclBhcnR5TmFtZT48UGF5ZXJBY2N0PjwvUGF5ZXJBY2N0PjxQYXllck9wQms+PC9QYXllck9wQms+PC9QYXllclBhcnR5PjxQYXlNb2RlPjIwMDwvUGF5TW9kZT48Qml6Q29kZT48L0JpekNvZGU+PEN1cnJlbmN5VHlwZT48L0N1cnJlbmN5VHlwZT48UmVtYXJrPjwvUmVtYXJrPjxIYW5kbGluZ1BlcnNvbj7L77vbvdw8L0hhbmRsaW5nUGVyc29uPjxDaGVja2VyPtXFy9i37zwvQ2hlY2tlcj48U3VwZXJ2aXNvclJlbWFyaz48L1N1cGVydmlzb3JSZW1hcms+PE1haW5FeHQvPjxJbnZvaWNpbmdQYXJ0eVNlYWw+PFNlYWxJZD48L1NlYWxJZD48U2VhbE5hbWU+PC9TZWFsTmFtZT48U2VhbEhhc2g+PC9TZWFsSGFzaD48L0ludm9pY2luZ1BhcnR5U2VhbD48U3VwZXJ2aXNvclBhcnR5U2VhbD48U2VhbElkPjwvU2VhbElkPjxTZWFsTmFtZT48L1NlYWxOYW1lPjxTZWFsSGFzaD48L1NlYWxIYXNoPjwvU3VwZXJ2aXNvclBhcnR5U2VhbD48L01haW4+PERldGFpbHM+PEl0ZW0+PEl0ZW1Db2RlPjgwMDAwMTwvSXRlbUNvZGU+PEl0ZW1OYW1lPrmrsLK3o8O7ytXI6zwvSXRlbU5hbWU+PEl0ZW1BbW91bnQ+MjAwLjAwPC9JdGVtQW1vdW50PjxJdGVtVW5pdD7UqjwvSXRlbVVuaXQ+PEl0ZW1RdWFudGl0eT4xPC9JdGVtUXVhbnRpdHk+PEl0ZW1TdGQ+MjAwLjAwMDA8L0l0ZW1TdGQ+PEl0ZW1SZW1hcms+PC9JdGVtUmVtYXJrPjxJdGVtRXh0Lz48L0l0ZW0+PC9EZXRhaWxzPjwvRUludm9pY2VEYXRhPqCCAvMwggLvMIIClKADAgECAgQBrKVJMAwGCCqBHM9VAYN1BQAwgYoxCzAJBgNVBAYTAkNOMQ4wDAYDVQQIDAVIZU5hbjESMBAGA1UEBwwJWmhlbmdaaG91MTcwNQYDVQQKDC5IZU5hbiBQcm92aW5jZSBJbmZvcm1hdGlvbiBEZXZlbG9wbWVudCBDby4gTHRkMQ8wDQYDVQQLDAZITlhBQ0ExDTALBgNVBAMMBFhBQ0EwHhcNMjAwOTEwMDA0OTMxWhcNMjUwOTEwMDA0OTMxWjCBmDELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCeays+WNl+ecgTESMBAGA1UEBwwJ6K645piM5biCMTAwLgYDVQQKDCfmsrPljZfnnIHotKLmlL/pnZ7nqI7nlLXlrZDnpajmja7ns7vnu58xEjAQBgNVBAsMCeWtmeaFp+adsDEbMBkGA1UEAwwSNDExMDAyMTk4OTA2MDY0NTQyMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEue//Ow7Ll0LsnDWxXDW5wvpy2/Hs+6W/x0FqjKBTw3JdSdZ844qJl/8b/AdC51IELaPh6wuac2QeaMIIS8bh2aOB1TCB0jAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwEwHwYDVR0jBBgwFoAUbPNNOEq/CbITtm+mvEtckjiBWlswNwYDVR0fBDAwLjAsoCqgKIYmaHR0cDovL2NybC5obnhhY2EuY29tL2NybC94YWNhX3NtMi5jcmwwIAYIKoEc0BQEAQQEFBMSMTE0MTEwMDAwMDU3NDczOVhYMAsGA1UdDwQEAwIGwDAdBgNVHQ4EFgQUB0BLfl/JlyCCw6s3UX2i6vJ/c7gwCQYDVR0TBAIwADAMBggqgRzPVQGDdQUAA0cAMEQCIBsVZUlsc5KTTAdVnVi7B1vqd2Ih+Bqpihhotfl699t9AiBJ9inpXuKh1Jo1dwZ/0i6Tdrek4xMrYZCe7tlRIIb+rTGB/zCB/AIBATCBkzCBijELMAkGA1UEBhMCQ04xDjAMBgNVBAgMBUhlTmFuMRIwEAYDVQQHDAlaaGVuZ1pob3UxNzA1BgNVBAoMLkhlTmFuIFByb3ZpbmNlIEluZm9ybWF0aW9uIERldmVsb3BtZW50IENvLiBMdGQxDzANBgNVBAsMBkhOWEFDQTENMAsGA1UEAwwEWEFDQQIEAaylSTAKBggqgRzPVQGDETALBgkqgRzPVQGCLQEESDBGAiEA8XQUyghzqc6WwYgU48syJwboSZbpqv23eweaVvsqU80CIQDmWOZskSm5YiIpjhbp0+dAlqDjc80bPOPMJjn1ptCfPg==</SignatureValue>"
                    + "            <KeyInfo>"
                    + "                <SerialNumber>01ACA549</SerialNumber>"
                    + "                <X509IssuerName>CN=000000000000000000,OU=王五,O=河南省财政非税电子票据系统,L=许昌市,S=河南省,C=CN</X509IssuerName>"
                    + "            </KeyInfo>"
                    + "        </Signature>"
                    + "    </EInvoiceSignature>"
                    + "</EInvoice>";
        // Both helpers catch their own exceptions, so this catch only sees what escapes them, such
        // as a failure from the stream close in their finally blocks.
        try {
            // With two Signature elements in the sample, index 1 is the last valid position; 2
            // would hit the caught IndexOutOfBoundsException and return "".
            String dwValue = parseSignValue(xml, 1);
            // A failed lookup would print an empty value here, not an error.
            System.out.println("签名值：" + dwValue);
            // For this sample every path exists, so the map comes back with all seven keys.
            Map<String, Object> map = parseEinvoiceInfo(xml);
            // The entries print in HashMap order, which need not match the order they were put in.
            for(Map.Entry<String, Object> entry:map.entrySet()) {
                // The items value prints through List.toString, so the sample shows it as
                // [800001].
                System.out.println(entry.getKey() + ":" + entry.getValue());
            }
        } catch (Exception e) {
            // Reached only if an exception propagates out of a helper, since each helper already
            // handles its own parse errors.
            System.out.println("解析失败...");
            e.printStackTrace();
        }
    }
}
