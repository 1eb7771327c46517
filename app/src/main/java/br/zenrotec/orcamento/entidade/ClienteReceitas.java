/*
 * Serializable header of one prescription: company, branch and customer codes, the prescription
 * number, type and date, the patient's age and sex, the buyer's name, document and address, and
 * flags for continuous use and drug swap. Every field sits behind a plain getter and setter with
 * no checks. The print template reads the buyer, patient and prescription fields from here, while
 * the controlled items are read from ReceitasControlados.
 */
package br.zenrotec.orcamento.entidade;

import java.util.Date;

/**
 * Prescription record linking company, branch, customer, patient and buyer. The buyer's address is
 * kept as separate string fields.
 */
public class ClienteReceitas extends Entidade {

    /**
     * idReceita and cdReceita are two separate int identifiers, and this class derives neither
     * from the other.
     */
    private int idReceita;
    private int cdReceita;
    private int cdEmp;
    private int cdFilial;
    /**
     * Date fields are stored and returned as the same mutable instance. Changing a Date obtained
     * from a getter changes this entity.
     */
    private Date dtReceita;
    /**
     * The print template prints this code as a bare number after "Tipo:".
     */
    private int cdTpReceita;
    /**
     * The prescription number is a long, unlike the int codes around it.
     */
    private long nrReceita;
    private int cdCtr;
    private int cdCli;
    /**
     * The document number is text, so leading zeros and punctuation survive; its type and issuing
     * body are the int codes that follow.
     */
    private String nrDocCli;
    private int cdTpDoc;
    private int cdOrgExp;
    private String ufDoc;
    /**
     * The print template adds a patient line only when this name is neither null nor empty.
     */
    private String nmPaciente;
    private String nmComprador;
    private Date dtUltAlt;
    private int cdUsu;
    /**
     * The template prints "meses" when unidadeIdade is 2 and "anos" for any other unit, e.g. 8
     * with unit 2 prints "Idade: 8 meses".
     */
    private int idade;
    /**
     * The age unit starts at 1 while the age itself starts at 0. The meaning of each unit code is
     * defined elsewhere.
     */
    private int unidadeIdade = 1;
    private int sexo;
    /**
     * Starts as "" and the getter maps null to "", so getCid never returns null, even after
     * setCid(null). Other String fields may be null.
     */
    private String cid = "";
    /**
     * Null until set. Callers must check before use.
     */
    private ClienteSNGPC clienteSNGPC;
    /**
     * The template joins street, number and complement with ", " and skips null or empty parts,
     * e.g. "Rua X, 10" when the complement is empty.
     */
    private String endComprador;
    private String numeroComprador;
    private String cepComprador;
    private String telComprador;
    private String bairroComprador;
    /**
     * The buyer city code is a String here, not an int.
     */
    private String cdCidComprador;
    private String ufComprador;
    /**
     * The template prints this city name after "Cidade:". cdCidComprador holds the code
     * separately, and neither setter keeps the two in step.
     */
    private String descCidComprador;
    private String complementoComprador;
    /**
     * Because the field name starts with "is", the accessors are isIsUsoContinuo and
     * setIsUsoContinuo, and JavaBeans-based tools see a property named isUsoContinuo.
     */
    private boolean isUsoContinuo;
    /**
     * The print template does not read this field; its generic-swap line comes from the flag
     * passed to that template's constructor.
     */
    private boolean checkboxTrocaMedicamento;

    public String getEndComprador() {
        return endComprador;
    }

    public void setEndComprador(String endComprador) {
        this.endComprador = endComprador;
    }

    public String getNumeroComprador() {
        return numeroComprador;
    }

    public void setNumeroComprador(String numeroComprador) {
        this.numeroComprador = numeroComprador;
    }

    public String getCepComprador() {
        return cepComprador;
    }

    public void setCepComprador(String cepComprador) {
        this.cepComprador = cepComprador;
    }

    public String getTelComprador() {
        return telComprador;
    }

    public void setTelComprador(String telComprador) {
        this.telComprador = telComprador;
    }

    public String getBairroComprador() {
        return bairroComprador;
    }

    public void setBairroComprador(String bairroComprador) {
        this.bairroComprador = bairroComprador;
    }

    public String getCdCidComprador() {
        return cdCidComprador;
    }

    public void setCdCidComprador(String cdCidComprador) {
        this.cdCidComprador = cdCidComprador;
    }

    public int getCdCli() {
        return cdCli;
    }

    public void setCdCli(int cdCli) {
        this.cdCli = cdCli;
    }

    public int getCdCtr() {
        return cdCtr;
    }

    public void setCdCtr(int cdCtr) {
        this.cdCtr = cdCtr;
    }

    public int getCdEmp() {
        return cdEmp;
    }

    public void setCdEmp(int cdEmp) {
        this.cdEmp = cdEmp;
    }

    public int getCdFilial() {
        return cdFilial;
    }

    public void setCdFilial(int cdFilial) {
        this.cdFilial = cdFilial;
    }

    public int getCdOrgExp() {
        return cdOrgExp;
    }

    public void setCdOrgExp(int cdOrgExp) {
        this.cdOrgExp = cdOrgExp;
    }

    public int getCdReceita() {
        return cdReceita;
    }

    public void setCdReceita(int cdReceita) {
        this.cdReceita = cdReceita;
    }

    public int getCdTpDoc() {
        return cdTpDoc;
    }

    public void setCdTpDoc(int cdTpDoc) {
        this.cdTpDoc = cdTpDoc;
    }

    public int getCdTpReceita() {
        return cdTpReceita;
    }

    public void setCdTpReceita(int cdTpReceita) {
        this.cdTpReceita = cdTpReceita;
    }

    public int getCdUsu() {
        return cdUsu;
    }

    public void setCdUsu(int cdUsu) {
        this.cdUsu = cdUsu;
    }

    public Date getDtReceita() {
        return dtReceita;
    }

    /**
     * A null date is accepted, and the template then prints an empty date after "Data:".
     */
    public void setDtReceita(Date dtReceita) {
        this.dtReceita = dtReceita;
    }

    public Date getDtUltAlt() {
        return dtUltAlt;
    }

    public void setDtUltAlt(Date dtUltAlt) {
        this.dtUltAlt = dtUltAlt;
    }

    public String getNmPaciente() {
        return nmPaciente;
    }

    public void setNmPaciente(String nmPaciente) {
        this.nmPaciente = nmPaciente;
    }

    public String getNmComprador() {
        return nmComprador;
    }

    public void setNmComprador(String nmComprador) {
        this.nmComprador = nmComprador;
    }

    public String getNrDocCli() {
        return nrDocCli;
    }

    public void setNrDocCli(String nrDocCli) {
        this.nrDocCli = nrDocCli;
    }

    public long getNrReceita() {
        return nrReceita;
    }

    public void setNrReceita(long nrReceita) {
        this.nrReceita = nrReceita;
    }

    public String getUfDoc() {
        return ufDoc;
    }

    public void setUfDoc(String ufDoc) {
        this.ufDoc = ufDoc;
    }

    public int getIdade() {
        return idade;
    }

    public void setIdade(int idade) {
        this.idade = idade;
    }

    public int getUnidadeIdade() {
        return unidadeIdade;
    }

    public void setUnidadeIdade(int unidadeIdade) {
        this.unidadeIdade = unidadeIdade;
    }

    public int getSexo() {
        return sexo;
    }

    public void setSexo(int sexo) {
        this.sexo = sexo;
    }

    public String getCid() {
        return (cid == null) ? "" : cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public ClienteSNGPC getClienteSNGPC() {
        return clienteSNGPC;
    }

    public void setClienteSNGPC(ClienteSNGPC clienteSNGPC) {
        this.clienteSNGPC = clienteSNGPC;
    }

    public String getUfComprador() {
        return ufComprador;
    }

    public void setUfComprador(String ufComprador) {
        this.ufComprador = ufComprador;
    }

    public String getDescCidComprador() {
        return descCidComprador;
    }

    public void setDescCidComprador(String descCidComprador) {
        this.descCidComprador = descCidComprador;
    }

    public String getComplementoComprador() {
        return complementoComprador;
    }

    public void setComplementoComprador(String complementoComprador) {
        this.complementoComprador = complementoComprador;
    }

    public int getIdReceita() {
        return idReceita;
    }

    public void setIdReceita(int idReceita) {
        this.idReceita = idReceita;
    }

    public boolean isIsUsoContinuo() {
        return isUsoContinuo;
    }

    public void setIsUsoContinuo(boolean isUsoContinuo) {
        this.isUsoContinuo = isUsoContinuo;
    }

    public boolean isCheckboxTrocaMedicamento() {
        return checkboxTrocaMedicamento;
    }

    public void setCheckboxTrocaMedicamento(boolean checkboxTrocaMedicamento) {
        this.checkboxTrocaMedicamento = checkboxTrocaMedicamento;
    }

}
