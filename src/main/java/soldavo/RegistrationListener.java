package soldavo;

import com.solvidor.infrastructure.bus.network.BusV3RegistrationTypeResponse;

/**
 * This listener is notified when registration data is available
 */
public interface RegistrationListener
{
  /**
   * Called at most once per register or renew call, with stored or fresh data.
   */
  void onRegistered(BusV3RegistrationTypeResponse registrationData);
}
