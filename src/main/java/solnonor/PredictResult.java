package solnonor;

/**
 * The answer of wifai/nethealth: whether calls on the network are predicted to be of low quality.
 */
public class PredictResult {
    private boolean lowQuality;
    private Double confidence;

    public boolean getLowQuality() {
        return lowQuality;
    }

    public Double getConfidence() {
        return confidence;
    }
}
