/*
 * Turns the promotions that a PropzApi call returns for a customer and branch into a PDF slip, and
 * separately fetches the customer's personalized discount list. getPdfFilipetaPropz fetches the
 * list and fills in any zero final price from the discount mechanic. It then serializes the list
 * to JSON as the data source of the bundled Jasper template, fills the template with layout
 * parameters from LayoutFilipeta, and returns the exported PDF bytes. Both methods are static and
 * take the API object as a parameter, so neither depends on an instance.
 */
package br.zenrotec.orcamento.client.fidelidade;

import br.com.linx.propz.api.PropzApi;
import br.com.linx.propz.api.model.UserPromotion;
import br.com.linx.propz.api.model.UserPromotionDetail;
import br.com.linx.propz.api.utils.JsonParser;
import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.persistencia.IConexao;
import br.zenrotec.orcamento.entidade.LayoutFilipeta;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JsonDataSource;

public class ImpressaoFilipeta {

    private IConexao conexao;

    static {
        // Runs once when the class loads, before any report is filled here, so AWT-based report
        // rendering works without a display.
        System.setProperty("java.awt.headless", "true");
    }

    public ImpressaoFilipeta() {
    }

    public ImpressaoFilipeta(IConexao conexao) {
        this.conexao = conexao;
    }

    //Metodo de Consumir a API Propz e gerar o PDF da filipeta
    public static byte[] getPdfFilipetaPropz(PropzApi api, String customerId, int filial,
            String nomeCliente, LayoutFilipeta lf, int quantidadeItens) throws AplicacaoException, IOException, TimeoutException {

        try {
            List<UserPromotion> list = api.promotionShowcase(customerId, filial, "print", quantidadeItens);

            // A null list yields null and an empty list yields an empty byte array, so callers can
            // tell the two cases apart; neither case reaches the report.
            if (list == null) {
                return null;
            }

            if (list.isEmpty()) {
                return "".getBytes();
            }

            for (UserPromotion userPromotion : list) {
                UserPromotionDetail promotionDetail = userPromotion.getPromotion();

                double finalPrice = promotionDetail.getFinalPrice();
                // Only a final price of exactly 0 is recomputed from the mechanic. Example:
                // original 50 with money_off discount 10 gives 40; with percent_off 20, 0.2 × 50 =
                // 10 off, also 40. Any other mechanic leaves 0.
                if (finalPrice == 0) {
                    String mechanic = promotionDetail.getMechanic();
                    double originalPrice = promotionDetail.getOriginalPrice();

                    if ("money_off".equals(mechanic)) {
                        double discountAmount = promotionDetail.getDiscountAmount();
                        finalPrice = originalPrice - discountAmount;
                    } else if ("percent_off".equals(mechanic)) {
                        double discountPercent = promotionDetail.getDiscountPercent();
                        double valorDesconto = (discountPercent / 100) * originalPrice;
                        finalPrice = originalPrice - valorDesconto;
                    }

                    // Written back into the promotion so the JSON built below carries the computed
                    // price to the template.
                    promotionDetail.setFinalPrice(finalPrice);
                }

            }

            String json = JsonParser.toJson(list);

            ByteArrayInputStream jsonB = new ByteArrayInputStream(json.getBytes("UTF-8"));
            JsonDataSource ds = new JsonDataSource(jsonB);

            // Keys must match the parameter names declared in userPromotion.jrxml; the report's
            // fields come from the JSON of each UserPromotion.
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("p_nome_cliente", nomeCliente);
            parametros.put("p_nome_empresa", lf.getNomeEmpresa());
            parametros.put("p_nome_programa", lf.getNomePrograma());
            parametros.put("p_nome_atendente", lf.getNomeAtendente());
            parametros.put("p_filial_loja", lf.getFilialLoja());
            parametros.put("p_codigo_cliente", customerId);
            parametros.put("p_url_acesso", lf.getUrlAcesso());
            parametros.put("p_cabecalho", lf.getCabecalho());
            parametros.put("p_rodape", lf.getRodape());
            parametros.put("p_msg_mk", lf.getMsgMk());

            InputStream isJasper = ImpressaoFilipeta.class.getResourceAsStream("/reports/userPromotion.jrxml");
            // The template is read from the classpath and compiled again on every call.
            JasperReport report = JasperCompileManager.compileReport(isJasper);
            JasperPrint jasperPrint = JasperFillManager.fillReport(report, parametros, ds);
            // The PDF is written to a temporary file and then read back whole as the return value.
            File pdf = File.createTempFile("output.", ".pdf");
            try (FileOutputStream fosJasper = new FileOutputStream(pdf)) {
                JasperExportManager.exportReportToPdfStream(jasperPrint, fosJasper);
            }
            return Files.readAllBytes(Paths.get(pdf.getPath()));

        } catch (TimeoutException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }

    }


    public static List<UserPromotion> getDescontosPersonalizados(PropzApi api, String customerId, int filial) throws TimeoutException {
        List<UserPromotion> list;
        // customerId must not be null; an empty one skips the API call entirely. Here the channel
        // is "app" and the count is 0.
        if (!customerId.isEmpty()) {
            try {
                list = api.promotionShowcase(customerId, filial, "app", 0);
            } catch (TimeoutException ex) {
                throw ex;
            }

        } else {
            list = new ArrayList<UserPromotion>();
        }

        // Unlike getPdfFilipetaPropz, a null result and an empty result both come back as null.
        if ((list == null) || (list.isEmpty())) {
            return null;
        }

        return list;
    }

}
