package api;

import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.galleto.voucher.common.exceptions.VoucherParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;

/**
 * 电子凭证文件工具：从 zip、ofd、pdf 中提取 xbrl/xml
 */
public class VoucherFileUtil {

    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * zip 中第一个能识别出凭证类型的 xbrl/xml 文件，写入临时目录
     */
    public static VoucherFileInfo extractXBRLFromZIP(String zipFile) throws IOException {
        return extractXBRLFromArchive(zipFile, name -> name.endsWith(".xbrl") || name.endsWith(".xml"));
    }

    /**
     * ofd 附件（Attachs 目录）中的 xbrl/xml 文件，写入临时目录
     */
    public static VoucherFileInfo extractXBRLFromOFD(String ofdFile) throws IOException {
        return extractXBRLFromArchive(ofdFile, name -> name.contains("attachs/") && !name.endsWith("/attachments.xml")
                && (name.endsWith(".xbrl") || name.endsWith(".xml")));
    }

    /**
     * 数电票 ofd 的发票种类：版面含“专用发票”为 01（增值税专用发票），否则 02（普通发票）
     */
    public static String extractVatTypeFromOFD(String ofdFile) throws IOException {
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
        try (PDDocument document = PDDocument.load(new File(pdfFile))) {
            List<PDNameTreeNode<PDComplexFileSpecification>> nodes = new ArrayList<>();
            nodes.add(new PDDocumentNameDictionary(document.getDocumentCatalog()).getEmbeddedFiles());
            for (int i = 0; i < nodes.size(); i++) {
                PDNameTreeNode<PDComplexFileSpecification> node = nodes.get(i);
                if (node == null) {
                    continue;
                }
                if (node.getKids() != null) {
                    nodes.addAll(node.getKids());
                }
                Map<String, PDComplexFileSpecification> names = node.getNames();
                for (PDComplexFileSpecification spec : names == null ? List.<PDComplexFileSpecification>of() : names.values()) {
                    if (spec.getEmbeddedFile() != null) {
                        Path out = Paths.get(tmpDir, UUID.randomUUID() + "_" + new File(spec.getFilename()).getName());
                        Files.write(out, spec.getEmbeddedFile().toByteArray());
                        paths.add(out.toString());
                    }
                }
            }
        }
        return paths;
    }

    private static VoucherFileInfo extractXBRLFromArchive(String file, Predicate<String> isXbrl) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.isDirectory() || !isXbrl.test(entry.getName().toLowerCase())) {
                    continue;
                }
                byte[] data = zip.getInputStream(entry).readAllBytes();
                String fileName = new File(entry.getName()).getName();
                String voucherType = voucherTypeIn(fileName);
                if (voucherType == null) {
                    voucherType = voucherTypeIn(new String(data, StandardCharsets.UTF_8));
                }
                if (voucherType != null) {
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
        return Arrays.stream(VoucherTypeEnum.values()).map(Enum::name)
                .sorted(Comparator.comparingInt(String::length).reversed())
                .filter(name -> Pattern.compile("(?<![A-Za-z])" + name + "(?![A-Za-z])").matcher(text).find())
                .findFirst().orElse(null);
    }
}
