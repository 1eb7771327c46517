/*
 * Classifies a voucher PDF and pulls invoice fields out of its text. extractVoucherTypeFromPDF
 * first asks PdfVoucherUtil for an embedded XML attachment. Without one, it extracts and
 * normalizes the page text with pdf2Text and matches it in voucherType against regex patterns
 * checked in a fixed priority order. parseEInvoice runs one alternation regex over that normalized
 * text to fill a DigitalInvoiceVO. The writeToTempFile and file-name helpers store XML bytes under
 * java.io.tmpdir using timestamp-plus-UUID names. The static Pattern fields are compiled once at
 * class load and shared by every call.
 */
package com.galleto.voucher.util;

import api.tools.DigitalInvoiceVO;
import api.tools.PdfVoucherType;

import com.galleto.voucher.common.pojo.einvoice.PdfVoucherBO;
import com.galleto.voucher.util.pdfparsers.PdfVoucherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * 读取带 附件的pdf XBRL
 */

@Slf4j
public class PdfXbrlUtil {

    /**
     * The attachment path wins whenever PdfVoucherUtil returns a value, so text matching only runs
     * for PDFs without a usable attachment. Every failure, including a bad tag, is logged and
     * rethrown wrapped in RuntimeException.
     */
    public static PdfVoucherType extractVoucherTypeFromPDF(String pdfFile) {
        try{
            log.info("===>先去解析附件");
            Optional<PdfVoucherBO> pv = PdfVoucherUtil.parseVoucherXmlContentFromPdf(pdfFile);
            if (pv.isPresent()) {
                log.info("<===先去解析附件成功={}", pv.get().getInvoiceTag());
                // valueOf needs the tag to equal a constant name exactly, case included. Any other
                // tag throws IllegalArgumentException, which the catch below wraps.
                return PdfVoucherType.valueOf(pv.get().getInvoiceTag());
            }
            log.info("===>没有附件去识别PDF");
            String text = pdf2Text(pdfFile);
            PdfVoucherType pt = voucherType(text);
            log.info("PdfVoucherType={}", pt);
            return pt;
        } catch (Exception e) {
            log.error("解析pdf类型出错pdfFile={}", pdfFile, e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 从pdf文本提取 数电票个性化信息
     */
    public static DigitalInvoiceVO parseEInvoice(String pdfText) {

        // The regex uses the ASCII colon and contains no spaces, so pdfText must already be
        // normalized the way pdf2Text does it. Fields with no match stay unset on the returned
        // object.
        DigitalInvoiceVO di = new DigitalInvoiceVO();

        String remark = extractRemark(pdfText);
        di.setRemark(remark);

        // The last matching alternative decides the type: a later 专用 number line sets "01" again,
        // and a 普通 match sets "02".
        di.setGeneralOrSpecialVAT("01"); //默认为专票
        //(?<>)捕获组, |或, .匹配任意字符, *贪婪匹配
        String reg = ".*专用(?<zyfp>\\S*)发票号码:(?<zphm20>\\d{20})|.*普通(?<btfp>\\S*)发票号码:(?<fphm20>\\d{20})|开票日期:(?<kprq>\\d{4}年\\d{2}月\\d{2}日)" +
                "|[购|买]名称:(?<buyer>\\S*)[销|售]名称:(?<seller>\\S*)|合计¥(?<bhse>\\S*)¥(?<se>\\S*)|.*纳税人识别号:(?<buyerid>[A-Z0-9]{15,20})\\S*纳税人识别号:(?<sellerid>[A-Z0-9]{15,20})" +
                "|价税合计\\u0028大写\\u0029(?<dxje>\\S*)" +
                "\\u0028小写\\u0029¥(?<xxje>\\S*)\\s" +
                "|开票人:(?<kpr>\\S*)";
        // Each find() returns exactly one alternative. Within a line, the leading ".*" is greedy
        // and "." stops at line breaks. Example: "购名称:甲公司销名称:乙公司" backtracks so that buyer=甲公司 and
        // seller=乙公司 come from the same match.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(pdfText);
        while (matcher.find()) {
            String groupText = matcher.group(0);
            System.out.println(groupText);
            // These four groups belong to different alternatives, so at most one of them is set
            // per match and an else-if chain is enough.
            if (matcher.group("zphm20") != null) {
                System.out.println("===========发票号码20位的是数电专票================");
                di.setInvoiceNumber(matcher.group("zphm20"));
                di.setGeneralOrSpecialVAT("01");
            } else if (matcher.group("fphm20") != null) {
                System.out.println("===========发票号码20位的是数电普票================");
                di.setInvoiceNumber(matcher.group("fphm20"));
                di.setGeneralOrSpecialVAT("02");
            } else if (matcher.group("kprq") != null) {
                System.out.println("===========开票日期================");
                System.out.println(matcher.group("kprq"));
                di.setIssueDate(matcher.group("kprq"));
            } else if (matcher.group("buyer") != null) {
                System.out.println("购买方名称 buyer=" + matcher.group("buyer"));
                di.setBuyer(matcher.group("buyer"));
            }
            // seller, se, buyerid/sellerid and xxje share a match with another group, so each is
            // tested on its own rather than inside the chain.
            if (matcher.group("seller") != null) {
                System.out.println("销方名称seller=" + matcher.group("seller"));
                di.setSeller(matcher.group("seller"));
            }
            // The amount before tax is only printed and never stored. The same holds for dxje
            // below.
            if (matcher.group("bhse") != null) {
                System.out.println("不含税合计金额bhse=" + matcher.group("bhse"));
            }
            if (matcher.group("se") != null) {
                System.out.println("合计税额se=" + matcher.group("se"));
                di.setTotalTax(matcher.group("se"));
            }
            if (matcher.group("buyerid") != null) {
                System.out.println("购买方税号buyerid=" + matcher.group("buyerid"));
                di.setBuyerTaxNo(matcher.group("buyerid"));
            }
            if (matcher.group("sellerid") != null) {
                System.out.println("销方税号sellerid=" + matcher.group("sellerid"));
                di.setSellerTaxNo(matcher.group("sellerid"));
            }
            if (matcher.group("dxje") != null) {
                System.out.println("价税合计-大写金额dxje=" + matcher.group("dxje"));
            }

            // The xxje alternative needs trailing whitespace. For "(小写)¥113.00" followed by a
            // newline, \S* stops at the newline and yields 113.00.
            if (matcher.group("xxje") != null) {
                System.out.println("价税合计-小写金额xxje=" + matcher.group("xxje"));
                di.setTotalAmount(matcher.group("xxje"));
            }
            if (matcher.group("kpr") != null) {
                System.out.println("开票人kpr=" + matcher.group("kpr"));
                di.setIssuerName(matcher.group("kpr"));
            }
            if (matcher.group("btfp") != null) {
                System.out.println("普通发标--------------------"+matcher.group("btfp"));
                di.setGeneralOrSpecialVAT("02");
            }
        }

        return di;
    }

    /**
     * The remark is taken as the first line after the 价税合计 line that starts with neither marker.
     */
    private static String extractRemark(String pdfText) {
        return extractLine(pdfText, "价税合计", "开票人");
    }

    /**
     * Once a line starting with firstLine has been seen, returns the next line that starts with
     * neither firstLine nor secondLine. A secondLine line is skipped but does not end the search.
     * Returns "" when firstLine never appears or no qualifying line follows it. Lines are split on
     * "\n" only.
     */
    public static String extractLine(String text, String firstLine, String secondLine) {
        String[] lines = text.split("\n");
        boolean foundFirstLine = false;

        for (String line : lines) {
            if (line.startsWith(firstLine)) {
                foundFirstLine = true;
            } else if (foundFirstLine && !line.startsWith(firstLine) && !line.startsWith(secondLine)) {
                // Only the first character is dropped. For example, "备项目X" becomes "项目X".
                if (line.startsWith("备") || line.startsWith("注")) {
                    line = line.substring(1);
                }
                return line;
            }
        }

        return "";
    }

    /**
     * 读取pdf文件
     */
    public static String pdf2Text(String pdfFile) {
        PDDocument doc = null;
        try {
            // The PDF is opened from a path. A missing or unreadable file ends up in the catch
            // below.
            doc = PDDocument.load(new File(pdfFile));
            PDFTextStripper textStripper = new PDFTextStripper();
            // Position sorting emits text in visual reading order, so a label and its value land
            // on one line where the single-line patterns can match them.
            textStripper.setSortByPosition(true);
            String allText = textStripper.getText(doc);
            System.out.println("---------------------------allText=================");
            System.out.println(allText);
            //空格
            allText = allText.replaceAll(" ", "").replaceAll("\u3000", "");
            // Full-width parentheses and colon become ASCII, and the full-width yen becomes
            // U+00A5, so the patterns only need one form of each.
            allText = allText.replaceAll("（", "(").replaceAll("）", ")").replaceAll("\uffe5", "\u00a5").replaceAll("：", ":");
            allText = allText.replaceAll("\u00a0", "");
            allText = allText.replaceAll("：", ":");
            return allText;

        } catch (Exception ex) {
            // Every load or extraction failure becomes a RuntimeException carrying only the
            // original message.
            throw new RuntimeException("读取pdf文件出错:" + ex.getMessage());
        } finally {
            // Closing happens in finally. An IOException thrown by close replaces any exception
            // that was already propagating from the try block.
            try {
                if (doc != null) {
                    doc.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("读取pdf文件出错:" + e.getMessage());
            }
        }
    }

    /**
     * These patterns need the province name followed, on the same line, by 票据 and later 电子.
     */
    public static String jiangsuEfiTitle = "\\S*江苏省.*票据.*电子";
    public static Pattern jiangsuEfiPattern = Pattern.compile(jiangsuEfiTitle);

    public static String zhejiangEfiTitle = "\\S*浙江省.*票据.*电子";
    public static Pattern zhejiangEfiPattern = Pattern.compile(zhejiangEfiTitle);

    public static String henanEfiTitle = "\\S*河南省.*票据.*电子";
    public static Pattern henanEfiPattern = Pattern.compile(henanEfiTitle);

    //浙江非税
    public static String zhejiangNtrevTitle = "(?<titleNtrev>\\S*非税收入一般缴款书)|票据代码:(?<pjdm>\\d{8})";
    public static Pattern zhejiangNtrevPattern = Pattern.compile(zhejiangNtrevTitle);

    //财政电子票据国库集中式应收付系统
    public static String evctpTitle = "<EVoucher>\\s*<Voucher>";
    public static Pattern evctpPattern = Pattern.compile(evctpTitle);

    /**
     * The first hit wins, so the order is essential. The generic "票据.*电子" check would also match
     * province titles, and the generic non-tax title would hide the region-coded cases, so the
     * specific checks must stay before the generic ones.
     */
    public static PdfVoucherType voucherType(String pdfText) {
        System.out.println("===========国库集中支付电子凭证检测 start ================");
        Matcher evctpMatcher = evctpPattern.matcher(pdfText);
        if (evctpMatcher.find()) {
            return PdfVoucherType.CZ_CTP;
        }

        System.out.println("===========提取发票标题 检测非税收入一般缴款书 start ================");
        Matcher zhejiangNtrevMatcher = zhejiangNtrevPattern.matcher(pdfText);
        // A code only counts when the title appeared earlier in the text. Example: a title
        // followed by "票据代码:33010001" gives NO_TAX_INCOME_ZHEJIANG, and a "32" prefix gives
        // NO_TAX_INCOME_JIANGSU. Any other prefix falls through to NO_TAX_INCOME further down.
        boolean isNtrev = false;
        while (zhejiangNtrevMatcher.find()) {
            String groupText = zhejiangNtrevMatcher.group(0);
            System.out.println(groupText);
            if (zhejiangNtrevMatcher.group("pjdm") != null) {
                System.out.println("===========票据代码是================" + isNtrev);
                String invoiceCode = zhejiangNtrevMatcher.group("pjdm");
                System.out.println(invoiceCode);
                //浙江非税
                if (isNtrev && invoiceCode.startsWith("33")) {
                    return PdfVoucherType.NO_TAX_INCOME_ZHEJIANG;
                }
                //江苏非税
                if (isNtrev && invoiceCode.startsWith("32")) {
                    return PdfVoucherType.NO_TAX_INCOME_JIANGSU;
                }
            }
            if (zhejiangNtrevMatcher.group("titleNtrev") != null) {
                System.out.println("===========票据标题 非税 ================");
                System.out.println(zhejiangNtrevMatcher.group("titleNtrev"));
                isNtrev = true;
            }
        }
        System.out.println("===========提取发票标题 检测浙江非税收入一般缴款书 end ================");

        System.out.println("===========提取发票标题 检测江苏省财政票据 start ================");
        Matcher jiangsuEfiMatcher = jiangsuEfiPattern.matcher(pdfText);
        if (jiangsuEfiMatcher.find()) {
            return PdfVoucherType.CZ_EI_JIANGSU;
        }
        System.out.println("===========提取发票标题 检测江苏省财政票据 end ================");

        System.out.println("===========提取发票标题 检测浙江省财政票据 start ================");
        Matcher zhejiangEfiMatcher = zhejiangEfiPattern.matcher(pdfText);
        if (zhejiangEfiMatcher.find()) {
            return PdfVoucherType.CZ_EI_ZHEJIANG;
        }
        System.out.println("===========提取发票标题 检测浙江省财政票据 end ================");

        System.out.println("===========提取发票标题 检测河南省财政票据 start ================");
        Matcher henanEfiMatcher = henanEfiPattern.matcher(pdfText);
        if (henanEfiMatcher.find()) {
            return PdfVoucherType.CZ_EI_HENAN;
        }
        System.out.println("===========提取发票标题 检测河南省财政票据 end ================");

        // This is the catch-all for any line where 票据 is followed by 电子, reached only after no
        // province matched.
        String czpjRegex = "\\S*票据.*电子";
        Pattern czpjPattern = Pattern.compile(czpjRegex);
        Matcher czpjMatcher = czpjPattern.matcher(pdfText);
        if (czpjMatcher.find()) {
            return PdfVoucherType.CZ_EI;
        }


        System.out.println("===========提取发票标题 检测非税收入一般缴款书================");
        String ntrevRegex = "\\S*非税收入一般缴款书";
        Pattern ntrevPattern = Pattern.compile(ntrevRegex);
        Matcher ntrevMatcher = ntrevPattern.matcher(pdfText);
        if (ntrevMatcher.find()) {
            return PdfVoucherType.NO_TAX_INCOME;
        }

        System.out.println("===========提取发票号码等================");
        // Alternatives are tried left to right at each position, so the 20-digit 发票号码 alternative
        // comes before the 8-digit one. In the other order, an 8-digit prefix of a 20-digit number
        // would match first.
        String reg = "电子发票(?<dzfp>\\S*)|发票号码:(?<fphm20>\\d{20})|机器编号:(?<jqbh>\\d{12})|发票代码:(?<fpdm>\\d{12})|发票号码:(?<fphm>\\d{8})|开票日期:(?<kprq>\\d{4}年\\d{2}月\\d{2}日)|校验码:(?<jym>\\d{20})";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(pdfText);
        while (matcher.find()) {
            String groupText = matcher.group(0);
            System.out.println(groupText);
            if (matcher.group("dzfp") != null) {
                System.out.println("===========电子发票================");
                // The dzfp group may absorb the rest of the line, for example "电子发票(普通发票)发票号码:"
                // plus 20 digits. The number therefore has to be searched inside the whole matched
                // text.
                String fphm20 = "发票号码:\\d{20}";
                Pattern fphm20Pattern = Pattern.compile(fphm20);
                Matcher fphm20Matcher = fphm20Pattern.matcher(groupText);
                if (fphm20Matcher.find()) {
                    System.out.println("===========电子发票 发票号码20位的是数电票================");
                    return PdfVoucherType.DIGITAL_INVOICE;
                }
            } else if (matcher.group("jqbh") != null) {
                System.out.println("===========机器编号================");
            } else if (matcher.group("fpdm") != null) {
                System.out.println("===========发票代码================");
            } else if (matcher.group("fphm") != null) {
                System.out.println("===========发票号码8位的是增值税电子普通发票================");
            } else if (matcher.group("fphm20") != null) {
                System.out.println("===========发票号码20位的是数电票================");
                return PdfVoucherType.DIGITAL_INVOICE;
            } else if (matcher.group("kprq") != null) {
                System.out.println("===========开票日期================");
            } else if (matcher.group("jym") != null) {
                System.out.println("===========校验码================");
            }
        }

        // Reached when nothing above matched, including PDFs that only carry the 8-digit number.
        return PdfVoucherType.NOT_SUPPORT;
    }

    /**
     * A failed open or write is printed and thrown.
     */
    public static String writeToTempFile(byte[] xmlBytes) throws IOException {
        // The timestamp plus a random UUID keeps concurrent calls from picking the same name.
        // FileOutputStream truncates any existing file.
        String outFilePath = System.getProperty("java.io.tmpdir")+ File.separator+czpjTmpFileName();
        System.out.println("财政电子票据临时文件名:" + outFilePath);
        File file = new File(outFilePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(xmlBytes);
        } catch (IOException e) {
            System.out.println("财政电子票据临时文件保存失败" + e);
            throw e;
        } finally {
            if (null != fos) {
                // An IOException from close is thrown as well, even after a successful write.
                fos.close();
            }
        }
        return outFilePath;
    }

    /**
     * Same as above but with a caller-chosen path, for example one built by tmpFileNameByType. The
     * parent directory must already exist.
     */
    public static String writeToTempFile(byte[] xmlBytes, String outFilePath) throws IOException {
        System.out.println("票据临时文件名:" + outFilePath);
        File file = new File(outFilePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(xmlBytes);
        } catch (IOException e) {
            System.out.println("票据临时文件保存失败" + e);
            throw e;
        } finally {
            if (null != fos) {
                fos.close();
            }
        }
        return outFilePath;
    }

    private static String czpjTmpFileName() {
        LocalDateTime localDateTime = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        String formattedDateTime = localDateTime.format(formatter);
        UUID uuid = UUID.randomUUID();
        String uuidString = uuid.toString().replace("-", "");
        // Yields efi_issuer_ plus 14 digits in yyyyMMddHHmmss format, then 32 hex characters from
        // the UUID with its dashes removed, then .xml.
        return String.format("efi_issuer_%s_%s.xml", formattedDateTime, uuidString);
    }

    /**
     * Returns a full path, not just a name. Types other than the two checked below, and null, keep
     * the efi_issuer_ prefix, because only identity comparisons choose another prefix.
     */
    public static String tmpFileNameByType(PdfVoucherType voucherType) {
        LocalDateTime localDateTime = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        String formattedDateTime = localDateTime.format(formatter);
        UUID uuid = UUID.randomUUID();
        String uuidString = uuid.toString().replace("-", "");
        String fileName = String.format("efi_issuer_%s_%s.xml", formattedDateTime, uuidString);
        if (PdfVoucherType.NO_TAX_INCOME_ZHEJIANG == voucherType) {
            fileName = String.format("ntrev_gpm_issuer_%s_%s.xml", formattedDateTime, uuidString);
        }
        if (PdfVoucherType.CZ_CTP == voucherType) {
            fileName = String.format("ctp_%s_%s.xml", formattedDateTime, uuidString);
        }
        return System.getProperty("java.io.tmpdir") + File.separator + fileName;
    }

}
