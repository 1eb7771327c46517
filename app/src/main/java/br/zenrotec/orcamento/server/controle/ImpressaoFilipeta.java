package br.zenrotec.orcamento.server.controle;

import br.com.linx.propz.api.PropzApi;
import br.com.linx.propz.api.model.UserPromotion;
import br.com.linx.propz.api.model.UserPromotionDetail;
import br.com.linx.propz.api.utils.JsonParser;
import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.persistencia.IConexao;
import br.zenrotec.orcamento.entidade.Cliente;
import br.zenrotec.orcamento.entidade.LayoutFilipeta;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.server.web.OrcamentoSRV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JsonDataSource;

public class ImpressaoFilipeta {
	private IConexao conexao;

	static {
		// Set in the static initializer so it runs before any report class loads AWT, letting
		// JasperReports render the PDF on a server without a display.
		System.setProperty("java.awt.headless", "true");
	}

	public ImpressaoFilipeta() {
	}

	public ImpressaoFilipeta(IConexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * Returns the promotion flyer as a Base64 PDF, or an empty string when the API returns no
	 * promotions; any failure is rethrown as a RuntimeException carrying only the message.
	 */
	public String getPdfFilipetaPropz(String customerId, int filial, LayoutFilipeta lf) throws AplicacaoException {
		File pdf = null;
		try {
			// 1 - ler parametros de aplicacao
			OrcamentoSRV orcamentoSRV = new OrcamentoSRV();
			ParAplicacao parAplicacao = orcamentoSRV.getParAplicacao(1, filial);

			// 2 - configurar a API
			PropzApi propzApi = new PropzApi();
			propzApi = new PropzApi();
			propzApi.setNomePrograma(parAplicacao.getPropzNomePrograma());
			propzApi.setBaseUrlV1(parAplicacao.getPropzUrlV1());
			propzApi.setBaseUrlV2(parAplicacao.getPropzUrlV2());
			propzApi.setUsername(parAplicacao.getPropzUsuario());
			propzApi.setPassword(parAplicacao.getPropzSenha());
			propzApi.setSmsSenderProfile(parAplicacao.getPropzSmsSenderProfile());
			propzApi.setSmsCampaignUuid(parAplicacao.getPropzSmsCampaignUuid());
			propzApi.setSmsTemplateUuid(parAplicacao.getPropzSmsTemplateUuid());

			// 3 - obter promocoes do cliente pelo CPF
			int qtFilipetaPropz = parAplicacao.getPropzLimiteItensFilipeta();
			// Asks for the "print" channel, capped at the item limit configured for the branch.
			List<UserPromotion> list = propzApi.promotionShowcase(customerId, filial, "print", qtFilipetaPropz);
			// Only an empty API result skips the report; if filtering removes every item, a PDF is
			// still produced.
			if(list.isEmpty()) {
				return "";
			}
			// criar nova lista removendo os itens que não possuem preço final nem original
			List<UserPromotion> filteredList = new ArrayList<>();

			for (UserPromotion userPromotion : list) {
				// A promotion passes with either price present, so finalPrice can be null in the
				// report.
				if (userPromotion.getPromotion() != null
						&& userPromotion.getPromotion() != null
						&& (userPromotion.getPromotion().getFinalPrice() != null
						|| userPromotion.getPromotion().getOriginalPrice() != null  ))
				{
					filteredList.add(userPromotion);
				}
			}

			for (UserPromotion userPromotion : filteredList) {   // calcula preco final para os que o valor retornado é zero
				// Verifica se o objeto Promotion não é nulo
				UserPromotionDetail promotionDetail = userPromotion.getPromotion();
				if (promotionDetail != null) {
					// Verifica se finalPrice foi informado e se é igual a 0.0
					if (promotionDetail.getFinalPrice() != null) {
						double finalPrice = promotionDetail.getFinalPrice();
						// Only an exact zero with an original price is recomputed; other mechanics
						// keep zero. Unboxing requires the discount field of the matching
						// mechanic to be non-null. Example: percent_off 15 on 200.00 gives
						// 170.00; money_off 25 on 200.00 gives 175.00.
						if(finalPrice ==0 && promotionDetail.getOriginalPrice() != null){
							// ler o tipo de desconto e aplicar o desconto
							String mechanic = promotionDetail.getMechanic();
							double originalPrice = promotionDetail.getOriginalPrice();
							if("money_off".equals(mechanic)){
								double discountAmount = promotionDetail.getDiscountAmount();
								finalPrice = originalPrice - discountAmount;
							} else if ("percent_off".equals(mechanic)){
								double discountPercent = promotionDetail.getDiscountPercent();
								double valorDesconto = (discountPercent / 100) * originalPrice;
								finalPrice = originalPrice - valorDesconto;
							}
							// Changes the object inside filteredList, so the JSON built next
							// carries the computed price.
							promotionDetail.setFinalPrice(finalPrice); // atualiza o preco final na lista
						}
					}
				}
			}

			// 4 - Converter o list em JSON
			String json = JsonParser.toJson(filteredList);

			// 5 - realiza a conversão para inputStream antes da geração do relatório
			ByteArrayInputStream jsonB = new ByteArrayInputStream(json.getBytes("UTF-8"));
			JsonDataSource ds = new JsonDataSource(jsonB); // fonte de dados

			// 6 - preenche dados de parametros do relatorio
			Map<String, Object> parameters = new HashMap<>();
			// consultar dados completos do cliente
			Cliente cliente = orcamentoSRV.getClienteByCpf(customerId);
			String nomeCli = "";
			if(cliente != null && cliente.getRzCli() != null && !cliente.getRzCli().isEmpty()) {
				nomeCli = cliente.getRzCli().trim().toUpperCase();
			} else {
				// Used when the customer is not found or has no name.
				nomeCli = "CARO CLIENTE";
			}
			parameters.put("p_nome_cliente", nomeCli);
			parameters.put("p_nome_empresa", "Empresa Exemplo");
			parameters.put("p_nome_programa", propzApi.getNomePrograma());
			parameters.put("p_nome_atendente", "");
			// Report parameters are strings, so 12 becomes "12".
			parameters.put("p_filial_loja", filial+"");
			parameters.put("p_codigo_cliente", customerId);
			parameters.put("p_url_acesso", "http://www.empresa-exemplo.example");

			// 7 - Gerar o relatorio
			InputStream isJasper = ImpressaoFilipeta.class.getResourceAsStream("/reports/userPromotion.jrxml");

			JasperReport report = JasperCompileManager.compileReport(isJasper);
			JasperPrint jasperPrint = JasperFillManager.fillReport(report, parameters, ds);

			// The PDF goes through a temporary file, is then read back whole and the file deleted.
			pdf = File.createTempFile("output.", ".pdf");
			try (FileOutputStream fosJasper = new FileOutputStream(pdf)) {
				JasperExportManager.exportReportToPdfStream(jasperPrint, fosJasper);
			}

			// Gera a entrada de base64
			byte[] inFileBytes = Files.readAllBytes(Paths.get(pdf.getPath()));
			// Base64 adds about a third: a 30,000-byte PDF gives 40,000 characters.
			String base64 = DatatypeConverter.printBase64Binary(inFileBytes);
			return base64;

		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		} finally {
			if (pdf != null) {
				pdf.delete();
			}
		}
	}

}
