/*
 * Tests PHCalculator directly, without any UI. PH and MV are five reference pairs in which mV
 * falls as pH rises. They are cloned for each call, so the shared constants are never handed to
 * calibra. The tests cover the default conversion, per-segment interpolation for 2 to 5 points,
 * sorting and slope figures, calibration age, and probe id checks.
 */
package br.com.torsavel.pHmetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** PHCalculator: conversion for 2 to 5 points, calibration, its age and the saved file. */
@RunWith(RobolectricTestRunner.class)
public class PHCalculatorTest {

    private static final double[] PH = {2, 4, 7, 10, 12};
    private static final double[] MV = {300, 170, 0, -170, -290};

    private final PHCalculator calc = new PHCalculator(RuntimeEnvironment.getApplication());

    @Test
    public void pontoPadraoA25Graus() {
        // Uncalibrated at 25 °C, 0 mV is pH 7, and each pH unit is 59.16 mV.
        assertEquals(7.0, calc.calc_pH(0, 25), 1e-9);
        assertEquals(6.0, calc.calc_pH(59.16, 25), 1e-9);
        assertEquals(177.48, calc.calc_mV(4, 25), 1e-9);
        // the slope grows 0.1984 mV per degree
        assertEquals(4 + 236.64 / 61.144, calc.calc_pH(-59.16, 35), 1e-9);
    }

    @Test
    public void calcPHECalcMVEmCadaSegmentoDe2A5Pontos() {
        for (int n = 2; n <= 5; n++) {
            // Only the first n pairs are used. Each check shows the exact points and the segment
            // midpoints converting both ways.
            calc.calibra(PH.clone(), MV.clone(), n, 25);
            for (int i = 0; i < n; i++) {
                assertEquals("n=" + n, PH[i], calc.calc_pH(MV[i], 25), 1e-9);
            }
            for (int i = 0; i < n - 1; i++) {
                double meio = (PH[i] + PH[i + 1]) / 2;
                double mv = (MV[i] + MV[i + 1]) / 2;
                assertEquals("n=" + n + " segmento " + i, meio, calc.calc_pH(mv, 25), 1e-9);
                assertEquals("n=" + n + " segmento " + i, mv, calc.calc_mV(meio, 25), 1e-9);
            }
        }
    }

    @Test
    public void calibraOrdenaPorPHECalculaOsSlopes() {
        // Only 3 pairs are used, so the trailing zeros are ignored. Sorting by pH carries each mV
        // along with its pH.
        calc.calibra(new double[]{10, 4, 7, 0, 0}, new double[]{-170, 170, 0, 0, 0}, 3, 30);

        assertArrayEquals(new double[]{4, 7, 10}, java.util.Arrays.copyOf(calc._ref, 3), 0);
        assertArrayEquals(new double[]{170, 0, -170}, java.util.Arrays.copyOf(calc._vref, 3), 0);
        // Each segment's slope: (0 - 170) / (7 - 4) and (-170 - 0) / (10 - 7), both -56.67.
        assertEquals(-170 / 3.0, calc._slope[0], 1e-9);
        assertEquals(-170 / 3.0, calc._slope[1], 1e-9);
        assertEquals(170 / 3.0, calc.slopeMed(), 1e-9);
        // 1 - (59.16 - 56.667) / 59.16 ≈ 0.958.
        assertEquals(1 - (59.16 - 170 / 3.0) / 59.16, calc.desvio(), 1e-9);
        assertTrue(calc.isSlopeMed());
        assertEquals(30, calc._temp, 0);
        assertTrue(calc.found);

        // The pH values are reversed against MV, so after sorting, pH 2 pairs with -290 and pH 12
        // pairs with 300.
        calc.calibra(new double[]{12, 10, 7, 4, 2}, MV.clone(), 5, 25);
        assertArrayEquals(new double[]{2, 4, 7, 10, 12}, calc._ref, 0);
        assertArrayEquals(new double[]{-290, -170, 0, 170, 300}, calc._vref, 0);
    }

    @Test
    public void calibracaoVelhaOuFutura() {
        // One day old is fresh. Eight days old, or two days in the future, counts as old.
        long dia = 24 * 3600 * 1000L;
        calc.last = new Date(System.currentTimeMillis() - dia);
        assertFalse(calc.isOld());
        calc.last = new Date(System.currentTimeMillis() - 8 * dia);
        assertTrue(calc.isOld());
        calc.last = new Date(System.currentTimeMillis() + 2 * dia);
        assertTrue(calc.isOld());
    }

    @Test
    public void checkIdIgnoraIdsQueNaoTem24Digitos() {
        // A 6-character id is rejected and id keeps its initial value.
        calc.checkId("0d0e0f");
        assertEquals("", calc.id);

        // Accepting a new 24-character id sets found back to false, discarding the calibration
        // just made.
        calc.calibra(PH.clone(), MV.clone(), 3, 25);
        calc.checkId(Pareamento.ID);
        assertEquals(Pareamento.ID, calc.id);
        assertFalse(calc.found);
    }
}
