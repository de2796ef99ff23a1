package br.com.torsavel.pHmetro;

/**
 * Keeps running sums, so the mean and the population standard deviation need no stored samples.
 */
public class Estatistica {
	private int n;
	private double total, sqr_total;
	
	public Estatistica() {
		reset();
	}
	
	public void reset() {
		n = 0;
		total = 0.0;
		sqr_total = 0.0;
	}
	
	public void amostra(double v) {
		total += v;
		sqr_total += v * v;
		n++;
	}
	
	public double media() {
		return(n == 0 ? 0.0 : ((total)/(n)));
	}
	
	public double desvio() {
		// With nearly equal samples, rounding can make the difference slightly negative, which
		// counts as 0 rather than giving sqrt a NaN.
		return(n == 0 ? 0.0 : Math.sqrt(Math.max(0.0, (sqr_total/n) - Math.pow(media(), 2.0))));
	}
	
	public int amostras() {
		return(n);
	}
}
