/*
 * Declares start, per-result map, cancellation query and finish hooks; EMPTY supplies an
 * implementation that ignores them.
 */
package com.app.callback;

import java.util.Map;

public interface ScanCallback
{
  static final ScanCallback EMPTY = new NoOpScanCallback();

  void onStart();

  void onResult(Map p);

  boolean isCancelled();

  void onFinish();                
}
