/*
 * Empties the host's target and then loads it again, always in that order, each time it runs.
 */
package com.mivorio.dev297912.app285378;

final class ReloadTask
  implements Runnable
{
  final ReloadHost host;

  ReloadTask(ReloadHost paramReloadHost)
  {
    this.host = paramReloadHost;
  }

  @Override
  public final void run()
  {
    this.host.target.clear();
    this.host.target.load();
  }
}
