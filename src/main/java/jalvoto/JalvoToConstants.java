/*
 * Mutable static prediction settings; prediction starts disabled, threshold at 0.0.
 */
package jalvoto;

public class JalvoToConstants
{
  public static boolean predictionEnabled = false;
  public static double threshold;
}
