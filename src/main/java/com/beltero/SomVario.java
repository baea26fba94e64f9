/*
 * Synthesizes short 16-bit little-endian PCM tones at 8000 samples per second and picks one by
 * frequency to play through an AudioTrack. At class load it fills 72 static half-second tables: 24
 * steady tones with faded edges, 24 sweeps that rise into each steady tone, and 24 sweeps that
 * fall into it. Three lookup methods map a frequency onto those tables in 100 Hz steps, open at
 * both ends. playSound uses the steady lookup with the instance's frequency and writes only as
 * many bytes as the instance's duration covers. Two static helpers turn a speed into a note length
 * and into a frequency in the lookups' range.
 */
package com.beltero;

import android.media.AudioTrack;

public class SomVario {

	/**
	 * The generators use the literal 8000.0 in their phase math instead of this field, so a new
	 * rate has to be changed in both places.
	 */
	final private int sampleRate = 8000;
    /**
     * Read only by playSound, where it sets how many bytes of the chosen table are written.
     */
    private double duration = 0.0; // in seconds
    /**
     * Read only by playSound, where it picks the band passed to getStaticSound.
     */
    private double freqOfTone = 0.0; // hz

    /**
     * Static, so it is shared by all instances: it holds the frequency of the most recent
     * playSound call and starts at a huge negative value before the first play.
     */
    private static double ultiFreq = -10000000000.0;
    /**
     * Set together with ultiFreq to the table that was written, which is the shared static array
     * itself.
     */
    private static byte[] ultiFreqSample;

    public SomVario(double duration, double freqOfTone) {
    	this.duration = duration;
    	this.freqOfTone = freqOfTone;
    }
    
    /**
     * Ignores the instance fields and uses only its parameters; the returned array has 2 bytes per
     * sample. A zero duration gives empty arrays, and a negative duration fails when the arrays
     * are created.
     */
    public byte[] getGeneratedSnd(double duration, double freqOfTone) {
        // Truncates toward zero, for example 0.5 s * 8000 = 4000 samples and 8000 bytes.
        int numSamples = (int) (duration * sampleRate);
        double sample[] = new double[numSamples];
        byte generatedSnd[] = new byte[2 * numSamples];

        for (int i = 0; i < numSamples; ++i) { // fill out the array
        	double x = (double) i / numSamples; // x = fracao do tempo total [0, 1)

        	// i / (8000 / f) counts the cycles elapsed at sample i, for example 1045 Hz at i = 8
        	// gives 1.045 cycles. A frequency of 0 divides to Infinity, so the phase stays 0 and
        	// the output is silent.
        	if (x < 0.05)
        		sample[i] = x * Math.sin(2 * Math.PI * (i / (8000.0 / freqOfTone))); // x*sen(2PI) : "* x" entao comeca baixo
        	else if (x > 0.95)
        		sample[i] = (1 - x) * Math.sin(2 * Math.PI * (i / (8000.0 / freqOfTone))); // x*sen(2PI) : "* (1-x)": entao termina baixo
        	else
        		sample[i] = Math.sin(2 * Math.PI * (i / (8000.0 / freqOfTone)));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        // Samples lie in [-1, 1], so scaling by 32767 stays inside the short range; the cast
        // truncates toward zero.
        for (int j = 0; j < numSamples; j++) {	
            // scale to maximum amplitude
            short val = (short) ((sample[j] * Short.MAX_VALUE));	// -32768 to 32767
            				// in 16 bit wav PCM, first byte is the low order byte

            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // Masking first keeps the sign extension of the int out of the result; for example val
            // = -2 becomes the bytes 0xFE then 0xFF.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            
        }
        
        // Holds 2 * numSamples bytes, which every table and the write in playSound rely on.
        return generatedSnd;
    }
    
    /**
     * Builds a linear sweep with no fade envelope: because the phase uses the mean frequency so
     * far, the instantaneous frequency runs from freqOfTone at the start to freqOfToneMax at the
     * end. A smaller end value gives a falling sweep. For example 1315 to 1360 Hz over 4000
     * samples has a mean of 1337.5 Hz at the last sample.
     */
    public byte[] getGeneratedSnd2(double duration, double freqOfTone, double freqOfToneMax) {
        int numSamples = (int) (duration * sampleRate);
        double sample[] = new double[numSamples];
        byte generatedSnd[] = new byte[2 * numSamples];

        // fill out the array
        for (int i = 0; i < numSamples; ++i) { 
        	
        	// frequencia varia linearmente de freqOfTone ate freqOfToneMax
        	double fatorVariacaoFreq = (double) i / numSamples;
        	
        	// The phase multiplies the sample index by the mean frequency up to that sample, using
        	// the same 8000.0 as the sample rate.
        	sample[i] = Math.sin(
        			2 * Math.PI * (i / (8000.0 / (freqOfTone + ((freqOfToneMax - freqOfTone)*fatorVariacaoFreq / 2 ))))
        			); 
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        // Same 16-bit little-endian packing as getGeneratedSnd.
        for (int j = 0; j < numSamples; j++) {	
            // scale to maximum amplitude
            short val = (short) ((sample[j] * Short.MAX_VALUE));	// -32768 to 32767
            				// in 16 bit wav PCM, first byte is the low order byte

            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            
        }
        
        return generatedSnd;
    }

    
	/**
	 * Built once when the class loads, 8000 bytes each. The constructor arguments do not affect
	 * the bytes; only the second argument of getGeneratedSnd does. The tones run from 1045 Hz to
	 * 2080 Hz in 45 Hz steps.
	 */
	private static byte[] freq600 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1045);
	private static byte[] freq700 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1090);
	private static byte[] freq800 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1135);
	private static byte[] freq900 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1180);
	private static byte[] freq1000 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1225);
	private static byte[] freq1100 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1270);
	private static byte[] freq1200 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1315);
	private static byte[] freq1300 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1360);
	private static byte[] freq1400 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1405);
	private static byte[] freq1500 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1450);
	private static byte[] freq1600 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1495);
	private static byte[] freq1700 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1540);
	private static byte[] freq1800 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1585);
	private static byte[] freq1900 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1630);
	private static byte[] freq2000 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1675);
	private static byte[] freq2100 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1720);
	private static byte[] freq2200 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1765);
	private static byte[] freq2300 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1810);
	private static byte[] freq2400 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1855);
	private static byte[] freq2500 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1900);
	private static byte[] freq2600 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1945);
	private static byte[] freq2700 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 1990);
	private static byte[] freq2800 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 2035);
	private static byte[] freq2900 = new SomVario(0.5,1000).getGeneratedSnd(0.5, 2080);

	/**
	 * Each rising sweep ends at the steady tone of the same band and starts 45 Hz below it, for
	 * example freq1300_sobe goes from 1315 to 1360 Hz. The first one starts at 1000 Hz.
	 */
	private static byte[] freq600_sobe = new SomVario(0.5,1000).getGeneratedSnd2(0.5, 1000, 1045);
	private static byte[] freq700_sobe = new SomVario(0.5,1045).getGeneratedSnd2(0.5, 1045, 1090);
	private static byte[] freq800_sobe = new SomVario(0.5,1090).getGeneratedSnd2(0.5, 1090, 1135);
	private static byte[] freq900_sobe = new SomVario(0.5,1135).getGeneratedSnd2(0.5, 1135, 1180);
	private static byte[] freq1000_sobe = new SomVario(0.5,1180).getGeneratedSnd2(0.5, 1180, 1225);
	private static byte[] freq1100_sobe = new SomVario(0.5,1225).getGeneratedSnd2(0.5, 1225, 1270);
	private static byte[] freq1200_sobe = new SomVario(0.5,1270).getGeneratedSnd2(0.5, 1270, 1315);
	private static byte[] freq1300_sobe = new SomVario(0.5,1315).getGeneratedSnd2(0.5, 1315, 1360);
	private static byte[] freq1400_sobe = new SomVario(0.5,1360).getGeneratedSnd2(0.5, 1360, 1405);
	private static byte[] freq1500_sobe = new SomVario(0.5,1405).getGeneratedSnd2(0.5, 1405, 1450);
	private static byte[] freq1600_sobe = new SomVario(0.5,1450).getGeneratedSnd2(0.5, 1450, 1495);
	private static byte[] freq1700_sobe = new SomVario(0.5,1495).getGeneratedSnd2(0.5, 1495, 1540);
	private static byte[] freq1800_sobe = new SomVario(0.5,1540).getGeneratedSnd2(0.5, 1540, 1585);
	private static byte[] freq1900_sobe = new SomVario(0.5,1585).getGeneratedSnd2(0.5, 1585, 1630);
	private static byte[] freq2000_sobe = new SomVario(0.5,1630).getGeneratedSnd2(0.5, 1630, 1675);
	private static byte[] freq2100_sobe = new SomVario(0.5,1675).getGeneratedSnd2(0.5, 1675, 1720);
	private static byte[] freq2200_sobe = new SomVario(0.5,1720).getGeneratedSnd2(0.5, 1720, 1765);
	private static byte[] freq2300_sobe = new SomVario(0.5,1765).getGeneratedSnd2(0.5, 1765, 1810);
	private static byte[] freq2400_sobe = new SomVario(0.5,1810).getGeneratedSnd2(0.5, 1810, 1855);
	private static byte[] freq2500_sobe = new SomVario(0.5,1855).getGeneratedSnd2(0.5, 1855, 1900);
	private static byte[] freq2600_sobe = new SomVario(0.5,1900).getGeneratedSnd2(0.5, 1900, 1945);
	private static byte[] freq2700_sobe = new SomVario(0.5,1945).getGeneratedSnd2(0.5, 1945, 1990);
	private static byte[] freq2800_sobe = new SomVario(0.5,1990).getGeneratedSnd2(0.5, 1990, 2035);
	private static byte[] freq2900_sobe = new SomVario(0.5,2035).getGeneratedSnd2(0.5, 2035, 2080);
	
	/**
	 * Each falling sweep also ends at its band's steady tone, starting 45 Hz above it, for example
	 * freq1300_desce goes from 1405 to 1360 Hz and freq2900_desce from 2125 to 2080 Hz.
	 */
	private static byte[] freq600_desce = new SomVario(0.5,1090).getGeneratedSnd2(0.5, 1090, 1045);
	private static byte[] freq700_desce = new SomVario(0.5,1135).getGeneratedSnd2(0.5, 1135, 1090);
	private static byte[] freq800_desce = new SomVario(0.5,1180).getGeneratedSnd2(0.5, 1180, 1135);
	private static byte[] freq900_desce = new SomVario(0.5,1225).getGeneratedSnd2(0.5, 1225, 1180);
	private static byte[] freq1000_desce = new SomVario(0.5,1270).getGeneratedSnd2(0.5, 1270, 1225);
	private static byte[] freq1100_desce = new SomVario(0.5,1315).getGeneratedSnd2(0.5, 1315, 1270);
	private static byte[] freq1200_desce = new SomVario(0.5,1360).getGeneratedSnd2(0.5, 1360, 1315);
	private static byte[] freq1300_desce = new SomVario(0.5,1405).getGeneratedSnd2(0.5, 1405, 1360);
	private static byte[] freq1400_desce = new SomVario(0.5,1450).getGeneratedSnd2(0.5, 1450, 1405);
	private static byte[] freq1500_desce = new SomVario(0.5,1495).getGeneratedSnd2(0.5, 1495, 1450);
	private static byte[] freq1600_desce = new SomVario(0.5,1540).getGeneratedSnd2(0.5, 1540, 1495);
	private static byte[] freq1700_desce = new SomVario(0.5,1585).getGeneratedSnd2(0.5, 1585, 1540);
	private static byte[] freq1800_desce = new SomVario(0.5,1630).getGeneratedSnd2(0.5, 1630, 1585);
	private static byte[] freq1900_desce = new SomVario(0.5,1675).getGeneratedSnd2(0.5, 1675, 1630);
	private static byte[] freq2000_desce = new SomVario(0.5,1720).getGeneratedSnd2(0.5, 1720, 1675);
	private static byte[] freq2100_desce = new SomVario(0.5,1765).getGeneratedSnd2(0.5, 1765, 1720);
	private static byte[] freq2200_desce = new SomVario(0.5,1810).getGeneratedSnd2(0.5, 1810, 1765);
	private static byte[] freq2300_desce = new SomVario(0.5,1855).getGeneratedSnd2(0.5, 1855, 1810);
	private static byte[] freq2400_desce = new SomVario(0.5,1900).getGeneratedSnd2(0.5, 1900, 1855);
	private static byte[] freq2500_desce = new SomVario(0.5,1945).getGeneratedSnd2(0.5, 1945, 1900);
	private static byte[] freq2600_desce = new SomVario(0.5,1990).getGeneratedSnd2(0.5, 1990, 1945);
	private static byte[] freq2700_desce = new SomVario(0.5,2035).getGeneratedSnd2(0.5, 2035, 1990);
	private static byte[] freq2800_desce = new SomVario(0.5,2080).getGeneratedSnd2(0.5, 2080, 2035);
	private static byte[] freq2900_desce = new SomVario(0.5,2125).getGeneratedSnd2(0.5, 2125, 2080);
	
	
	/**
	 * The comparisons run in ascending order, so the first bound above the input wins. For example
	 * 1234 fails every test up to 1200 and then passes < 1300, which returns freq1300, a 1360 Hz
	 * tone. Anything below 600, including negative values, gets freq600.
	 */
	byte[] getStaticSound(double freqOfTone2) { // default 0.5 segundos
	    System.out.println("getStatic = " + freqOfTone2);
	    byte ret[] = null;

	    if (freqOfTone2 < 600.0) {
	    	ret = freq600;
	    } else if (freqOfTone2 < 700.0) {
	    	ret = freq700;
	    } else if (freqOfTone2 < 800.0) {
	    	ret = freq800;
	    } else if (freqOfTone2 < 900.0) {
	    	ret = freq900;
	    } else if (freqOfTone2 < 1000.0) {
	    	ret = freq1000;
	    } else if (freqOfTone2 < 1100.0) {
	    	ret = freq1100;
	    } else if (freqOfTone2 < 1200.0) {
	    	ret = freq1200;
	    } else if (freqOfTone2 < 1300.0) {
	    	ret = freq1300;
	    } else if (freqOfTone2 < 1400.0) {
	    	ret = freq1400;
	    } else if (freqOfTone2 < 1500.0) {
	    	ret = freq1500;
	    } else if (freqOfTone2 < 1600.0) {
	    	ret = freq1600;
	    } else if (freqOfTone2 < 1700.0) {
	    	ret = freq1700;
	    } else if (freqOfTone2 < 1800.0) {
	    	ret = freq1800;
	    } else if (freqOfTone2 < 1900.0) {
	    	ret = freq1900;
	    } else if (freqOfTone2 < 2000.0) {
	    	ret = freq2000;
	    } else if (freqOfTone2 < 2100.0) {
	    	ret = freq2100;
	    } else if (freqOfTone2 < 2200.0) {
	    	ret = freq2200;
	    } else if (freqOfTone2 < 2300.0) {
	    	ret = freq2300;
	    } else if (freqOfTone2 < 2400.0) {
	    	ret = freq2400;
	    } else if (freqOfTone2 < 2500.0) {
	    	ret = freq2500;
	    } else if (freqOfTone2 < 2600.0) {
	    	ret = freq2600;
	    } else if (freqOfTone2 < 2700.0) {
	    	ret = freq2700;
	    } else if (freqOfTone2 < 2800.0) {
	    	ret = freq2800;
	    } else if (freqOfTone2 < 2900.0) {
	    	ret = freq2900;
	    } else {
	    	// Reached for 2900 and above and for NaN, since every comparison with NaN is false. It
	    	// returns freq2900.
	    	ret = freq2900;
	    }

	    // Returns the shared static table itself, so writing into it would change the sound for
	    // every later caller.
	    return ret;
	}
	
	/**
	 * Same band bounds as getStaticSound but returns the rising sweeps. For example 1234 gives
	 * freq1300_sobe, which goes from 1315 to 1360 Hz.
	 */
	byte[] getStaticSound_sobe(double freqOfTone2) { // default 0.5 segundos
	    System.out.println("getStatic_sobe = " + freqOfTone2);
	    byte ret[] = null;

	    if (freqOfTone2 < 600.0) {
	    	ret = freq600_sobe;
	    } else if (freqOfTone2 < 700.0) {
	    	ret = freq700_sobe;
	    } else if (freqOfTone2 < 800.0) {
	    	ret = freq800_sobe;
	    } else if (freqOfTone2 < 900.0) {
	    	ret = freq900_sobe;
	    } else if (freqOfTone2 < 1000.0) {
	    	ret = freq1000_sobe;
	    } else if (freqOfTone2 < 1100.0) {
	    	ret = freq1100_sobe;
	    } else if (freqOfTone2 < 1200.0) {
	    	ret = freq1200_sobe;
	    } else if (freqOfTone2 < 1300.0) {
	    	ret = freq1300_sobe;
	    } else if (freqOfTone2 < 1400.0) {
	    	ret = freq1400_sobe;
	    } else if (freqOfTone2 < 1500.0) {
	    	ret = freq1500_sobe;
	    } else if (freqOfTone2 < 1600.0) {
	    	ret = freq1600_sobe;
	    } else if (freqOfTone2 < 1700.0) {
	    	ret = freq1700_sobe;
	    } else if (freqOfTone2 < 1800.0) {
	    	ret = freq1800_sobe;
	    } else if (freqOfTone2 < 1900.0) {
	    	ret = freq1900_sobe;
	    } else if (freqOfTone2 < 2000.0) {
	    	ret = freq2000_sobe;
	    } else if (freqOfTone2 < 2100.0) {
	    	ret = freq2100_sobe;
	    } else if (freqOfTone2 < 2200.0) {
	    	ret = freq2200_sobe;
	    } else if (freqOfTone2 < 2300.0) {
	    	ret = freq2300_sobe;
	    } else if (freqOfTone2 < 2400.0) {
	    	ret = freq2400_sobe;
	    } else if (freqOfTone2 < 2500.0) {
	    	ret = freq2500_sobe;
	    } else if (freqOfTone2 < 2600.0) {
	    	ret = freq2600_sobe;
	    } else if (freqOfTone2 < 2700.0) {
	    	ret = freq2700_sobe;
	    } else if (freqOfTone2 < 2800.0) {
	    	ret = freq2800_sobe;
	    } else if (freqOfTone2 < 2900.0) {
	    	ret = freq2900_sobe;
	    } else {
	    	// As in getStaticSound, inputs of 2900 and above and NaN land here.
	    	ret = freq2900_sobe;
	    }

	    return ret;
	}

	/**
	 * Same band bounds again but returns the falling sweeps. For example 1234 gives
	 * freq1300_desce, which goes from 1405 to 1360 Hz.
	 */
	byte[] getStaticSound_desce(double freqOfTone2) { // default 0.5 segundos
	    System.out.println("getStatic_desce = " + freqOfTone2);
	    byte ret[] = null;

	    if (freqOfTone2 < 600.0) {
	    	ret = freq600_desce;
	    } else if (freqOfTone2 < 700.0) {
	    	ret = freq700_desce;
	    } else if (freqOfTone2 < 800.0) {
	    	ret = freq800_desce;
	    } else if (freqOfTone2 < 900.0) {
	    	ret = freq900_desce;
	    } else if (freqOfTone2 < 1000.0) {
	    	ret = freq1000_desce;
	    } else if (freqOfTone2 < 1100.0) {
	    	ret = freq1100_desce;
	    } else if (freqOfTone2 < 1200.0) {
	    	ret = freq1200_desce;
	    } else if (freqOfTone2 < 1300.0) {
	    	ret = freq1300_desce;
	    } else if (freqOfTone2 < 1400.0) {
	    	ret = freq1400_desce;
	    } else if (freqOfTone2 < 1500.0) {
	    	ret = freq1500_desce;
	    } else if (freqOfTone2 < 1600.0) {
	    	ret = freq1600_desce;
	    } else if (freqOfTone2 < 1700.0) {
	    	ret = freq1700_desce;
	    } else if (freqOfTone2 < 1800.0) {
	    	ret = freq1800_desce;
	    } else if (freqOfTone2 < 1900.0) {
	    	ret = freq1900_desce;
	    } else if (freqOfTone2 < 2000.0) {
	    	ret = freq2000_desce;
	    } else if (freqOfTone2 < 2100.0) {
	    	ret = freq2100_desce;
	    } else if (freqOfTone2 < 2200.0) {
	    	ret = freq2200_desce;
	    } else if (freqOfTone2 < 2300.0) {
	    	ret = freq2300_desce;
	    } else if (freqOfTone2 < 2400.0) {
	    	ret = freq2400_desce;
	    } else if (freqOfTone2 < 2500.0) {
	    	ret = freq2500_desce;
	    } else if (freqOfTone2 < 2600.0) {
	    	ret = freq2600_desce;
	    } else if (freqOfTone2 < 2700.0) {
	    	ret = freq2700_desce;
	    } else if (freqOfTone2 < 2800.0) {
	    	ret = freq2800_desce;
	    } else if (freqOfTone2 < 2900.0) {
	    	ret = freq2900_desce;
	    } else {
	    	// Inputs of 2900 and above and NaN also fall through to this branch.
	    	ret = freq2900_desce;
	    }

	    return ret;
	}
    
    /**
     * Plays only the steady tone for this instance's freqOfTone; the sweep lookups are not used
     * here.
     */
    void playSound(){
        try{
            // Counts bytes, not samples: a duration of 0.1 gives 800 samples and 1600 bytes. The
            // duration must stay at or below 0.5 s so that this range fits inside the 8000-byte
            // table.
            int bufferSize = (int) (duration * sampleRate) * 2;
            byte[] generatedSnd = getStaticSound(freqOfTone);
            System.out.println("freq - " + freqOfTone + " ult " + ultiFreq);
            final AudioTrack audioTrack = AudioTrackFactory.getAudioTrack(  
                    bufferSize, sampleRate);
                try {
                	    // The order is reload, then write, then play, so the track holds the new
                	    // bytes before playback starts.
                	    audioTrack.reloadStaticData(); 
                    // toca apenas a parte inicial da amostra, conforme a duracao
                    audioTrack.write(generatedSnd, 0, bufferSize);
                    audioTrack.play();
                } catch (Throwable thr) {
                    // A failure here is printed and swallowed, so the updates below still run.
                    thr.printStackTrace();
                }
                // Runs whether or not the write and play succeeded, but is skipped if getting the
                // track failed, because control then jumps to the outer catch.
                ultiFreq = freqOfTone;
                ultiFreqSample = generatedSnd;
        }catch(Throwable th){
            th.printStackTrace();
        }
    }
    
    public static void silencia() {
    }
    
    /**
     * Speeds above 3.6 and NaN match no branch and keep the initial 0.08 s, for example 5.0 gives
     * 0.08. Negative speeds take the first branch and give 0.48 s.
     */
    public static double getDuracaoVelocidade(double velocidade) { // quanto MENOR a DURACAO mais RAPIDO o toque
	double duracao = 0.08d;
	if (velocidade < 0.2) 
		duracao = 0.48d; // velocidade(-inf, 0.2) m/s ==> duracao 0.48 s
	else if (velocidade < 0.5) // velocidade[0.2, 0.5)  ==> duracao 0.36 s
		duracao = 0.36d;
	else if (velocidade < 1.0) // velocidade[0.5, 1.0) ==> duracao 0.21 s
		duracao = 0.21d;
	else if (velocidade < 1.5) // velocidade[1.0, 1.5) ==> duracao 0.15 s
		duracao = 0.15d;
	else if (velocidade < 2.5) // velocidade[1.5, 2.5) ==> duracao 0.1 s
		duracao = 0.1d;
	else if (velocidade < 3.6) // velocidade[2.5, 3.6)  ==> duracao 0.08 s
		duracao = 0.08d;
	else if (velocidade == 3.6) // velocidade == 3.6  ==> duracao 0.08 s
		duracao = 0.08d;
	
	return duracao;
    }
    
    public static double getFrequenciaVelocidade(double velocidade) { // mapeia velocidade [0.1, 6.0] para frequencia [600, 2900] Hz
	// Linear map with 0.1 giving 600 and 6.0 giving 2900, for example 1.0 gives 0.9 / 5.9 * 2300 +
	// 600 ≈ 950.8, which is band freq1000 with a 1225 Hz tone. It is not clamped: 0 gives about
	// 561, and speeds above 6.0 give values past 2900 that the lookups send to the freq2900
	// fallback.
	return ((velocidade-0.1d)/(6.0d-0.1d) * (2900.0d-600.0d) + 600.0d);
    }
    
}
