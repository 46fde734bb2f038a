/*
 * Abstract base holding one public on/off flag with final accessors.
 */
package app.toggle;

public abstract class Toggle {
  public boolean active;

  public final boolean getActive() {
    return active;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }
}
