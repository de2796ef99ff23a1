/*
 * Smooths readings with a moving average over a fixed ring buffer. The buffer restarts whenever a
 * new value differs from the previous input by more than 1.0, so progress() reports how many
 * steady values have built up.
 */
package br.com.torsavel.pHmetro;

public class Filtro {
	
	private static final double DELTA_MAX = 1.0;
	
	private double buffer[];
	private int index, qtd;
	private double last;

	public Filtro(int tamanho) {
		buffer = new double[tamanho];
		reset();
	}
	
	public void reset() {
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0.0;
		}
		qtd = 0;
		index = 0;
	}

	public double output() {
		double soma = 0.0;
		for (int i = 0; i < qtd; i++) {
			soma +=  buffer[i];
		}
		return (soma/qtd);  
	}
	
	public void input(double valor) {
		 
		double delta = Math.abs(valor - last);
		
		last = valor;
		if (qtd > 0 && delta > DELTA_MAX) {
			reset();
		}
		buffer[index] = valor;
		
		// Wraps the write position: with size 10, after slot 9 it returns to 0, while qtd stops at
		// 10.
		if (index < buffer.length - 1)
			index++;
		else
			index = 0;
		
		if (qtd < buffer.length)
			qtd++;
	}
	
	public int progress() {
		double p = 100.0 * qtd / buffer.length;
		return((int)Math.round(p));
	}
	
}
