package provider;

import meeting.session.VelveRex;

/**
 * Gives components access to the current VelveRex.
 */
public interface ComponentProvider {
    VelveRex getVelveRex();
}
