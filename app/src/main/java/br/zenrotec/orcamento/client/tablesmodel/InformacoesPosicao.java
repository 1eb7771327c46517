/*
 * Holds a mutable position record: an integer identifier plus a left x, a right x and a y
 * coordinate as floats. The constructor and setters store values as given, with no check that
 * xLeft is at most xRight.
 */
package br.zenrotec.orcamento.client.tablesmodel;

public class InformacoesPosicao {

    private int posicaoIndentificador;
    private float xLeft;
    private float xRight;
    private float yPosition;

    public InformacoesPosicao(int posicaoIndentificador, float xLeft, float xRight, float yPosition) {
        this.posicaoIndentificador = posicaoIndentificador;
        this.xLeft = xLeft;
        this.xRight = xRight;
        this.yPosition = yPosition;
    }

    public int getPosicaoIndentificador() {
        return posicaoIndentificador;
    }

    public void setPosicaoIndentificador(int posicaoIndentificador) {
        this.posicaoIndentificador = posicaoIndentificador;
    }

    /**
     * The lowercase letter after get keeps the bean property name xLeft for tools that use
     * JavaBeans introspection; the same holds for xRight and yPosition.
     */
    public float getxLeft() {
        return xLeft;
    }

    public void setxLeft(float xLeft) {
        this.xLeft = xLeft;
    }

    public float getxRight() {
        return xRight;
    }

    public void setxRight(float xRight) {
        this.xRight = xRight;
    }

    public float getyPosition() {
        return yPosition;
    }

    public void setyPosition(float yPosition) {
        this.yPosition = yPosition;
    }

}
