/*
 * Implements every ScanCallback hook as doing nothing, with isCancelled always returning false;
 * ScanCallback.EMPTY holds an instance.
 */
package com.app.callback;

import java.util.Map;

final class NoOpScanCallback implements ScanCallback
{
  @Override
  final public void onStart() {}

  @Override
  final public void onResult(Map p) {}

  @Override
  final public boolean isCancelled() { return false; }

  @Override
  final public void onFinish() {}
}
