/*
 * Converts electrode millivolts to pH and back using a piecewise-linear calibration of two to five
 * points. Each segment has its own slope, shifted by 0.1984 for each degree of difference from the
 * calibration temperature _temp. calibra fills _ref (pH), _vref (mV) and _slope, and calc_pH and
 * calc_mV pick a segment by comparing the input with the stored points. save serializes the whole
 * object to an app-private file named by the 24-character sensor id, and checkId reads it back
 * field by field. last and isOld track how recent the calibration is.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PHCalculator implements Serializable
{
    private static final long serialVersionUID = 2l;
    /**
     * After the multi-point calibra, _ref is in ascending order and _vref holds the matching mV
     * values; _slope[i] is the mV per pH between points i and i+1, so four slopes serve five
     * points.
     */
    public double _ref[] = new double[5], _vref[] = new double[5], _slope[] = new double[4];
    /**
     * Selects the branch in calc_pH and calc_mV; any value other than 3, 4 or 5 uses the two-point
     * formula.
     */
    public int _calPoins;
    public String id;
    /**
     * Time of the last save, or the date loaded by checkId; isOld compares it with the current
     * time.
     */
    public Date last;
    /**
     * Set true by either calibra or a successful checkId, and false when checkId finds no stored
     * calibration.
     */
    public boolean found;
    public double _temp = 25;
    
    /**
     * Marked transient so serialization skips it; a loaded copy only hands over its fields, and
     * this instance keeps its own context.
     */
    private transient Context context;

    public PHCalculator(Context c)
    {
        context = c;
        // Default line: pH 4 at 177.48 mV and pH 7 at 0 mV, with slope -59.16, since 177.48/59.16
        // is exactly 3 pH units.
        _ref[0] = 4.0; _vref[0] = 177.48;
        _ref[1] = 7.0; _vref[1] = 0.0;
        //Sinal deve ser negativo
        _slope[0] = -59.16; 
        _calPoins = 2;
        id = "";
        last = new Date();
        found = false;
    }
    
    /**
     * Solves pH = (v - vRef)/k + phRef on the chosen segment, where k is the segment slope minus
     * 0.1984 times (t - _temp). With the defaults at t = _temp, v = 0 gives (0 - 177.48)/-59.16 +
     * 4 = 7. Because the slopes are negative, higher mV means lower pH, so the comparisons against
     * _vref begin at the high-pH end; in case 5, v at or below _vref[3] uses _slope[3].
     */
    public double calc_pH(double v, double t){
        double pH = 0;
        double k,vRef,phRef;
        //Calcula baseado na calibração
        
        switch(_calPoins){
            case 2:
                k = _slope[0] - 0.1984*(t - _temp);
                vRef = _vref[0];
                phRef = _ref[0];
                pH = ((v - vRef)/k) + phRef;
                break;
            case 3:
                if(v <= _vref[1]){
                    k = _slope[1] - 0.1984*(t - _temp); 
                    vRef = _vref[1];
                    phRef = _ref[1];
                }else{
                    k = _slope[0] - 0.1984*(t - _temp);
                    vRef = _vref[1];
                    phRef = _ref[1];
                }
                pH = ((v - vRef)/k) + phRef;
                break;
            case 4: 
                if(v <= _vref[2]){
                    k = _slope[2] - 0.1984*(t - _temp); 
                    vRef = _vref[2];
                    phRef = _ref[2];
                }else if(v <= _vref[1]){
                        k = _slope[1] - 0.1984*(t - _temp);
                        vRef = _vref[1];
                        phRef = _ref[1];
                      }else{
                            k = _slope[0] - 0.1984*(t - _temp);
                            vRef = _vref[0];
                            phRef = _ref[0];
                      }
                pH = ((v - vRef)/k) + phRef;
                break;
            case 5:
                if(v <= _vref[3]){
                    k = _slope[3] - 0.1984*(t - _temp);
                    vRef = _vref[3];
                    phRef = _ref[3];
                }else if(v <= _vref[2]){
                        k = _slope[2] - 0.1984*(t - _temp); 
                        vRef = _vref[2];
                        phRef = _ref[2];
                      }else if(v <= _vref[1]){
                                k = _slope[1] - 0.1984*(t - _temp);
                                vRef = _vref[1];
                                phRef = _ref[1];
                            }else{
                                k = _slope[0] - 0.1984* (t - _temp);
                                vRef = _vref[0];
                                phRef = _ref[0];
                            }
                
                pH = ((v - vRef)/k) + phRef;
                break;
            default: 
                k = _slope[0] - 0.1984*(t - _temp); 
                vRef = _vref[0];
                phRef = _ref[0];
                pH = ((v - vRef)/k) + phRef;
                break;
        }      
        return pH;
    }
    
    public double calc_pH_teorico(double mV, double t)
    {
        // Ignores the calibration and uses the ideal line through pH 7 at 0 mV; at t = _temp,
        // 59.16 mV gives pH 6.
        double k = 59.16 + 0.1984*(t - _temp);
        return 7 + (-1/k)*mV;
        
    }
    
    /**
     * Computes v = (ph - phRef)*k + vRef on a segment chosen by comparing ph with _ref, with k
     * corrected for temperature as in calc_pH. With the defaults at t = _temp, pH 7 gives (7 -
     * 4)*-59.16 + 177.48 = 0.
     */
    public double calc_mV(double ph,double t){
        double v=0;
        double k, vRef, phRef;
        
        switch(_calPoins){
            case 2:
                k = _slope[0] - 0.1984*(t - _temp);
                vRef = _vref[0];
                phRef = _ref[0];
                v = (ph - phRef)*k + vRef;
                break;
            case 3:
                if(ph <= _ref[1]){
                    k = _slope[0] - 0.1984*(t - _temp); 
                    vRef = _vref[1];
                    phRef = _ref[1];
                }else{
                    k = _slope[1] - 0.1984*(t - _temp);
                    vRef = _vref[1];
                    phRef = _ref[1];
                }
                v = (ph - phRef)*k + vRef;
                break;
            case 4: 
                if(ph <= _ref[1]){
                    k = _slope[0] - 0.1984*(t - _temp); 
                    vRef = _vref[1];
                    phRef = _ref[1];
                }else if(ph <= _ref[2]){
                        k = _slope[1] - 0.1984*(t - _temp);
                        vRef = _vref[2];
                        phRef = _ref[2];
                      }else{
                            k = _slope[2] - 0.1984*(t - _temp);
                            vRef = _vref[3];
                            phRef = _ref[3];
                      }
                v = (ph - phRef)*k + vRef;
                break;
            case 5:
                if(ph <= _ref[1]){
                    k = _slope[0] - 0.1984*(t - _temp);
                    vRef = _vref[0];
                    phRef = _ref[0];
                }else if(ph <= _ref[2]){
                        k = _slope[1] - 0.1984*(t - _temp); 
                        vRef = _vref[1];
                        phRef = _ref[1];
                      }else if(ph <= _ref[3]){
                                k = _slope[2] - 0.1984*(t - _temp);
                                vRef = _vref[2];
                                phRef = _ref[2];
                            }else{
                                k = _slope[3] - 0.1984* (t - _temp);
                                vRef = _vref[3];
                                phRef = _ref[3];
                            }
                
                v = (ph - phRef)*k + vRef;
                break;
            default: 
                k = _slope[0] - 0.1984*(t - _temp); 
                vRef = _vref[0];
                phRef = _ref[0];
                v = (ph - phRef)*k + vRef;
                break;
        }    
        
        return v;
    }
    
    public double calc_mV_teorico(double pH, double t)
    {
        //Converte o pH em mV
        double k = 59.16 + 0.1984*(t - _temp);
        // Example: pH 4 at t = _temp gives 3*59.16 = 177.48, the default _vref[0].
        return (7 - pH)*k;
        
    }
	
	/**
	 * Two-point calibration; if both pH values are equal it sets the ideal slope of -59.16 instead
	 * of dividing by zero.
	 */
	public void calibra(double ph1, double mv1, double ph2, double mv2)
    {
        // Neither _calPoins nor _temp changes here, so conversion keeps the previous point count
        // and reference temperature.
        _ref[0] = ph1;
        _vref[0] = mv1;
        _ref[1] = ph2;
        _vref[1] = mv2;
        if (ph1 == ph2)
            _slope[0] = -59.16;
        else
            _slope[0] = (mv2-mv1)/(ph2-ph1);
        found = true;
    }
    
    //Calibracao com 3 pontos ou mais
    public void calibra(double[] ph, double[] mv, int points, double temp)
    {
        // points must not exceed 5, the size of _ref and _vref; the caller's ph and mv arrays are
        // sorted in place.
        _calPoins = points;
        //Ordenar cada valor dos arrays 
        
        for(int i = 0; i < points-1; i++){
            // A swap sets i to -1, so the next pass starts again at index 0 and the loop ends only
            // after a pass with no swap. For example, {7, 4, 10} becomes {4, 7, 10}, and mv is
            // swapped alongside.
            if(ph[i] > ph[i+1]){
                double phAux = ph[i+1];
                ph[i+1] = ph[i];
                ph[i] = phAux;
                double mvAux = mv[i+1];
                mv[i+1] = mv[i];
                mv[i] = mvAux;
                i = -1;
            }
        }
        
        for(int i = 0;i < points;i++)
        {
            _ref[i] = ph[i];
            _vref[i] = mv[i];
        }
        
        //Calcular o _slope para varios pontos
        for(int i = 0;i<points-1;i++)
        {
            // Example: pH 4 at 177 mV and pH 7 at 0 mV give (0 - 177)/(7 - 4) = -59.
            _slope[i] = (mv[i + 1] - mv[i])/(ph[i + 1]-ph[i]);
        }
        // _temp becomes the reference for the 0.1984 temperature correction in every later
        // conversion.
        _temp = temp;
        found = true;
    }
    
    public double desvio()
    {
        // Closeness of the mean slope magnitude to 59.16 as a fraction, where 1 is ideal: a mean
        // of 56.2 gives 1 - 2.96/59.16 ≈ 0.95.
        return (1 - (Math.abs(slopeMed() - 59.16))/59.16);
    }

    public boolean isSlopeMed(){
        return _calPoins > 2;
    }
    
    public double slopeMed(){
        // Averages the absolute slopes over the _calPoins - 1 segments; with two points that is
        // just |_slope[0]|.
        double k = 0;
        int i;
        for(i = 0; i < _calPoins-1; i++)
        {
            k = k + Math.abs(_slope[i]); 
        }
        return k/(_calPoins-1);
    }
    
    public void checkId(String i)
    {
        // Ids that are not 24 characters long leave the object untouched.
        if (i.length() != 24)
            return;
        PHCalculator novo;
        FileInputStream fs = null;
        try 
        {
            fs = context.openFileInput(i);
            ObjectInputStream os = new ObjectInputStream(fs);
            novo = (PHCalculator)os.readObject();
            os.close();
        }
        catch (Exception e)
        {
            // On any read failure, including a missing file, the current calibration values stay
            // in place but the new id is recorded with found false, so a later save writes under
            // this id.
            if (fs != null)
                try { fs.close(); } catch (IOException x) {}
            id = i;
            found = false;
            return;
        }
        found = true;
        id = novo.id;
        
        //Salva numero de pontos e _slopes
        _calPoins = novo._calPoins;
        // Slopes are copied only for the loaded point count, while all five reference pairs are
        // copied.
        for(int j=0;j<_calPoins-1;j++)
        {
            _slope[j] = novo._slope[j];
        }
        
        for(int j=0;j<5;j++)
        {
            _vref[j] = novo._vref[j];
            _ref[j] = novo._ref[j];
        }
        
        _temp = novo._temp;
        last = novo.last;
    }
    
    public void save()
    {
        // Only a 24-character id, as set by checkId, can be saved.
        if (id.length() != 24)
            return;
        // last is stamped before writing, so the file and this object carry the same date.
        last = new Date();
        FileOutputStream fs = null;
        try 
        {
	        // Mode 0 is Context.MODE_PRIVATE, so this overwrites any earlier file for the id, in
	        // the same storage checkId reads from; errors are swallowed after closing the stream.
	        fs = context.openFileOutput(id, 0);
	        ObjectOutputStream os = new ObjectOutputStream(fs);
	        os.writeObject(this);
	        os.close();
        }
	    catch (Exception e) {
	        if (fs != null)
	            try { fs.close(); } catch (IOException x) {}
	    }
    }
    
    public int phColor(double ph)
    {
        // Maps pH to one of 14 colors, one band per whole pH unit below 13 and a single band for
        // 13 and above; the pH gauge pointer uses it.
        return ph<1 ?  0xff8B0000 :
               ph<2 ?  0xffFF0000 :
               ph<3 ?  0xffFF4500 : 
               ph<4 ?  0xffFFA500 : 
               ph<5 ?  0xffFF9912 : 
               ph<6 ?  0xffFFFF00 : 
               ph<7 ?  0xff9ACD32 : 
               ph<8 ?  0xff00CD00 :
               ph<9 ?  0xff00C78C :
               ph<10 ? 0xff20B2AA :
               ph<11 ? 0xff0000FF :
               ph<12 ? 0xff00008B :
               ph<13 ? 0xff8A2BE2 :
                       0xffFF00FF;
    }
    
    public boolean isOld(){
        Date today = new Date();
        long dateDiff = today.getTime() - last.getTime();
        // The conversion truncates to whole days, so 7 days and 23 hours still counts as recent; a
        // last date one or more full days in the future also counts as old.
        long daysBetween = TimeUnit.DAYS.convert(dateDiff, TimeUnit.MILLISECONDS);
        return((daysBetween < 0) || (daysBetween > 7));
    }
}
