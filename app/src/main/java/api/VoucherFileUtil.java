/*
 * Pulls voucher xbrl/xml files out of zip, ofd and pdf containers and converts between xbrl, json
 * and xml. extractXBRLFromZIP and extractXBRLFromOFD both open the file as a zip through
 * extractXBRLFromArchive, which filters entries by name, finds the voucher type with voucherTypeIn
 * and copies the first typed entry into the temp directory. json2Xbrl builds an instance skeleton
 * with one context and one unit, then writeFacts walks the configuration tree against the parsed
 * json. xml2Json recurses through elementToJson. All members are static and share only the
 * constant ids and the temp directory.
 */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.galleto.voucher.common.exceptions.VoucherParseException;
import com.landalin.xbrl.xbrljson.config.XbrlJsonConfigMgr;
import com.landalin.xbrl.xbrljson.config.model.JsonConfigItem;
import com.landalin.xbrl.xbrljson.config.model.XbrlJsonConfig;
import com.landalin.xbrl.xbrljson.convert.XbrlToJson;
import com.landalin.xbrl.xbrljson.reader.impl.BaseXbrlReader;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.attachments.PdfAttachmentCollection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 电子凭证文件工具：从 zip、ofd、pdf 中提取 xbrl/xml；xbrl、json、xml 互转
 */
public class VoucherFileUtil {

    /**
     * Target directory for entries copied by extractXBRLFromArchive; extractAttachFromPDF writes
     * to its own tmpDir argument instead.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
    /**
     * The only context id json2Xbrl writes; every fact points to it through contextRef.
     */
    private static final String CONTEXT_ID = "ctx";
    /**
     * The only unit id; just monetary facts refer to it through unitRef.
     */
    private static final String UNIT_ID = "CNY";

    /**
     * xbrl 转 json，字段按配置 configId 映射；配置不存在或 xbrl 无法解析时为 null
     */
    public static JSONObject xbrl2Json(String xbrl, String configId) {
        return new XbrlToJson().convertXbrlJsonData(xbrl, configId);
    }

    /**
     * json 转 xbrl 实例，按配置 configId 把字段写成事实（xbrl2Json 的逆过程）
     */
    public static String json2Xbrl(String json, String configId) throws Exception {
        // Same configuration lookup that xbrl2Json maps with; an unknown configId throws before
        // any document is built.
        XbrlJsonConfig config = XbrlJsonConfigMgr.getInstance().getConfigObject(configId);
        if (config == null) {
            throw new Exception("没有找到配置文件信息，配置编号[" + configId + "]");
        }
        Document document = DocumentHelper.createDocument();
        Element xbrl = document.addElement("xbrli:xbrl", BaseXbrlReader.XBRLI);
        xbrl.addNamespace("link", BaseXbrlReader.LINK);
        xbrl.addNamespace("xlink", "http://www.w3.org/1999/xlink");
        xbrl.addNamespace("iso4217", "http://www.xbrl.org/2003/iso4217");
        // Declares every prefix-to-uri pair of the configuration, so the prefixed element names
        // written by writeFacts resolve.
        config.getNamespaces().forEach(xbrl::addNamespace);
        xbrl.addElement("link:schemaRef", BaseXbrlReader.LINK)
                .addAttribute("xlink:type", "simple").addAttribute("xlink:href", config.getSchemaRef());
        // The single context: the entity identifier is the configId under the schemaRef scheme,
        // and the period is an instant of today's date in yyyy-MM-dd form.
        Element context = xbrl.addElement("xbrli:context", BaseXbrlReader.XBRLI).addAttribute("id", CONTEXT_ID);
        context.addElement("xbrli:entity", BaseXbrlReader.XBRLI).addElement("xbrli:identifier", BaseXbrlReader.XBRLI)
                .addAttribute("scheme", config.getSchemaRef()).setText(configId);
        context.addElement("xbrli:period", BaseXbrlReader.XBRLI).addElement("xbrli:instant", BaseXbrlReader.XBRLI)
                .setText(LocalDate.now().toString());
        xbrl.addElement("xbrli:unit", BaseXbrlReader.XBRLI).addAttribute("id", UNIT_ID)
                .addElement("xbrli:measure", BaseXbrlReader.XBRLI).setText("iso4217:CNY");
        // Starts at the configuration root with the whole parsed object, so facts sit directly
        // under xbrli:xbrl unless they are inside a tuple.
        writeFacts(config.getJsonConfig(), JSON.parseObject(json), xbrl, config);
        return document.asXML();
    }

    /**
     * Writes one level of the configuration tree: each child item reads its fieldName from data,
     * and a null or absent field is skipped, so partial json gives a partial instance.
     */
    private static void writeFacts(JsonConfigItem parent, JSONObject data, Element target, XbrlJsonConfig config) {
        for (JsonConfigItem item : parent.getChildList()) {
            Object value = data.get(item.getFieldName());
            if (value == null) {
                continue;
            }
            String qName = item.getElementNsName() + ":" + item.getElementName();
            // The namespace uri is looked up by the item's prefix in the configuration's prefix
            // map.
            String uri = config.getNamespaces().get(item.getElementNsName());
            // A tuple field is cast to a json array; each array element becomes its own tuple
            // element with its children written inside it, so an array of two objects gives two
            // sibling tuple elements.
            if ("tuple".equals(item.getElementValueType())) {
                for (Object tuple : (JSONArray) value) {
                    writeFacts(item, (JSONObject) tuple, target.addElement(qName, uri), config);
                }
            } else if (item.getChildList() != null && !item.getChildList().isEmpty()) {
                // An item with children that is not a tuple expects a json object whose facts are
                // written beside its siblings, without a wrapping element.
                writeFacts(item, (JSONObject) value, target, config);
            } else {
                // Leaf fact: the text is value.toString(), and monetary facts also get unitRef and
                // decimals 2, whatever precision the text itself has.
                Element fact = target.addElement(qName, uri).addAttribute("contextRef", CONTEXT_ID);
                if ("monetary".equals(item.getElementValueType())) {
                    fact.addAttribute("unitRef", UNIT_ID).addAttribute("decimals", "2");
                }
                fact.setText(value.toString());
            }
        }
    }

    /**
     * xml 转 json：去掉根节点，子元素嵌套为对象，叶子元素为文本，同名元素为数组
     */
    public static JSONObject xml2Json(String xml) {
        // A parse error becomes an unchecked RuntimeException that carries the dom4j message.
        try {
            return elementToJson(DocumentHelper.parseText(xml).getRootElement());
        } catch (DocumentException e) {
            throw new RuntimeException("xml转json失败:" + e.getMessage(), e);
        }
    }

    /**
     * Maps each child element by name; attributes and the text of elements that have children are
     * ignored, and a child without sub-elements becomes its trimmed text. Example:
     * <r><a>1</a><a>2</a><b><c> x </c></b></r> gives {"a":["1","2"],"b":{"c":"x"}}.
     */
    private static JSONObject elementToJson(Element element) {
        // Ordered object, so keys follow the first appearance of each element name.
        JSONObject json = new JSONObject(true);
        for (Element child : element.elements()) {
            Object value = child.elements().isEmpty() ? child.getTextTrim() : elementToJson(child);
            Object present = json.get(child.getName());
            if (present == null) {
                json.put(child.getName(), value);
            } else if (present instanceof JSONArray) {
                ((JSONArray) present).add(value);
            } else {
                // A repeated name turns the stored value into an array and later repeats append to
                // it; a JSONArray can only come from this step, because single values are strings
                // or objects.
                JSONArray array = new JSONArray();
                array.add(present);
                array.add(value);
                json.put(child.getName(), array);
            }
        }
        return json;
    }

    /**
     * zip 中第一个能识别出凭证类型的 xbrl/xml 文件，写入临时目录
     */
    public static VoucherFileInfo extractXBRLFromZIP(String zipFile) throws IOException {
        // The predicate gets the lower-cased entry name, so .XBRL and .XML entries also qualify.
        return extractXBRLFromArchive(zipFile, name -> name.endsWith(".xbrl") || name.endsWith(".xml"));
    }

    /**
     * ofd 附件（Attachs 目录）中的 xbrl/xml 文件，写入临时目录
     */
    public static VoucherFileInfo extractXBRLFromOFD(String ofdFile) throws IOException {
        // Accepts only entries below an attachs/ folder at any depth, in any letter case, and
        // skips any attachments.xml entry.
        return extractXBRLFromArchive(ofdFile, name -> name.contains("attachs/") && !name.endsWith("/attachments.xml")
                && (name.endsWith(".xbrl") || name.endsWith(".xml")));
    }

    /**
     * 数电票 ofd 的发票种类：版面含“专用发票”为 01（增值税专用发票），否则 02（普通发票）
     */
    public static String extractVatTypeFromOFD(String ofdFile) throws IOException {
        // Scans every .xml entry in the archive, not only page content, and the first one whose
        // UTF-8 text contains the marker decides; no match, or no xml at all, gives 02.
        try (ZipFile zip = new ZipFile(ofdFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.getName().endsWith(".xml")
                        && new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).contains("专用发票")) {
                    return "01";
                }
            }
        }
        return "02";
    }

    /**
     * pdf 文档级附件逐个写入 tmpDir，返回文件路径
     */
    public static List<String> extractAttachFromPDF(String pdfFile, String tmpDir) throws Exception {
        List<String> paths = new ArrayList<>();
        // The document is closed in finally even when loading or writing fails; files already
        // written stay in tmpDir.
        PdfDocument document = new PdfDocument();
        try {
            document.loadFromFile(pdfFile);
            PdfAttachmentCollection attachments = document.getAttachments();
            for (int i = 0; i < attachments.getCount(); i++) {
                // Names combine a random UUID and the attachment index, e.g. <uuid>_attachment_0,
                // so repeated runs do not overwrite each other; the attachment's own name and
                // extension are not kept, and tmpDir must already exist for Files.write.
                Path out = Paths.get(tmpDir, UUID.randomUUID() + "_attachment_" + i);
                Files.write(out, attachments.get(i).getData());
                paths.add(out.toString());
            }
        } finally {
            document.close();
        }
        return paths;
    }

    /**
     * Entries are tried in zip order, skipping directories and names rejected by isXbrl. The type
     * is searched in the file name first, then in the whole UTF-8 content; the first entry with a
     * type is copied out and later entries are not read. If no entry has a type,
     * VoucherParseException names the container.
     */
    private static VoucherFileInfo extractXBRLFromArchive(String file, Predicate<String> isXbrl) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.isDirectory() || !isXbrl.test(entry.getName().toLowerCase())) {
                    continue;
                }
                byte[] data = zip.getInputStream(entry).readAllBytes();
                // Keeps only the last path segment, so the copy lands directly in TMP_DIR.
                String fileName = new File(entry.getName()).getName();
                String voucherType = voucherTypeIn(fileName);
                if (voucherType == null) {
                    voucherType = voucherTypeIn(new String(data, StandardCharsets.UTF_8));
                }
                if (voucherType != null) {
                    // The UUID prefix keeps copies from different calls apart when entry names
                    // repeat.
                    Path out = Paths.get(TMP_DIR, UUID.randomUUID() + "_" + fileName);
                    Files.write(out, data);
                    VoucherFileInfo vi = new VoucherFileInfo();
                    vi.setVoucherType(voucherType);
                    vi.setXbrlFilePath(out.toString());
                    return vi;
                }
            }
        }
        throw new VoucherParseException("未找到可识别凭证类型的xbrl文件: " + file);
    }

    /**
     * 文本中出现的凭证类型名（最长的优先，前后不能紧接字母）
     */
    private static String voucherTypeIn(String text) {
        // Names are tried longest first and the first match wins. The lookarounds reject only
        // letters, so in text containing X_Y a shorter constant X would also match; sorting by
        // length lets X_Y win when both are constants.
        return Arrays.stream(VoucherTypeEnum.values()).map(Enum::name)
                .sorted(Comparator.comparingInt(String::length).reversed())
                .filter(name -> Pattern.compile("(?<![A-Za-z])" + name + "(?![A-Za-z])").matcher(text).find())
                .findFirst().orElse(null);
    }
}
