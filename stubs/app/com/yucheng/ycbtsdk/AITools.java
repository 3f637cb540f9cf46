// Stand-in for the Yucheng band SDK's ECG algorithms (com.yucheng.ycbtsdk.AITools): it smooths a recorded wave
// (16-bit little-endian samples at 250 Hz), finds its R peaks and works the heart rate, rhythm and HRV indexes
// out of the intervals between them.
package com.yucheng.ycbtsdk;

import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HealthNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;

import java.util.ArrayList;
import java.util.List;

public class AITools {
    static final int SAMPLE_RATE = 250;
    private static final AITools INSTANCE = new AITools();
    private List<Integer> wave;

    public static AITools getInstance() {
        return INSTANCE;
    }

    /** Forgets the last wave. */
    public void init() {
        wave = null;
    }

    /** Five-point moving average of the samples; the result is the wave the diagnosis reads. */
    public List<Integer> ecgRealWaveFiltering(byte[] data) {
        int n = data.length / 2;
        int[] raw = new int[n];
        for (int i = 0; i < n; i++) {
            raw[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
        }
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int sum = 0, count = 0;
            for (int j = Math.max(0, i - 2); j <= Math.min(n - 1, i + 2); j++, count++) {
                sum += raw[j];
            }
            out.add(sum / count);
        }
        wave = out;
        return out;
    }

    /** Answers null when no wave was given since init(). */
    public void getAIDiagnosisResult(BleAIDiagnosisResponse response) {
        List<Integer> rr = rrIntervals();
        if (rr == null) {
            response.onAIDiagnosisResponse(null);
            return;
        }
        AIDataBean bean = new AIDataBean();
        if (rr.size() < 2) {
            bean.qrstype = 14;
        } else {
            bean.qrstype = 1;
            bean.heart = (short) Math.round(60f * SAMPLE_RATE / mean(rr));
            bean.is_atrial_fibrillation = sd(rr) / mean(rr) > 0.15f;
        }
        response.onAIDiagnosisResponse(bean);
    }

    public HealthNormBean getHealthNorm() {
        HealthNormBean norm = new HealthNormBean();
        List<Integer> rr = rrIntervals();
        if (rr == null || rr.size() < 2) {
            return norm;
        }
        float bpm = 60f * SAMPLE_RATE / mean(rr);
        float sdnn = sd(rr) * 1000f / SAMPLE_RATE;
        norm.flag = 0;
        norm.hrvNorm = sdnn;
        norm.heavyLoad = Math.max(0, 100 - sdnn);
        norm.pressure = Math.min(100, bpm * 50 / (sdnn + 10));
        norm.body = 100 - norm.heavyLoad / 2;
        norm.sympatheticParasympathetic = bpm / (sdnn + 1);
        norm.respiratoryRate = Math.round(bpm / 4);
        return norm;
    }

    /** Samples between neighbouring R peaks (local maxima above 60% of the highest, at least 0.25 s apart). */
    private List<Integer> rrIntervals() {
        if (wave == null) {
            return null;
        }
        int max = 0;
        for (int v : wave) {
            max = Math.max(max, v);
        }
        List<Integer> rr = new ArrayList<>();
        int last = -1;
        for (int i = 1; i < wave.size() - 1; i++) {
            int v = wave.get(i);
            if (max > 0 && v >= max * 0.6 && v >= wave.get(i - 1) && v > wave.get(i + 1)
                    && (last < 0 || i - last >= SAMPLE_RATE / 4)) {
                if (last >= 0) {
                    rr.add(i - last);
                }
                last = i;
            }
        }
        return rr;
    }

    private static float mean(List<Integer> values) {
        float sum = 0;
        for (int v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    private static float sd(List<Integer> values) {
        float mean = mean(values), sum = 0;
        for (int v : values) {
            sum += (v - mean) * (v - mean);
        }
        return (float) Math.sqrt(sum / values.size());
    }
}
