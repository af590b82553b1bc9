/*
 * Binder interface for querying, starting, stopping and setting respawning on a service; each call
 * may throw RemoteException across processes.
 */
package ai.numbereight.sdk;

import android.os.IInterface;
import android.os.RemoteException;

public interface INEService extends IInterface {
  String DESCRIPTOR = "ai.numbereight.sdk.INEService";

  boolean isRunning() throws RemoteException;
  void start() throws RemoteException;
  void stop() throws RemoteException;
  void setRespawning(boolean value) throws RemoteException;
}
