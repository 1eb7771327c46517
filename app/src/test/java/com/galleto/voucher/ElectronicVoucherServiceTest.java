package com.galleto.voucher;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.VoucherFileInfo;

import com.galleto.voucher.api.ElectronicVoucherService;
import com.galleto.voucher.api.impl.ElectronicVoucherServiceImpl;
import com.galleto.voucher.common.exceptions.VoucherVerifyException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs V5 and V6 through ElectronicVoucherService, on the files VoucherSamples makes.
 */
class ElectronicVoucherServiceTest {
    static final ElectronicVoucherService service = new ElectronicVoucherServiceImpl();
    static VoucherSamples samples;
    static Path ntrevPdf, ctpPdf, sealedOfd, aeiOfd, aeiXml, xbrlZip;

    @BeforeAll
    static void makeVouchers() throws Exception {
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        samples = new VoucherSamples(Paths.get("target", "vouchers").toAbsolutePath());
        ntrevPdf = samples.ntrevPdf();
        ctpPdf = samples.ctpPdf();
        sealedOfd = samples.sealedOfd();
        aeiOfd = samples.aeiOfd();
        aeiXml = samples.aeiXml();
        xbrlZip = samples.xbrlZip();
        service.initCertChain(samples.dir.resolve("certs").toString());
    }

    @Test
    void extractXBRLGivesTheTypeAndItsFile() throws Exception {
        Map<Path, List<String>> expected = Map.of(ntrevPdf, List.of("ntrev_gpm_issuer", "N001"), ctpPdf, List.of("ctp", "<EVoucher><Voucher>"),
                sealedOfd, List.of("ntrev_gpm_issuer", "N001"), xbrlZip, List.of("ntrev_gpm_issuer", "N001"),
                aeiOfd, List.of("einv_spcl_issuer", "<EIid>24332000000012345678</EIid>"), aeiXml, List.of("einv_ord_issuer", "<EIid>24332000000087654321</EIid>"));
        expected.forEach((file, typeAndText) -> {
            VoucherFileInfo vi = service.extractXBRL(file.toString());
            assertEquals(typeAndText.get(0), vi.getVoucherType(), file.toString());
            assertTrue(read(vi.getXbrlFilePath()).contains(typeAndText.get(1)), file.toString());
        });
        assertTrue(read(service.extractXBRL(aeiOfd.toString()).getXbrlFilePath()).contains("<LabelCode>01</LabelCode>"));
    }

    @Test
    void verifyPassesSignedVouchersAndSkipsAllElectronicInvoices() {
        for (Path file : List.of(ntrevPdf, ctpPdf, sealedOfd, aeiOfd, aeiXml)) {
            assertDoesNotThrow(() -> service.verify(file.toString()), file.toString());
        }
    }

    @Test
    void verifyFailsOnATamperedCopy() throws Exception {
        for (Path file : List.of(ntrevPdf, ctpPdf, sealedOfd)) {
            String copy = samples.tampered(file).toString();
            assertEquals(service.extractXBRL(file.toString()).getVoucherType(), service.extractXBRL(copy).getVoucherType());
            RuntimeException e = assertThrows(RuntimeException.class, () -> service.verify(copy), copy);
            assertFalse(e instanceof VoucherVerifyException, e.getMessage());
        }
    }

    @Test
    void verifyRefusesUnsupportedVouchersWithCode2000() throws Exception {
        for (Path file : List.of(samples.blankPdf(), xbrlZip)) {
            assertEquals("2000", assertThrows(VoucherVerifyException.class, () -> service.verify(file.toString())).getCode());
        }
    }

    private static String read(String file) {
        return assertDoesNotThrow(() -> Files.readString(Paths.get(file)));
    }
}
