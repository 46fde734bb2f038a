package app.tooltip;

import java.io.Serializable;

/**
 * Serializable set of settings that show() turns into the arguments of a single tooltip display.
 */
public class TooltipConfig implements Serializable {


    /**
     * Position of the tooltip relative to the view
     */
    private TooltipManager.TooltipPosition position;

    /**
     * Text that the tooltip will say
     */
    private int textRes;


    /**
     * ID for the tooltip. This is used for
     * determining if the tooltip should be displayed again
     */
    private int tipId;

    /**
     * Style resource to be applied
     */
    private int style;

    /**
     * When false, the tip is recorded as shown as soon as it is displayed, so it never appears
     * again.
     */
    private boolean allowRepeat;

    private boolean clickToHide;

    /**
     * When true, the tooltip waits for layout and points at a spot computed from the view's
     * position in the window.
     */
    private boolean anchored;

    /**
     * If true the anchor point is placed just above the view instead of at its centre
     */
    private boolean above;

    public TooltipManager.TooltipPosition getPosition() {
        return position;
    }

    int getTextRes() {
        return textRes;
    }


    int getTipId() {
        return tipId;
    }

    int getStyle() {
        return style;
    }

    boolean isAllowRepeat() {
        return allowRepeat;
    }

    boolean isClickToHide() {
        return clickToHide;
    }

    boolean isAnchored() {
        return anchored;
    }

    public boolean isAbove() {
        return above;
    }
}
