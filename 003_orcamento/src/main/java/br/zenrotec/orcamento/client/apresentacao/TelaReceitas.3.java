package br.zenrotec.orcamento.client.apresentacao;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TelaReceitas extends WindowModal {

	private List<ArrayCombo> aTipoDoc;
	private List<ArrayCombo> aOrgExpedidor;

	private Boolean hasChanged;

	private Orcamento orcamento;

	private JFormattedTextField JFTFComprador;
	private JButton jBtnEditar;
	private JButton jBtnImprimir;
	private JButton jBtnLimpar;
	private JButton jBtnSalvar;
	private JButton jBtnSearch;
	private JTextField jCBBairro;
	private JTextField jCBCEP;
	private JTextField jCBCidade;
	private JTextField jCBComplemento;
	private JComboBox<String> jCBConselho;
	private JTextField jCBEndereco;
	private JComboBox<String> jCBOrgaoExpedidor;
	private JComboBox<String> jCBSexo;
	private JTextField jCBTelefone;
	private JComboBox<String> jCBTipoDocumento;
	private JComboBox<String> jCBUFComprador;
	private JComboBox<String> jCBUFComprador1;
	private JComboBox<String> jCBUFReceita;
	private JComboBox<String> jCBUnidadeIdade;
	private JComboBox<String> jCbTipoReceita;
	private JCheckBox jCheckBoxAceitaGenerico;
	private JCheckBox jCheckBoxUsoContinuo;
	private JFormattedTextField jFTFCID;
	private JFormattedTextField jFTFIdade;
	private JFormattedTextField jFTFNumDocumento;
	private JFormattedTextField jFTFNumReceita;
	private JFormattedTextField jFTFNumeroRegistro;
	private JFormattedTextField jFTFPaciente;
	private JTextField jTFMedico;
	private JFormattedTextField jTFTData;
	private JTable jTblProdutos;
	
	/**
	 * Printing is allowed only for a budget with a positive code, and only while the fields are
	 * locked. jTFMedico and jCheckBoxUsoContinuo are not toggled here.
	 */
	private  void ativaCampos(boolean ativo) {
		if (orcamento != null && orcamento.getCdOrc() > 0) {
			jBtnImprimir.setEnabled(!ativo);
		} else {
			jBtnImprimir.setEnabled(false);
		}
		jCbTipoReceita.setEnabled(ativo);
		jTFTData.setEnabled(ativo);
		jCBUFReceita.setEnabled(ativo);
		jCBConselho.setEnabled(ativo);
		jFTFNumeroRegistro.setEnabled(ativo);
		jBtnSearch.setEnabled(ativo);
		JFTFComprador.setEnabled(ativo);
		jCheckBoxAceitaGenerico.setEnabled(ativo);
		jCBTipoDocumento.setEnabled(ativo);
		jFTFNumDocumento.setEnabled(ativo);
		jCBOrgaoExpedidor.setEnabled(ativo);
		jCBUFComprador.setEnabled(ativo);
		jBtnLimpar.setEnabled(ativo);
		jBtnSalvar.setEnabled(ativo);
		jFTFPaciente.setEnabled(ativo);
		jFTFIdade.setEnabled(ativo);
		jCBUnidadeIdade.setEnabled(ativo);
		jCBSexo.setEnabled(ativo);
		jFTFCID.setEnabled(ativo);
		jCBEndereco.setEnabled(ativo);
		jCBBairro.setEnabled(ativo);
		jCBCidade.setEnabled(ativo);
		jCBUFComprador1.setEnabled(ativo);
		jCBCEP.setEnabled(ativo);
		jCBTelefone.setEnabled(ativo);
		jFTFNumReceita.setEnabled(ativo);
		jCBComplemento.setEnabled(ativo);
		
		// The table model must be a TableOrcamentoItemControlado, or this cast throws.
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		model.setCellEditable(ativo);

	}

	private void enablePaciente(boolean ativo) {
		jFTFPaciente.setEnabled(ativo);
		jFTFIdade.setEnabled(ativo);
		jCBUnidadeIdade.setEnabled(ativo);
		jCBSexo.setEnabled(ativo);
		jFTFCID.setEnabled(ativo);

	}

	/**
	 * Clears the fields before applying defaults so the defaults are not wiped. enablePaciente
	 * runs after ativaCampos(true), which enables the patient fields, and disables them again
	 * unless the type index is 4.
	 */
	private void ativaCamposEReseta() {
		limpaCampos();
		ativaCampos(true);
		resetDataReceita();
		jCBUFReceita.setSelectedItem("MG");
		jCBConselho.setSelectedItem("CRM");
		jCBOrgaoExpedidor.setSelectedItem("SSP");
        jCBUnidadeIdade.setSelectedItem("Selecione");
        jCBSexo.setSelectedItem("Selecione");
        jCBTipoDocumento.setSelectedItem("CARTEIRA DE IDENTIDADE");
		if (jCbTipoReceita != null && jCbTipoReceita.getSelectedIndex() == 4) {
			enablePaciente(true);
		} else {
			enablePaciente(false);
		}
		setCliente();
	}

	private  void desativaCampos() {
		ativaCampos(false);
	}

	private void carregaReceita(ReceitasControlados receitasControlados) {

		getControladoDoOrcamento(receitasControlados);

		// The stored codes for prescription type, age unit and sex are used directly as combo
		// indexes, so the combo item order must match them.
		jCbTipoReceita.setSelectedIndex(receitasControlados.getClienteReceitas().getCdTpReceita());
		jTFTData.setText(RegistryOrcamento.formatoDataSimples.format(receitasControlados.getClienteReceitas().getDtReceita()));
		jFTFNumReceita.setText("" + receitasControlados.getClienteReceitas().getNrReceita());
		jCBUFReceita.setSelectedItem(receitasControlados.getMedicoReceita().getUfDoc().toUpperCase());
		jCBConselho.setSelectedItem(receitasControlados.getMedicoReceita().getCdTpDoc() - 1);
		jFTFNumeroRegistro.setText(receitasControlados.getMedicoReceita().getNrDoc());
		jTFMedico.setText(receitasControlados.getMedicoReceita().getNmMedico());
		jCheckBoxAceitaGenerico.setSelected(receitasControlados.getClienteReceitas().isCheckboxTrocaMedicamento());
		JFTFComprador.setText(receitasControlados.getClienteReceitas().getNmComprador());
		jCBEndereco.setText(receitasControlados.getClienteReceitas().getEndComprador());
		jCBBairro.setText(receitasControlados.getClienteReceitas().getBairroComprador());
		jCBCidade.setText(receitasControlados.getClienteReceitas().getDescCidComprador());
		jCBCEP.setText(receitasControlados.getClienteReceitas().getCepComprador());
		jCBTelefone.setText(receitasControlados.getClienteReceitas().getTelComprador());
		jCBComplemento.setText(receitasControlados.getClienteReceitas().getComplementoComprador());

		int index = 0;

		// Every entry is compared, so if codes repeat, the last match wins. If no code matches,
		// the previous selection stays.
		for (ArrayCombo ac : aTipoDoc) {
			if (ac.getCodigo() == receitasControlados.getClienteReceitas().getCdTpDoc()) {
				jCBTipoDocumento.setSelectedIndex(index);
			}
			index++;
		}

		System.out.println("Documento: " + receitasControlados.getClienteReceitas().getNrDocCli());

		jFTFNumDocumento.setText(receitasControlados.getClienteReceitas().getNrDocCli());

		index = 0;
		for (ArrayCombo ac : aOrgExpedidor) {
			if (ac.getCodigo() == receitasControlados.getClienteReceitas().getCdOrgExp()) {
				jCBOrgaoExpedidor.setSelectedIndex(index);
			}
			index++;
		}

		jCBUFComprador.setSelectedItem(receitasControlados.getClienteReceitas().getUfDoc());
		jCBUFComprador1.setSelectedItem(receitasControlados.getClienteReceitas().getUfComprador());

		jFTFPaciente.setText(receitasControlados.getClienteReceitas().getNmPaciente());
		jFTFIdade.setText("" + receitasControlados.getClienteReceitas().getIdade());
		jCBUnidadeIdade.setSelectedIndex(receitasControlados.getClienteReceitas().getUnidadeIdade());
		jCBSexo.setSelectedIndex(receitasControlados.getClienteReceitas().getSexo());
		// Removes the formatter first so the stored CID is shown as is. A null CID is shown as
		// empty text.
		jFTFCID.setFormatterFactory(null);
		jFTFCID.setText(receitasControlados.getClienteReceitas().getCid() != null ? receitasControlados.getClienteReceitas().getCid() : "");

		jCheckBoxUsoContinuo.setSelected(receitasControlados.getClienteReceitas().isIsUsoContinuo());

		desativaCampos();

		jBtnEditar.setEnabled(true);
		setStatusMessage(2, "Clique em Editar para editar essa receita.");
		// Reset only after every field has been filled and locked.
		hasChanged = false;

		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		model.setCellEditable(false);
	}

	/**
	 * Returns the parsed prescription date, or null if it cannot be parsed. A date that parses but
	 * is too old is still returned, with a message added to msg, so callers must check msg as well
	 * as null.
	 */
	private Date doValidaData(List<String> msg) {
		Date parse = null;
		String dia = "";

		try {
			SimpleDateFormat f = RegistryOrcamento.formatoDataSimples;
			Calendar c = Calendar.getInstance();

			// Sets the oldest accepted issue date by prescription type: indexes 0 to 3 allow 30
			// days, and index 4 allows 90 days with continuous use or 10 without. Any other index
			// keeps the current instant as the cutoff and leaves dia empty.
			switch (jCbTipoReceita.getSelectedIndex()) {
			case 0: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				// Formatting and re-parsing drops whatever the shared format does not keep, such
				// as the time of day. This way a date exactly 30 days back still passes: with
				// today at day 100, the cutoff is day 70, and day 70 is not after itself.
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 1: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 2: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 3: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 4: {

				if (jCheckBoxUsoContinuo.isSelected()) {
					c.add(Calendar.DAY_OF_YEAR, -90);
					dia = "90";
				} else {
					c.add(Calendar.DAY_OF_YEAR, -10);
					dia = "10";
				}
				c.setTime(f.parse(f.format(c.getTime())));
				break;
			}
			}

			parse = RegistryOrcamento.formatoDataSimples.parse(jTFTData.getText());
			// Only a cutoff strictly after the entered date is rejected, so a date on the limit
			// day is accepted.
			if (c.getTime().compareTo(parse) > 0) {
				msg.add("Data informada é inválida, pois tem mais de " + dia + " dias de emissão!");
			}

		} catch (ParseException ex) {
			msg.add("Data informada é inválida! " + ex.getMessage());
			return null;
		}

		return parse;
	}

	private boolean hasProdutoSelected() {
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		List<OrcamentoItensControlados> listaItensControlados = model.getAll();
		boolean someSelected = false;
		for (OrcamentoItensControlados ois : listaItensControlados) {
			// Counts only rows that are marked and have a nonzero prescription quantity.
			if (ois.isSelected() && ois.getQtdeReceita() != 0) {
				someSelected = true;
			}
		}
		return someSelected;
	}

	private boolean hasProdutos() {
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		List<OrcamentoItensControlados> listaItensControlados = model.getAll();
		// Returns true when the table has no rows.
		return listaItensControlados.isEmpty();
	}

}
