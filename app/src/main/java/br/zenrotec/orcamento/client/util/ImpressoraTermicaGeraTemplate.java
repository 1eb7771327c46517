/*
 * Builds the text of a controlled-prescription stamp from a ReceitasControlados, a generic-swap
 * flag and an optional Orcamento, and emits it as plain text or as a one-page A4 PDF. linhas
 * assembles the lines for a given width and sends each one through quebra, so no line exceeds that
 * width. texto joins the lines with newlines for the 40- and 48-column outputs, while
 * getTemplateA4 draws them at 56 columns inside a box. Branch data comes from RegistryOrcamento's
 * current company, which must be set before any template call.
 */
package br.zenrotec.orcamento.client.util;

import br.zenrotec.core.util.ListasEstaticas;
import br.zenrotec.orcamento.client.apresentacao.RegistryOrcamento;
import br.zenrotec.orcamento.client.tablesmodel.InformacoesPosicao;
import br.zenrotec.orcamento.entidade.ClienteReceitas;
import br.zenrotec.orcamento.entidade.Filial;
import br.zenrotec.orcamento.entidade.Lote;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * O carimbo de uma receita de controlado (farmácia, comprador, paciente, receita, prescritor,
 * medicamentos com lotes, troca por genérico e orçamento) nos leiautes de impressão: térmica de 40
 * colunas, Rabbit (48 colunas) e A4 (um quadro na posição escolhida da página).
 */
public class ImpressoraTermicaGeraTemplate {

    /**
     * Box height in PDF points; the box runs from the chosen top coordinate down by this amount.
     */
    private static final int ALTURA_A4 = 260;
    private final ReceitasControlados receita;
    private final boolean aceitaGenerico;
    private final Orcamento orcamento;

    public ImpressoraTermicaGeraTemplate(ReceitasControlados receita, boolean aceitaGenerico, Orcamento orcamento) {
        this.receita = receita;
        this.aceitaGenerico = aceitaGenerico;
        this.orcamento = orcamento;
    }

    /**
     * Appends four line breaks after the text, while the 48-column variant appends three.
     */
    public String getTemplate() {
        return texto(40) + "\n\n\n\n";
    }

    public String getTemplateRabbit() {
        return texto(48) + "\n\n\n";
    }

    /**
     * Uma página A4 com o carimbo no quadro da última posição da lista (a escolhida).
     */
    public InputStream getTemplateA4(ArrayList<InformacoesPosicao> posicoes) throws DocumentException {
        // Only the last entry is read; an empty list throws IndexOutOfBoundsException.
        InformacoesPosicao posicao = posicoes.get(posicoes.size() - 1);
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        Document documento = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(documento, saida);
        documento.open();
        PdfContentByte conteudo = writer.getDirectContent();
        // PDF y grows upward from the page bottom, so the box runs from topo - 260 up to topo and
        // starts 10 points right of xLeft.
        float esquerda = posicao.getxLeft() + 10;
        float direita = posicao.getxRight();
        float topo = posicao.getyPosition();
        conteudo.rectangle(esquerda, topo - ALTURA_A4, direita - esquerda, ALTURA_A4);
        conteudo.stroke();
        ColumnText coluna = new ColumnText(conteudo);
        coluna.setSimpleColumn(esquerda + 4, topo - ALTURA_A4, direita - 4, topo - 4);
        Font fonte = new Font(Font.FontFamily.COURIER, 7);
        // Each line becomes its own 7-point Courier paragraph with 8-point leading, wrapped at 56
        // columns.
        for (String linha : linhas(56)) {
            // An empty line is sent as a single space so the blank line still takes its place in
            // the column.
            Paragraph paragrafo = new Paragraph(linha.isEmpty() ? " " : linha, fonte);
            paragrafo.setLeading(8);
            coluna.addElement(paragrafo);
        }
        // go lays out only what fits in the column; lines that would fall below the box bottom are
        // not drawn.
        coluna.go();
        documento.close();
        return new ByteArrayInputStream(saida.toByteArray());
    }

    private String texto(int colunas) {
        return String.join("\n", linhas(colunas));
    }

    private List<String> linhas(int colunas) {
        SimpleDateFormat data = RegistryOrcamento.formatoDataSimples;
        Filial filial = RegistryOrcamento.getEmpresaAtual().getFilial();
        ClienteReceitas c = receita.getClienteReceitas();
        Medico medico = receita.getMedicoReceita();
        String traco = "-".repeat(colunas);
        List<String> linhas = new ArrayList<>();
        quebra(linhas, colunas, filial.getNomeFantasia());
        quebra(linhas, colunas, "CNPJ: " + filial.getCnpj());
        quebra(linhas, colunas, filial.getEndFililal() + " - " + filial.getCidadeFilial() + "/" + filial.getUfFilial());
        linhas.add(traco);
        quebra(linhas, colunas, "IDENTIFICACAO DO COMPRADOR");
        quebra(linhas, colunas, "Nome: " + c.getNmComprador());
        quebra(linhas, colunas, "Documento: " + c.getNrDocCli() + " " + c.getUfDoc());
        quebra(linhas, colunas, "Endereco: " + juntos(c.getEndComprador(), c.getNumeroComprador(), c.getComplementoComprador()));
        quebra(linhas, colunas, "Bairro: " + juntos(c.getBairroComprador()) + "  Cidade: " + juntos(c.getDescCidComprador())
                + "/" + juntos(c.getUfComprador()));
        quebra(linhas, colunas, "CEP: " + juntos(c.getCepComprador()) + "  Telefone: " + juntos(c.getTelComprador()));
        // The patient line appears only when a name is present; unit code 2 prints meses and any
        // other unit prints anos.
        if (c.getNmPaciente() != null && !c.getNmPaciente().isEmpty()) {
            quebra(linhas, colunas, "Paciente: " + c.getNmPaciente() + "  Idade: " + c.getIdade()
                    + (c.getUnidadeIdade() == 2 ? " meses" : " anos"));
        }
        linhas.add(traco);
        quebra(linhas, colunas, "Receita: " + c.getNrReceita() + "  Data: " + (c.getDtReceita() == null ? "" : data.format(c.getDtReceita()))
                + "  Tipo: " + c.getCdTpReceita());
        if (medico != null) {
            quebra(linhas, colunas, "Prescritor: " + medico.getNmMedico());
            // cdTpDoc is 1-based here: type 1 reads element 0 of conselhosRegionais().
            quebra(linhas, colunas, ListasEstaticas.conselhosRegionais()[medico.getCdTpDoc() - 1] + "-" + medico.getUfDoc()
                    + " " + medico.getNrDoc());
        }
        linhas.add(traco);
        quebra(linhas, colunas, "MEDICAMENTOS");
        for (OrcamentoItensControlados item : receita.getOrcamentoItensControlados()) {
            // Unselected items and items with a prescription quantity of zero are left off the
            // stamp.
            if (!item.isSelected() || item.getQtdeReceita() == 0) {
                continue;
            }
            quebra(linhas, colunas, item.getProduto());
            // All lots go on one line after the quantity, e.g. "  Qtde: 2  Lote A1: 1  Lote B7:
            // 1", and quebra wraps it when it is wider than colunas.
            StringBuilder lotes = new StringBuilder("  Qtde: " + item.getQtdeReceita());
            for (Lote lote : item.getLotes()) {
                lotes.append("  Lote ").append(lote.getNrLote()).append(": ").append(lote.getQt());
            }
            quebra(linhas, colunas, lotes.toString());
        }
        quebra(linhas, colunas, "Aceita troca por generico: " + (aceitaGenerico ? "SIM" : "NAO"));
        linhas.add(traco);
        quebra(linhas, colunas, "Orcamento: " + (orcamento == null ? "" : orcamento.getCdOrc())
                + "  Emissao: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        linhas.add("");
        quebra(linhas, colunas, "Farmaceutico: ______________________");
        return linhas;
    }

    /**
     * Joins the parts that are neither null nor empty with ", ": ("Rua X", null, "10") gives "Rua
     * X, 10", and all-null input gives an empty string instead of "null".
     */
    private static String juntos(String... partes) {
        StringBuilder texto = new StringBuilder();
        for (String parte : partes) {
            if (parte != null && !parte.isEmpty()) {
                texto.append(texto.length() > 0 ? ", " : "").append(parte);
            }
        }
        return texto.toString();
    }

    /**
     * A linha em pedaços de até colunas caracteres, cortados nos espaços quando possível.
     */
    private static void quebra(List<String> linhas, int colunas, String linha) {
        // Trace with colunas 10 and "Bairro: Centro Norte": the last space at or before index 10
        // is at 7, giving "Bairro:". The rest, "Centro Norte", is 12 long and is cut at 6 into
        // "Centro", and "Norte" is added after the loop.
        while (linha.length() > colunas) {
            int corte = linha.lastIndexOf(' ', colunas);
            // When there is no space, or the only one is at index 0, the line is cut at exactly
            // colunas, so a 50-character word at 40 columns becomes pieces of 40 and 10.
            if (corte <= 0) {
                corte = colunas;
            }
            linhas.add(linha.substring(0, corte).stripTrailing());
            linha = linha.substring(corte).trim();
        }
        linhas.add(linha);
    }
}
