/*
 * Converts electronic invoices between XML and JAXB objects. xmlToObject reads XML from a stream,
 * and fromOfd builds an EInvoice from label-to-text pairs taken from an OFD file. toXml writes an
 * EInvoice to a temporary XML file named from an invoice-type prefix and the invoice number, after
 * requireDirectlyInside checks that name.
 */
package com.galleto.voucher.common.utils;

import com.galleto.voucher.common.pojo.einvoice.BasicInformation;
import com.galleto.voucher.common.pojo.einvoice.BuyerInformation;
import com.galleto.voucher.common.pojo.einvoice.EInvoice;
import com.galleto.voucher.common.pojo.einvoice.EInvoiceData;
import com.galleto.voucher.common.pojo.einvoice.Header;
import com.galleto.voucher.common.pojo.einvoice.SellerInformation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

public class EinvoiceUtil {

    /**
     * 数电 xml 转 pojo
     */
    public static <T> T xmlToObject(InputStream is, Class<T> clz) throws Exception {
        // The context is built on each call from clz, so the cast on return holds only if the XML
        // root maps to clz.
        JAXBContext jc = JAXBContext.newInstance(clz);
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        //禁止解析外部实体
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness lets JAXB match namespaced element names against the annotated
        // classes.
        spf.setNamespaceAware(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Feeding the unmarshaller through this configured reader, rather than the raw stream, is
        // what makes the entity and DTD settings take effect.
        Source source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(is));
        return (T) unmarshaller.unmarshal(source);
        //不关闭了
    }

    /**
     * 数电 pojo 转xml
     */
    public static String toXml(EInvoice ei) throws JAXBException {
        //默认值，初步判定发票类型
        String einvType = "einv_ord_issuer_";
        if(ei.getHeader()!=null&&ei.getHeader().getInherentLabel()!=null&&ei.getHeader().getInherentLabel().getGeneralOrSpecialVAT()!=null) {
            //code编码
            String labelCode = ei.getHeader().getInherentLabel().getGeneralOrSpecialVAT().getLabelCode();
            // Label code 01 selects the special-invoice prefix; any other code, or a missing
            // header, label or VAT part, keeps the ordinary one.
            if("01".equals(labelCode)) {
                einvType = "einv_spcl_issuer_";
            }
        }

        //临时文件路径
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Unlike the check above, this line needs a non-null header. Example: number 123 with
        // label 01 gives tmpdir/einv_spcl_issuer_123.xml.
        String outFilePath = tmpDir + File.separator + einvType +ei.getHeader().getEIid() + ".xml";
        requireDirectlyInside(tmpDir, outFilePath);
        //pojo转换outFilePath
        {
            System.out.println("数电票ofd中解析出发票元素并生成临时xml文件:"+outFilePath);
            JAXBContext context = JAXBContext.newInstance(EInvoice.class);
            Marshaller mar = context.createMarshaller();
            mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Nothing here deletes the file; the returned path is how the caller finds it.
            mar.marshal(ei, new File(outFilePath));
        }
        return outFilePath;
    }

    /**
     * Both paths are made absolute and normalised, and the file's parent must then equal the base
     * exactly. A number such as ../x or a/b moves the parent away from tmpdir and raises
     * IllegalArgumentException.
     */
    private static void requireDirectlyInside(String baseDir, String filePath) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        if (!base.equals(target.getParent())) {
            throw new IllegalArgumentException("发票号码不能作为文件名: " + filePath);
        }
    }


    /**
     * 电子发票OFD解析
     */
    public static EInvoice fromOfd(Map<String,String> ofdXmlMap) {
        //发票元素pojo
        Header header = new Header();
        BasicInformation basic = new BasicInformation();
        BuyerInformation buyer = new BuyerInformation();
        SellerInformation seller = new SellerInformation();
        //数电pojo
        EInvoiceData data = new EInvoiceData();
        EInvoice ei= new EInvoice();
        {
            // Each value is looked up by its printed Chinese label. A missing number or buyer or
            // seller ID becomes -, and missing tax or total amounts become 0.00.
            header.setEIid(ofdXmlMap.getOrDefault("发票号码","-"));

            basic.setRequestTime(ofdXmlMap.getOrDefault("开票日期","-"));
            basic.setTotalTaxAm(ofdXmlMap.getOrDefault("合计税额","0.00"));
            basic.setTotalTaxIncludedAmount(ofdXmlMap.getOrDefault("合计金额","0.00"));

            buyer.setBuyerIdNum(ofdXmlMap.getOrDefault("购买方纳税人识别号","-"));

            seller.setSellerIdNum(ofdXmlMap.getOrDefault("销售方纳税人识别号","-"));


            data.setBasicInformation(basic);
            data.setBuyerInformation(buyer);
            data.setSellerInformation(seller);

            ei.setHeader(header);
            ei.setEInvoiceData(data);
        }
        return ei;
    }

}
